/*
 * Shows a full-screen popup where the user types an invite code and sends it to the shop
 * controller. The host activity is held weakly, and each use of it checks that it still exists. A
 * progress dialog covers the request, and the result either closes the popup or shows an inline
 * error or a toast. Text edits clear the error tip and toggle the clear button.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.lang.ref.WeakReference;

public class InviteCodeWindow {

    private PopupWindow mPopupWindow;
    private View mContentView;

    private TextView mGodCountView;
    private TextView mErrorTipView;
    private EditText mCodeEditView;
    private ImageView mInputCancleCodeView;
    /**
     * Weak, so a popup that is still open does not keep a finished activity alive; the dialog and
     * toast steps are skipped once it is gone.
     */
    private WeakReference<Activity> mClientActivityReference;
    private DialogUtils mDialogUtils = new DialogUtils();
    public InviteCodeWindow(Activity clientActivity) {

        mClientActivityReference = new WeakReference<>(clientActivity);
        mContentView = LayoutInflater.from(clientActivity).inflate(R.layout.invite_code_view, null);
        // The last argument makes the popup focusable, which lets the EditText receive keyboard
        // input.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Outside touches do not close the popup, so it closes only through the close button or a
        // successful code.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCodeEditView = (EditText) mContentView.findViewById(R.id.code_edit);
        mGodCountView = (TextView) mContentView.findViewById(R.id.god_count);
        mErrorTipView = (TextView) mContentView.findViewById(R.id.code_error_tip);
        mInputCancleCodeView = (ImageView) mContentView.findViewById(R.id.input_cancle_code);
        mInputCancleCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(final View v) {
                mCodeEditView.setText("");
                // INVISIBLE rather than GONE keeps the tip's space, so the layout does not jump
                // when an error appears.
                mErrorTipView.setVisibility(View.INVISIBLE);
            }
        });

        mContentView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INVITE_CODE_WINDOW_CLOSE));
                dismiss();
            }
        });
        mContentView.findViewById(R.id.done_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // The code is trimmed, so input made only of spaces is treated as empty by
                // useCode.
                useCode(mCodeEditView.getText().toString().trim());
            }
        });

        mCodeEditView.addTextChangedListener(new CodeEditTextWatcher());
    }

    private class CodeEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides a previous error tip; the clear button is shown only while there is
            // text.
            mErrorTipView.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(s)) {
                mInputCancleCodeView.setVisibility(View.GONE);
            } else {
                mInputCancleCodeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty code shows a local error and sends no request.
     */
    private void useCode(final String code) {

        if (TextUtils.isEmpty(code)) {
            mErrorTipView.setText(PetStringUtil.getString(R.string.pet_text_1188));
            mErrorTipView.setVisibility(View.VISIBLE);
            return;
        }
        Account account = AccountManager.getInstance().getLoginAccount();
        ShopController.getInstance().useInviteCode(account, code, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                if (mClientActivityReference.get() != null) {
                    mDialogUtils.showProgressDialog(mClientActivityReference.get(), PetStringUtil.getString(R.string.pet_text_480), true);
                }
            }

            @Override
            public void onNext(Controller controller, Boolean aBoolean) {

                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INVITE_CODE_WINDOW_SUCCESS));
                if (mClientActivityReference.get() != null) {
                    mDialogUtils.dismissDialog(mClientActivityReference.get());
                }
                dismiss();
            }

            @Override
            public void onError(Controller controller, ClientException ex) {
                // A positive error code is shown as the fixed inline invite-code message. Any
                // other code hides the tip and shows the exception's detail as a toast instead.
                if (ex.getCode() > 0) {
                    mErrorTipView.setText(PetStringUtil.getString(R.string.pet_text_962));
                    mErrorTipView.setVisibility(View.VISIBLE);
                } else {
                    mErrorTipView.setVisibility(View.INVISIBLE);
                    if (mClientActivityReference.get() != null) {
                        ToastUtils.show(mClientActivityReference.get(), ex.getDetail());
                    }
                }
                // The progress dialog is dismissed on both success and error, so it never stays
                // open after a response.
                if (mClientActivityReference.get() != null) {
                    mDialogUtils.dismissDialog(mClientActivityReference.get());
                }
            }
        });
    }

    /**
     * Sets the displayed count before showing. Any exception from showing the popup is swallowed,
     * so a failed show leaves the popup hidden without crashing the caller.
     */
    public void show(View parent, String godCount) {

        mGodCountView.setText(godCount);

        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception ex) {
        }
    }

    public void dismiss() {

        // Dismisses only when showing, so repeated calls, such as close followed by success, do
        // nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception ex) {
            }
        }
    }
}
