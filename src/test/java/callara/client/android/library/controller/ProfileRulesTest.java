/*
 * Checks server rules the profile screens rest on: collects, follows and blocks, who may change a
 * delivery address, verification conditions, and account binding, each through UserController or
 * ExpertHelpController against StubServer. Tests register several accounts and call
 * SocialTestSupport.switchTo before acting as a different one. Failures are checked by their
 * HttpExceptionFilter codes through the error helper, and each step relies on what the earlier
 * ones stored, so the order of calls matters.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.CollectListBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.controller.SocialTestSupport.Result;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import stubserver.StubServer;
import stubserver.UserEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the profile screens rest on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class ProfileRulesTest {

    /**
     * Makes viewer the current account, then fetches other's profile as viewer sees it, with
     * relation flags and fan count.
     */
    private static UserInfoBean seen(Account viewer, Account other) throws Exception {
        SocialTestSupport.switchTo(viewer);
        Result<UserInfoBean> info = new Result<>();
        UserController.getInstance().getUserInfo(viewer, other.getUid(), info);
        return info.get();
    }

    /**
     * Waits for a call that must fail and returns its error code; if the call succeeded, error is
     * null and this throws.
     */
    private static int error(Result<?> result) throws Exception {
        return result.await().error.getCode();
    }

    @Test
    public void collectsAreOnePerItemAndOnlyOfItemsThere() throws Exception {
        Account author = SocialTestSupport.register();
        Result<IdBean> help = new Result<>();
        // Publishes a help question whose id the fan then collects.
        ExpertHelpController.getInstance().publicHelp(author, 1, "Why?", "at night", new LinkedList<Uri>(), 0, help);
        long helpId = help.get().id;
        Account fan = SocialTestSupport.register();

        // Collecting the same item twice is accepted, yet it is listed only once.
        for (int i = 0; i < 2; i++) {
            Result<Boolean> collected = new Result<>();
            UserController.getInstance().collect(fan, 1, helpId, collected);
            collected.get();
        }
        Result<CollectListBean> list = new Result<>();
        UserController.getInstance().getMyCollectList(fan, false, 1, 20, list);
        assertEquals(1, list.get().collects.size());
        // The collect entry names the help's author, not the collector.
        assertEquals(author.getUid(), list.next.collects.get(0).user.uid);
        Result<ExpertHelpBean> detail = new Result<>();
        ExpertHelpController.getInstance().getHelpDetail(fan, helpId, false, detail);
        assertTrue(detail.get().isCollected());

        Result<Boolean> missing = new Result<>();
        // Kind 2 with an id that does not exist is refused as a parameter error.
        UserController.getInstance().collect(fan, 2, 987654, missing);
        assertEquals(HttpExceptionFilter.PARAMS_EXCEPTION, error(missing));

        Result<Boolean> dropped = new Result<>();
        // Cancelling clears both the collect list and the detail's collected flag.
        UserController.getInstance().cancelCollect(fan, 1, helpId, dropped);
        dropped.get();
        Result<CollectListBean> empty = new Result<>();
        UserController.getInstance().getMyCollectList(fan, false, 1, 20, empty);
        assertTrue(empty.get().collects.isEmpty());
        Result<ExpertHelpBean> after = new Result<>();
        ExpertHelpController.getInstance().getHelpDetail(fan, helpId, false, after);
        assertFalse(after.get().isCollected());
    }

    @Test
    public void specialFollowFollowsAndBlockingEndsFollowingBothWays() throws Exception {
        Account ann = SocialTestSupport.register();
        Account bob = SocialTestSupport.register();
        Result<Boolean> fan = new Result<>();
        // Bob follows Ann first, so Ann's special follow below makes them friends and gives Bob
        // one fan, Ann.
        UserController.getInstance().addFriend(bob, ann.makeUserBean(), fan);
        fan.get();

        SocialTestSupport.switchTo(ann);
        Result<Boolean> special = new Result<>();
        UserController.getInstance().specialAdd(ann, bob.makeUserBean(), special);
        special.get();
        UserInfoBean info = seen(ann, bob);
        assertTrue(info.user.isFriend() && info.user.isSpecial());
        assertEquals(1, info.fansNum);

        Result<Boolean> blocked = new Result<>();
        // Blocking ends every follow relation in both directions and puts Bob first in Ann's black
        // list.
        UserController.getInstance().setBlack(ann, bob.makeUserBean(), blocked);
        blocked.get();
        info = seen(ann, bob);
        assertTrue(info.isBlack() && !info.user.isAttentionOrFriend() && !info.user.isFans() && !info.user.isSpecial());
        Result<GetBlackUserList> blacks = new Result<>();
        UserController.getInstance().getBlackList(ann, false, 1, 20, blacks);
        assertEquals(Arrays.asList(bob.getUid()), Arrays.asList(blacks.get().blackList.get(0).uid));

        // he cannot follow me while I block him; following him myself unblocks him
        SocialTestSupport.switchTo(bob);
        Result<Boolean> refused = new Result<>();
        UserController.getInstance().addFriend(bob, ann.makeUserBean(), refused);
        assertEquals(HttpExceptionFilter.BLACK_CANNOT_ATTENTION, error(refused));
        SocialTestSupport.switchTo(ann);
        Result<Boolean> followed = new Result<>();
        // Ann following Bob lifts the block but does not bring back the special mark.
        UserController.getInstance().addFriend(ann, bob.makeUserBean(), followed);
        followed.get();
        info = seen(ann, bob);
        assertTrue(!info.isBlack() && info.user.isAttention() && !info.user.isSpecial());
    }

    @Test
    public void addressesAreTheirOwnersOnly() throws Exception {
        Account ann = SocialTestSupport.register();
        Result<IdBean> added = new Result<>();
        // Id 0 makes a new address; the reply's id names it for the attempts below.
        UserController.getInstance().updateDeliveryAddress(ann, 0, "Ann", "13800138000", "Beijing", 101, "1 Road", "", added);
        long id = added.get().id;
        Account bob = SocialTestSupport.register();
        Result<Boolean> taken = new Result<>();
        // Bob acting on Ann's address gets PARAMS_EXCEPTION both for making it his default and for
        // deleting it.
        UserController.getInstance().setDefaultDeliveryAddress(bob, id, taken);
        assertEquals(HttpExceptionFilter.PARAMS_EXCEPTION, error(taken));
        Result<Boolean> deleted = new Result<>();
        UserController.getInstance().deleteDeliveryAddress(bob, id, deleted);
        assertEquals(HttpExceptionFilter.PARAMS_EXCEPTION, error(deleted));
    }

    @Test
    public void verificationWantsItsConditionsAndIsReviewedOnce() throws Exception {
        // Started here as well because the class has no setup method; two conditions are seeded,
        // and the second is met by a sign text.
        StubServer.start();
        UserEndpoints.get().addAuthCondition(1, "Avatar", "A clear photo of you", null, "icon", 0);
        UserEndpoints.get().addAuthCondition(2, "Signature", "Say who you are", null, "signText", 0);
        Account ann = SocialTestSupport.register();
        Result<ContentBean> early = new Result<>();
        // Submitting before the conditions are met fails with USER_INFO_UPDATE_ERROR.
        UserController.getInstance().updateAuthInfo(ann, "Ann", "13800138000", "110101199001011234", "Paws", "Nurse", "Vet nurse",
                "http://img/card.png", early);
        assertEquals(HttpExceptionFilter.USER_INFO_UPDATE_ERROR, error(early));
        Result<ConditionListBean> conditions = new Result<>();
        UserController.getInstance().getCondition(ann, false, conditions);
        // Index 1 reads unmet here and met after updateSignText, so the sign text alone flips it.
        assertFalse(conditions.get().authConditions.get(1).isAuth());

        Result<Boolean> signed = new Result<>();
        UserController.getInstance().updateSignText(ann, "Vet nurse", signed);
        signed.get();
        Result<ConditionListBean> met = new Result<>();
        UserController.getInstance().getCondition(ann, false, met);
        assertTrue(met.get().authConditions.get(1).isAuth());
        Result<ContentBean> sent = new Result<>();
        UserController.getInstance().updateAuthInfo(ann, "Ann", "13800138000", "110101199001011234", "Paws", "Nurse", "Vet nurse",
                "http://img/card.png", sent);
        // An accepted submission returns non-empty content; from then on it is pending, so a
        // resubmit and getAuthInfo both fail with USER_AUTH_IS_PENDING.
        assertTrue(sent.get().content.length() > 0);
        Result<ContentBean> again = new Result<>();
        UserController.getInstance().updateAuthInfo(ann, "Ann", "13800138000", "110101199001011234", "Paws", "Nurse", "Vet nurse",
                "http://img/card.png", again);
        assertEquals(HttpExceptionFilter.USER_AUTH_IS_PENDING, error(again));
        Result<AuthInfoBean> pending = new Result<>();
        UserController.getInstance().getAuthInfo(ann, pending);
        assertEquals(HttpExceptionFilter.USER_AUTH_IS_PENDING, error(pending));
    }

    /** A third-party account binds a mobile with its code, then logs in with it; what it signed up with stays. */
    @Test
    public void aBoundMobileWantsItsCodeAndTheSignUpAccountStays() throws Exception {
        StubServer.start();
        // Clearing the login leaves a visitor account whose stores send the register and login
        // calls.
        AccountManager.getInstance().clearLoginAccount();
        Account visitor = AccountManager.getInstance().getLoginAccount();
        String weiboId = "weibo-" + SocialTestSupport.newMobile();
        // Registers through HttpUserStore with login type 2 and a unique weibo id, then logs in
        // with the same values to get the account.
        visitor.getHttpStoreManager().getStore(HttpUserStore.class).register("", new RegisterReq(2, weiboId, "", "token", 0, null, "86"), null);
        Result<Account> login = new Result<>();
        UserController.getInstance().login(visitor, 2, weiboId, "", "token", 0, "86", login);
        Account ann = login.get();

        String mobile = SocialTestSupport.newMobile();
        // Requests a code for a new mobile; StubServer.smsCode reads that code back for the test.
        ann.getHttpStoreManager().getStore(SocialTestSupport.SmsStore.class).getVerifyCode("", new GetSmsReq("86", mobile, 3));
        Result<Boolean> wrong = new Result<>();
        // Chooses "1111" or "0000", whichever differs from the sent code, so this attempt is
        // always wrong.
        UserController.getInstance().accountBind(ann, 1, mobile, "0000".equals(StubServer.smsCode(mobile)) ? "1111" : "0000",
                "second1", null, null, 0, "86", wrong);
        assertEquals(HttpExceptionFilter.SMS_VERIFY_ERROR, error(wrong));
        Result<Boolean> bound = new Result<>();
        UserController.getInstance().accountBind(ann, 1, mobile, StubServer.smsCode(mobile), "second1", null, null, 0, "86", bound);
        bound.get();
        Result<List<BindAccount>> binds = new Result<>();
        UserController.getInstance().getBindAccountList(ann, binds);
        // Two binds now: the sign-up account and the mobile.
        assertEquals(2, binds.get().size());
        Result<Boolean> regAccount = new Result<>();
        // The account it signed up with can never be unbound.
        UserController.getInstance().cancelAccountBind(ann, 2, weiboId, regAccount);
        assertEquals(HttpExceptionFilter.ACCOUNT_MUST_NOT_UNBIND, error(regAccount));

        AccountManager.getInstance().clearLoginAccount();
        Result<Account> byMobile = new Result<>();
        // Logging in by mobile with the password set at binding reaches the same uid.
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile, "second1",
                null, 0, "86", byMobile);
        assertEquals(ann.getUid(), byMobile.get().getUid());
        Result<Boolean> unbound = new Result<>();
        UserController.getInstance().cancelAccountBind(byMobile.next, 1, mobile, unbound);
        unbound.get();
        Result<Boolean> twice = new Result<>();
        // Unbinding the mobile a second time fails with ACCOUNT_NO_BIND.
        UserController.getInstance().cancelAccountBind(byMobile.next, 1, mobile, twice);
        assertEquals(HttpExceptionFilter.ACCOUNT_NO_BIND, error(twice));

        Result<SysUserInfoBean> nobody = new Result<>();
        // A uid with no user behind it gives USER_NOT_EXIST.
        UserController.getInstance().getSysUserInfo(byMobile.next, false, 19999, nobody);
        assertEquals(HttpExceptionFilter.USER_NOT_EXIST, error(nobody));
    }
}
