/*
 * Collects a phone number, a password and a four-digit code, requests an SMS code and submits a
 * bind request, then returns the bound number to the caller through setResult. Text watchers keep
 * three non-empty flags that enable the submit button only when all three fields hold text. Focus
 * listeners record which field was left last, so showCardToast can check that field when another
 * one gains focus and show a sliding error card. The resend countdown lives in static sDownTime
 * and sTimer, which every instance shares, so a new instance resumes a running countdown in
 * onCreate. LoginEditTextWatcher regroups the phone digits as 3-4-4 while the user types.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BindMobileActivity extends PetstarActivity {

    /**
     * Seconds left before another code can be requested. It is set to 60 when a request starts,
     * decremented once per timer tick, and reset to 0 whenever setVerifyButtonEnable(true, ...)
     * runs.
     */
    private static int sDownTime;
    /**
     * The one countdown timer. sendVerifyCodeButtonCountDown cancels the timer held here before
     * storing a new one, so an old schedule stops ticking once it is replaced.
     */
    private static Timer sTimer;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mVerifyEditText;
    private Button mRegisterButton;
    private Button mSendVerifyButton;

    /**
     * The verify-code request in flight, kept so that a repeat tap cancels it before a new request
     * starts.
     */
    private Controller mGetVerifyObservableController;

    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    /**
     * The field that most recently lost focus, read by showCardToast when another field gains
     * focus. It stays null until some field loses focus, and then nothing is checked.
     */
    private LostFocus mLostFocus ;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;
    /**
     * Each flag records only that its field is non-empty. The real format checks are made later in
     * checkVerifyCode.
     */
    private boolean isPasswordEnable;
    private boolean isVerifyEnable;
    private boolean isUsernameEnable;

    /**
     * A null activity is ignored. The screen is started for a result so the caller can receive the
     * bound number.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, BindMobileActivity.class), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initTitleBar();
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);

        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        // All three flags start false, so this disables the submit button before anything has been
        // typed.
        setRegisterButtonEnabled();
        CheckBox changePwdShowModeCCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        changePwdShowModeCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the cursor, so it is put back at the end. The
                // trimmed length never exceeds the text length, so the index stays in range.
                if (isChecked) {
                    //显示我的密码
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    //隐藏我的密码
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });
        mSendVerifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        mRegisterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The button is already disabled unless all flags are true. The flags are checked
                // again here before the full validation in checkVerifyCode.
                if (isPasswordEnable && isUsernameEnable && isVerifyEnable) {
                    checkVerifyCode();
                }
            }
        });

        setListener();
        // A positive sDownTime means an earlier instance left a countdown running. The button
        // shows the remaining seconds and a fresh timer keeps decrementing the shared counter.
        // Otherwise the button is enabled with its default label.
        if (sDownTime > 0) {
            setVerifyButtonEnable(false, sDownTime+" S");
            sendVerifyCodeButtonCountDown(false, false);
        } else {
            setVerifyButtonEnable(true, PetStringUtil.getString(R.string.pet_text_601));
        }
    }

    /**
     * Makes the card visible, then slides it down from one height_25 above its resting place to 0.
     */
    private void showTopCard(String str) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(str);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    /**
     * Animates only when the card is showing, so repeated calls while it is hidden do nothing.
     * GONE is set at the end of the animation so the slide up stays visible.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private void setListener() {
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus checks the field left before. The clear icon appears only if there
                // is text. Losing focus records this field and hides its icon.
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
        mCancleMobileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Clearing the text runs LoginEditTextWatcher, which hides the clear icon and
                // clears isUsernameEnable.
                mUserNameEditText.setText("");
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

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code enables the flag. The exact four-digit rule is applied only
                // in checkVerifyCode.
                if (TextUtils.isEmpty(s)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the code hides the error card.
                hideTopCard();
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Removes every character that AndroidUtils.isChinese accepts and puts the cursor at
            // the end. For example, "ab中c" becomes "abc" with the cursor at 3. The setText call
            // runs this watcher again, but that pass finds nothing to remove and stops.
            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
                StringBuilder builder = new StringBuilder();
                boolean isContainsChinese = false;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (AndroidUtils.isChinese(c)) {
                        isContainsChinese = true;
                    } else {
                        builder.append(c);
                    }
                }
                if (isContainsChinese) {
                    mPasswordEditText.setText(builder.toString());
                    mPasswordEditText.setSelection(builder.toString().length());

                }
            }
        });
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());
        mCancleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Clearing the password runs its watcher, which hides this icon and clears
                // isPasswordEnable.
                mPasswordEditText.setText("");
            }
        });


    }
    /**
     * Checks only the field recorded in mLostFocus, and only when that field is not empty. The
     * number is checked with its grouping spaces removed: "138 0013 8000" gives 11 digits and
     * passes, while "138 0013" gives 7 and shows the length message. No check is made when
     * mLostFocus is Verify or null.
     */
    private void showCardToast() {
         if (mLostFocus == LostFocus.UserName) {
            String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(username)) {
                if (username.length() != 11) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
                } else if (!username.startsWith("1")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                }
            }
        } else if (mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                // The length must be 6 to 16 inclusive after trimming, so inner spaces still
                // count. For example, "abc de" has length 6 and passes this test, but then fails
                // the space test.
                if (password.length() < 6 || password.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else if (password.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        } else if (mLostFocus == LostFocus.Verify) {
        }

    }

    /**
     * The back control only finishes the screen and sets no result, so the caller gets
     * Activity.RESULT_CANCELED.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1089));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the spaceless number first for length, then with ValidationUtils. Only when both
     * checks pass does it cancel any earlier request and start a new one.
     */
    private void sendVerifyCode() {
        String username = mUserNameEditText.getText().toString().trim().replaceAll(" ","");
        if (username.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(username)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
        } else {
            hideTopCard();
            if (mGetVerifyObservableController != null) {
                mGetVerifyObservableController.cancelController();
            }
            mGetVerifyObservableController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(),
                    "86", username, 3, new Listener<GetVerifyCodeBean>() {

                // The countdown starts as soon as the request starts, not when it succeeds. Its
                // first tick comes after 100 ms.
                @Override
                public void onStart(Controller controller) {
                    sDownTime = 60;
                    sendVerifyCodeButtonCountDown(false, false);
                    setVerifyButtonEnable(false, sDownTime + " S");
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // HTTP errors other than SMS_VERIFY_ERROR end the countdown early: the next
                    // tick re-enables the button and zeroes sDownTime. For SMS_VERIFY_ERROR and
                    // for non-HTTP errors, the countdown keeps running.
                    if (e instanceof HttpException ) {
                        if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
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
                    // A null result is treated as a failure: the countdown is stopped and a
                    // generic message is shown.
                    if (result != null) {
                        showToast(PetStringUtil.getString(R.string.pet_text_863));
                    } else {
                        sendVerifyCodeButtonCountDown(true, true);
                        showToast(PetStringUtil.getString(R.string.pet_text_961));

                    }
                }

            });
        }
    }

    /**
     * Enabling also zeroes sDownTime, which is where every path marks the countdown as finished.
     * Disabling leaves the counter alone.
     */
    private void setVerifyButtonEnable(boolean isEnable, String str) {
        mSendVerifyButton.setEnabled(isEnable);
        mSendVerifyButton.setText(str);
        if (isEnable) {
            sDownTime = 0;
            mSendVerifyButton.setTextColor(getResources().getColor(R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
        } else {
            mSendVerifyButton.setTextColor(getResources().getColor(R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }


    /**
     * Replaces any running timer. The first tick comes after 100 ms and later ticks every 1000 ms.
     * Ticks switch to the UI thread because they change views. When isStopTimer is true, the first
     * tick applies the final button state and cancels the timer. Otherwise each tick shows the
     * counter and then decrements it. For example, starting from 60, the first tick shows "60 S"
     * and leaves 59. The tick that shows "1 S" brings the counter to 0 and re-enables the button.
     */
    private void sendVerifyCodeButtonCountDown(final boolean isStopTimer, final boolean isVerifyButtonEnable) {
        if (sTimer != null) {
            sTimer.cancel();
        }
        sTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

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
                                mSendVerifyButton.setText(sDownTime+" S");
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
        sTimer.schedule(timerTask, 100, 1000);
    }

    /**
     * Runs the checks in order and shows only the first failure. The code must satisfy
     * ValidationUtils.isNumber and be exactly 4 characters long. The spaceless number is passed to
     * accountBind in two argument positions.
     */
    private void checkVerifyCode() {
        final String username = mUserNameEditText.getText().toString().trim().replaceAll(" ","");
        String password = mPasswordEditText.getText().toString().trim();
        String verifyCode = mVerifyEditText.getText().toString().trim();
        if (username.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(username)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
        } else if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
        } else if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
        } else if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
        } else {
            hideTopCard();
            //绑定帐号
            UserController.getInstance().accountBind(getLoginAccount(), 1, username, verifyCode, password, username, "",
                    0, "86", new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    // Shows a progress dialog while the bind request runs. Both callbacks below
                    // dismiss it.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                }

                @Override
                public void onNext(Controller controller, Boolean result) {
                    // Returns the spaceless number under the "result" extra with RESULT_OK, then
                    // closes the screen.
                    getDialogModule().dismissDialog();
                    Intent intent = new Intent();
                    intent.putExtra("result", username);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    getDialogModule().dismissDialog();
                    // Uses the same rule as sendVerifyCode: HTTP errors other than
                    // SMS_VERIFY_ERROR stop the countdown and re-enable the send button.
                    if (e instanceof HttpException ) {
                        if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                            sendVerifyCodeButtonCountDown(true, true);
                        }
                    }
                    if (e instanceof HttpException) {
                        showToast(e.getDetail());
                    } else {
                        showToast(PetStringUtil.getString(R.string.pet_text_272));
                    }
                }

            });
        }
    }

    /**
     * Called from onCreate and from each field's watcher, so the button always follows the latest
     * three flags.
     */
    private void setRegisterButtonEnabled() {
      if(isPasswordEnable&&isVerifyEnable&&isUsernameEnable){
          mRegisterButton.setEnabled(true);
          mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
      } else{
          mRegisterButton.setEnabled(false);
          mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
      }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }
    /**
     * Names the field that lost focus, so showCardToast knows which check to run.
     */
    private static enum LostFocus {
        UserName, Password, Verify
    }

    /**
     * Formats the phone number input into groups of 3-4-4 digits separated by spaces.
     */
    private class LoginEditTextWatcher implements TextWatcher {

        /**
         * The text lengths before and after an edit, compared to tell whether this edit changed
         * the length.
         */
        int beforeTextLength = 0;
        int onTextLength = 0;
        /**
         * Set only when the length changed, the new text is longer than 3 characters, and the flag
         * was false. The false guard makes the nested pass caused by setText in afterTextChanged
         * clear the flag instead, so the formatting does not repeat.
         */
        boolean isChanged = false;
        int location = 0;
        private char[] tempChar;
        /**
         * A copy of the new text, taken in onTextChanged and cleared in beforeTextChanged before
         * each edit.
         */
        private StringBuffer buffer = new StringBuffer();
        /**
         * The number of spaces in the text before the edit, used to work out how far the cursor
         * should move.
         */
        int konggeNumberB = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Text of three characters or fewer needs no grouping space, so it is never
            // reformatted.
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
            }
            hideTopCard();
            // If no countdown is running, each change to the number makes sure the send button is
            // enabled with its default label.
            if (sDownTime <= 0) {
                setVerifyButtonEnable(true, PetStringUtil.getString(R.string.pet_text_601));
            }
            if (TextUtils.isEmpty(s)) {
                isUsernameEnable = false;
            } else {
                isUsernameEnable = true;
            }
            setRegisterButtonEnabled();

            // Removes every space, then inserts one at index 3 and one at index 8 of the growing
            // buffer. For example, "13800138000" becomes "138 00138000" and then "138 0013 8000".
            if (isChanged) {
                location = mUserNameEditText.getSelectionEnd();
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // The cursor moves right by the number of added spaces. For example, typing "0"
                // after "138" gives "138 0": one space is added, so the cursor moves from 4 to 5.
                // When there are fewer spaces, the cursor is not moved, and the clamp below keeps
                // it in range.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Keeps the cursor within 0 and the new text length, so setSelection gets a valid
                // index.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // setText runs this watcher again. That nested onTextChanged sees isChanged
                // already true and resets it, so the nested afterTextChanged skips the
                // reformatting.
                mUserNameEditText.setText(str);
                Editable editable = mUserNameEditText.getText();
                Selection.setSelection(editable, location);
                isChanged = false;
            }
        }
    }
}
