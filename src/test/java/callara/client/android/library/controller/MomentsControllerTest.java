package callara.client.android.library.controller;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;

import java.util.LinkedList;

import stubserver.SocialEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MomentsController against the stand-in server: join a circle, post in it, review and reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class MomentsControllerTest {

    @Test
    public void joinedMemberPostsAndTheReviewGetsAReply() throws Exception {
        Account account = SocialTestSupport.register();
        long circleId = SocialEndpoints.get().addCircle("c", null, null);
        MomentsBean circle = new MomentsBean();
        circle.id = circleId;

        SocialTestSupport.Result<Boolean> join = new SocialTestSupport.Result<>();
        MomentsController.getInstance().joinMoments(account, circle, 0, join);
        assertTrue(join.get());
        SocialTestSupport.Result<GetRecommendMomentsBean> circles = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsList(account, false, 1, 100, circles);
        assertEquals(1, circles.get().circles.get(circles.next.circles.size() - 1).isJoin);

        SocialTestSupport.Result<IdBean> post = new SocialTestSupport.Result<>();
        MomentsController.getInstance().publicPost(account, circleId, "hello", new LinkedList<Uri>(), post);
        long postId = post.get().id;
        SocialTestSupport.Result<ReviewMomentsPostBean> review = new SocialTestSupport.Result<>();
        MomentsController.getInstance().reviewMomentsPost(account, postId, null, "first", review);
        long reviewId = review.get().id;
        SocialTestSupport.Result<ReviewMomentsPostBean> reply = new SocialTestSupport.Result<>();
        MomentsController.getInstance().replyMomentsPost(account, postId, reviewId, 1, 0, 0, "re", reply);
        reply.get();

        SocialTestSupport.Result<GetMomentsPostReviewInfoBean> info = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsPostReviewInfo(account, reviewId, postId, info);
        assertEquals("first", info.get().review.content);
        assertEquals(1, info.next.review.replyCount);
        assertEquals(postId, info.next.post.id);
        SocialTestSupport.Result<GetMomentsPostReviewReplyListBean> replies = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getPostReviewReptyList(account, false, reviewId, 0, 20, replies);
        assertEquals("re", replies.get().replyList.get(0).content);
    }
}
