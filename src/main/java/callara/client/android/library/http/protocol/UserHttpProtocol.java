/*
 * Declares user-account endpoints as annotated interface methods, each posting an FY_CLIENT body
 * to one fixed path and returning an FY_CLIENT response. They cover login, profile, blacklists,
 * collections, contacts, friends, account binding, wallet, backgrounds, delivery addresses,
 * privacy and auth info. Paths come from the annotations, so renaming a method does not change the
 * request, while editing a path changes which server action runs. Most methods also take a @Tag
 * string; updatePushToken, updateChatPrivacy and getChatPrivacy take only the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface UserHttpProtocol {

    @POST("/login/login")
    FY_CLIENT login(@Tag String tag, @Body FY_CLIENT request);

    @POST("/login/resetPassword")
    FY_CLIENT resetPassword(@Tag String tag, @Body FY_CLIENT request);

    @POST("/login/reg")
    FY_CLIENT register(@Tag String tag, @Body FY_CLIENT request);

    @POST("/login/logout")
    FY_CLIENT logout(@Tag String tag, @Body FY_CLIENT request);

    /**
     * One of three calls with no tag; it takes only the body.
     */
    @POST("/user/updateToken")
    FY_CLIENT updatePushToken(@Body FY_CLIENT request);

    @POST("/user/info")
    FY_CLIENT getUserInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/update")
    FY_CLIENT update(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/updatePassword")
    FY_CLIENT updatePassword(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Posts to /user/addBlack. UserInfoBean.setBlack only changes local fields and sends nothing,
     * so this request is separate from that local update.
     */
    @POST("/user/addBlack")
    FY_CLIENT setBlack(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/cancelBlack")
    FY_CLIENT cancelBlack(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/collect")
    FY_CLIENT collect(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Names and paths cross over: cancelCollects posts to /user/cancelCollect and cancelCollect
     * posts to /user/cancelCollectByTarget, so choose by path.
     */
    @POST("/user/cancelCollect")
    FY_CLIENT cancelCollects(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/cancelCollectByTarget")
    FY_CLIENT cancelCollect(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/updateLocation")
    FY_CLIENT updateLocation(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Fetching matched users and uploading contacts use separate paths, with one pair for phone
     * contacts and one pair for Weibo.
     */
    @POST("/user/getUploadContactsUser")
    FY_CLIENT getUploadContactsUser(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/getUploadWeiboContactsUser")
    FY_CLIENT getUploadWeiboContactsUser(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/contactsUserUpload")
    FY_CLIENT contactsUserUpload(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/weiboContactsUserUpload")
    FY_CLIENT weiboContactsUserUpload(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Lives under /search, not /user, though it is grouped with the user calls.
     */
    @POST("/search/getUserByKeyword")
    FY_CLIENT getUserByKeyword(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/getMyCollectList")
    FY_CLIENT getMyCollectList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/getMyPosts")
    FY_CLIENT getMyPosts(@Tag String tag, @Body FY_CLIENT request);

    /**
     * The Java name says comments while the path is /user/getMyReviewList.
     */
    @POST("/user/getMyReviewList")
    FY_CLIENT getUserComments(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/sysUserInfo")
    FY_CLIENT getSysUserInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/attentionList")
    FY_CLIENT getUserAttentions(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/list")
    FY_CLIENT getFriendUsers(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Posts to /friend/addList, a different path from the single addFriend call below.
     */
    @POST("/friend/addList")
    FY_CLIENT attentionUsers(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/fansList")
    FY_CLIENT getUserFanses(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/recommend")
    FY_CLIENT getRecommendUsers(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/commonAttention")
    FY_CLIENT getCommonAttentions(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Adds the special mark, and specialDel removes it; UserInfoBean.setBlack clears that mark
     * only locally when blocking.
     */
    @POST("/friend/specialAdd")
    FY_CLIENT specialAdd(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/specialDel")
    FY_CLIENT specialDel(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/blackList")
    FY_CLIENT getBlackList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/add")
    FY_CLIENT addFriend(@Tag String tag, @Body FY_CLIENT request);

    @POST("/friend/del")
    FY_CLIENT delFriend(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/updateNote")
    FY_CLIENT updateUserNote(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/bindAccountList")
    FY_CLIENT bindAccountList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/accountBind")
    FY_CLIENT accountBind(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/cancelAccountBind")
    FY_CLIENT cancelAccountBind(@Tag String tag, @Body FY_CLIENT request);

    @POST("/system/occupationList")
    FY_CLIENT getOccupationList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/userWalletInfo")
    FY_CLIENT walletInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/background/list")
    FY_CLIENT userBackgroundList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/background/update")
    FY_CLIENT userBackgroundUpdate(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Fetching one delivery address, updating, listing, setting the default and deleting each have
     * their own path.
     */
    @POST("/user/getDeliveryAddress")
    FY_CLIENT getDeliveryAddress(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/updateDeliveryAddress")
    FY_CLIENT updateDeliveryAddress(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/deliveryAddressList")
    FY_CLIENT getDeliveryAddressList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/defaultDeliveryAddress")
    FY_CLIENT setDefaultDeliveryAddress(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/deleteDeliveryAddress")
    FY_CLIENT deleteDeliveryAddress(@Tag String tag, @Body FY_CLIENT request);

    /**
     * This call and getChatPrivacy take no tag, only the body.
     */
    @POST("/user/updateChatPrivacy")
    FY_CLIENT updateChatPrivacy(@Body FY_CLIENT request);

    @POST("/user/getChatPrivacy")
    FY_CLIENT getChatPrivacy(@Body FY_CLIENT request);

    /**
     * getCondition sits under /user/auth/, while getAuthInfo and updateAuthInfo are directly under
     * /user/.
     */
    @POST("/user/auth/getCondition")
    FY_CLIENT getCondition(@Tag String tag, @Body FY_CLIENT request);
    @POST("/user/getAuthInfo")
    FY_CLIENT getAuthInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/user/updateAuthInfo")
    FY_CLIENT updateAuthInfo(@Tag String tag, @Body FY_CLIENT request);

}
