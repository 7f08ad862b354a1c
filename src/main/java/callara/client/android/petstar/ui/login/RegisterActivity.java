/*
 * Two requests run in order: getVerifyCode texts a code to the number, then register sends the
 * number, code and password. The send button's state belongs to countDown, which re-posts itself
 * every second while mDownTime is above 0. The SMS listener sets and clears mDownTime. Each
 * request kind keeps its own controller, which is cancelled before the request is sent again and
 * in onRelease.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

/**
 * Sign-up with a mobile number: the server sends an SMS code (type 1) to the number, and the code
 * with a password registers and logs in the new account, which then fills its profile on
 * SubmitAccountInfoActivity. The checks and the 60 s resend countdown follow the find-password
 * screen.
 */
public class RegisterActivity extends PetstarActivity {

    /**
     * Passed as the SMS type to getVerifyCode, so the server sends a sign-up code.
     */
    private static final int SMS_TYPE_REGISTER = 1;

    private EditText mUserNameEditText, mVerifyEditText, mPasswordEditText;
    private Button mSendVerifyButton;
    private View mTopCardLayout;
    private TextView mToastTip;
    /**
     * One controller per request kind, so resending a code never cancels a registration in
     * progress, and the reverse.
     */
    private Controller mGetVerifyController, mRegisterController;
    /**
     * Seconds left before a code can be requested again. It is set to 60 when a request starts,
     * lowered by countDown, and set to 0 on most errors so that the next tick offers the button
     * again.
     */
    private int mDownTime;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.register_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mTopCardLayout = findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);

        mSendVerifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                register();
            }
        });
        ((CheckBox) findViewById(R.id.change_pwd_show_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setSelection on the next line puts the cursor back at the end of the text after
                // the type changes.
                mPasswordEditText.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPasswordEditText.setSelection(mPasswordEditText.getText().length());
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Both outstanding requests are cancelled when the screen is released.
        cancelController(mGetVerifyController);
        cancelController(mRegisterController);
    }

    /** The number without the spaces of its 3-4-4 form, or null after showing why it is refused. */
    private String checkedUserName() {
        // Shared by both buttons so they apply the same checks. For example, "139 1234 567"
        // becomes 10 digits and gets the length message.
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        if (userName.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
            return null;
        }
        if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
            return null;
        }
        return userName;
    }

    private void sendVerifyCode() {
        String userName = checkedUserName();
        if (userName == null) {
            return;
        }
        // The number passed, so any old error is cleared before the request.
        mTopCardLayout.setVisibility(View.GONE);
        cancelController(mGetVerifyController);
        mGetVerifyController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), "86", userName, SMS_TYPE_REGISTER,
                new Listener<GetVerifyCodeBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The countdown starts when the request starts, not when it succeeds, so
                        // the button is disabled while the request is in flight.
                        mDownTime = 60;
                        countDown();
                    }

                    @Override
                    public void onNext(Controller controller, GetVerifyCodeBean result) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_863));
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // As on the find-password screen, only error 4106 keeps the countdown.
                        if (!(e instanceof HttpException) || ((HttpException) e).getCode() != 4106) {
                            mDownTime = 0;
                        }
                        // Server errors show the server's detail; any other failure shows a fixed
                        // generic message.
                        showTopCard(e instanceof HttpException ? e.getDetail() : PetStringUtil.getString(R.string.pet_text_961));
                    }
                });
    }

    /** Shows the seconds left on the send button once a second; at 0 the button is offered again. */
    private void countDown() {
        // Ends the chain once the activity is destroyed, so a pending tick never touches views
        // that are gone.
        if (isDestroyedActivity()) {
            return;
        }
        if (mDownTime <= 0) {
            mSendVerifyButton.setEnabled(true);
            mSendVerifyButton.setTextColor(getResources().getColor(R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            return;
        }
        mSendVerifyButton.setEnabled(false);
        mSendVerifyButton.setTextColor(getResources().getColor(R.color.cccccc));
        mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        // The number is shown before it is lowered. Starting from 60, the button shows "60 S",
        // then "59 S" and so on down to "1 S", and the tick after that re-enables it, about 60 s
        // after the start.
        mSendVerifyButton.setText(mDownTime + " S");
        mDownTime--;
        // This two-argument runOnUiThread comes from the base class; here it runs countDown again
        // after 1000 ms.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDown();
            }
        }, 1000);
    }

    private void register() {
        String userName = checkedUserName();
        if (userName == null) {
            return;
        }
        String verifyCode = mVerifyEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        // The code must be exactly four digits, so "123" or "12a4" is refused.
        if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
            return;
        }
        if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }
        // The password was trimmed, so only inner spaces reach this check, as in "ab cd1234".
        if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return;
        }
        mTopCardLayout.setVisibility(View.GONE);
        cancelController(mRegisterController);
        // Registers as a fresh visitor account with country code "86", as login does.
        mRegisterController = UserController.getInstance().register(Account.newAccount(Account.VISTOR), userName, password,
                verifyCode, "86", new Listener<Account>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cancelController(mRegisterController);
                                    }
                                });
                    }

                    @Override
                    public void onNext(Controller controller, Account account) {
                        getDialogModule().dismissDialog();
                        // The application is told of the login before the profile screen opens.
                        BaseApplication.app.login();
                        SubmitAccountInfoActivity.launch(getActivity());
                        // This screen closes so that back from the profile screen does not return
                        // to sign-up.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // Unlike the SMS listener, this one always shows the exception's detail
                        // and has no generic fallback.
                        showTopCard(e.getDetail());
                    }
                });
    }

    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
    }
}
