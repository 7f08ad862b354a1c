/*
 * Logs the user out, or tries to log in again, in response to three account events delivered by
 * EventBus to a registered instance, using the application passed to the constructor. A passive
 * logout or an admin kick logs out the current account through UserController and then calls the
 * application's logout with a message. A token expiry starts a relogin for the current account,
 * marks the account expired while it runs, and logs out only on the listed error codes.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdminKickEvent;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号相关事件处理器
 */
public class AccountEventHandler {
    /**
     * The application these handlers log out through; it is also the context used for the
     * admin-kick toast.
     */
    private PetstarApplication mPetstarApplication;

    public AccountEventHandler(PetstarApplication application) {
        mPetstarApplication = application;
    }

    /**
     * 被动下线
     */
    @Subscribe
    public void onEventMainThread(PassiveLogoutEvent event) {
        // This subscriber has no threadMode, so under EventBus defaults it runs on the thread that
        // posted the event, unlike the two MAIN-mode handlers below.
        Account account = AccountManager.getInstance().getLoginAccount();
        // No listener is passed, so the application logout runs right away without waiting for the
        // controller's logout to finish.
        UserController.getInstance().logout(account, null);
        mPetstarApplication.logout(PetStringUtil.getString(R.string.pet_text_898));
    }

    /**
     * 管理员的踢人功能
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdminKickEvent event) {
        // The same event content is shown as a toast and also passed as the logout message.
        ToastUtils.show(mPetstarApplication, event.content);
        Account account = AccountManager.getInstance().getLoginAccount();
        UserController.getInstance().logout(account, null);
        mPetstarApplication.logout(event.content);
    }

    /**
     * 账号的登录信息过期
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TokenExpireEvent event) {
        // Captured as final so that the relogin callbacks can later check whether the same user is
        // still logged in.
        final Account currentAccount = AccountManager.getInstance().getLoginAccount();
        /*判断最新的登录帐号是否与登录信息过期的帐号*/
        if(currentAccount.getUid() == event.account.getUid()){
            UserController.getInstance().relogin(currentAccount, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    // The expired flag is set when the relogin starts and cleared only in onNext;
                    // on an error, nothing here clears it.
                    AccountManager.getInstance().getLoginAccountNewInstance().setAccountIsExpire(true);
                    ((MessagingApplication)MessagingApplication.app).setupMessageReadThreadPre();
                }

                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    AccountManager.getInstance().getLoginAccountNewInstance().setAccountIsExpire(false);
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // 认证类错误码，需要重新登录
                    if(e.getCode() == 4102 || e.getCode() == 4103
                            || e.getCode() == 4101 || e.getCode() == 4105
                            || e.getCode() == 4117) {
                        // The relogin is asynchronous, so the uid is checked again; if another
                        // account has logged in meanwhile, that new account is left alone.
                        if (AccountManager.getInstance().getLoginAccount().getUid() == currentAccount.getUid()) {
                            mPetstarApplication.logout(e.getDetail());
                        }
                    }
                }
            });
        }
    }
}
