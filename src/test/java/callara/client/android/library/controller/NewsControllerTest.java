package callara.client.android.library.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;

import stubserver.SocialEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NewsController against the stand-in server: a category's news, reviewing it and liking the review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class NewsControllerTest {

    @Test
    public void reviewedAndLikedNewsShowsInTheReviewLists() throws Exception {
        Account account = SocialTestSupport.register();
        int cate = (int) (System.nanoTime() % 100000) + 1;
        long newsId = SocialEndpoints.get().addNews(SocialEndpoints.o("categoryId", cate, "showType", 1, "title", "t1"));

        SocialTestSupport.Result<NewsCateNewsBean> list = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsCateNews(account, false, false, cate, 0, 20, list);
        assertEquals(newsId, list.get().newsList.get(0).newsId);
        assertFalse(list.next.newsList.get(0).isRead);

        SocialTestSupport.Result<ReviewNewsBean> review = new SocialTestSupport.Result<>();
        NewsController.getInstance().reviewNews(account, newsId, 0, 1, 0, "first", review);
        assertEquals(1, review.get().floor);

        SocialTestSupport.Result<Boolean> like = new SocialTestSupport.Result<>();
        NewsController.getInstance().likeReview(account, review.next.reviewId, like);
        assertTrue(like.get());

        SocialTestSupport.Result<NewsReviewListBean> hot = new SocialTestSupport.Result<>();
        NewsController.getInstance().getHotReviewList(account, false, newsId, 1, 5, hot);
        assertEquals("first", hot.get().reviews.get(0).content);
        assertEquals(1, hot.next.reviews.get(0).likeNum);
        assertTrue(hot.next.reviews.get(0).isLiked());

        // a news opened once comes back marked as read
        NewsController.getInstance().saveReadNewsId(newsId, account);
        SocialTestSupport.Result<NewsCateNewsBean> again = new SocialTestSupport.Result<>();
        NewsController.getInstance().getNewsCateNews(account, false, false, cate, 0, 20, again);
        assertTrue(again.get().newsList.get(0).isRead);
    }
}
