/*
 * Waits on the common event bus for the SsoEvent from the log-in flow it launched, then returns
 * the outcome to the calling app through setResult and closes.
 */
package callara.client.android.sso;

import android.app.Activity;
import android.os.Bundle;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.login.LoginActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Entry for another app that asks the user to sign in with this app's account: a visitor is led
 * through the log-in (and, for a new account, the profile) screens in their SSO form, which end
 * with an SsoEvent; the caller gets RESULT_OK once an account is logged in, RESULT_CANCELED
 * otherwise.
 */
public class SsoActivity extends PetstarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An already logged-in user is answered at once, without registering on the bus or opening
        // any screen.
        if (!getLoginAccount().isVistor()) {
            finishWith(true);
            return;
        }
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // Only on first creation; a recreated activity keeps waiting on the log-in screen already
        // open instead of opening a second one.
        if (savedInstanceState == null) {
            LoginActivity.launch(getActivity(), null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SsoEvent event) {
        // Success needs both the event's flag and a non-visitor account, so a failed or abandoned
        // log-in returns RESULT_CANCELED.
        finishWith(event.isSuccess && !getLoginAccount().isVistor());
    }

    private void finishWith(boolean success) {
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }
}
