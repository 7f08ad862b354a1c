/*
 * Wraps the account and user calls of HttpUserStore in controllers. One-off actions go through
 * runCommandController. Reads go through runDataController with a ControllerCacheParams that says
 * whether to read and whether to save a cache entry, keyed by a name plus arguments. Changes to
 * the logged-in account follow one order: the server call first, then a fresh copy of the stored
 * login account from AccountManager is changed and written back with updateToLoginAccount, but
 * only when its uid matches the account the call was made for. onPostRun then posts an event on
 * the common event bus. Actions on other users (follow, black list, notes) likewise post one event
 * per affected user from onPostRun.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CollectListBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.PosterListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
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
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Singleton controller for the account (login, registration, relogin, logout, passwords, the
 * account's own info) and for users (info, follows, black list, notes, addresses, auth).
 * Changes to the account's own info are written to the stored login account once the server
 * took them, and announced with AccountInfoChangeEvent.
 */
public class UserController extends BaseControllers {

    /** The app's own system accounts; 10001 is the pet helper, 10005 a chat account too. */
    private static final long SYSTEM_UID_MIN = 10001;
    /**
     * Inclusive upper end: isSpecialUser accepts 10001 through 10010, so 10011 is an ordinary
     * user.
     */
    private static final long SYSTEM_UID_MAX = 10010;

    public static UserController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UserController() {
    }

    private static class SingletonHolder {
        public static final UserController INSTANCE = new UserController();
    }

