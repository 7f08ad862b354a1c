/*
 * Lets a social action through only for a non-visitor account that has an avatar. Otherwise it
 * prompts the user and reports true so the caller stops. The touch listener applies the same check
 * to a view once per gesture.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

/**
 * Social actions (commenting, following, chatting, sending gifts) need an account with an
 * avatar. These checks stop the action and ask the user to set one first.
 */
public class InterceptUtils {

    /**
     * @return true when the action must stop: the logged-in account has no avatar. The user is
     * then offered the account screen to set one.
     */
    public static boolean interceptAvatar() {
        Account account = AccountManager.getInstance().getLoginAccount();
        // A visitor account is always intercepted, whether or not it has an avatar.
        if (!account.isVistor() && account.hasAvatar()) {
            return false;
        }
        final Activity top = ActivitiesHelper.getInstance().getTopActivity();
        // The two-button dialog needs a PetstarActivity on top and a non-visitor account.
        // Visitors, or any other top screen, get a toast with the same tip.
        if (top instanceof PetstarActivity && !account.isVistor()) {
            ((PetstarActivity) top).getDialogModule().showTwoButtonDialog(null,
                    PetStringUtil.getString(R.string.intercept_avatar_tip),
                    PetStringUtil.getString(R.string.intercept_avatar_set),
                    PetStringUtil.getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The setting button opens the account screen from the top activity;
                            // no callback is given for the other button.
                            AccountInfoActivity.launch(top);
                        }
                    }, null);
        } else {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.intercept_avatar_tip));
        }
        return true;
    }

    /**
     * A touch listener that swallows the touches of a view while interceptAvatar() stops them.
     */
    public static View.OnTouchListener getInterceptAvatarTouchListener() {
        return new View.OnTouchListener() {
            // The state is per listener instance, and each call returns a new listener, so every
            // view gets its own.
            private boolean mIntercepting;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The check runs only on ACTION_DOWN, so the prompt appears once per gesture; the
                // result then applies to that gesture's remaining events.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIntercepting = interceptAvatar();
                }
                // True consumes the touches, so the view's own click never fires; false lets the
                // view handle the gesture normally.
                return mIntercepting;
            }
        };
    }
}
