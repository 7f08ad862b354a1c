/*
 * Holds the helpers shared by the news tests. On the server side, category and news register
 * uniquely named categories and news items. On the screen side, row and awaitRow find list rows by
 * text, and openCategory drives the tab's category bar and pager. Because RecyclerView only
 * creates its rows when laid out, every lookup first lays the list out at a fixed phone size.
 */
package callara.client.android.petstar.ui.news;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.NewsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.SocialEndpoints;
import stubserver.StubServer;

/** What the news tests share: the operator's news on the stand-in server, and finding rows on the screens. */
class NewsScreens {
    /**
     * Seeds category ids from the clock so runs and tests rarely collide. For example, a remainder
     * of 42 gives 42*10+1000=1420, and the first id handed out is 1421.
     */
    private static final AtomicInteger sCate = new AtomicInteger((int) (System.nanoTime() % 100000) * 10 + 1000);

    /** A new news category of the operator's, with a name no other test uses. */
    static int category(String name) throws Exception {
        StubServer.start();
        // The id is incremented atomically, so each call gets a new id, and the id also makes the
        // category's name unique.
        int id = sCate.incrementAndGet();
        SocialEndpoints.get().addNewsCategory(id, name + id);
        return id;
    }

    static String name(String name, int category) {
        // Rebuilds the name that category registered, which is what the bar shows, for example
        // "Photos1421".
        return name + category;
    }

    /**
     * Only wraps strings in a JSON array, so callers also use it for fields other than images,
     * such as keywordList.
     */
    static JsonArray images(String... urls) {
        JsonArray out = new JsonArray();
        for (String url : urls) {
            out.add(url);
        }
        return out;
    }

    /** A news of the operator's: showType 1 an article, 2 a gallery, 3 or 4 a video. */
    static long news(int category, int showType, String title, Object... more) throws Exception {
        StubServer.start();
        // Gives every news a default summary and one picture named after the title, with spaces
        // replaced by underscores.
        JsonObject news = SocialEndpoints.o("categoryId", category, "showType", showType, "title", title, "summary", "About " + title,
                "images", images("http://127.0.0.1:1/" + title.replace(' ', '_') + ".png"));
        JsonObject extra = SocialEndpoints.o(more);
        // Extra pairs are copied over the defaults, so an "images" pair replaces the default
        // picture rather than adding to it.
        for (String key : extra.keySet()) {
            news.add(key, extra.get(key));
        }
        return SocialEndpoints.get().addNews(news);
    }

    /** Lays the view out on a phone-sized screen, as a frame would. */
    static void layout(View view) {
        // Exact 1080x1920 specs, so the measured size never depends on the view's own wishes.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The texts of a view and its children. */
    static List<String> texts(View view) {
        // Collects text depth-first, in child order. A view that is neither a TextView nor a
        // ViewGroup adds nothing.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown row of a list holding this text, or null. */
    static View row(RecyclerView list, String text) {
        // Lays out before searching, so rows are created or rebound for the current data. Only
        // rows that fit on the screen are children and can match.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until a row of the list shows this text, and returns it. */
    static View awaitRow(final RecyclerView list, final String text) throws Exception {
        // Polls row until a match appears, then looks it up again so the returned view is the one
        // currently attached.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        return row(list, text);
    }

    /** The news tab of the main screen. */
    static NewsFragment newsTab(MainActivity main) {
        return (NewsFragment) AppFlow.tab(main, MainActivity.TAB_NEWS);
    }

    /** The category bar's list of the news tab. */
    static RecyclerView categoryBar(NewsFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.news_tag_view).findViewById(R.id.recycle_view);
    }

    /** The news list of the category page shown in the tab's pager. */
    static RecyclerView shownList(NewsFragment tab) {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        // Laying the tab out lets the pager create and attach its category pages before they are
        // searched.
        layout(tab.getView());
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            // The chosen page is the attached list page whose user-visible hint is set, which is
            // the pager's current page.
            if (page instanceof NewsListFragment && page.getView() != null && page.getUserVisibleHint()) {
                return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
            }
        }
        // The pager is only read here, to report how many pages existed when none was shown.
        throw new AssertionError("no page shown of " + pager.getAdapter().getCount());
    }

    /** Opens a category from the tab's bar and waits for its page. */
    static RecyclerView openCategory(final NewsFragment tab, final String name) throws Exception {
        View column = awaitRow(categoryBar(tab), name);
        final ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        // Taps only when the pager is not already on that category, so an open category is not
        // tapped again.
        if (!name.equals(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())))) {
            Thread.sleep(700); // past the bar's fast-click guard
            column.performClick();
        }
        // Waits for the current page's title to match, because the pager switches after the tap
        // returns.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
            }
        });
        return shownList(tab);
    }
}
