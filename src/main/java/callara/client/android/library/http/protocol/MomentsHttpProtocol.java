/*
 * Every circle action is one POST under /circle that sends a FY_CLIENT request and returns a
 * FY_CLIENT answer, with the caller's tag passed as @Tag. The data is nested in levels: circles
 * hold posts, posts hold reviews, and reviews hold replies. Posts, reviews and replies each have
 * their own list and delete paths.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Moments (circle) endpoints on the Moments host: circles, posts, reviews and replies.
 */
public interface MomentsHttpProtocol {

    /**
     * The home page and the recommended posts are separate paths from the per-circle post list at
     * /circle/postList.
     */
    @POST("/circle/homePage")
    FY_CLIENT getMomentsHomePageList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/recommendPosts")
    FY_CLIENT getMomentsRecommendPostsList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/list")
    FY_CLIENT getMomentsList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/info")
    FY_CLIENT getMomentsDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/join")
    FY_CLIENT joinMoments(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/quit")
    FY_CLIENT quitMoments(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/postList")
    FY_CLIENT getMomentsPostList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/postInfo")
    FY_CLIENT getMomentsPostDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/reviewList")
    FY_CLIENT getMomentsPostReviewList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Reviews and replies are posted to different paths, /circle/review and /circle/reply, and are
     * removed through /circle/delReview and /circle/delReply.
     */
    @POST("/circle/review")
    FY_CLIENT reviewMomentsPost(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/reply")
    FY_CLIENT replyMomentsPost(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/delPost")
    FY_CLIENT deleteMomentsPost(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/delReview")
    FY_CLIENT deleteMomentsPostReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/delReply")
    FY_CLIENT deleteMomentsPostReply(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/reviewInfo")
    FY_CLIENT getMomentsPostReviewInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/replyList")
    FY_CLIENT getPostReviewReplyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/circle/publish")
    FY_CLIENT publishPost(@Tag String tag, @Body FY_CLIENT request);
}
