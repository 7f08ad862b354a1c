/*
 * Declares news endpoints as annotated interface methods. Each method posts an FY_CLIENT body with
 * a @Tag string and returns an FY_CLIENT response. They reach categories, recommended and
 * per-category lists, detail views for each content kind, messages, review lists, search, posting
 * reviews, and liking.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface NewsHttpProtocol {

    @POST("/news/cates")
    FY_CLIENT getNewsCates(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/recommend")
    FY_CLIENT getRecommendNews(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/cateNewsList")
    FY_CLIENT getNewsCateNews(@Tag String tag, @Body FY_CLIENT request);

    /**
     * There is a generic info path plus separate detail paths for image-text, video and picture
     * content; the caller must choose the path that fits the content kind.
     */
    @POST("/news/info")
    FY_CLIENT getNewsInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/imageTextInfo")
    FY_CLIENT getNewsImageTextInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/videoInfo")
    FY_CLIENT getNewsVideoInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/videoPlay")
    FY_CLIENT newsVideoPlay(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/picsInfo")
    FY_CLIENT getNewsPicsInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/messageList")
    FY_CLIENT getNewsMessageList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Hot and newest review lists share a signature; the path alone selects the ordering.
     */
    @POST("/news/hotReviewList")
    FY_CLIENT getHotReviewList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/newestReviewList")
    FY_CLIENT getNewestReviewList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/search")
    FY_CLIENT getSearchNews(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/review")
    FY_CLIENT reviewNews(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Like and unlike are separate paths, not a toggle, so the caller picks the one for the state
     * it wants.
     */
    @POST("/news/like")
    FY_CLIENT likeReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/news/unlike")
    FY_CLIENT unlikeReview(@Tag String tag, @Body FY_CLIENT request);
}
