/*
 * Covers news reading, reviewing and collecting through NewsController and UserController against
 * SocialEndpoints. The first test uses a category number no other test uses, so the news just
 * added is the first in its list. It reviews that news, likes the review, and marks the news as
 * read. The second test checks collect and cancel on news type 4, checks that the collected flag
 * is per reader, and checks that only a gallery's images come back as pictures. UserEndpoints is
 * read directly to confirm the collection on the server.
 */
package callara.client.android.library.controller;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;

import stubserver.SocialEndpoints;
import stubserver.UserEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** NewsController against the stand-in server: a category's news, reviewing it and liking the review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class NewsControllerTest {

    @Test
    public void reviewedAndLikedNewsShowsInTheReviewLists() throws Exception {
        Account account = SocialTestSupport.register();
        // nanoTime % 100000 + 1 gives a category number, for example 1 to 100000, so this run's
        // news is the first and only item in its list.
        int cate = (int) (System.nanoTime() % 100000) + 1;
        long newsId = SocialEndpoints.get().addNews(SocialEndpoints.o("categoryId", cate, "showType", 1, "title", "t1"));

        SocialTestSupport.Result<NewsCateNewsBean> list = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsCateNews(account, false, false, cate, 0, 20, list);
        assertEquals(newsId, list.get().newsList.get(0).newsId);
        assertFalse(list.next.newsList.get(0).isRead);

        SocialTestSupport.Result<ReviewNewsBean> review = new SocialTestSupport.Result<>();
        NewsController.getInstance().reviewNews(account, newsId, 0, 1, 0, "first", review);
        // This is the first review of the news, so it is on floor 1.
        assertEquals(1, review.get().floor);

        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        // review.next is the bean filled by review.get() above, so its reviewId is the review just
        // made.
        NewsController.getInstance().likeReview(account, review.next.reviewId, like);
        assertTrue(like.get());

        SocialTestSupport.Result<NewsReviewListBean> hot = new SocialTestSupport.Result<>();
        NewsController.getInstance().getHotReviewList(account, false, newsId, 1, 5, hot);
        assertEquals("first", hot.get().reviews.get(0).content);
        // A single like from this account gives likeNum 1, and isLiked reflects the account that
        // asks.
        assertEquals(1, hot.next.reviews.get(0).likeNum);
        assertTrue(hot.next.reviews.get(0).isLiked());

        // a news opened once comes back marked as read
        NewsController.getInstance().saveReadNewsId(newsId, account);
        SocialTestSupport.Result<NewsCateNewsBean> again = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsCateNews(account, false, false, cate, 0, 20, again);
        assertTrue(again.get().newsList.get(0).isRead);
    }

    /**
     * Collecting: only existing news, once each; cancelling what is not collected fails; a page shows the collected
     * flag of its own reader. A gallery's pictures come only for a gallery.
     */
    @Test
    public void collectRulesAndGalleryInfo() throws Exception {
        Account other = SocialTestSupport.register();
        Account reader = SocialTestSupport.register();
        long article = SocialEndpoints.get().addNews(SocialEndpoints.o("showType", 1, "title", "Grooming"));
        JsonArray images = new JsonArray();
        images.add("http://127.0.0.1:1/c.png");
        long gallery = SocialEndpoints.get().addNews(SocialEndpoints.o("showType", 2, "title", "Coats", "images", images));

        SocialTestSupport.Result<Boolean> missing = new SocialTestSupport.Result<>();
        // 99999999 is an id that no news was given, so the collect fails.
        UserController.getInstance().collect(reader, 4, 99999999L, missing);
        assertNotNull(missing.await().error);
        SocialTestSupport.Result<Boolean> notCollected = new SocialTestSupport.Result<>();
        // Cancelling a news that was never collected fails.
        UserController.getInstance().cancelCollect(reader, 4, article, notCollected);
        assertNotNull(notCollected.await().error);
        // Collecting twice succeeds both times; the server check below shows it is held as
        // collected.
        for (int i = 0; i < 2; i++) {
            SocialTestSupport.Result<Boolean> collected = new SocialTestSupport.Result<>();
            UserController.getInstance().collect(reader, 4, article, collected);
            assertTrue(collected.get());
        }
        assertTrue(UserEndpoints.get().isCollected(reader.getUid(), 4, article));

        SocialTestSupport.Result<NewsDetailInfoBean> mine = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsInfo(reader, false, article, mine);
        assertTrue(mine.get().isCollected());
        // The active session must be other's before its request, so the collected flag is read for
        // other and not for reader.
        SocialTestSupport.switchTo(other);
        SocialTestSupport.Result<NewsDetailInfoBean> theirs = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsInfo(other, false, article, theirs);
        assertFalse(theirs.get().isCollected());

        SocialTestSupport.Result<NewsInfoBean> pictures = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsImageTextInfo(other, false, gallery, pictures);
        // The image URL added with the gallery comes back as its first picture.
        assertEquals("http://127.0.0.1:1/c.png", pictures.get().pictureNews.get(0).image);
        SocialTestSupport.Result<NewsInfoBean> noGallery = new SocialTestSupport.Result<>();
        // article has showType 1, not a gallery, so asking for its pictures gives an error.
        NewsController.getInstance().getNewsImageTextInfo(other, false, article, noGallery);
        assertNotNull(noGallery.await().error);
    }
}
