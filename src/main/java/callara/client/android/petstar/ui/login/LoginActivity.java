/*
 * Validates a phone number and password, sends them to UserController.login, and routes the new
 * session through onLogin. launch carries a prefilled name and the SSO flag as extras; onCreate
 * reads them and wires the fields and buttons. Errors, local or from the server, go to one top
 * card that any edit hides again. mLoginController holds the single login request in flight, so a
 * new attempt or a dismissed progress dialog can cancel it.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ValidationUtils;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Mobile log-in with phone number and password. The number is prefilled from the caller or from
 * the last account that logged in. Input is checked as on the find-password screen, with errors on
 * the top card; a server refusal (wrong password, unknown number) shows its detail there too and
 * the screen stays.
 */
public class LoginActivity extends PetstarActivity {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private View mTopCardLayout;
    private TextView mToastTip;
    /**
     * Read once from the "isSsoLogin" extra, false when absent. It decides the branch in onLogin
     * and is passed on to FindPasswordActivity, so that flow stays in SSO mode too.
     */
    private boolean mIsSsoLogin;
    /**
     * The login request currently in flight, or the last one sent. It is cancelled before each new
     * attempt and when the progress dialog is dismissed.
     */
    private Controller mLoginController;

    public static void launch(Activity activity) {
        // Without a name, onCreate falls back to the user name of the last account that logged in.
        launch(activity, null, false);
    }

    public static void launch(Activity activity, String userName, boolean isSsoLogin) {
        // A null activity is ignored without an error.
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class)
                    .putExtra("userName", userName).putExtra("isSsoLogin", isSsoLogin));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mIsSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.login_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mTopCardLayout = findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);

        String userName = getIntent().getStringExtra("userName");
        // A null or empty extra uses AccountManager's last login name, so an explicit name from
        // the caller always wins.
        mUserNameEditText.setText(TextUtils.isEmpty(userName)
                ? AccountManager.getInstance().getLastLoginAccountUserName() : userName);

        // One watcher is shared by both fields: any edit to either one hides the card, so an old
        // error never stays beside corrected input.
        TextWatcher hideCard = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTopCardLayout.setVisibility(View.GONE);
            }
        };
        mUserNameEditText.addTextChangedListener(hideCard);
        mPasswordEditText.addTextChangedListener(hideCard);

        findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.forget_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                FindPasswordActivity.launch(getActivity(), mIsSsoLogin);
            }
        });
    }

    private void login() {
        // The number may carry the 3-4-4 spaces of the find-password screen.
        final String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        String password = mPasswordEditText.getText().toString().trim();
        // Length is checked before format, so a 10- or 12-digit number gets the length message
        // rather than the format one.
        if (userName.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
            return;
        }
        if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
            return;
        }
        // The password is trimmed first, so leading and trailing spaces are never validated or
        // sent.
        if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }
        // Any earlier request is cancelled first, so two responses can never both reach onLogin.
        cancelController(mLoginController);
        // Logs in as a fresh visitor account with the mobile login type and country code "86"; the
        // null and 0 arguments are passed unchanged.
        mLoginController = UserController.getInstance().login(Account.newAccount(Account.VISTOR), Account.LOGIN_TYPE_MOBILE,
                userName, password, null, 0, "86", new Listener<Account>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Dismissing the progress dialog cancels the request; this is how the user
                        // aborts a slow login.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cancelController(mLoginController);
                                    }
                                });
                    }

                    @Override
                    public void onNext(Controller controller, Account account) {
                        getDialogModule().dismissDialog();
                        // The application is told of the login before onLogin opens or closes any
                        // screen.
                        BaseApplication.app.login();
                        onLogin(account);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // The server's detail appears on the card. The screen and the typed fields
                        // stay as they are, so the user can retry.
                        showTopCard(e.getDetail());
                    }
                });
    }

    /**
     * An account that never filled its profile (no nickname) fills it first. Otherwise the main
     * screen opens alone, or, in the SSO flow, the SSO screen is told and the login screens close.
     */
    private void onLogin(Account account) {
        if (TextUtils.isEmpty(account.getNickName())) {
            if (mIsSsoLogin) {
                SubmitAccountInfoActivity.launchFromSso(getActivity());
            } else {
                SubmitAccountInfoActivity.launch(getActivity());
            }
            // Only this screen closes, so the profile screen opens over whatever was beneath it.
            finish();
        } else if (mIsSsoLogin) {
            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
            // FindPasswordActivity may sit under this screen in the SSO flow; it is closed along
            // with this one.
            ActivitiesHelper.getInstance().closeTarget(FindPasswordActivity.class);
            finish();
        } else {
            // closeAll runs before the launch, and startActivity is asynchronous, so the new main
            // screen is not among the screens being closed.
            ActivitiesHelper.getInstance().closeAll();
            MainActivity.launch(getActivity());
        }
    }

    /**
     * The card stays visible until the next edit to either field fires hideCard.
     */
    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
    }
}