    /**
     * Looks up the account's HttpUserStore on each call rather than keeping one, so each call uses
     * the store of the account it was made for.
     */
    private static HttpUserStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpUserStore.class);
    }

    public boolean isSpecialUser(long uid) {
        // Both ends are inclusive; for example 10001 and 10010 are system accounts, 10000 is not.
        return uid >= SYSTEM_UID_MIN && uid <= SYSTEM_UID_MAX;
    }

    /** System accounts that speak as the app's administrators (all but the two chat accounts). */
    public boolean isSpecialUserAdmin(long uid) {
        // For example 10003 is an admin: it is in range and is neither 10001 nor 10005. 10001 and
        // 10005 pass isSpecialUser but return false here.
        return isSpecialUser(uid) && uid != 10001 && uid != 10005;
    }

    /** Administrators take no messages. */
    public boolean isSpecialUserNotChat(long uid) {
        // Returns exactly isSpecialUserAdmin, so 10001 and 10005 stay open to chat while 10002
        // through 10004 and 10006 through 10010 do not.
        return isSpecialUserAdmin(uid);
    }

    // ---- login state

    /**
     * Logs in with a mobile and password (loginType Account.LOGIN_TYPE_MOBILE) or a third-party
     * id and token; the new login account is stored and delivered.
     */
    public Controller login(final Account account, final int loginType, final String userName, final String password, final String token,
                            final long expireTime, final String countryCode, Listener<Account> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Account>() {
            @Override
            public Account run(Controller controller) {
                // All credential fields go into one LoginReq whatever the login type; the server
                // reads the ones its type needs.
                LoginBean loginBean = store(account).login(controller.getTag(),
                        new LoginReq(loginType, userName, password, token, expireTime, countryCode));
                // The credentials are kept in the stored account so relogin can send them again
                // later.
                return saveLoginAccount(loginBean, loginType, userName, password, token, expireTime, countryCode);
            }
        });
    }

    /**
     * Registers a mobile account with the SMS code the server sent for it (type 1) and logs it in.
     */
    public Controller register(final Account account, final String mobile, final String password, final String verifyCode,
                               final String countryCode, Listener<Account> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Account>() {
            @Override
            public Account run(Controller controller) {
                // No third-party token or expiry exists for a mobile registration, so null and 0
                // are passed; the store's last argument is null here.
                LoginBean loginBean = store(account).register(controller.getTag(),
                        new RegisterReq(Account.LOGIN_TYPE_MOBILE, mobile, password, null, 0, verifyCode, countryCode), null);
                // The mobile becomes the stored user name, so a later relogin logs in by mobile
                // and password.
                return saveLoginAccount(loginBean, Account.LOGIN_TYPE_MOBILE, mobile, password, null, 0, countryCode);
            }
        });
    }

    /**
     * Builds a new Account from the login answer, stores it as the login account, and returns the
     * copy AccountManager holds rather than the one built here.
     */
    private static Account saveLoginAccount(LoginBean loginBean, int loginType, String userName, String password, String token,
                                            long expireTime, String countryCode) {
        // The uid is passed to the constructor and also set explicitly, so getUid matches
        // loginBean.uid however the constructor uses it.
        Account loginAccount = new Account(loginBean.uid);
        loginAccount.setUid(loginBean.uid);
        loginAccount.setLoginType(loginType);
        loginAccount.setUserName(userName);
        loginAccount.setPassword(password);
        loginAccount.setThirdToken(token);
        loginAccount.setThirdExpireTime(expireTime);
        loginAccount.setCountryCode(countryCode);
        loginAccount.setSessionKey(loginBean.sessionId);
        // A LoginBean is passed where a UserInfoBean is expected, so a login answer already
        // carries the full profile and counters.
        applyUserInfo(loginAccount, loginBean);
        // This has to run before getLoginAccount below, or the caller would receive the previous
        // login account.
        loginAccount.updateToLoginAccount();
        // An empty session host leaves the previously cached host in place.
        if (!TextUtils.isEmpty(loginBean.sessionHost)) {
            SystemPreferencesStore.getInstance().saveSessionHostCache(BaseApplication.app, loginBean.sessionHost);
        }
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Logs the stored account in again with its saved credentials, for a new session; the
     * server's error (4101-4117 when the credentials no longer hold) goes to onError.
     */
    public Controller relogin(final Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The saved credentials are read from the account passed in; the fields that do
                // not apply to its login type go along as stored.
                LoginBean loginBean = store(account).login(controller.getTag(), new LoginReq(account.getLoginType(), account.getUserName(),
                        account.getPassword(), account.getThirdToken(), account.getThirdExpireTime(), account.getCountryCode()));
                // A fresh instance is changed and written back, so the account object the caller
                // holds is not modified here.
                Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
                // If another account is logged in by now, the answer is not written onto it. The
                // call still reports true.
                if (loginAccount.getUid() == loginBean.uid) {
                    loginAccount.setSessionKey(loginBean.sessionId);
                    applyUserInfo(loginAccount, loginBean);
                    loginAccount.updateToLoginAccount();
                    if (!TextUtils.isEmpty(loginBean.sessionHost)) {
                        SystemPreferencesStore.getInstance().saveSessionHostCache(BaseApplication.app, loginBean.sessionHost);
                    }
                }
                // True means the server accepted the login, whether or not the stored account was
                // updated.
                return true;
            }
        });
    }

    /** Ends the account's session on the server. */
    public Controller logout(final Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Only the server session ends here; the stored login account is left as it is.
                return store(account).logout(controller.getTag());
            }
        });
    }

    /** Sets a new password for a mobile account with the SMS code sent for it (type 2). */
    public Controller findPassword(final Account account, final String userName, final String password, final String verifyCode,
                                   final String countryCode, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // This works without a logged-in session: the user is named by mobile and country
                // code, and the SMS code proves ownership.
                return store(account).resetPassword(controller.getTag(), userName, password, verifyCode, countryCode);
            }
        });
    }

    /** The stored password follows, so the next relogin uses the new one. */
    public Controller updatePassword(final Account account, final String oldPassword, final String newPassword, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Its answer is not checked; if the call throws, the lines below do not run and
                // the stored password stays the old one.
                store(account).updatePassword(controller.getTag(), oldPassword, newPassword);
                Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
                // The new password is stored only when the logged-in account is the one that
                // changed it.
                if (loginAccount.getUid() == account.getUid()) {
                    loginAccount.setPassword(newPassword);
                    loginAccount.updateToLoginAccount();
                }
                return true;
            }
        });
    }

    // ---- the account's own info

    /** Copies the server's info of the account into it. */
    private static void applyUserInfo(Account account, UserInfoBean info) {
        // Without a user block, the profile fields keep their previous values, while the counters
        // and extras below are always overwritten.
        UserBean user = info.user;
        if (user != null) {
            account.setNickName(user.nickName);
            account.setAvatar(user.icon);
            account.setGender(user.gender);
            account.setBirthday(user.birthday);
            account.setCityId(user.cityId);
            account.setCityName(user.cityName);
            account.setAddress(user.address);
            account.setSignText(user.signText);
            account.setAuthFlag(user.authFlag);
            account.setExpert(user.expert);
            account.setLevel(user.level);
            account.setVip(user.vip);
        }
        // A missing pet list becomes an empty one, so readers of the account never get null pets.
        account.setPets(info.pets == null ? new ArrayList<callara.client.android.library.bean.PetBean>() : info.pets);
        account.setAttNum(info.attNum);
        account.setFansNum(info.fansNum);
        account.setLikeNum(info.likeNum);
        account.setShareCount(info.shareCount);
        account.setCompleteness(info.completeness);
        account.setCompletenessCoin(info.completenessCoin);
        account.setPetLife(info.petLife);
        account.setHaunts(info.haunts);
        account.setCover(info.cover);
        account.setAuthExplain(info.authExplain);
        account.setTodayActive(info.todayActive);
        account.setActiveDay(info.activeDay);
        account.setCode(info.code);
        // The server's code fills both the code and the invite code fields.
        account.setInviteCode(info.code);
        account.setAffective(info.affective);
        account.setOccupation(info.occupation);
        account.setInterest(info.interest);
        account.setWantBreeds(info.wantBreeds);
        account.setCoin(info.coin);
        account.setOpenAge(info.openAge);
        account.setHoroscope(info.horoscope);
        account.setCharmValue(info.charmValue);
    }

    /** One change to the stored login account, made after the server took it. */
    private interface AccountChange {
        /**
         * Gets a fresh copy of the login account and sets only the fields that changed; update
         * writes the copy back afterwards.
         */
        void apply(Account loginAccount);
    }

    /**
     * Sends the changed fields (a JSON object) to /user/update; on success applies the change to the
     * stored login account and posts AccountInfoChangeEvent.
     */
    private Controller update(final Account account, final JsonObject changes, final AccountChange change, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The server call comes first. If it throws, no local change is made, and nothing
                // here posts the change event.
                store(account).update(controller.getTag(), changes.toString());
                Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
                // The change is applied only to the matching login account, so an update made for
                // another account never touches the stored one.
                if (loginAccount.getUid() == account.getUid()) {
                    change.apply(loginAccount);
                    // The stored account follows only the fields the AccountChange sets; the rest
                    // keep their stored values.
                    loginAccount.updateToLoginAccount();
                }
                return true;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted after the stored account was written, so listeners reading it see the new
                // values.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
            }
        });
    }

    /**
     * Builds a one-field JSON body. For example, changes("gender", 2) gives {"gender":2}, and a
     * list of PetBreedBean becomes a JSON array of their fields.
     */
    private static JsonObject changes(String key, Object value) {
        JsonObject changes = new JsonObject();
        // Gson turns a null value into JSON null, so a null nickName is sent as "nickName":null.
        changes.add(key, new Gson().toJsonTree(value));
        return changes;
    }

    /** The notice flags (see Account.isShowNotice); saved on the server and in the login account. */
    public Controller updateNoticeSetting(Account account, final int setting, Listener<Boolean> listener) {
        // The flags travel as one int, so the caller passes the whole set of flags, not just the
        // one that changed.
        return update(account, changes("noticeSetting", setting), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setNoticeSetting(setting);
            }
        }, listener);
    }

    public Controller updateNickName(Account account, final String nickName, Listener<Boolean> listener) {
        return update(account, changes("nickName", nickName), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setNickName(nickName);
            }
        }, listener);
    }

    /** localPath is the picture the url was uploaded from. */
    public Controller updateAvatar(Account account, String localPath, final String url, Listener<Boolean> listener) {
        // The server field is called icon, while the account stores it as the avatar.
        return update(account, changes("icon", url), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setAvatar(url);
            }
        }, listener);
    }

    /** The info a new account fills in after registering; a null icon keeps the avatar. */
    public Controller updateAccountInfo(Account account, final String nickName, final String iconUrl, final int gender, Listener<Boolean> listener) {
        // Nick name and gender are always sent, even when only one of them changed.
        JsonObject changes = changes("nickName", nickName);
        changes.addProperty("gender", gender);
        // An empty or null iconUrl is left out of the request and out of the local change alike,
        // so the avatar stays as it was on both sides.
        if (!TextUtils.isEmpty(iconUrl)) {
            changes.addProperty("icon", iconUrl);
        }
        return update(account, changes, new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setNickName(nickName);
                loginAccount.setGender(gender);
                if (!TextUtils.isEmpty(iconUrl)) {
                    loginAccount.setAvatar(iconUrl);
                }
            }
        }, listener);
    }

    public Controller updateGender(Account account, final int gender, Listener<Boolean> listener) {
        return update(account, changes("gender", gender), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setGender(gender);
            }
        }, listener);
    }

    /** birthday is "yyyy-M-d"; openAge says whether the age is shown to others. */
    public Controller updateAge(Account account, final String birthday, final int openAge, Listener<Boolean> listener) {
        JsonObject changes = changes("birthday", birthday);
        // Both fields go in one request, so the birthday and its visibility change together.
        changes.addProperty("openAge", openAge);
        return update(account, changes, new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                try {
                    // The string is sent as given but stored as milliseconds. The pattern also
                    // parses one-digit month and day, so "1990-3-5" works. If parsing fails, the
                    // stored birthday is left alone while openAge is still set.
                    loginAccount.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime());
                } catch (Exception e) {
                }
                loginAccount.setOpenAge(openAge);
            }
        }, listener);
    }

    public Controller updateHoroscope(Account account, final int horoscope, Listener<Boolean> listener) {
        return update(account, changes("horoscope", horoscope), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setHoroscope(horoscope);
            }
        }, listener);
    }

    /** The city's name goes with its id, as the app's province list names it. */
    public Controller updateCity(Account account, final int cityId, Listener<Boolean> listener) {
        // name stays null when the province or the city cannot be found, and a null cityName is
        // then sent and stored.
        String name = null;
        ProvinceBean province = ProvinceController.getInstance().getProvinceByCityIdSync(cityId);
        for (CityBean city : province == null ? new ArrayList<CityBean>() : province.citys) {
            // Every city of the province is checked, and the last one whose cityID matches
            // supplies the name.
            name = city.cityID == cityId ? city.name : name;
        }
        final String cityName = name;
        JsonObject changes = changes("cityId", cityId);
        // The name is sent with the id, so the server and the stored account hold the same pair.
        changes.addProperty("cityName", cityName);
        return update(account, changes, new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setCityId(cityId);
                loginAccount.setCityName(cityName);
            }
        }, listener);
    }

    public Controller updateSignText(Account account, final String signText, Listener<Boolean> listener) {
        return update(account, changes("signText", signText), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setSignText(signText);
            }
        }, listener);
    }

    public Controller updateHaunts(Account account, final String haunts, Listener<Boolean> listener) {
        return update(account, changes("haunts", haunts), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setHaunts(haunts);
            }
        }, listener);
    }

    public Controller updateInterest(Account account, final String interest, Listener<Boolean> listener) {
        return update(account, changes("interest", interest), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setInterest(interest);
            }
        }, listener);
    }

    public Controller updateAffective(Account account, final int affective, Listener<Boolean> listener) {
        return update(account, changes("affective", affective), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setAffective(affective);
            }
        }, listener);
    }

    public Controller updateOccupation(Account account, final long occupation, Listener<Boolean> listener) {
        // occupation is a long id, sent as a number and stored as is.
        return update(account, changes("occupation", occupation), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setOccupation(occupation);
            }
        }, listener);
    }

    /** month: how many months the user has kept pets. */
    public Controller updatePetLife(Account account, final int month, Listener<Boolean> listener) {
        return update(account, changes("petLife", month), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setPetLife(month);
            }
        }, listener);
    }

    public Controller updateWantBreeds(Account account, final List<PetBreedBean> wantBreeds, Listener<Boolean> listener) {
        // The whole list replaces the previous one on the server and in the stored account; the
        // stored account keeps this same list object.
        return update(account, changes("wantBreeds", wantBreeds), new AccountChange() {
            @Override
            public void apply(Account loginAccount) {
                loginAccount.setWantBreeds(wantBreeds);
            }
        }, listener);
    }

    /** The account's own info; the stored login account takes it over. */
    public Controller getMyUserInfo(final Account account, boolean needCache, Listener<UserInfoBean> listener) {
        // needCache decides both whether to read and whether to save. There is no uid in the key,
        // unlike UserInfo.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MyUserInfo"), account, listener, new ControllerRunnable<UserInfoBean>() {
            @Override
            public UserInfoBean run(Controller controller) {
                return store(account).getUserInfo(controller.getTag(), account.getUid());
            }

            @Override
            public void onPostRun(Controller controller, UserInfoBean result) {
                // The stored login account then takes over the whole answer, profile and counters
                // alike.
                super.onPostRun(controller, result);
                Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
                // The result is applied only if the logged-in account is the one asked about.
                if (loginAccount.getUid() == account.getUid()) {
                    applyUserInfo(loginAccount, result);
                    loginAccount.updateToLoginAccount();
                }
            }
        });
    }

    public Controller getUserInfo(Account account, long uid, Listener<UserInfoBean> listener) {
        // This overload never uses the cache.
        return getUserInfo(account, false, uid, listener);
    }

    public Controller getUserInfo(final Account account, boolean isNeedCache, final long uid, Listener<UserInfoBean> listener) {
        // The uid is part of the key, so each user's info is cached separately.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserInfo", uid), account, listener, new ControllerRunnable<UserInfoBean>() {
            @Override
            public UserInfoBean run(Controller controller) {
                return store(account).getUserInfo(controller.getTag(), uid);
            }
        });
    }

    public Controller getSysUserInfo(final Account account, boolean isNeedCache, final long uid, Listener<SysUserInfoBean> listener) {
        // Cached under its own name, so a system account's info never mixes with the UserInfo
        // entries of the same uid.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "SysUserInfo", uid), account, listener, new ControllerRunnable<SysUserInfoBean>() {
            @Override
            public SysUserInfoBean run(Controller controller) {
                return store(account).getSysUserInfo(controller.getTag(), uid);
            }
        });
    }

    public Controller getWalletInfo(Account account, Listener<UserWalletInfo> listener) {
        return getWalletInfo(account, false, listener);
    }

    public Controller getWalletInfo(final Account account, boolean isNeedCache, Listener<UserWalletInfo> listener) {
        // The key has no arguments, so there is one cache entry for the wallet.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "WalletInfo"), account, listener, new ControllerRunnable<UserWalletInfo>() {
            @Override
            public UserWalletInfo run(Controller controller) {
                return store(account).walletInfo(controller.getTag());
            }
        });
    }

    // ---- users

    public Controller searchUserByKeyword(final Account account, final String keyword, final long type, final int pageNum, final int pageSize,
                                          Listener<UserListBean> listener) {
        // Searches are never cached.
        return runCommandController(account, listener, new ControllerRunnable<UserListBean>() {
            @Override
            public UserListBean run(Controller controller) {
                return store(account).getUserByKeyword(controller.getTag(), keyword, type, pageNum, pageSize);
            }
        });
    }

    /**
     * The users uid follows. Only the first page is read from and saved to the cache, when
     * needCache and isSaveCache say so.
     */
    public Controller getUserAttentions(final Account account, boolean needCache, boolean isSaveCache, boolean isFirstPage, final long uid,
                                        final long pageNo, final int pageNum, final int pageSize, Listener<GetUserAttentionsBean> listener) {
        // Both flags are joined with isFirstPage. For example, needCache true with isFirstPage
        // false neither reads nor saves, so later pages always come from the server.
        return runDataController(new ControllerCacheParams(needCache && isFirstPage, isSaveCache && isFirstPage, "UserAttentions", uid),
                account, listener, new ControllerRunnable<GetUserAttentionsBean>() {
                    @Override
                    public GetUserAttentionsBean run(Controller controller) {
                        return store(account).getUserAttentions(controller.getTag(), uid, pageNo, pageNum, pageSize);
                    }
                });
    }

    /**
     * One page of a user list of uid: type 1 its fans, 2 its friends, 3 the users both the
     * logged-in user and uid follow. Never cached.
     */
    public Controller getUserList(final Account account, final int type, final long uid, final long pageNo, final int pageNum, final int pageSize,
                                  Listener<GetUserAttentionsBean> listener) {
        // A key with type and uid is given, but reading and saving are both off.
        return runDataController(new ControllerCacheParams(false, false, "UserList", type, uid), account, listener,
                new ControllerRunnable<GetUserAttentionsBean>() {
                    @Override
                    public GetUserAttentionsBean run(Controller controller) {
                        if (type == 1) {
                            return store(account).getUserFanses(controller.getTag(), uid, pageNo, pageNum, pageSize);
                        } else if (type == 2) {
                            return store(account).getFriendUsers(controller.getTag(), uid, pageNo, pageNum, pageSize);
                        }
                        // Any type other than 1 or 2 falls through to the users both follow, so 0
                        // or 4 behave like 3.
                        return store(account).getCommonAttentions(controller.getTag(), uid, pageNo, pageNum, pageSize);
                    }
                });
    }

    public Controller getRecommendUsers(final Account account, final int pageNum, final int pageSize, Listener<GetRecommendUsersBean> listener) {
        // Recommendations are fetched fresh each time.
        return runCommandController(account, listener, new ControllerRunnable<GetRecommendUsersBean>() {
            @Override
            public GetRecommendUsersBean run(Controller controller) {
                return store(account).getRecommendUsers(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    /** Follows all the users at once; each gets a UserAttentionEvent. */
    public Controller attentionUsers(final Account account, final List<UserBean> users, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                StringBuilder uids = new StringBuilder();
                for (UserBean user : users) {
                    // Builds a comma list with no leading comma. For example, uids 7, 8 and 9 give
                    // "7,8,9", and an empty list sends "".
                    uids.append(uids.length() == 0 ? "" : ",").append(user.uid);
                }
                return store(account).attentionUsers(controller.getTag(), uids.toString());
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // One event per user, posted whatever Boolean the server returned.
                for (UserBean user : users) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
                }
            }
        });
    }

    /** The account's chat privacy towards the user uid: a UserBean whose chatPrivacy holds it. */
    public Controller getChatPrivacy(final Account account, final long uid, Listener<UserBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UserBean>() {
            @Override
            public UserBean run(Controller controller) {
                return store(account).getChatPrivacy(uid);
            }
        });
    }

    public Controller updateChatPrivacy(final Account account, final long uid, final int chatPrivacy, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The answer says whether the server accepted the new privacy value; no event is
                // posted and nothing is stored locally.
                return store(account).updateChatPrivacy(uid, chatPrivacy);
            }
        });
    }

    public Controller addFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).addFriend(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Adding a friend announces the same UserAttentionEvent that a follow does.
                EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
            }
        });
    }

    public Controller delFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).delFriend(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Removing a friend announces an UnAttentionEvent, the same kind that listeners
                // get for an unfollow.
                EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
            }
        });
    }

    public Controller specialAdd(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).specialAdd(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // The event carries the caller's bean; the bean itself is not changed here.
                EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
            }
        });
    }

    public Controller specialDel(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).specialDel(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
            }
        });
    }

    public Controller setBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).setBlack(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted whatever Boolean the server returned; listeners get the same UserBean
                // that was passed in.
                EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
            }
        });
    }

    public Controller cancelBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).cancelBlack(controller.getTag(), user.uid);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
            }
        });
    }

    public Controller getBlackList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetBlackUserList> listener) {
        // Page number and size are part of the key, so each page is cached separately.
        return runDataController(new ControllerCacheParams(needCache, needCache, "BlackList", pageNum, pageSize), account, listener,
                new ControllerRunnable<GetBlackUserList>() {
                    @Override
                    public GetBlackUserList run(Controller controller) {
                        return store(account).getBlackList(controller.getTag(), pageNum, pageSize);
                    }
                });
    }

    public Controller getMyPosts(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<PosterListBean> listener) {
        // Each page of the account's own posts is cached under its own number and size.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MyPosts", pageNum, pageSize), account, listener,
                new ControllerRunnable<PosterListBean>() {
                    @Override
                    public PosterListBean run(Controller controller) {
                        return store(account).getMyPosts(controller.getTag(), pageNum, pageSize);
                    }
                });
    }

    /** The comments others left on the account's content; once loaded, the comment entry's unread count is cleared. */
    public Controller getUserComments(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetUserCommentsBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "UserComments", pageNum, pageSize), account, listener,
                new ControllerRunnable<GetUserCommentsBean>() {
                    @Override
                    public GetUserCommentsBean run(Controller controller) {
                        return store(account).getUserComments(controller.getTag(), pageNum, pageSize);
                    }

                    @Override
                    public void onPostRun(Controller controller, GetUserCommentsBean result) {
                        super.onPostRun(controller, result);
                        // The comment entry is marked read with a null second argument each time a
                        // page loads, including later pages.
                        MessagingController.getInstance().setReadedComment(account, null);
                    }
                });
    }

    /** The note is set on user too before UserNoteEvent goes out. */
    public Controller updateUserNote(final Account account, final UserBean user, final String note, Listener<NoteBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<NoteBean>() {
            @Override
            public NoteBean run(Controller controller) {
                return store(account).updateUserNote(controller.getTag(), user.uid, note);
            }

            @Override
            public void onPostRun(Controller controller, NoteBean result) {
                super.onPostRun(controller, result);
                // The caller's bean is changed before the event goes out, so screens holding the
                // same object see the note at once.
                user.note = note;
                EventBusUtil.getInstance().getCommonEventBus().post(new UserNoteEvent(user));
            }
        });
    }

    /** type: 1 help question, 2 adopt, 3 mate, 4 news, 5 city shop, 6 study (the kind of the collected item); id: the item's id. */
    public Controller collect(final Account account, final int type, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // type and id together name the item; the server tells the kinds apart by type.
                return store(account).collect(controller.getTag(), type, id);
            }
        });
    }

    public Controller cancelCollect(final Account account, final int type, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).cancelCollect(controller.getTag(), type, id);
            }
        });
    }

    /** Drops these collected items (CollectBean ids) from the account's favorites. */
    public Controller cancelCollects(final Account account, final List<Long> ids, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Same joining as attentionUsers: ids 5 and 9 give "5,9".
                StringBuilder joined = new StringBuilder();
                for (long id : ids) {
                    joined.append(joined.length() == 0 ? "" : ",").append(id);
                }
                return store(account).cancelCollects(controller.getTag(), joined.toString());
            }
        });
    }

    public Controller getMyCollectList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<CollectListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MyCollectList", pageNum, pageSize), account, listener,
                new ControllerRunnable<CollectListBean>() {
                    @Override
                    public CollectListBean run(Controller controller) {
                        return store(account).getMyCollectList(controller.getTag(), pageNum, pageSize);
                    }
                });
    }

    // ---- bound accounts

    public Controller getBindAccountList(final Account account, Listener<List<BindAccount>> listener) {
        return runCommandController(account, listener, new ControllerRunnable<List<BindAccount>>() {
            @Override
            public List<BindAccount> run(Controller controller) {
                List<BindAccount> accounts = store(account).bindAccountList(controller.getTag()).accounts;
                // A missing list becomes an empty one, so the listener never receives null.
                return accounts == null ? new ArrayList<BindAccount>() : accounts;
            }
        });
    }

    /**
     * Binds a mobile (type 1, with its SMS code and a password) or a third-party account (its id,
     * nick name, token and expiry) to the account.
     */
    public Controller accountBind(final Account account, final int type, final String name, final String verifyCode, final String password,
                                  final String nickName, final String token, final long expireTime, final String countryCode,
                                  Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Fields that do not apply to the bind type are passed through as given.
                return store(account).accountBind(controller.getTag(), type, name, verifyCode, password, nickName, token, expireTime, countryCode);
            }
        });
    }

    public Controller cancelAccountBind(final Account account, final int type, final String name, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).cancelAccountBind(controller.getTag(), type, name);
            }
        });
    }

    // ---- personal page backgrounds

    /** Only the first page of a refresh is cached. */
    public Controller userBackgroundList(final Account account, final int pageNo, final int pageSize, boolean isRefresh,
                                         Listener<GetChatBackGroundListBean> listener) {
        // isRefresh decides both whether to read and whether to save. The key includes pageNo and
        // pageSize, so each refreshed page is kept under its own key.
        return runDataController(new ControllerCacheParams(isRefresh, isRefresh, "UserBackgroundList", pageNo, pageSize), account, listener,
                new ControllerRunnable<GetChatBackGroundListBean>() {
                    @Override
                    public GetChatBackGroundListBean run(Controller controller) {
                        return store(account).userBackgroundList(controller.getTag(), pageNo, pageSize);
                    }
                });
    }

    /** id of a background of the list, or -1 for an own picture at url; the account's cover follows. */
    public Controller backgroundUpdate(final Account account, final long id, final String url, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                store(account).userBackgroundUpdate(controller.getTag(), id, url);
                Account loginAccount = AccountManager.getInstance().getLoginAccountNewInstance();
                if (loginAccount.getUid() == account.getUid()) {
                    // The cover takes url as given, for a list background as well as for an own
                    // picture.
                    loginAccount.setCover(url);
                    loginAccount.updateToLoginAccount();
                }
                return true;
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted after the stored cover changed, so listeners read the new one.
                EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
            }
        });
    }

    // ---- delivery addresses

    public Controller getDeliveryAddress(final Account account, Listener<DeliveryAddressBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<DeliveryAddressBean>() {
            @Override
            public DeliveryAddressBean run(Controller controller) {
                return store(account).getDeliveryAddress(controller.getTag());
            }
        });
    }

    public Controller getDeliveryAddressList(final Account account, boolean needCache, Listener<GetDeliveryAddressListBean> listener) {
        // The key has no arguments, so the whole address list is one cache entry.
        return runDataController(new ControllerCacheParams(needCache, needCache, "DeliveryAddressList"), account, listener,
                new ControllerRunnable<GetDeliveryAddressListBean>() {
                    @Override
                    public GetDeliveryAddressListBean run(Controller controller) {
                        return store(account).getDeliveryAddressList(controller.getTag());
                    }
                });
    }

    /** id 0 adds a new address; the answer holds the address's id. */
    public Controller updateDeliveryAddress(final Account account, final long id, final String name, final String mobile, final String area,
                                            final int cityId, final String address, final String zipCode, Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
            @Override
            public IdBean run(Controller controller) {
                // The same call both adds and edits; id decides which.
                return store(account).updateDeliveryAddress(controller.getTag(), id, name, mobile, area, cityId, address, zipCode);
            }
        });
    }

    public Controller setDefaultDeliveryAddress(final Account account, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).setDefaultDeliveryAddress(controller.getTag(), id);
            }
        });
    }

    public Controller deleteDeliveryAddress(final Account account, final long id, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).deleteDeliveryAddress(controller.getTag(), id);
            }
        });
    }

    // ---- authentication

    public Controller getCondition(final Account account, boolean needCache, Listener<ConditionListBean> listener) {
        // One cache key with no arguments holds the whole condition list.
        return runDataController(new ControllerCacheParams(needCache, needCache, "AuthCondition"), account, listener,
                new ControllerRunnable<ConditionListBean>() {
                    @Override
                    public ConditionListBean run(Controller controller) {
                        return store(account).getCondition(controller.getTag());
                    }
                });
    }

    public Controller getAuthInfo(final Account account, Listener<AuthInfoBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<AuthInfoBean>() {
            @Override
            public AuthInfoBean run(Controller controller) {
                return store(account).getAuthInfo(controller.getTag());
            }
        });
    }

    public Controller updateAuthInfo(final Account account, final String name, final String phone, final String identityCard, final String company,
                                     final String occupation, final String authentication, final String image, Listener<ContentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ContentBean>() {
            @Override
            public ContentBean run(Controller controller) {
                // All fields go in one call, and the ContentBean returned is the server's answer
                // to it.
                return store(account).updateAuthInfo(controller.getTag(), name, phone, identityCard, company, occupation, authentication, image);
            }
        });
    }
}
