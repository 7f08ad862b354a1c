/*
 * Declares the share calls as annotated interface methods: adding and deleting shares, reviews,
 * likes, rankings and pet and user recommendations. Each @ProtocolParam argument becomes a request
 * field under the name it gives, and the @ProtocolTag string goes along as the request tag. Paging
 * is not uniform. Some lists use a time mark, some use pageNum or pageNo, and partyShares takes
 * both time and pageNum. Callers must pass the mark that each method names. Fields marked
 * autoFilter (activityId here, and the recommend-user filters) are the ones the interface comment
 * says are left out when they are 0.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetBoysGirlsBean;
import callara.client.android.library.http.bean.GetFriendsLikePetsBean;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetNewComerPetsBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.GetPetSharesBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.bean.GetStarPetBean;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.http.protocol.ShareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Share requests, sent through ShareHttpProtocol on the Biz host. Lists paged by time take the
 * createTime of the last share already shown (0 for the first page).
 */
public interface HttpShareStore {

    /** lat and lng are degrees times one million; isVideo is 1 for a local video. */
    @ProtocolClazz(ShareHttpProtocol.class)
    AddShareBean addShare(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "url") String url,
                          @ProtocolParam(name = "content") String content, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
                          @ProtocolParam(name = "address") String address, @ProtocolParam(name = "type") int type,
                          @ProtocolParam(name = "attachment") String attachment, @ProtocolParam(name = "activityId", autoFilter = true) long partyId,
                          @ProtocolParam(name = "isVideo") int isVideo);

    /**
     * Takes a time mark rather than a page number, so the next call passes the createTime of the
     * last share returned. type is sent as its own field.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    ChoiceSharesBean choiceShares(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize,
                                  @ProtocolParam(name = "type") int type);

    /**
     * Sends both a time mark and a pageNum for the party's shares. Unlike addShare, activityId is
     * not autoFiltered here, so a 0 is still sent.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetPartyShareListBean partyShares(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long partyId, @ProtocolParam(name = "type") int type,
                                      @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageNum") long pageNum,
                                      @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Lists one user's shares by the time mark. The petShares method has the same form, keyed by
     * petId instead of uid.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetUserSharesBean userShares(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time,
                                 @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages the pet's shares with the same time mark and pageSize that userShares uses.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetPetSharesBean petShares(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "time") long time,
                               @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Fetches a single share by id and returns a ShareBean rather than a list bean.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    ShareBean getShareInfo(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId);

    /**
     * Unlike the likes list below, reviews page by an int pageNo, so callers count pages here
     * instead of passing a createTime.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetShareReviewsBean getShareReviews(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "pageNo") int pageNo,
                                        @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages the users who liked a share by a time mark, not by the pageNo that getShareReviews
     * uses.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetShareLikesBean getShareLikes(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "time") long time,
                                    @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns the server's success flag as a boolean. unlikeShare is the matching call with the
     * same shareId argument.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean likeShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId);

    /**
     * Undoes likeShare for the same shareId.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean unlikeShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId);

    /** atUid is 0 for a review that answers nobody. */
    @ProtocolClazz(ShareHttpProtocol.class)
    IdBean reviewShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "type") int type,
                       @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content);

    /**
     * Takes the reviewId, which is not the shareId, so callers need the id of the review itself.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean deleteShareReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Deletes by shareId and returns only a success flag. The caller has to drop the share from
     * any list it shows.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean deleteShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId);

    /**
     * Sends only a time value and no pageSize, so the day ranking comes back as one list.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    DayRankListBean getDayRankList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time);

    /**
     * Unlike getDayRankList, this takes a pageSize, so the history ranking pages by time.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    HistoryRankListBean getHistoryRankList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns GetLikeUsersBean for uid and pages by time. getUserLikesMessage returns the same
     * type but takes no uid.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetLikeUsersBean getLikeUsers(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time,
                                  @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes no uid, so the request names no user. It pages by time and pageSize like getLikeUsers.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetLikeUsersBean getUserLikesMessage(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Sends the position as a long lat and lng pair and no paging fields, so the answer is a
     * single list.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetRecommendPetList getRecommendPetList(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng);

    /**
     * Note that the argument order is pageSize and then pageNum, the reverse of
     * getRecommendUserList.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetStarPetBean getStarPetList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    /**
     * Pages by pageSize and then pageNum, in the same order as getStarPetList.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetBoysGirlsBean getBoysAndGirlsList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    /** Filters that are 0 are left out and match everyone. */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetRecommendUserBean getRecommendUserList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize,
                                              @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
                                              @ProtocolParam(name = "cityId", autoFilter = true) long cityId, @ProtocolParam(name = "gender", autoFilter = true) int gender,
                                              @ProtocolParam(name = "petGender", autoFilter = true) int petGender,
                                              @ProtocolParam(name = "breedId", autoFilter = true) long breedId,
                                              @ProtocolParam(name = "raceId", autoFilter = true) long raceId);

    /**
     * Pages newcomer pets by a time mark; the argument order is pageSize and then time.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetNewComerPetsBean getNewComerPetList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time);

    /**
     * Pages by pageSize and then pageNum, in the same order as getStarPetList and
     * getBoysAndGirlsList.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetFriendsLikePetsBean getFriendsLikePetList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    /**
     * Takes only the shareId of the share to ignore and returns a success flag.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean ignoreShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId);

    /**
     * Sends no fields but the tag and returns the whole TagListBean.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    TagListBean getTagList(@ProtocolTag String tag);

    /**
     * Sends a lat and lng pair like getRecommendPetList, but returns an AttentionsBean.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    AttentionsBean getRecommend(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng);

    /**
     * Pages by time and then pageSize. The next call passes the createTime of the last share
     * returned, and 0 fetches the first page.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    GetLatestSharesBean getLatestShares(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);
}
