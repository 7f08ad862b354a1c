/*
 * Follows video news from the news tab through NewsVideoTest: a video card plays inside the list,
 * then a video's own page shows its text, the category's other news and its comments. The page's
 * effects are checked on the server through NewsController and UserEndpoints, using
 * SocialTestSupport.Result, which the tests read with get() as a blocking answer. The steps depend
 * on one another in order: the mobile-data consent given while playing in the list lets the detail
 * page play without asking again. The last part adds nine news so that the series list of the
 * video has more than one page.
 */
package callara.client.android.petstar.ui.news;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.NewsFragment;

import java.util.concurrent.Callable;

import stubserver.SocialEndpoints;
import stubserver.UserEndpoints;

import static callara.client.android.petstar.ui.news.NewsScreens.awaitRow;
import static callara.client.android.petstar.ui.news.NewsScreens.name;
import static callara.client.android.petstar.ui.services.ServicesFlow.scrolledTo;
import static org.junit.Assert.assertEquals;

/** Video news from the news tab: played in the list, and read on its own page with comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NewsVideoTest {

    /**
     * Builds the video fields of a news item; every video is 95 seconds long and starts with a
     * play count of "0", which the play check later compares against "1".
     */
    private static JsonObject video(String name) {
        return SocialEndpoints.o("videoUrl", "http://127.0.0.1:1/" + name + ".mp4", "videoThumb", "http://127.0.0.1:1/" + name + ".png",
                "videoTime", 95, "videoPlayTimes", "0", "videoContent", "All about " + name, "videoType", 1);
    }

    /** Agrees to play over mobile data when the app asks. */
    private static void agreeIfAsked() {
        // Only the latest dialog is checked, and nothing is clicked when none is showing, so this
        // is harmless when the app plays without asking.
        Dialog asked = ShadowDialog.getLatestDialog();
        if (asked instanceof MaterialDialog && asked.isShowing()) {
            ((MaterialDialog) asked).getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    private static String played(Account account, long newsId) throws Exception {
        SocialTestSupport.Result<NewsVideoInfoBean> info = new SocialTestSupport.Result<>();
        // Reads the video info straight from the server and blocks in info.get() until the answer
        // comes, so each call to played() sees the current count.
        NewsController.getInstance().getNewsVideoInfo(account, false, newsId, info);
        return info.get().video.videoPlayTimes;
    }

    @Test
    public void playedInTheListAndReadOnItsPage() throws Exception {
        int videos = NewsScreens.category("Health");
        // The second argument, 4, is the same type that the collection check passes to isCollected
        // further down.
        long clip = NewsScreens.news(videos, 4, "Bath time", "video", video("bath"));
        long banner = NewsScreens.news(videos, 3, "Walk in the park", "video", video("walk"));
        NewsScreens.news(videos, 1, "Dry fur well");

        MainActivity main = AppFlow.signUp("Watcher");
        Account me = AccountManager.getInstance().getLoginAccount();
        NewsFragment tab = NewsScreens.newsTab(main);
        RecyclerView list = NewsScreens.openCategory(tab, name("Health", videos));

        // a video card plays in place over the list
        Thread.sleep(700);
        awaitRow(list, "Walk in the park").findViewById(R.id.img_video).performClick();
        agreeIfAsked();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.video_layout).getVisibility());
        // The back press goes to the tab itself, which hides the player overlay before anything
        // else would handle the press.
        tab.onBackPressed();
        assertEquals(View.GONE, tab.getView().findViewById(R.id.video_layout).getVisibility());

        // the video news has its own page: its text, the others of its category, comments
        Thread.sleep(700);
        awaitRow(list, "Bath time").performClick();
        NewsVideoDetailActivity page = AppFlow.next(NewsVideoDetailActivity.class);
        RecyclerView below = (RecyclerView) page.findViewById(R.id.fixed_recycle_view);
        awaitRow(below, "All about bath");
        awaitRow(below, "Walk in the park");
        awaitRow(below, "Dry fur well");

        // the page plays its video (the user agreed to play over mobile data above), the server counts the play
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_layout).getVisibility());
        // The play count is polled, because the server records the play after the page has started
        // playing.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(played(me, clip));
            }
        });

        // commented and collected, with an avatar
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        // The avatar is set and awaited before commenting; the comment count shown then moves to
        // "1".
        UserController.getInstance().updateAvatar(me, null, "http://127.0.0.1:1/watcher.png", avatar);
        avatar.get();
        Thread.sleep(700);
        page.findViewById(R.id.input_view).performClick();
        AppFlow.type(page, R.id.message_edit, "So cute");
        Thread.sleep(700);
        page.findViewById(R.id.done_input_text).performClick();
        awaitRow(below, "So cute");
        assertEquals("1", ((TextView) page.findViewById(R.id.news_comment)).getText().toString());
        Thread.sleep(700);
        page.findViewById(R.id.news_collected).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The collection is polled on the server, since the click only starts the request.
                return UserEndpoints.get().isCollected(me.getUid(), 4, clip);
            }
        });
        SocialTestSupport.Result<NewsReviewListBean> reviews = new SocialTestSupport.Result<>();
        // Asks for the newest reviews from offset 0 with 20 to a page, so the comment just posted
        // comes first.
        NewsController.getInstance().getNewestReviewList(me, false, clip, 0, 20, reviews);
        assertEquals("So cute", reviews.get().reviews.get(0).content);

        // an article offers the banner video among its others, and opens it
        page.finish();
        NewsDetailActivity article = NewsArticleTest.pageLoaded(openArticle(list, "Dry fur well"));
        RecyclerView under = (RecyclerView) article.findViewById(R.id.list_view);
        Thread.sleep(700);
        awaitRow(under, "Walk in the park");
        // A row of the article's list can hold several titles, so the title with this text is
        // clicked rather than the row.
        clickText(under, "Walk in the park");
        NewsVideoDetailActivity bannerPage = AppFlow.next(NewsVideoDetailActivity.class);
        awaitRow((RecyclerView) bannerPage.findViewById(R.id.fixed_recycle_view), "All about walk");
        // The extra defaults to 0 when it is missing, so a missing id fails this check instead of
        // passing.
        assertEquals(banner, bannerPage.getIntent().getLongExtra("newsId", 0));

        // with nine newer news, the video's others fill more than one page of its series list
        for (int i = 1; i <= 9; i++) {
            NewsScreens.news(videos, 1, "Fur care " + i);
        }
        Thread.sleep(700);
        awaitRow(list, "Bath time").performClick();
        final NewsVideoDetailActivity again = AppFlow.next(NewsVideoDetailActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tv_more can be missing until the page has loaded, hence the null check before
                // reading its visibility.
                View more = again.findViewById(R.id.tv_more);
                return more != null && more.getVisibility() == View.VISIBLE;
            }
        });
        again.findViewById(R.id.tv_more).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The series list is a fragment added on demand; its view has to exist before its
                // recycler can be searched.
                android.support.v4.app.Fragment list = again.getSupportFragmentManager().findFragmentByTag("fragmentSeriesVideoList");
                return list != null && list.getView() != null;
            }
        });
        View series = again.getSupportFragmentManager().findFragmentByTag("fragmentSeriesVideoList").getView();
        scrolledTo((RecyclerView) series.findViewById(R.id.recycler_view), "Walk in the park");
    }

    private static NewsDetailActivity openArticle(RecyclerView list, String title) throws Exception {
        Thread.sleep(700);
        awaitRow(list, title).performClick();
        return AppFlow.next(NewsDetailActivity.class);
    }

    /** Clicks the text view showing this text within the list's rows. */
    private static void clickText(RecyclerView list, String text) {
        View row = NewsScreens.row(list, text);
        // Looks through the three title slots a row may have; a slot can be absent from a layout,
        // so null views are skipped.
        for (int id : new int[]{R.id.tv_news_title, R.id.tv_news_title2, R.id.tv_news_title3}) {
            TextView view = (TextView) row.findViewById(id);
            if (view != null && text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        // Reached only when no title slot in the row shows exactly this text.
        throw new AssertionError("no " + text);
    }
}
