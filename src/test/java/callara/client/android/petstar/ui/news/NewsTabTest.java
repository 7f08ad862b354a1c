/*
 * Drives the news tab end to end under Robolectric, with the server side prepared through
 * NewsScreens and SocialEndpoints before AppFlow signs a fresh user up. Each test seeds categories
 * and news first and only then signs up, so the tab's first load already sees them. The steps then
 * follow one another in one activity: later assertions rely on what earlier ones loaded or
 * changed, such as a list already paged to its end or a category already removed. Fixed 700 ms
 * sleeps come before taps, because the app drops a tap that follows the previous one too soon.
 */
package callara.client.android.petstar.ui.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.NewsFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import java.util.concurrent.Callable;

import stubserver.SocialEndpoints;

import static callara.client.android.petstar.ui.news.NewsScreens.awaitRow;
import static callara.client.android.petstar.ui.news.NewsScreens.name;
import static callara.client.android.petstar.ui.news.NewsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's news tab: the operator's categories in a pager, each a list with its adverts row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NewsTabTest {

    @Test
    public void categoriesInAPagerWithAdvertsPullToRefreshAndLoadMore() throws Exception {
        int dogs = NewsScreens.category("Dogs");
        int cats = NewsScreens.category("Cats");
        int birds = NewsScreens.category("Birds");
        // Only the first story's id is kept: the banner below points at it, and the last step
        // checks that tapping the advert opens exactly this news.
        long first = NewsScreens.news(dogs, 1, "Dog story 0");
        // Together with story 0 this makes 22 dog stories, two more than a page of 20, so the list
        // has something to load when scrolled to its end.
        for (int i = 1; i < 22; i++) {
            NewsScreens.news(dogs, 1, "Dog story " + i);
        }
        NewsScreens.news(cats, 2, "Cat pictures", "images", NewsScreens.images("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"));
        SocialEndpoints.get().addNewsBanner(dogs, first, "Dog of the week", "http://127.0.0.1:1/banner.png");
        // The recommended news belongs to Birds but is added to Dogs, so the test can tell the
        // operator's pick apart from the category's own stories.
        SocialEndpoints.get().addNewsRecommend(dogs, NewsScreens.news(birds, 1, "Editor's pick"));

        MainActivity main = AppFlow.signUp("Reader");
        NewsFragment tab = NewsScreens.newsTab(main);
        // Row 0 of this list is the adverts row and row 1 is the pick, which is why the checks
        // below read getChildAt(0) and getChildAt(1).
        final RecyclerView dogList = NewsScreens.openCategory(tab, name("Dogs", dogs));
        // newest first, a page of 20, under the adverts row and the operator's pick
        awaitRow(dogList, "Dog story 21");
        assertEquals("Editor's pick", NewsScreens.texts(dogList.getChildAt(1)).get(0));
        final View adverts = dogList.getChildAt(0).findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, adverts.getVisibility());
        // One banner was added for Dogs, so the adverts pager holds exactly one page.
        assertEquals(1, ((android.support.v4.view.ViewPager) adverts.findViewById(R.id.ad_view_pager)).getAdapter().getCount());
        assertEquals("Dog of the week", ((TextView) adverts.findViewById(R.id.tv_ad_desc)).getText().toString());

        // scrolled to its end, the list loads the last two
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is laid out and scrolled up a little on every poll, so each poll makes
                // a real move to the end even if the list already sits there.
                NewsScreens.layout(dogList);
                dogList.scrollBy(0, -100);
                dogList.scrollBy(0, 5000);
                return row(dogList, "Dog story 0") != null;
            }
        });
        // 23 is the 22 dog stories (21 through 2 on the first page, then 1 and 0 on the second)
        // plus the operator's pick.
        assertEquals(23, ((NewsListFragment.NewsListAdapter) dogList.getAdapter()).getDataCount());

        // news the operator adds later shows once the current category is tapped again (a pull to refresh)
        NewsScreens.news(dogs, 1, "Dog story late");
        // Waits out the window in which the app drops a tap that follows the previous one.
        Thread.sleep(700);
        // Tapping the category that is already shown in the bar reloads it, which is how the late
        // story reaches the list.
        NewsScreens.row(NewsScreens.categoryBar(tab), name("Dogs", dogs)).performClick();
        awaitRow(dogList, "Dog story late");

        // the other category has its own page
        RecyclerView catList = NewsScreens.openCategory(tab, name("Cats", cats));
        awaitRow(catList, "Cat pictures");
        assertNull(row(catList, "Dog story 21"));

        // away two pages and back, the page comes again from what was loaded, the pick still first
        NewsScreens.openCategory(tab, name("Birds", birds));
        // Coming back to Dogs after two other pages gives back a list that still holds the late
        // story, and awaitRow returns once that row shows.
        final RecyclerView again = NewsScreens.openCategory(tab, name("Dogs", dogs));
        awaitRow(again, "Dog story late");
        assertEquals("Editor's pick", NewsScreens.texts(again.getChildAt(1)).get(0));

        // an advert opens its news
        Thread.sleep(700);
        View advert = again.getChildAt(0).findViewById(R.id.ad_view);
        // Lays the advert out first so that its image view can be found and clicked.
        NewsScreens.layout(advert);
        advert.findViewById(R.id.img).performClick();
        NewsDetailActivity detail = AppFlow.next(NewsDetailActivity.class);
        assertEquals(String.valueOf(first), detail.getActivityKey());
    }

    /** Opens the category editor from the bar's add button. */
    private static NewsCategoryActivity openEditor(NewsFragment tab) throws Exception {
        // The sleep keeps the add button's click from being dropped as too close to an earlier
        // tap.
        Thread.sleep(700);
        tab.getView().findViewById(R.id.news_tag_view).findViewById(R.id.img_add).performClick();
        return AppFlow.next(NewsCategoryActivity.class);
    }

    /** The editor closes; the main screen gets its answer as the platform hands it back. */
    private static void close(MainActivity main, Activity editor) {
        // The editor was started for a result, so the request is taken from the main activity's
        // shadow and the editor's result code and intent are fed back to it by hand.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static String shownTitle(NewsFragment tab) {
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
        // The title of the current pager item tells which category page is showing.
        return String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void editingTheCategoriesChangesTheTabs() throws Exception {
        int birds = NewsScreens.category("Birds");
        int fish = NewsScreens.category("Fish");
        int horses = NewsScreens.category("Horses");
        NewsScreens.news(horses, 1, "Horse shoes");
        MainActivity main = AppFlow.signUp("Editor");
        NewsFragment tab = NewsScreens.newsTab(main);
        RecyclerView bar = NewsScreens.categoryBar(tab);
        awaitRow(bar, name("Fish", fish));

        // a long press starts editing, a tap then takes Fish off the tabs; back keeps it
        NewsCategoryActivity editor = openEditor(tab);
        RecyclerView cates = (RecyclerView) editor.findViewById(R.id.list);
        // The long press switches the editor into editing, and only then does the click that
        // follows remove Fish from the tabs.
        awaitRow(cates, name("Fish", fish)).performLongClick();
        awaitRow(cates, name("Fish", fish)).performClick();
        // The first back press only leaves editing, so the Fish row is still in the editor's list;
        // the second one closes the editor, and then Fish is gone from the bar.
        editor.onBackPressed();     // leaves editing
        assertNotNull(row(cates, name("Fish", fish)));
        editor.onBackPressed();     // leaves the editor
        assertNull(row(bar, name("Fish", fish)));
        assertNotNull(row(bar, name("Birds", birds)));

        // the editor shows Fish among the other categories now; picking Horses opens its page
        editor = openEditor(tab);
        cates = (RecyclerView) editor.findViewById(R.id.list);
        awaitRow(cates, name("Horses", horses));
        int horsesAt = cates.getChildAdapterPosition(row(cates, name("Horses", horses)));
        int fishAt = cates.getChildAdapterPosition(row(cates, name("Fish", fish)));
        // A higher adapter position means Fish is now listed after Horses, among the categories
        // not on the tabs.
        assertTrue(fishAt > horsesAt);
        Thread.sleep(700);
        row(cates, name("Horses", horses)).performClick();
        // Without handing the result back, the main screen would never learn that Horses was
        // picked, and the pager would not move to its page.
        close(main, editor);
        assertEquals(name("Horses", horses), shownTitle(tab));
        awaitRow(NewsScreens.shownList(tab), "Horse shoes");

        // the choice stays: the server's answer next time keeps Fish off
        Thread.sleep(700);
        ((callara.client.android.petstar.ui.publicview.NewsHorizonTagView) tab.getView().findViewById(R.id.news_tag_view)).loadTagData();
        // After the reload the bar must be rebuilt from the server's answer; the check waits for
        // Horses and Birds before it tests that Fish stays off.
        awaitRow(bar, name("Horses", horses));
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(bar, name("Birds", birds)) != null;
            }
        });
        assertNull(row(bar, name("Fish", fish)));
    }

    /**
     * The news launcher, one of the app's launcher entries, opens the main screen on its news tab; a visitor goes to
     * the start.
     */
    @Test
    public void theNewsLauncherHandsOverToTheNewsTab() throws Exception {
        AppFlow.signUp("Returning");
        Intent entry = null;
        // Asks the package manager for the launcher entries of this app's own package only, so the
        // entry found is one the app declares.
        for (ResolveInfo launcher : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0)) {
            if (NewsLauncherActivity.class.getName().equals(launcher.activityInfo.name)) {
                entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            }
        }
        // A null entry here means NewsLauncherActivity is not declared as a launcher entry.
        assertNotNull(entry);
        NewsLauncherActivity launcher = Robolectric.buildActivity(NewsLauncherActivity.class, entry).setup().get();
        MainActivity shown = AppFlow.next(MainActivity.class);
        assertTrue(launcher.isFinishing());
        // The news fragment is visible and the "me" fragment has never been added, so the launcher
        // opened the main screen straight on its news tab.
        assertTrue(shown.getSupportFragmentManager().findFragmentByTag("news").isVisible());
        assertNull(shown.getSupportFragmentManager().findFragmentByTag("me"));

        Thread.sleep(700);
        // Logging out from the me tab leads to the start screen, and from then on the launcher
        // sends a visitor there as well.
        AppFlow.tab(shown, MainActivity.TAB_ME).getView().findViewById(R.id.logout_layout).performClick();
        AppFlow.next(StartActivity.class);
        Robolectric.buildActivity(NewsLauncherActivity.class, entry).setup();
        AppFlow.next(StartActivity.class);
    }
}
