/*
 * Declares the account, profile, follow, collection, address and authentication calls as annotated
 * interface methods. @ProtocolClazz picks UserHttpProtocol, @ProtocolHost moves a call off Biz,
 * and @ProtocolType marks the login and register requests. Arguments travel in several ways.
 * @ProtocolParam sends a named field, @ProtocolBodyParam sends a JSON string, and
 * @ProtocolLoginReqParam or @ProtocolRegisterReqParam sends a whole request object. The call flow
 * is that login or register returns a LoginBean first, and logout ends the session on the Login
 * host. Fields marked autoFilter are left out when they are 0.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.CollectListBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.PosterListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.http.protocol.UserHttpProtocol;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.List;

/**
 * Account, user and friend requests, sent through UserHttpProtocol. The /login endpoints go to the
 * Login host, the others to Biz.
 */
public interface HttpUserStore {

    /** The bound accounts as /user/bindAccountList answers them. */
    class BindAccountList {
        /**
         * The only field of the answer; it holds the bound accounts, one BindAccount each.
         */
        public List<BindAccount> accounts;
    }

    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.Login)
    LoginBean login(@ProtocolTag String tag, @ProtocolLoginReqParam LoginReq loginReq);

    /** info is a JSON object of the UserInfoBean fields the new account starts with (may be empty). */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.Register)
    LoginBean register(@ProtocolTag String tag, @ProtocolRegisterReqParam RegisterReq registerReq, @ProtocolBodyParam String info);

    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean logout(@ProtocolTag String tag);

    /**
     * Goes to the Login host with mobile, verifyCode and countryCode. updatePassword, on Biz,
     * instead proves the user by the oldPassword.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean resetPassword(@ProtocolTag String tag, @ProtocolParam(name = "mobile") String mobile, @ProtocolParam(name = "password") String password,
                          @ProtocolParam(name = "verifyCode") String verifyCode, @ProtocolParam(name = "countryCode") String countryCode);

    @ProtocolClazz(UserHttpProtocol.class)
    boolean updatePassword(@ProtocolTag String tag, @ProtocolParam(name = "oldPassword") String oldPassword,
                           @ProtocolParam(name = "newPassword") String newPassword);

    /**
     * uid is autoFiltered, so a uid of 0 is left out of the request and only the tag is sent.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserInfoBean getUserInfo(@ProtocolTag String tag, @ProtocolParam(name = "uid", autoFilter = true) long uid);

    /** changes is a JSON object of the UserInfoBean / UserBean fields to set, by their names. */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean update(@ProtocolTag String tag, @ProtocolBodyParam String changes);

    /**
     * Sends the uid as a plain field and returns a SysUserInfoBean rather than a UserInfoBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    SysUserInfoBean getSysUserInfo(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Adds uid to the black list; cancelBlack removes it with the same uid.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean setBlack(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Undoes setBlack for the same uid.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelBlack(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /** The comments others left on the logged-in user's content, newest first; pageNum counts from 1. */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserCommentsBean getUserComments(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages the black list by pageNum and pageSize, in the order pageNum first.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetBlackUserList getBlackList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** The user's own adopt, mate, help and circle posts, newest first. */
    @ProtocolClazz(UserHttpProtocol.class)
    PosterListBean getMyPosts(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Names the target by type and targetId, so the same id can be collected under different
     * types.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean collect(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long targetId);

    /**
     * Undoes collect and must be given the same type and targetId pair. cancelCollects instead
     * takes collect ids.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelCollect(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long targetId);

    /** ids are the collect ids (CollectBean.id) to drop, separated by commas. */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelCollects(@ProtocolTag String tag, @ProtocolParam(name = "ids") String ids);

    /** The items the user collected, newest first; pageNum counts from 1. */
    @ProtocolClazz(UserHttpProtocol.class)
    CollectListBean getMyCollectList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** The logged-in user's chat privacy towards the user uid (in UserBean.chatPrivacy). */
    @ProtocolClazz(UserHttpProtocol.class)
    UserBean getChatPrivacy(@ProtocolParam(name = "uid") long uid);

    @ProtocolClazz(UserHttpProtocol.class)
    boolean updateChatPrivacy(@ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "chatPrivacy") int chatPrivacy);

    /**
     * type is sent as a long here, although most type fields in these stores are ints.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserListBean getUserByKeyword(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "type") long type,
                                  @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Sends both a long pageNo and an int pageNum. The four follow lists below take the same uid,
     * pageNo, pageNum and pageSize form.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getUserAttentions(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNo") long pageNo,
                                            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** The fans of uid, the users who follow uid; a page in the attentions form. */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getUserFanses(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNo") long pageNo,
                                        @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** The friends of uid (users that follow each other with uid). */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getFriendUsers(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNo") long pageNo,
                                         @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** The users that both the logged-in user and uid follow. */
    @ProtocolClazz(UserHttpProtocol.class)
    GetUserAttentionsBean getCommonAttentions(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNo") long pageNo,
                                              @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** uids are the users to follow at once, separated by commas. */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean attentionUsers(@ProtocolTag String tag, @ProtocolParam(name = "uids") String uids);

    /**
     * Pages suggested users by pageNum and pageSize; unlike getRecommendUserList it takes no
     * position or filters.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetRecommendUsersBean getRecommendUsers(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes only uid; specialDel with the same uid undoes it.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean specialAdd(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Undoes specialAdd for the same uid.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean specialDel(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Takes only uid; delFriend with the same uid undoes it.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean addFriend(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Undoes addFriend for the same uid.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean delFriend(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Returns a NoteBean rather than a boolean, so the caller gets the note back from the answer.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    NoteBean updateUserNote(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "note") String note);

    /**
     * Returns the nested BindAccountList, whose accounts field holds the answer.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    BindAccountList bindAccountList(@ProtocolTag String tag);

    /**
     * Sends every field on each call. Fields a given type does not use must still be passed, since
     * none is autoFiltered. countryCode goes with the account, as in resetPassword.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean accountBind(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "account") String account,
                        @ProtocolParam(name = "verifyCode") String verifyCode, @ProtocolParam(name = "password") String password,
                        @ProtocolParam(name = "nickName") String nickName, @ProtocolParam(name = "token") String token,
                        @ProtocolParam(name = "expireTime") long expireTime, @ProtocolParam(name = "countryCode") String countryCode);

    /**
     * Removes a binding by the same type and account pair that accountBind takes.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean cancelAccountBind(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "account") String account);

    /**
     * Takes only the tag and returns the wallet info.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    UserWalletInfo walletInfo(@ProtocolTag String tag);

    /**
     * Pages chat backgrounds by an int pageNo. userBackgroundUpdate then takes the chosen id.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetChatBackGroundListBean userBackgroundList(@ProtocolTag String tag, @ProtocolParam(name = "pageNo") int pageNo, @ProtocolParam(name = "pageSize") int pageSize);

    /** id of the chosen background, or -1 with the url of an own picture. */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean userBackgroundUpdate(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "url") String url);

    /**
     * Returns a single DeliveryAddressBean, where getDeliveryAddressList returns the whole list.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    DeliveryAddressBean getDeliveryAddress(@ProtocolTag String tag);

    /**
     * Only id is autoFiltered, so an id of 0 is left out while every other field is always sent.
     * The answer is an IdBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    IdBean updateDeliveryAddress(@ProtocolTag String tag, @ProtocolParam(name = "id", autoFilter = true) long id, @ProtocolParam(name = "name") String name,
                                 @ProtocolParam(name = "mobile") String mobile, @ProtocolParam(name = "area") String area,
                                 @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "address") String address,
                                 @ProtocolParam(name = "zipCode") String zipCode);

    /**
     * Takes only the tag and returns every delivery address; getDeliveryAddress returns one.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    GetDeliveryAddressListBean getDeliveryAddressList(@ProtocolTag String tag);

    /**
     * Takes the id of one delivery address to make the default.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean setDefaultDeliveryAddress(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Takes the id of one delivery address to delete.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    boolean deleteDeliveryAddress(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Takes only the tag and returns a ConditionListBean.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    ConditionListBean getCondition(@ProtocolTag String tag);

    /**
     * Reads the authentication info that updateAuthInfo sends.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    AuthInfoBean getAuthInfo(@ProtocolTag String tag);

    /**
     * Sends all seven fields as plain strings, none autoFiltered, and returns a ContentBean rather
     * than a success flag.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    ContentBean updateAuthInfo(@ProtocolTag String tag, @ProtocolParam(name = "name") String name, @ProtocolParam(name = "phone") String phone,
                               @ProtocolParam(name = "identityCard") String identityCard, @ProtocolParam(name = "company") String company,
                               @ProtocolParam(name = "occupation") String occupation, @ProtocolParam(name = "authentication") String authentication,
                               @ProtocolParam(name = "image") String image);

    /**
     * Takes only the tag and returns the list of occupations.
     */
    @ProtocolClazz(UserHttpProtocol.class)
    OccupationListBean getOccupationList(@ProtocolTag String tag);
}
