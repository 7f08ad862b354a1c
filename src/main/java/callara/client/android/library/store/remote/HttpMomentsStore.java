/*
 * Declares the moments server calls through MomentsHttpProtocol on the Moments host: the home and
 * recommended lists, one circle's detail, joining and leaving, its posts, each post's reviews and
 * replies, and publishing and deleting. The Java parameter momentsId is always sent under the
 * field name circleId. Page-numbered lists take pageNum and pageSize, while the post, review and
 * reply lists page by a time cursor together with pageSize.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.http.protocol.MomentsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Moments (circle) requests, sent through MomentsHttpProtocol on the Moments host.
 */
public interface HttpMomentsStore {

    /**
     * Takes no field besides the tag; the whole home page comes back as one
     * MomentsMainCirclesBean.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    MomentsMainCirclesBean getMomentsHomePageList(@ProtocolTag String tag);

    /**
     * Paged by pageNum then pageSize, the same order getMomentsList uses below.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentRecommondPostListBean getMomentsRecommendPostsList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum,
                                                                @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns a GetRecommendMomentsBean and is paged the same way as the call above.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetRecommendMomentsBean getMomentsList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * The Java name momentsId differs from the sent name circleId: renaming the parameter changes
     * nothing on the wire, but changing the ProtocolParam name changes the request.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    MomentsDetailBean getMomentsDetail(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long momentsId);

    /**
     * joinMoments and quitMoments take the same circle id and report only a boolean.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean joinMoments(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long momentsId);

    /**
     * Mirrors joinMoments: the same circleId field and a boolean result.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean quitMoments(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long momentsId);

    /** type 2 lists only the essence posts; time is the replyTime of the last post shown. */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostListBean getMomentsPostList(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long momentsId, @ProtocolParam(name = "type") int type,
                                              @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Fetches one post by postId, the id that the review, reply and delete calls below also take.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    MomentsPostBean getMomentsPostDetail(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId);

    /** showOwner 1 lists only the reviews of the post's author. */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostReviewListBean getMomentsPostReviewList(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId,
                                                          @ProtocolParam(name = "showOwner") int showOwner, @ProtocolParam(name = "time") long time,
                                                          @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Sends the post id, a list of images and the text content, and returns the same
     * ReviewMomentsPostBean type as the reply call below.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    ReviewMomentsPostBean reviewMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId,
                                            @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls, @ProtocolParam(name = "content") String content);

    /** byUid and byReplyId name the reply answered (0 when the reply answers the review itself). */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    ReviewMomentsPostBean replyMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId, @ProtocolParam(name = "reviewId") long reviewId,
                                           @ProtocolParam(name = "type") int type, @ProtocolParam(name = "byUid") long byUid,
                                           @ProtocolParam(name = "byReplyId") long byReplyId, @ProtocolParam(name = "content") String content);

    /**
     * Each delete call takes only the id of what it removes, so a review or a reply is deleted
     * without its postId.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean deleteMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId);

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean deleteMomentsPostReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * A reply is removed by its own replyId, not by the review it answers.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean deleteMomentsPostReply(@ProtocolTag String tag, @ProtocolParam(name = "replyId") long replyId);

    /**
     * Takes reviewId first and postId second; passing them swapped sends each under the other's
     * field name.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostReviewInfoBean getMomentsPostReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId,
                                                          @ProtocolParam(name = "postId") long postId);

    /**
     * Unlike getMomentsPostReviewList, pageSize comes before the time cursor here, and reviewId
     * picks the review whose replies are listed.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostReviewReplyListBean getPostReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId,
                                                             @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time);

    /**
     * Returns an IdBean for the new post; momentsId is sent as circleId, and imageUrls takes the
     * same ImageUrlBean list as reviewMomentsPost.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    IdBean publishPost(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long momentsId, @ProtocolParam(name = "content") String content,
                       @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls);
}
