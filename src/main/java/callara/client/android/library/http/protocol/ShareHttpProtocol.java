/*
 * Each call is one POST that sends a FY_CLIENT request and returns a FY_CLIENT answer, with the
 * caller's tag as @Tag. Every path is under /share except partyShares, which reads
 * /activity/shareList. Lists come in many cuts (chosen, by user, by pet, latest, by party). A
 * single share is then read, liked, reviewed or deleted through its own paths.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Share endpoints: publishing, lists, likes, reviews and the pet/user rankings built from shares.
 */
public interface ShareHttpProtocol {

    @POST("/share/add")
    FY_CLIENT addShare(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/choiceList")
    FY_CLIENT choiceShares(@Tag String tag, @Body FY_CLIENT request);

    @POST("/activity/shareList")
    FY_CLIENT partyShares(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/userShares")
    FY_CLIENT userShares(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/petShares")
    FY_CLIENT petShares(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/info")
    FY_CLIENT getShareInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/reviewList")
    FY_CLIENT getShareReviews(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/likeList")
    FY_CLIENT getShareLikes(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Liking and unliking use two paths, /share/like and /share/unlike, rather than one call with
     * a flag; the likes on a share are listed through /share/likeList.
     */
    @POST("/share/like")
    FY_CLIENT likeShare(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/unlike")
    FY_CLIENT unlikeShare(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/review")
    FY_CLIENT reviewShare(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/delReview")
    FY_CLIENT deleteShareReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/del")
    FY_CLIENT deleteShare(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Rankings come as a day rank and a history rank, on two separate paths.
     */
    @POST("/share/dayRank")
    FY_CLIENT getDayRankList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/historyRank")
    FY_CLIENT getHistoryRankList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/likeUsers")
    FY_CLIENT getLikeUsers(@Tag String tag, @Body FY_CLIENT request);

    /**
     * getUserLikesMessage reads /share/userLikes; the method name adds a word the path lacks.
     */
    @POST("/share/userLikes")
    FY_CLIENT getUserLikesMessage(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/recommendPets")
    FY_CLIENT getRecommendPetList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/starPets")
    FY_CLIENT getStarPetList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/boysGirls")
    FY_CLIENT getBoysAndGirlsList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/recommendUsers")
    FY_CLIENT getRecommendUserList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/newComers")
    FY_CLIENT getNewComerPetList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/friendsLike")
    FY_CLIENT getFriendsLikePetList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * ignoreShare posts to /share/ignore; no path in this interface undoes it.
     */
    @POST("/share/ignore")
    FY_CLIENT ignoreShare(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/tagList")
    FY_CLIENT getTagList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * getRecommend reads /share/recommendAttentions; the short name hides what the path names.
     */
    @POST("/share/recommendAttentions")
    FY_CLIENT getRecommend(@Tag String tag, @Body FY_CLIENT request);

    @POST("/share/latest")
    FY_CLIENT getLatestShares(@Tag String tag, @Body FY_CLIENT request);
}
