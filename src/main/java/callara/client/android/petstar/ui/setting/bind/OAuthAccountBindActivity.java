/*
 * Shows which outside accounts (mobile number, Weibo, QQ, WeChat) are bound to the logged-in user
 * and lets the user bind or unbind each one with a switch. After the screen is created, the bound
 * list is loaded from the server into mBindAccounts; refreshData draws it, and only then does
 * initListener attach the switch listeners. Turning a switch on starts a chain: check the platform
 * token, authorize if it fails, fetch the platform account info, then call accountBind. Turning a
 * switch off calls cancelAccountBind with the account stored in the switch tag. Each server reply
 * keeps mBindAccounts, the switches and the info rows in step; onResume reads mBindAccounts to
 * undo switches left on without a recorded bind.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The account type codes used throughout are 1 mobile, 2 Weibo, 3 QQ and 4 WeChat, as the views
 * each code updates show.
 */
public class OAuthAccountBindActivity extends PetstarActivity {
    /**
     * Identifies the BindMobileActivity result in onActivityResult; the mobile switch launches
     * that screen with this code.
     */
    private static final int REQUEST_CODE_BIND_MOBILE = 0x9000;

    private TitleBar mTitleBar;
    private TextView mTitleTextView;

    /**
     * Checked means bound or being bound; each switch's tag holds the bound account id that its
     * unbind request sends.
     */
    private SwitchButton mWeiboCheckBox;
    private SwitchButton mWeichatCheckBox;
    private SwitchButton mQQCheckBox;
    private SwitchButton mMobileCheckBox;

    /**
     * Rows showing the bound account name; each is made visible on bind and hidden on unbind or
     * failure, alongside its switch.
     */
    private View mWeiboInfoLayout;
    private View mWeichatInfoLayout;
    private View mQQInfoLayout;
    private View mMobileInfoLayout;

    private TextView mWeiboAccountTextView;
    private TextView mWeichatAccountTextView;
    private TextView mQQAccountTextView;
    private TextView mMobileAccountTextView;

    /**
     * Local copy of the server's bound list, replaced in the load's onNext, then changed by
     * addBind and removeBind after each bind or unbind succeeds. isBind reads it, so it must be
     * updated on every successful bind or onResume will undo it.
     */
    private final List<BindAccount> mBindAccounts = new ArrayList<BindAccount>();

    /**
     * Holds only the controller of the bound-list load, and is null when no load is pending. Bind
     * and unbind requests are not stored here, so onRelease cannot cancel them.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored, so nothing starts and no result comes back to the caller.
     */
    public static void launchForResult(Activity activity, int reqCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, OAuthAccountBindActivity.class);
            activity.startActivityForResult(intent, reqCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first, in onCreate, ahead of every getThirdShareModule call in this class.
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_setting_oauth_account_bind);

        initTitleBar();

        mTitleTextView = (TextView) findViewById(R.id.title);

        // Views are only looked up here; no switch listener is attached until the bound list has
        // loaded.
        mWeiboCheckBox = (SwitchButton) findViewById(R.id.bind_sina);
        mWeichatCheckBox = (SwitchButton) findViewById(R.id.bind_weixin);
        mQQCheckBox = (SwitchButton) findViewById(R.id.bind_qq);
        mMobileCheckBox = (SwitchButton) findViewById(R.id.bind_mobile);

        mWeiboInfoLayout = findViewById(R.id.bind_sina_account_layout);
        mWeichatInfoLayout = findViewById(R.id.bind_weixin_account_layout);
        mQQInfoLayout = findViewById(R.id.bind_qq_account_layout);
        mMobileInfoLayout = findViewById(R.id.bind_mobile_account_layout);

