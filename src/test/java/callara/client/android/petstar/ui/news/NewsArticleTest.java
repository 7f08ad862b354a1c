/*
 * Robolectric tests of reading news from the news tab. Articles and categories are seeded through
 * NewsScreens, other accounts write and like comments through the controllers, and the signed-up
 * reader then opens the article on screen while the server is checked too. The article's HTML is
 * not rendered under Robolectric, so pageLoaded waits for the loadDataWithBaseURL the screen
 * issues and calls its WebViewClient's onPageFinished by hand. The picture sent after that shows
 * up as the web view's last loaded javascript: URL. Clicks that could follow one another within
 * the app's tap window are preceded by 700 ms sleeps.
 */
package callara.client.android.petstar.ui.news;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.news.adapteritem.NewsDetailHeadItem;
import callara.client.android.petstar.ui.publicview.LoadingView;

import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.SocialEndpoints;
import stubserver.UserEndpoints;

import static callara.client.android.petstar.ui.news.NewsScreens.awaitRow;
import static callara.client.android.petstar.ui.news.NewsScreens.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article from the news tab: its page, collecting it, commenting and liking a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class NewsArticleTest {

    /**
     * Waits on the controller's callback through the Result and returns its payload.
     */
    private static <T> T done(SocialTestSupport.Result<T> result) throws Exception {
        return result.get();
    }

    /** Opens the article from its category's list, and lets its page load as the web view would. */
    static NewsDetailActivity openArticle(MainActivity main, int category, String title) throws Exception {
        RecyclerView list = NewsScreens.openCategory(NewsScreens.newsTab(main), name("Health", category));
        // Lets the app's tap window pass before clicking the article's row.
        Thread.sleep(700);
        awaitRow(list, title).performClick();
        // The detail screen is returned only after its page has been marked finished.
        return pageLoaded(AppFlow.next(NewsDetailActivity.class));
    }

    /** Lets the article's page load, as the web view would once it has the page. */
    static NewsDetailActivity pageLoaded(NewsDetailActivity detail) throws Exception {
        final WebView web = (WebView) detail.findViewById(R.id.web_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stays null until the screen has handed its HTML to the web view.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // Calls onPageFinished with the page's base URL, as a real web view would. The screen's
        // follow-up steps, such as filling in pictures, start from this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        return detail;
    }

    @Test
    public void readCollectCommentAndLikeAComment() throws Exception {
        int health = NewsScreens.category("Health");
        // its body holds a picture, which the operator gives with its size
        JsonArray pictures = new JsonArray();
        // The operator sends the picture as its file's src together with its size, 40 by 30, as
        // "pixel".
        pictures.add(SocialEndpoints.o("src", CommonEndpoints.get().addFile("dog.png",
                MediaDevices.picture(40, 30, 0xFF30A050, Bitmap.CompressFormat.PNG)), "pixel", "40*30"));
        // The body's "<!--IMG#0-->" marker refers to entry 0 of the images array.
        long article = NewsScreens.news(health, 1, "Brushing teeth", "body", "<p>Brush every day</p><!--IMG#0-->",
                "author", "Vet Ann", "images", pictures);
        // A second article in the same category, which should later be offered under the first.
        NewsScreens.news(health, 1, "Clipping claws");
        // another user commented on it before
        Account kiki = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(kiki, "Kiki", named);
        done(named);
        SocialTestSupport.Result<ReviewNewsBean> kikis = new SocialTestSupport.Result<>();
        NewsController.getInstance().reviewNews(kiki, article, 0, 1, 0, "Good advice", kikis);
        // Kiki's comment id is kept to find it again in the server's list.
        long kikiReview = done(kikis).reviewId;
        // Logs Kiki out so that AppFlow.signUp creates a separate reader account.
        AccountManager.getInstance().clearLoginAccount();

        MainActivity main = AppFlow.signUp("Reader");
        Account me = AccountManager.getInstance().getLoginAccount();
        NewsDetailActivity detail = openArticle(main, health, "Brushing teeth");
        final WebView web = (WebView) detail.findViewById(R.id.web_view);
        // The HTML the screen gave the web view, searched for the title, the body and the author.
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Brushing teeth") && shown.contains("<p>Brush every day</p>") && shown.contains("Vet Ann"));
        // the picture's box is as tall as the page scales it: 40*30 to the page's 290 px (the 320 dp screen less 30) is 217 px
        assertTrue(shown, shown.contains(String.format(NewsDetailHeadItem.IMAGE_HTML_FORMAT, 290, 217, "<!--IMG#0-->", "")));
        // once the page has finished, the picture downloads and is put into it
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:setSrcElementById('<!--IMG#0-->','file:");
            }
        });
        RecyclerView reviews = (RecyclerView) detail.findViewById(R.id.list_view);
        awaitRow(reviews, "Good advice");
        // the other news of its category is offered under it
        awaitRow(reviews, "Clipping claws");
        // The comment counter shows Kiki's one comment.
        assertEquals("1", ((TextView) detail.findViewById(R.id.news_comment)).getText().toString());

        // without an avatar the comment bar does not open
        detail.findViewById(R.id.input_view).performClick();
        // The input bar stays hidden because the reader has no avatar yet. Setting an avatar below
        // lets the bar open later.
        assertEquals(View.GONE, detail.findViewById(R.id.input_bar).getVisibility());
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        UserController.getInstance().updateAvatar(me, null, "http://127.0.0.1:1/reader.png", avatar);
        done(avatar);

        // collect it
        Thread.sleep(700);
        detail.findViewById(R.id.news_collected).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the server until it records the article as collected by the reader.
                return UserEndpoints.get().isCollected(me.getUid(), 4, article);
            }
        });

        // like Kiki's comment
        Thread.sleep(700);
        final View kikiRow = awaitRow(reviews, "Good advice");
        kikiRow.findViewById(R.id.like).performClick();
        // The like has taken effect once a row shows this text.
        awaitRow(reviews, "pet_text_1074 1");

        // an empty comment is not sent; a comment shows first among the newest
        Thread.sleep(700);
        detail.findViewById(R.id.input_view).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.input_bar).getVisibility());
        // Sending with nothing typed adds no comment. The server's total of two comments later
        // confirms this.
        detail.findViewById(R.id.done_input_text).performClick();
        AppFlow.type(detail, R.id.message_edit, "Thanks, doctor");
        Thread.sleep(700);
        detail.findViewById(R.id.done_input_text).performClick();
        awaitRow(reviews, "Thanks, doctor");
        // The counter rises to 2 after the reader's comment.
        assertEquals("2", ((TextView) detail.findViewById(R.id.news_comment)).getText().toString());

        // the server holds both comments, Kiki's liked by me
        SocialTestSupport.Result<NewsReviewListBean> newest = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewestReviewList(me, false, article, 0, 20, newest);
        // The newest comments come first, so the reader's comment is at index 0 and Kiki's is
        // behind it.
        assertEquals(2, done(newest).reviews.size());
        assertEquals("Thanks, doctor", newest.next.reviews.get(0).content);
        assertEquals(kikiReview, newest.next.reviews.get(1).reviewId);
        assertTrue(newest.next.reviews.get(1).isLiked());

        // collected once more, it is no longer collected
        Thread.sleep(700);
        detail.findViewById(R.id.news_collected).performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !UserEndpoints.get().isCollected(me.getUid(), 4, article);
            }
        });
        // Checked once more after the wait, as a direct assertion on the server's state.
        assertFalse(UserEndpoints.get().isCollected(me.getUid(), 4, article));
    }

    /** A user with this nickname, logged in. */
    private static Account user(String nickname) throws Exception {
        Account account = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(account, nickname, named);
        done(named);
        return account;
    }

    /**
     * The page of a news' comments, from a gallery's comment entry with their count: the liked ones
     * first, then the newest, page by page; a reply names whom it answers.
     */
    @Test
    public void theCommentsPageOfAGallery() throws Exception {
        int health = NewsScreens.category("Health");
        long article = NewsScreens.news(health, 2, "Feeding puppies");
        Account kiki = user("Kiki");
        long first = 0;
        // Kiki writes 22 comments, "Tip 0" through "Tip 21". Each answer is awaited before the
        // next is sent, so they reach the server in order.
        for (int i = 0; i < 22; i++) {
            SocialTestSupport.Result<ReviewNewsBean> tip = new SocialTestSupport.Result<>();
            NewsController.getInstance().reviewNews(kiki, article, 0, 1, 0, "Tip " + i, tip);
            // Only the first comment's id is kept. done is called for it here, and the i > 0
            // branch waits for the rest.
            first = i == 0 ? done(tip).reviewId : first;
            if (i > 0) {
                done(tip);
            }
        }
        Account bob = user("Bob");
        SocialTestSupport.Result<Boolean> liked = new SocialTestSupport.Result<>();
        // Bob's like makes "Tip 0" the one liked comment.
        NewsController.getInstance().likeReview(bob, first, liked);
        done(liked);
        AccountManager.getInstance().clearLoginAccount();

        MainActivity main = AppFlow.signUp("Reader");
        Account me = AccountManager.getInstance().getLoginAccount();
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        UserController.getInstance().updateAvatar(me, null, "http://127.0.0.1:1/reader.png", avatar);
        done(avatar);
        RecyclerView news = NewsScreens.openCategory(NewsScreens.newsTab(main), name("Health", health));
        Thread.sleep(700);
        awaitRow(news, "Feeding puppies").performClick();
        final NewsImageTextActivity gallery = AppFlow.next(NewsImageTextActivity.class);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The gallery's comment entry shows the count of 22 through its format string.
                return gallery.getString(R.string.news_gallery_comments, 22)
                        .equals(((TextView) gallery.findViewById(R.id.news_comment)).getText().toString());
            }
        });
        gallery.findViewById(R.id.news_comment).performClick();
        NewsReviewActivity page = AppFlow.next(NewsReviewActivity.class);
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.list_view);
        // the liked comment heads the list, then the newest
        awaitRow(list, "Tip 21");
        // Row 1 lies under the liked comments' head, and item 5 of its texts is the comment's
        // content: "Tip 0", the liked one.
        assertEquals("Tip 0", NewsScreens.texts(list.getChildAt(1)).get(5));

        // the older ones come as the list is scrolled, each once
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll lays the list out and scrolls up a little and then far down, which
                // asks for older pages until the "Tip 1" row exists.
                NewsScreens.layout(list);
                list.scrollBy(0, -100);
                list.scrollBy(0, 5000);
                return NewsScreens.row(list, "Tip 1") != null;
            }
        });
        // hot head and Tip 0, latest head and the 22 tips
        assertEquals(25, list.getAdapter().getItemCount());

        // a reply to Kiki names her
        list.scrollToPosition(0);
        Thread.sleep(700);
        View tip21 = awaitRow(list, "Tip 21");
        // Kiki's row's reply button makes the next send a reply to her.
        tip21.findViewById(R.id.receive_button).performClick();
        AppFlow.type(page, R.id.message_edit, "Me too");
        Thread.sleep(700);
        page.findViewById(R.id.done_input_text).performClick();
        // The reply shows in the list with its label naming Kiki ahead of the text.
        awaitRow(list, "pet_text_186Kiki : Me too");
        SocialTestSupport.Result<NewsReviewListBean> newest = new SocialTestSupport.Result<>();
        // Asks for just one newest comment, which must be the reply.
        NewsController.getInstance().getNewestReviewList(me, false, article, 0, 1, newest);
        assertEquals("Me too", done(newest).reviews.get(0).content);
        // The server records the reply as addressed to Kiki's account.
        assertEquals(kiki.getUid(), newest.next.reviews.get(0).atUser.uid);
    }

    /** A news that is gone (a stale list or message) shows the failure on its page, and a tap asks again. */
    @Test
    public void aMissingArticleShowsItsFailure() throws Exception {
        MainActivity main = AppFlow.signUp("Late reader");
        // Opens the detail directly with an id that no seeded article has.
        NewsDetailActivity.launch(main, 987654321L, false);
        NewsDetailActivity detail = AppFlow.next(NewsDetailActivity.class);
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.list_view);
        final LoadingView[] head = new LoadingView[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NewsScreens.layout(list);
                // The head row's LoadingView can only be found once the list has a child, so each
                // poll lays the list out first.
                head[0] = list.getChildCount() > 0 ? (LoadingView) list.getChildAt(0).findViewById(R.id.head_loading_view) : null;
                return head[0] != null && head[0].isLoadFail();
            }
        });
        head[0].performClick();
        // A tap on the failed head starts loading again at once.
        assertTrue(head[0].isLoading());
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second request fails as well, so the head returns to its failed state.
                return head[0].isLoadFail();
            }
        });
    }
}
