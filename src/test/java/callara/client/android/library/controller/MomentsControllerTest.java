/*
 * Runs MomentsController circle and post flows on the SocialEndpoints server. One test joins a
 * circle, posts in it, reviews the post and replies to the review, then reads them back. Another
 * posts three times with small gaps, reviews them unevenly, and checks the recommended order and
 * paging. The last checks who may delete what, switching the active session between accounts. The
 * server is shared by all tests, so order is checked by relative positions and never by absolute
 * indexes.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import stubserver.SocialEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * MomentsController against the stand-in server: join a circle, post in it, review and reply; the
 * recommended posts' order and pages; who may delete a post and a review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class MomentsControllerTest {

    @Test
    public void joinedMemberPostsAndTheReviewGetsAReply() throws Exception {
        Account account = SocialTestSupport.register();
        // A fresh circle each run; only its id is needed, so the MomentsBean passed to joinMoments
        // carries nothing else.
        long circleId = SocialEndpoints.get().addCircle("c", null, null);
        MomentsBean circle = new MomentsBean();
        circle.id = circleId;

        SocialTestSupport.Result<Boolean> join = new SocialTestSupport.Result<>();
        MomentsController.getInstance().joinMoments(account, circle, 0, join);
        assertTrue(join.get());
        SocialTestSupport.Result<GetRecommendMomentsBean> circles = new SocialTestSupport.Result<>();
        // The newly added circle is the last of up to 100 entries, and isJoin 1 marks it as
        // joined.
        MomentsController.getInstance().getMomentsList(account, false, 1, 100, circles);
        assertEquals(1, circles.get().circles.get(circles.next.circles.size() - 1).isJoin);

        SocialTestSupport.Result<IdBean> post = new SocialTestSupport.Result<>();
        // An empty media list sends a text-only post.
        MomentsController.getInstance().publicPost(account, circleId, "hello", new LinkedList<Uri>(), post);
        long postId = post.get().id;
        SocialTestSupport.Result<ReviewMomentsPostBean> review = new SocialTestSupport.Result<>();
        MomentsController.getInstance().reviewMomentsPost(account, postId, null, "first", review);
        long reviewId = review.get().id;
        SocialTestSupport.Result<ReviewMomentsPostBean> reply = new SocialTestSupport.Result<>();
        // Replies to reviewId on postId; the three numeric arguments are passed as they stand.
        MomentsController.getInstance().replyMomentsPost(account, postId, reviewId, 1, 0, 0, "re", reply);
        reply.get();

        SocialTestSupport.Result<GetMomentsPostReviewInfoBean> info = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsPostReviewInfo(account, reviewId, postId, info);
        assertEquals("first", info.get().review.content);
        // replyCount counts the single reply just made, so it is 1.
        assertEquals(1, info.next.review.replyCount);
        assertEquals(postId, info.next.post.id);
        SocialTestSupport.Result<GetMomentsPostReviewReplyListBean> replies = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getPostReviewReptyList(account, false, reviewId, 0, 20, replies);
        assertEquals("re", replies.get().replyList.get(0).content);
    }

    private static long post(Account account, long circleId, String content) throws Exception {
        SocialTestSupport.Result<IdBean> post = new SocialTestSupport.Result<>();
        MomentsController.getInstance().publicPost(account, circleId, content, new LinkedList<Uri>(), post);
        // The 2 ms pause gives each post a later creation time than the one before, which the
        // newest-first tie-break in the recommended order relies on.
        Thread.sleep(2);
        return post.get().id;
    }

    private static long review(Account account, long postId, String content) throws Exception {
        SocialTestSupport.Result<ReviewMomentsPostBean> review = new SocialTestSupport.Result<>();
        MomentsController.getInstance().reviewMomentsPost(account, postId, null, content, review);
        return review.get().id;
    }

    /**
     * Returns the ids on one page of recommended posts and writes the server's total into
     * count[0], the one-element array serving as an out parameter.
     */
    private static List<Long> recommended(Account account, int pageNum, int pageSize, int[] count) throws Exception {
        SocialTestSupport.Result<GetMomentRecommondPostListBean> page = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsRecommendPostsList(account, false, pageNum, pageSize, page);
        List<Long> ids = new ArrayList<>();
        for (MomentsPostBean post : page.get().posts) {
            ids.add(post.id);
        }
        count[0] = page.next.count;
        return ids;
    }

    @Test
    public void recommendedPostsComeMostReviewedFirstThenNewestAndPageWithTheirCount() throws Exception {
        Account account = SocialTestSupport.register();
        long circleId = SocialEndpoints.get().addCircle("hot", null, null);
        long quiet = post(account, circleId, "quiet");
        long busy = post(account, circleId, "busy");
        long newer = post(account, circleId, "newer");
        // busy gets two reviews and the others one each, so busy must come first, and then newer
        // ahead of quiet because it was posted later.
        review(account, busy, "one");
        review(account, busy, "two");
        review(account, quiet, "one");
        review(account, newer, "one");

        int[] count = new int[1];
        List<Long> all = recommended(account, 1, 1000, count);
        // With a page size of 1000, the one page holds every post, so the list size equals the
        // reported count.
        assertEquals(all.size(), count[0]);
        assertTrue(all.indexOf(busy) >= 0 && all.indexOf(busy) < all.indexOf(newer) && all.indexOf(newer) < all.indexOf(quiet));
        // Page 2 of size 1 must be the second post of the full list, which proves that pages slice
        // that same order.
        assertEquals(all.subList(1, 2), recommended(account, 2, 1, count));
        // The page just past the last post comes back empty.
        assertTrue(recommended(account, all.size() + 1, 1, count).isEmpty());
    }

    @Test
    public void onlyItsAuthorDeletesAPostAndAReviewGoesByItsOwnOrThePostsAuthor() throws Exception {
        Account author = SocialTestSupport.register();
        long circleId = SocialEndpoints.get().addCircle("rules", null, null);
        long postId = post(author, circleId, "mine");
        long own = review(author, postId, "by the author");
        Account other = SocialTestSupport.register();
        long others = review(other, postId, "by another");

        SocialTestSupport.Result<Boolean> deletePost = new SocialTestSupport.Result<>();
        // other is not the post's author, so the delete is refused.
        MomentsController.getInstance().deleteMomentsPost(other, circleId, postId, deletePost);
        assertNotNull(deletePost.await().error);
        SocialTestSupport.Result<Boolean> deleteReview = new SocialTestSupport.Result<>();
        // own was written by the author, so neither rule allows other to remove it: other wrote
        // neither the review nor the post.
        MomentsController.getInstance().deleteMomentsPostReview(other, circleId, postId, own, deleteReview);
        assertNotNull(deleteReview.await().error);

        // switchTo makes the author's session the active one again after other's, and its returned
        // Account is used from here on.
        author = SocialTestSupport.switchTo(author);
        SocialTestSupport.Result<Boolean> byPostAuthor = new SocialTestSupport.Result<>();
        // The author may remove another user's review on their own post.
        MomentsController.getInstance().deleteMomentsPostReview(author, circleId, postId, others, byPostAuthor);
        assertTrue(byPostAuthor.get());
        SocialTestSupport.Result<GetMomentsPostReviewListBean> reviews = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsPostReviewList(author, false, postId, 0, 0, 20, reviews);
        assertEquals(1, reviews.get().reviews.size());
        // Only the author's own review is left.
        assertEquals(own, reviews.next.reviews.get(0).id);

        SocialTestSupport.Result<Boolean> byAuthor = new SocialTestSupport.Result<>();
        MomentsController.getInstance().deleteMomentsPost(author, circleId, postId, byAuthor);
        assertTrue(byAuthor.get());
        SocialTestSupport.Result<MomentsPostBean> gone = new SocialTestSupport.Result<>();
        MomentsController.getInstance().getMomentsPostDetail(author, false, postId, gone);
        // After the post is deleted, asking for its detail fails.
        assertNotNull(gone.await().error);
    }
}