        mWeiboAccountTextView = (TextView) findViewById(R.id.bind_sina_account_txt);
        mWeichatAccountTextView = (TextView) findViewById(R.id.bind_weixin_account_txt);
        mQQAccountTextView = (TextView) findViewById(R.id.bind_qq_account_txt);
        mMobileAccountTextView = (TextView) findViewById(R.id.bind_mobile_account_txt);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Runs after onCreate, so every view field is set by the time the callbacks touch them.
        UserController.getInstance().getBindAccountList(getLoginAccount(), new Listener<List<BindAccount>>() {
            @Override
            public void onStart(Controller controller) {
                // The controller is kept so that dismissing the progress dialog can cancel this
                // load.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_196), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // mLastController is non-null only while the load is pending. Dismissing
                        // the dialog at that point, by the user, cancels the request and closes
                        // the screen. A dismissal after onNext or onError sees null and does
                        // nothing.
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, List<BindAccount> result) {
                // Cleared before dismissDialog on purpose: if the order were swapped, the dismiss
                // listener would still see the controller, cancel it and finish the screen on a
                // successful load.
                mLastController = null;
                getDialogModule().dismissDialog();

                // Replaces the list rather than appending to it, so a repeated load does not
                // create duplicate entries.
                mBindAccounts.clear();
                mBindAccounts.addAll(result);

                // refreshData runs before initListener, so its setChecked(true) calls fire no bind
                // or unbind request. Attaching the listeners first would make every loaded account
                // start a new bind.
                refreshData();

                initListener();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On error the screen stays open with the default switch states and no listeners,
                // so the switches start no bind or unbind until a load succeeds.
                mLastController = null;
                getDialogModule().dismissDialog();

                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches a switch left checked with no bind recorded in mBindAccounts while that
        // platform's token check fails. The switch and row are reset without running a listener
        // request. Before the list loads, mBindAccounts is empty, so isBind is false for every
        // type and only the switch state and token check decide.
        if (!isBind(4)) {
            if (mWeichatCheckBox.isChecked() && !getThirdShareModule().checkWechatToken()) {
                mWeichatCheckBox.setChecked(false, false);
                mWeichatInfoLayout.setVisibility(View.GONE);
            }
        }

        if (!isBind(3)) {
            if (mQQCheckBox.isChecked() && !getThirdShareModule().checkQQToken()) {
                mQQCheckBox.setChecked(false, false);
                mQQInfoLayout.setVisibility(View.GONE);
            }
        }

        if (!isBind(2)) {
            if (mWeiboCheckBox.isChecked() && !getThirdShareModule().checkWeiboToken()) {
                mWeiboCheckBox.setChecked(false, false);
                mWeiboInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear scan by type code; for example, after addBind(3, ...) isBind(3) returns true until
     * removeBind(3) runs.
     */
    private boolean isBind(int type) {
        for (BindAccount account : mBindAccounts) {
            if (account.type == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the iterator's remove so that every entry of the type is dropped during the loop,
     * including duplicates added by repeated addBind calls.
     */
    private void removeBind(int type) {
        Iterator<BindAccount> accountIterator = mBindAccounts.iterator();
        while (accountIterator.hasNext()) {
            BindAccount account = accountIterator.next();
            if (account.type == type) {
                accountIterator.remove();
            }
        }
    }

    /**
     * Records a successful local bind so that isBind sees it without reloading from the server.
     * Duplicates of the same type are not checked for.
     */
    private void addBind(int type, String account, String thridName) {
        BindAccount bindAccount = new BindAccount();
        bindAccount.type = type;
        bindAccount.account = account;
        bindAccount.thridName = thridName;
        // 0 keeps the new entry on the unlocked path in refreshData, unlike server entries flagged
        // 1.
        bindAccount.isRegAccount = 0;

        mBindAccounts.add(bindAccount);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels a list load still in flight when the screen is released; with mLastController
        // null, cancelController receives null.
        cancelController(mLastController);
    }

    private void refreshData() {
        // The title text depends on the login type; a login type other than 1 to 4 leaves the
        // title as the layout set it.
        if (getLoginAccount().getLoginType() == 1) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1420));

        } else if (getLoginAccount().getLoginType() == 2) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_82));

        } else if (getLoginAccount().getLoginType() == 3) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1148));

        } else if (getLoginAccount().getLoginType() == 4) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_734));
        }

        // Each entry sets up the row for its own type, so the order of entries does not matter
        // unless a type repeats, in which case the last entry wins.
        for (BindAccount bindAccount : mBindAccounts) {
            // Entries flagged isRegAccount == 1 are drawn locked: row shown, switch disabled and
            // drawn with no button, and its text replaced. No tag is set, so these accounts cannot
            // be unbound from here.
            if (bindAccount.isRegAccount == 1) {
                if (bindAccount.type == 1) {
                    mMobileInfoLayout.setVisibility(View.VISIBLE);
                    // An 11-character mobile account is masked to its first 3 and last 4
                    // characters; for example, "12345678901" becomes "123****8901". Any other
                    // length is shown unchanged.
                    if (bindAccount.account.length() == 11) {
                        String mobileStart = bindAccount.account.substring(0, 3);
                        String mobileEnd = bindAccount.account.substring(bindAccount.account.length() - 4,
                                bindAccount.account.length());
                        mMobileAccountTextView.setText(mobileStart + "****" + mobileEnd);
                    } else {
                        mMobileAccountTextView.setText(bindAccount.account);
                    }

                    mMobileCheckBox.setEnabled(false);
                    mMobileCheckBox.setButtonDrawableIsNone(true);
                    mMobileCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));

                } else if (bindAccount.type == 2) {
                    mWeiboInfoLayout.setVisibility(View.VISIBLE);
                    mWeiboAccountTextView.setText(bindAccount.thridName);

                    mWeiboCheckBox.setEnabled(false);
                    mWeiboCheckBox.setButtonDrawableIsNone(true);
                    mWeiboCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));

                } else if (bindAccount.type == 3) {
                    mQQInfoLayout.setVisibility(View.VISIBLE);
                    mQQAccountTextView.setText(bindAccount.thridName);

                    mQQCheckBox.setEnabled(false);
                    mQQCheckBox.setButtonDrawableIsNone(true);
                    mQQCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));

                } else if (bindAccount.type == 4) {
                    mWeichatInfoLayout.setVisibility(View.VISIBLE);
                    mWeichatAccountTextView.setText(bindAccount.thridName);

                    mWeichatCheckBox.setEnabled(false);
                    mWeichatCheckBox.setButtonDrawableIsNone(true);
                    mWeichatCheckBox.setText(PetStringUtil.getString(R.string.pet_text_702));
                }
            } else {
                // Unlocked entries show the row, check the switch and store the account in the tag
                // that the matching unbind request sends later.
                if (bindAccount.type == 1) {
                    mMobileInfoLayout.setVisibility(View.VISIBLE);
                    mMobileAccountTextView.setText(bindAccount.account);
                    mMobileCheckBox.setChecked(true);
                    mMobileCheckBox.setTag(bindAccount.account);

                } else if (bindAccount.type == 2) {
                    mWeiboInfoLayout.setVisibility(View.VISIBLE);
                    mWeiboAccountTextView.setText(bindAccount.thridName);
                    mWeiboCheckBox.setChecked(true);
                    mWeiboCheckBox.setTag(bindAccount.account);

                } else if (bindAccount.type == 3) {
                    mQQInfoLayout.setVisibility(View.VISIBLE);
                    mQQAccountTextView.setText(bindAccount.thridName);
                    mQQCheckBox.setChecked(true);
                    mQQCheckBox.setTag(bindAccount.account);

                } else if (bindAccount.type == 4) {
                    mWeichatInfoLayout.setVisibility(View.VISIBLE);
                    mWeichatAccountTextView.setText(bindAccount.thridName);
                    mWeichatCheckBox.setChecked(true);
                    mWeichatCheckBox.setTag(bindAccount.account);
                }
            }
        }
    }

    /**
     * Last step of the Weibo bind chain, reached from the Weibo platform-info listener. A request
     * is sent only when uid, nickName and token are all non-empty. Otherwise the stored Weibo auth
     * is cleared and the switch and row reset.
     */
    private void bindWeiboAccount(final String uid, final String nickName, String token, long expiresTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            // Type 2 selects Weibo; the other literal arguments are the same in the QQ and WeChat
            // bind methods, and only the type differs.
            UserController.getInstance().accountBind(getLoginAccount(), 2, uid, "0", "",
                    nickName, token, expiresTime, "86", new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // A null dismiss listener means that dismissing this dialog does not
                            // cancel the bind request.
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();

                            mWeiboInfoLayout.setVisibility(View.VISIBLE);
                            // Recorded locally so that onResume's isBind(2) check does not reset
                            // this switch later.
                            addBind(2, uid, nickName);

                            mWeiboCheckBox.setChecked(true, false);
                            mWeiboAccountTextView.setText(nickName);
                            // The uid becomes the tag that mSinaCheckBoxListener passes to
                            // cancelAccountBind when the user unbinds.
                            mWeiboCheckBox.setTag(uid);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();

                            // A failed bind clears the stored Weibo auth and resets the switch and
                            // row, so the view no longer shows a pending Weibo bind.
                            getThirdShareModule().clearWeiboAuth();

                            mWeiboCheckBox.setChecked(false, false);
                            mWeiboInfoLayout.setVisibility(View.GONE);

                            // Only HttpException errors produce a toast, with the error detail
                            // inserted into the format string; other errors revert the switch
                            // silently.
                            if (error != null && error instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app,
                                        String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                error.getDetail()));
                            }
                        }
                    });
        } else {
            // Posted to the main thread because this method can be called directly from a
            // platform-info callback, whatever thread that callback uses.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getThirdShareModule().clearWeiboAuth();
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    mWeiboCheckBox.setChecked(false, false);
                }
            });
        }
    }

    /**
     * Same steps as bindWeiboAccount for QQ: type 3, the QQ views, and clearQQAuth on failure or
     * missing input.
     */
    private void bindQQAccount(final String uid, final String nickName, String token, long expiresTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            UserController.getInstance().accountBind(getLoginAccount(), 3, uid, "0", "", nickName,
                    token, expiresTime, "86", new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();

                            addBind(3, uid, nickName);

                            mQQInfoLayout.setVisibility(View.VISIBLE);
                            mQQAccountTextView.setText(nickName);
                            mQQCheckBox.setChecked(true, false);
                            mQQCheckBox.setTag(uid);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();
                            getThirdShareModule().clearQQAuth();

                            mQQCheckBox.setChecked(false, false);
                            mQQInfoLayout.setVisibility(View.GONE);

                            if (error != null && error instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app,
                                        String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                error.getDetail()));
                            }

                        }
                    });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearQQAuth();
                    mQQCheckBox.setChecked(false, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same steps as bindWeiboAccount for WeChat: type 4, the WeChat views, and clearWechatAuth on
     * failure or missing input.
     */
    private void bindWeChatAccount(final String uid, final String nickName, String token, long expiresTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            UserController.getInstance().accountBind(getLoginAccount(), 4, uid, "0", "", nickName,
                    token, expiresTime, "86", new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();

                            addBind(4, uid, nickName);

                            mWeichatInfoLayout.setVisibility(View.VISIBLE);
                            mWeichatAccountTextView.setText(nickName);
                            mWeichatCheckBox.setChecked(true, false);
                            mWeichatCheckBox.setTag(uid);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // Here the auth is cleared before the dialog is dismissed; the Weibo
                            // and QQ versions dismiss first. Neither order affects the switch
                            // reset that follows.
                            getThirdShareModule().clearWechatAuth();
                            getDialogModule().dismissDialog();

                            mWeichatCheckBox.setChecked(false, false);
                            mWeichatInfoLayout.setVisibility(View.GONE);

                            if (error != null && error instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app,
                                        String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                error.getDetail()));
                            }
                        }
                    });

        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getThirdShareModule().clearWechatAuth();
                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Called only from the list load's onNext; until then, toggling a switch does nothing beyond
     * its own display.
     */
    private void initListener() {
        mMobileCheckBox.setOnCheckedChangeListener(mMobileCheckBoxListener);
        mWeiboCheckBox.setOnCheckedChangeListener(mSinaCheckBoxListener);
        mQQCheckBox.setOnCheckedChangeListener(mQQCheckBoxListener);
        mWeichatCheckBox.setOnCheckedChangeListener(mWechatCheckBoxListener);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back button closes the screen directly; no result code is set here before finish.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_924));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the mobile bind flow is handled; other request codes go only to the superclass.
        if (requestCode == REQUEST_CODE_BIND_MOBILE) {
            // Any result other than RESULT_OK, including back or cancel, undoes the switch that
            // started BindMobileActivity.
            if (resultCode != RESULT_OK) {
                mMobileInfoLayout.setVisibility(View.GONE);
                mMobileCheckBox.setChecked(false, false);
            } else {
                mMobileInfoLayout.setVisibility(View.VISIBLE);
                // With RESULT_OK but no data, the row is shown but its text, tag and mBindAccounts
                // stay unchanged, so a later unbind would send the previous tag.
                if (data != null) {
                    mMobileAccountTextView.setText(data.getStringExtra("result"));
                    mMobileCheckBox.setTag(data.getStringExtra("result"));
                    // The "result" extra serves as the row text, the unbind tag and the recorded
                    // account, so all three stay the same value.
                    addBind(1, data.getStringExtra("result"), null);
                }
            }
        }
    }

    /**
     * Final callback of the Weibo authorization chain; onComplete passes only uid, nickName, token
     * and expireTime on, and drops gender, icon and city.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeiboPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onComplete(String uid, String token, long expireTime, String nickName, int gender, String icon,
                               String city) {
            bindWeiboAccount(uid, nickName, token, expireTime);
        }

        // Failure and cancel are handled alike: on the main thread, the row is hidden and the
        // switch unchecked, with no server call.
        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    mWeiboCheckBox.setChecked(false, false);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    mWeiboCheckBox.setChecked(false, false);
                }
            });
        }
    };

    /**
     * QQ counterpart of the Weibo platform-info listener; onComplete hands off to bindQQAccount,
     * and failure or cancel only resets the switch and row.
     */
    private OnGetPlatformAccountInfoListener mOnGetQQPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, long expireTime, String nickName, int gender, String icon,
                               String city) {
            bindQQAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mQQCheckBox.setChecked(false, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mQQCheckBox.setChecked(false, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * WeChat counterpart; onComplete hands off to bindWeChatAccount, and failure or cancel only
     * resets the switch and row.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeChatPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, long expireTime, String nickName, int gender, String icon,
                               String city) {
            bindWeChatAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Mobile binding needs no token check: checking opens BindMobileActivity and the outcome
     * arrives in onActivityResult, while unchecking unbinds at once.
     */
    private CompoundButton.OnCheckedChangeListener mMobileCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Runs when the user turns the switch on; the switch stays checked while
                // BindMobileActivity is open, and onActivityResult resets it if that screen does
                // not return RESULT_OK.
                BindMobileActivity.launch(getActivity(), REQUEST_CODE_BIND_MOBILE);
            } else {
                // The tag holds the account set by refreshData or onActivityResult; locked
                // accounts never reach this point because their switch is disabled.
                UserController.getInstance().cancelAccountBind(getLoginAccount(), 1,
                        (String) buttonView.getTag(), new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // The row is hidden as soon as the request starts, and onError
                                // shows it again if the server refuses.
                                mMobileInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                mMobileCheckBox.setChecked(false, false);
                                // Removes every type-1 entry, so isBind(1) is false afterward.
                                removeBind(1);
                                StatisticsController.getInstance().onStatisticsEvent(
                                        CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_TELEPHONE));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {

                                // Rechecks the switch that the user just turned off, so the screen
                                // again shows the bind the server still holds.
                                mMobileCheckBox.setChecked(true, false);
                                mMobileInfoLayout.setVisibility(View.VISIBLE);

                                if (error != null && error instanceof HttpException) {
                                    ToastUtils.show(BaseApplication.app,
                                            String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                    error.getDetail()));
                                }
                            }
                        });
            }
        }
    };

    /**
     * Turning QQ on runs the bind chain; turning it off unbinds using the tag.
     */
    private CompoundButton.OnCheckedChangeListener mQQCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {// 检测QQtoken是否过期
                // A usable token skips authorization and goes straight to fetching QQ platform
                // info. An expired token first runs qqAuth.
                getThirdShareModule().checkQQTokenExpired(new OnCheckTokenListener() {
                    // After a successful qqAuth, the chain continues the same way as a usable
                    // token, through getQQPlatformInfo. Failure or cancel only resets the switch
                    // and row on the main thread.
                    @Override
                    public void onFail() {
                        // QQtoken过期
                        // QQ授权页面
                        getThirdShareModule().qqAuth(new OnAuthListener() {

                            @Override
                            public void onComplete(String uid, String token, long expireTime) {
                                getThirdShareModule().getQQPlatformInfo(mOnGetQQPlatformAccountInfoListener);
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mQQCheckBox.setChecked(false, false);
                                        mQQInfoLayout.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQQCheckBox.setChecked(false, false);
                                        mQQInfoLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onComplete(String uid, String token, long expireTime) {
                        getThirdShareModule().getQQPlatformInfo(mOnGetQQPlatformAccountInfoListener);
                    }
                });

            } else {
                // Type 3 with the tag set by refreshData or bindQQAccount.
                UserController.getInstance().cancelAccountBind(getLoginAccount(), 3,
                        (String) buttonView.getTag(), new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mQQInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                // Clears the stored QQ auth after the server unbinds, so the next
                                // bind goes through the expiry check again.
                                getThirdShareModule().clearQQAuth();
                                mQQCheckBox.setChecked(false, false);
                                removeBind(3);
                                StatisticsController.getInstance().onStatisticsEvent(
                                        CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_QQ));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                // The server refused the unbind, so the switch and row are
                                // restored to the bound state.
                                mQQCheckBox.setChecked(true, false);
                                mQQInfoLayout.setVisibility(View.VISIBLE);

                                if (error != null && error instanceof HttpException) {
                                    ToastUtils.show(BaseApplication.app,
                                            String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                    error.getDetail()));
                                }
                            }
                        });
            }
        }
    };

    /**
     * Weibo listener; same shape as the QQ listener, with the Weibo module calls and type 2.
     */
    private CompoundButton.OnCheckedChangeListener mSinaCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 检测sina token是否过期
                getThirdShareModule().checkWeiboTokenExpired(new OnCheckTokenListener() {
                    @Override
                    public void onFail() {
                        // weibotoken过期
                        // sina授权
                        getThirdShareModule().weiboAuth(new OnAuthListener() {

                            @Override
                            public void onComplete(String uid, String token, long expireTime) {
                                getThirdShareModule().getWeiboPlatformInfo(mOnGetWeiboPlatformAccountInfoListener);
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mWeiboInfoLayout.setVisibility(View.GONE);
                                        mWeiboCheckBox.setChecked(false, false);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWeiboInfoLayout.setVisibility(View.GONE);
                                        mWeiboCheckBox.setChecked(false, false);
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onComplete(String uid, String token, long expireTime) {
                        getThirdShareModule().getWeiboPlatformInfo(mOnGetWeiboPlatformAccountInfoListener);
                    }
                });

            } else {
                // The row is hidden before the request is sent and again in onStart; onError is
                // what brings it back.
                mWeiboInfoLayout.setVisibility(View.GONE);
                UserController.getInstance().cancelAccountBind(getLoginAccount(), 2,
                        (String) buttonView.getTag(), new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mWeiboInfoLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                // Clears the stored Weibo auth only after the server confirms the
                                // unbind.
                                getThirdShareModule().clearWeiboAuth();
                                mWeiboCheckBox.setChecked(false, false);
                                removeBind(2);
                                StatisticsController.getInstance().onStatisticsEvent(
                                        CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_WEIBO));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mWeiboCheckBox.setChecked(true, false);
                                mWeiboInfoLayout.setVisibility(View.VISIBLE);

                                if (error != null && error instanceof HttpException) {
                                    ToastUtils.show(BaseApplication.app,
                                            String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                    error.getDetail()));
                                }
                            }
                        });
            }
        }
    };

    /**
     * WeChat listener; unlike Weibo and QQ, binding first requires checkWechatClientValid to pass.
     */
    private CompoundButton.OnCheckedChangeListener mWechatCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 微信
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new MaterialDialog.Builder(getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                            .show();

                    mWeichatCheckBox.setChecked(false, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                } else {
                    // check过期
                    getThirdShareModule().checkWechatTokenExpired(new OnCheckTokenListener() {
                        @Override
                        public void onFail() {
                            // 微信token过期
                            // 微信授权
                            getThirdShareModule().wechatAuth(new OnAuthListener() {

                                @Override
                                public void onComplete(String uid, String token, long expireTime) {
                                    getThirdShareModule().getWeChatPlatformInfo(mOnGetWeChatPlatformAccountInfoListener);
                                }

                                @Override
                                public void onFail(Throwable throwable) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mWeichatCheckBox.setChecked(false, false);
                                            mWeichatInfoLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWeichatCheckBox.setChecked(false, false);
                                            mWeichatInfoLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onComplete(String uid, String token, long expireTime) {
                            getThirdShareModule().getWeChatPlatformInfo(mOnGetWeChatPlatformAccountInfoListener);
                        }
                    });
                }
            } else {
                // Unbind with type 4 and the tag. Success clears the stored WeChat auth, unchecks
                // the switch, removes the entry and sends the statistics event. Failure restores
                // the switch and row and shows a toast for HttpException.
                mWeichatInfoLayout.setVisibility(View.GONE);
                UserController.getInstance().cancelAccountBind(getLoginAccount(), 4,
                        (String) buttonView.getTag(), new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mWeichatInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getThirdShareModule().clearWechatAuth();
                                mWeichatCheckBox.setChecked(false, false);
                                removeBind(4);
                                StatisticsController.getInstance().onStatisticsEvent(
                                        CommonStatistics.newCommonStatistics(CommonStatistics.ACCOUNT_BIND_WEICHAT));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mWeichatCheckBox.setChecked(true, false);
                                mWeichatInfoLayout.setVisibility(View.VISIBLE);

                                if (error != null && error instanceof HttpException) {
                                    ToastUtils.show(BaseApplication.app,
                                            String.format(PetStringUtil.getString(R.string.pet_text_1341),
                                                    error.getDetail()));
                                }
                            }
                        });
            }
        }
    };

}
