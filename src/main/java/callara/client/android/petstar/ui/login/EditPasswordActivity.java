/*
 * Lets the logged-in user change their password. The title bar's left button closes the screen and
 * its right button calls submit. submit checks the three input fields on the device, then asks
 * UserController to update the password for the current login account. Listener callbacks show a
 * progress dialog and then report the outcome. mFindPasswordObservableController is shared between
 * submit and the dialog's dismiss listener, so dismissing the dialog can cancel the request still
 * in progress.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPasswordActivity extends PetstarActivity{

    private TitleBar mTitleBar;
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mAgainNewPasswordEditText;

    /**
     * Holds the update request in progress, if any. submit replaces it each time, and the progress
     * dialog's dismiss listener cancels it.
     */
    private Controller mFindPasswordObservableController;

    /**
     * A null context is ignored. No extras are passed, because the account is read through
     * getLoginAccount when submit runs.
     */
    public static void launch(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, EditPasswordActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        initTitleBar();
        mOldPasswordEditText = (EditText) findViewById(R.id.old_password_edit);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password_password_edit);
        mAgainNewPasswordEditText = (EditText) findViewById(R.id.again_new_password_password_edit);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The left and right views get click listeners further down, so the left view's back
        // behaviour here comes with its own explicit finish handler.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                EditPasswordActivity.this.finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                submit();
            }
        });
    }

    /**
     * The checks run in a fixed order: old password not empty, new password accepted by
     * ValidationUtils.isPassword, and confirmation equal to the new password. The first failure
     * shows a toast and returns without any request. Every value is trimmed first, so "  abc " is
     * compared as "abc", and an old password made only of spaces counts as empty.
     */
    private void submit() {
        String oldPassword = mOldPasswordEditText.getText().toString().trim();
        String newPassword = mNewPasswordEditText.getText().toString().trim();
        String againNewPassword = mAgainNewPasswordEditText.getText().toString().trim();

        if(oldPassword.isEmpty()){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_154));
            return;
        }

        if (!ValidationUtils.isPassword(newPassword)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
            return;
        }

        if (!againNewPassword.equals(newPassword)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_922));
            return;
        }

        // Cancels any earlier request before the field is overwritten; otherwise that controller
        // would no longer be reachable and could not be cancelled later.
        if (mFindPasswordObservableController != null) {
            mFindPasswordObservableController.cancelController();
        }

        mFindPasswordObservableController = UserController.getInstance().updatePassword(getLoginAccount(), oldPassword, newPassword, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // Dismissing the progress dialog cancels the request through the shared field, so
                // closing the dialog also abandons the update.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mFindPasswordObservableController != null) {
                            mFindPasswordObservableController.cancelController();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                getDialogModule().dismissDialog();
                // True means the password was changed, and the screen closes. False leaves the
                // fields in place so the user can try again.
                if (aBoolean) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_26));
                    finish();
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_259));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                // The exception's detail text is shown to the user as it is, and the screen stays
                // open.
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
    }
}
