/*
 * Each activity action is one POST under /party that sends a FY_CLIENT request and returns a
 * FY_CLIENT answer, with the caller's tag as @Tag. Lists come in several cuts (main, past weekly,
 * all, feed), details come as a party or a weekly, and each review has its own list of replies.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Activity (party) endpoints: lists, details, votes, reviews and replies, each posting one FY_CLIENT message.
 */
public interface PartyHttpProtocol {

    @POST("/party/main")
    FY_CLIENT getPartyMainList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/pastWeekly")
    FY_CLIENT getPastWeeklyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/all")
    FY_CLIENT getAllPartyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/feed")
    FY_CLIENT getFeedPartyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/detail")
    FY_CLIENT getPartyDetail(@Tag String tag, @Body FY_CLIENT request);

    /**
     * getWeeklyDetail has its own path, /party/weekly, apart from /party/detail.
     */
    @POST("/party/weekly")
    FY_CLIENT getWeeklyDetail(@Tag String tag, @Body FY_CLIENT request);

    /**
     * subscribe and support post to /party/subscribe and /party/support; nothing in this interface
     * ties them to a later call.
     */
    @POST("/party/subscribe")
    FY_CLIENT subscribe(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/support")
    FY_CLIENT support(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/reviews")
    FY_CLIENT getPartyReviewList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/review")
    FY_CLIENT review(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/reviewInfo")
    FY_CLIENT getPartyReviewInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/replies")
    FY_CLIENT getPartyReviewReplyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/reply")
    FY_CLIENT reply(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Liking and unliking a review use two paths, /party/like and /party/unlike, rather than one
     * call with a flag.
     */
    @POST("/party/like")
    FY_CLIENT likeReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/party/unlike")
    FY_CLIENT unlikeReview(@Tag String tag, @Body FY_CLIENT request);
}
