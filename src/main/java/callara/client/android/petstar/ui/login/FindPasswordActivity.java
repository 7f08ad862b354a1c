/*
 * Implements a password reset screen. The user enters a phone number, requests a verification
 * code, types a new password and the code, then submits. Text watchers keep three flags (number,
 * password and code non-empty) that gate the submit button through setButtonEnabled, and they
 * slide an error card in or out. A static Timer and the static sDownTime drive a once-per-second
 * countdown on the send-code button, so a countdown outlives the activity instance and onCreate
 * resumes it. Each network request is held in a controller field so that a newer request, or
 * finish, cancels it. On a successful reset it asks ActivitiesHelper to close LoginActivity,
 * launches LoginActivity again with the typed number, and finishes.
 */
package callara.client.android.petstar.ui.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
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
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends PetstarActivity{
    /**
     * Shared by every instance of this screen; each call to sendVerifyCodeButtonCountDown cancels
     * the previous timer before creating a new one, so at most one countdown task is scheduled
     * from here.
     */
    private static Timer sTimer;
    /**
     * Seconds left on the send-code countdown; zero or less means no countdown is running.
     * setVerifyButtonEnable(true, ...) resets it to 0.
     */
    private static int sDownTime = 0;

    private Button mFindPwdButton, mSendVerifyButton;
    private ImageView mCancleView, mCancleMobileView;
    private EditText mUserNameEditText, mPasswordEditText, mVerifyEditText;
    private CheckBox mChangePwdShowModeCheckBox;
    /**
     * Kept so a repeated request, dismissing the progress dialog, or finish can cancel the request
     * still in flight.
     */
    private Controller mFindPasswordObservableController, mGetVerifyObservableController;
    /**
     * Each flag is true while its field has text; setButtonEnabled enables submit only when all
     * three are true.
     */
    private boolean isPasswordEnable, isVerifyEnable, isUsernameEnable;
    private FrameLayout mTopCardLayout;
    private TitleBar titleBar;
    private TextView mToastTip;
    /**
     * Read from the launch intent and only passed back to LoginActivity after a successful reset.
     */
    private boolean mIsSsoLogin;

    /**
     * Does nothing when activity is null; the boolean travels as the "isSsoLogin" extra that
     * onCreate reads with a default of false.
     */
    public static void launch(Activity activity, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, FindPasswordActivity.class)
                    .putExtra("isSsoLogin", isSsoLogin));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initTitleBar();
        mIsSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);

        mFindPwdButton = (Button) findViewById(R.id.find_pwd_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        // Resumes a countdown left by an earlier instance. For example, with sDownTime 37 the
        // button shows "37 S" and is disabled, and a new timer carries on decrementing from 37.
        if (sDownTime > 0) {
            setVerifyButtonEnable(false, sDownTime + " S");
            sendVerifyCodeButtonCountDown(false, false);
        } else {
            setVerifyButtonEnable(true, PetStringUtil.getString(R.string.pet_text_601));
        }

        setListener();
        setButtonEnabled();
        // Runs after setListener, so the send button starts disabled whatever the branch above
        // chose. Only the phone watcher enables it again, once the field has text and no countdown
        // is running.
        mSendVerifyButton.setEnabled(false);
    }

    @Override
    public void finish() {
        super.finish();

        // Cancelling here drops callbacks that would otherwise touch this screen's views after it
        // closes.
        if (mGetVerifyObservableController != null) {
            mGetVerifyObservableController.cancelController();
        }

        if (mFindPasswordObservableController != null) {
            mFindPasswordObservableController.cancelController();
        }
    }

    private void setListener() {
        mSendVerifyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        mFindPwdButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                checkVerifyCode();
            }
        });

        mChangePwdShowModeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked shows the password as plain text, unchecked masks it; after each
                        // switch the cursor is put back at the end of the text.
                        if (isChecked) {
                            /**
                             * 显示密码
                             */
                            mPasswordEditText
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                        } else {
                            /**
                             * 默认隐藏密码
                             */
                            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                        }
                    }
                });

        mCancleMobileView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        mCancleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });

        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit dismisses the error card and updates the password flag before submit is
                // re-evaluated.
                hideTopCard();
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setButtonEnabled();

                //去掉汉字
                StringBuilder nickName=new StringBuilder();
                // Drops every character that AndroidUtils.isChinese reports and rewrites the field
                // only if one was found. For example, "ab中c" becomes "abc" with the cursor at 3.
                // The setText call re-enters this watcher, but the second pass finds none of those
                // characters, so it does not loop.
                boolean isChinese=false;
                for (int i=0;i<s.length();i++){
                    char ch=s.charAt(i);
                    if (AndroidUtils.isChinese(ch)){
                        isChinese=true;
                    }else{
                        nickName.append(ch);
                    }
                }
                if (isChinese){
                    mPasswordEditText.setText(nickName.toString());
                    mPasswordEditText.setSelection(nickName.toString().length());
                }
            }
        });

        // On gaining focus, showCardToast checks the field recorded in mLostFocus, which is the
        // field that last lost focus, not this one. Moving from the number field to the password
        // field therefore reports a problem with the number.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();

                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();

                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code flag is updated here, during the change, rather than in
                // afterTextChanged as the other two fields do.
                isVerifyEnable = !TextUtils.isEmpty(s);
                setButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });

        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                } else {
                    mLostFocus = LostFocus.Verify;
                }
            }
        });
    }

    /**
     * Sets enabled state, text, colour and background together. Enabling also zeroes sDownTime,
     * which is what onCreate and the phone watcher read to decide that no countdown is active.
     */
    private void setVerifyButtonEnable(boolean enable, String text) {
        mSendVerifyButton.setEnabled(enable);
        mSendVerifyButton.setText(text);
        if (enable) {
            sDownTime = 0;
            mSendVerifyButton.setTextColor(getResources().getColor(R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
        } else {
            mSendVerifyButton.setTextColor(getResources().getColor(R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    private void sendVerifyCode() {
    	// Strips the spaces that LoginEditTextWatcher inserts, so "123 4567 8901" becomes the 11
    	// characters "12345678901". A wrong length shows the top card, while a failed format check
    	// shows a toast instead.
    	String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
    	if (userName.length() != 11) {
			showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
			return ;
		} 
        /**
         * 验证手机号码是否正确
         */
	     if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
	     	showToast(PetStringUtil.getString(R.string.pet_text_194));
	     	return ;
		}
        /**
         * 获取验证码
         */
        if (mGetVerifyObservableController != null) {
            mGetVerifyObservableController.cancelController();
        }
        mGetVerifyObservableController = BusinessControllers.getInstance()
                .getVerifyCode(getLoginAccount(), "86", userName, 2,
                        new Listener<GetVerifyCodeBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                // The countdown starts when the request starts, not when it
                                // succeeds. The first tick, 100 ms later, shows "60 S" and lowers
                                // sDownTime to 59.
                                sDownTime = 60;
                                sendVerifyCodeButtonCountDown(false, false);
                                setVerifyButtonEnable(false, sDownTime + " S");
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                // An HttpException whose code is not 4106 stops the countdown and
                                // re-enables the button. With 4106, or with any error that is not
                                // an HttpException, the countdown keeps running. The toast shows
                                // the HTTP detail when there is one and a generic string
                                // otherwise.
                                if (e instanceof HttpException) {
                                    if (4106 != ((HttpException)e).getCode()) {
                                        sendVerifyCodeButtonCountDown(true, true);
                                    }
                                }

                                if (e instanceof HttpException) {
                                    showToast(e.getDetail());
                                } else {
                                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                                }
                            }

                            @Override
                            public void onNext(Controller controller, GetVerifyCodeBean result) {
                                // A null result counts as a failure: the countdown is stopped so
                                // the user can ask again.
                                if (result != null) {
                                    showToast(PetStringUtil.getString(R.string.pet_text_863));
                                } else {
                                    sendVerifyCodeButtonCountDown(true, true);
                                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                                }
                            }
                        });
    }

    /**
     * 发送验证码倒计时
     */
    private void sendVerifyCodeButtonCountDown(final boolean isStopTimer,
            final boolean isVerifyButtonEnable) {
        // Replaces any running countdown. The task first runs after 100 ms and then every 1000 ms,
        // and each run is posted to the UI thread because it changes views. With isStopTimer the
        // first run sets the button and cancels the timer. Otherwise each run shows sDownTime and
        // then decrements it. For example, starting at 2, run one shows "2 S" and leaves 1; run
        // two shows "1 S", reaches 0, then re-enables the button and cancels.
        if (sTimer != null) {
            sTimer.cancel();
        }
        sTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sTimer != null) {
                            if (isStopTimer) {
                                setVerifyButtonEnable(isVerifyButtonEnable, PetStringUtil.getString(R.string.pet_text_601));
                                sTimer.cancel();
                            } else {
                                mSendVerifyButton.setText(sDownTime + " S");
                                sDownTime--;
                                if (sDownTime <= 0) {
                                    setVerifyButtonEnable(true, PetStringUtil.getString(R.string.pet_text_601));
                                    sTimer.cancel();
                                }
                            }
                        }
                    }
                });
            }
        };
        sTimer.schedule(task, 100, 1000);
    }

    /**
     * Checks run in this order and the first failure shows its message and returns: length of 11,
     * phone format, the ValidationUtils.isPassword rule, no inner space, then the code check. The
     * password is trimmed first, so only spaces inside it reach the contains check. initUserName
     * keeps the display spaces and is what LoginActivity receives.
     */
    private void checkVerifyCode() {
    	final String initUserName = mUserNameEditText.getText().toString().trim();
    	String userName = initUserName.replaceAll(" ", "");
        String password = mPasswordEditText.getText().toString().trim();
        String verifyCode = mVerifyEditText.getText().toString().trim();

        if (userName.length() != 11) {
			showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
			return ;
		} 
        /**
         * 验证手机号码是否正确
         */
        if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
        	showTopCard(PetStringUtil.getString(R.string.pet_text_194));
        	return ;
        }
        /**
         * 验证密码是否正确
         */
        if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return ;
        }

        if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return ;
        }

        // The code must pass both ValidationUtils.isNumber and ValidationUtils.length(verifyCode,
        // 4, 4); either failing shows the same message.
        if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
            return ;
        }
        hideTopCard();
        if (mFindPasswordObservableController != null) {
            mFindPasswordObservableController.cancelController();
        }
        mFindPasswordObservableController = UserController.getInstance()
                .findPassword(Account.newAccount(0), userName, password, verifyCode, "86",
                        new Listener<Boolean>() {

                            @Override
                            public void onStart(Controller controller) {
                                // Dismissing the progress dialog for any reason cancels the reset
                                // request through this listener.
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800),
                                        new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (mFindPasswordObservableController != null) {
                                                    mFindPasswordObservableController
                                                            .cancelController();
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getDialogModule().dismissDialog();
                                // On success the number is handed to a fresh LoginActivity in its
                                // spaced form. The following finish call also cancels both
                                // controllers.
                                if (result) {
                                    showToast(PetStringUtil.getString(R.string.pet_text_26));
                                    ActivitiesHelper.getInstance().closeTarget(
                                            LoginActivity.class);
                                    LoginActivity.launch(FindPasswordActivity.this, initUserName, mIsSsoLogin);
                                    finish();
                                } else {
                                    showToast(PetStringUtil.getString(R.string.pet_text_259));
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                getDialogModule().dismissDialog();

                                // Uses the same 4106 rule as the send-code error path, so a failed
                                // reset can also stop the countdown and re-enable the send button.
                                if (e instanceof HttpException) {
                                    if (4106 != ((HttpException)e).getCode()) {
                                        sendVerifyCodeButtonCountDown(true, true);
                                    }
                                }

                                if (e instanceof HttpException) {
                                    showToast(((HttpException) e).getDetail());
                                } else {
                                    showToast(PetStringUtil.getString(R.string.pet_text_259));
                                }
                            }
                        });
    }

    /**
     * Records which input last lost focus; mLostFocus stays null until the first blur, and
     * showCardToast does nothing for null.
     */
    private enum LostFocus {
        UserName, Password, Verify
    }
    private LostFocus mLostFocus;
    /**
     * The back arrow calls finish, so going back also cancels any pending requests.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);

        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * These checks are lighter than the ones on submit, and empty fields are skipped. The number
     * is checked only for length 11 and a leading '1'. The password is checked for a trimmed
     * length of 6 to 16, then for spaces; for example, "abc" fails the length check. The Verify
     * branch checks nothing.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
        	String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(userName)) {
            	if (userName.length() != 11) {
            		showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
            	} else if (!userName.startsWith("1")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_526));
            	}
            }
        } else if (mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                if (password.length() < 6 || password.length() > 16) {
                	showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else if (password.contains(" ")) {
                	showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        } else if (mLostFocus == LostFocus.Verify) {
        }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Each call restarts the slide from height_25 pixels above its place down to 0, even when the
     * card is already showing.
     */
    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);

        ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    /**
     * Slides the card back up and hides it only when the animation ends. Until then it stays
     * VISIBLE, so another call during the slide starts a second animation.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0f,
                    -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * The background is swapped along with the enabled state, so the button's look follows the
     * three input flags.
     */
    private void setButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mFindPwdButton.setEnabled(true);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mFindPwdButton.setEnabled(false);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * Formats the phone number into 3-4-4 groups separated by spaces while the user types.
     * beforeTextChanged counts the existing spaces and clears the buffer, onTextChanged copies the
     * new text and decides whether to reformat, and afterTextChanged rebuilds the text and moves
     * the cursor.
     */
    private class LoginEditTextWatcher implements TextWatcher {
        private char[] tempChar;
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;
        int location = 0;// 记录光标的位置
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;// 空格数

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Skips reformatting when the length did not change or the text is 3 characters or
            // shorter. It also skips when isChanged is already true, which happens in the nested
            // callback caused by this watcher's own setText; that nested call clears the flag and
            // returns.
            if (onTextLength == beforeTextLength || onTextLength <= 3
                    || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            hideTopCard();
            // Every edit re-enables the send button when no countdown is running; the branches
            // below then disable it again if the field is empty.
            if (sDownTime <= 0) {
                setVerifyButtonEnable(true, PetStringUtil.getString(R.string.pet_text_601));
            }
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);

                isUsernameEnable = false;
                mSendVerifyButton.setEnabled(false);
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);

                isUsernameEnable = true;
                mSendVerifyButton.setEnabled(sDownTime <= 0);
            }
            
            setButtonEnabled();
            
            if (isChanged) {
                // Cursor position taken before reformatting, then shifted by the number of spaces
                // added.
                location = mUserNameEditText.getSelectionEnd();
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                /*
                 * 此处已移除所有空格，下面按 3-4-4 的格式重新插入空格。
                 */
                index = 0;
                int konggeNumberC = 0;
                // Spaces go in at buffer positions 3 and 8. For example, when "123" becomes
                // "1234", the buffer becomes "123 4", one space is added where there were none
                // before, and the cursor moves from 4 to 5.
                while (index < buffer.length()) {
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Keeps the shifted cursor within the new text so Selection.setSelection gets a
                // valid offset.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // setText runs this watcher's three callbacks again in a nested call, where the
                // isChanged check in onTextChanged stops a second reformat. It also moves the
                // cursor, so the saved position is restored after it.
                mUserNameEditText.setText(str);
                Editable editable = mUserNameEditText.getText();
                Selection.setSelection(editable, location);
                isChanged = false;
            }
        }
    }
}
