/*
 * Lets the user manage their relationship with one other account: a note, following, blacklisting,
 * special attention, reporting and a QR code page. The UserInfoBean passed in, or restored from
 * saved state, is the shared state. Each request callback updates it and the two switches to match
 * the reply, and setResultData hands the bean back to the caller on either back path. Every
 * follow, blacklist and special-attention request is stored in mController, and cancelController
 * is called on the previous one first. Blacklisting and turning special attention on ask for
 * confirmation in a two-button dialog; turning either off sends the request at once.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class UserInfoSettingActivity extends PetstarActivity {
    public static final int REQUEST_EDIT_NOTE = 0;
    /**
     * Result code sent back by setResultData, and also the code that onActivityResult treats as a
     * returned note.
     */
    public static final int RESULT_DEFAULT = 1;

    /**
     * Working copy of the other user's data and relationship flags; every callback changes it, and
     * it is returned to the caller.
     */
    private UserInfoBean mUserInfoBean;
    /**
     * Target uid from the intent; it must be positive on a fresh launch.
     */
    private long mUserId;
    private TitleBar mTitleBar;

    private View mUserNoteSettingView;
    private View mCancleAttentionView;
    private View mReportView;
    private TextView mUserNoteText;

    private SwitchButton mSetBlackCheckBox;
    private SwitchButton mSpecialAttentionCheckBox;

    /**
     * Handle of the latest relationship request; each new request replaces it after the old one is
     * passed to cancelController.
     */
    private Controller mController;
    private Controller mReportController;
    private CompoundButton.OnCheckedChangeListener mblackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the switch state rather than the isChecked argument. On goes through
            // addBlack's confirmation dialog; off closes any open dialog and calls removeBlack
            // with no confirmation.
            if (mSetBlackCheckBox.isChecked()) {
                addBlack();
            } else {
                getDialogModule().dismissDialog();
                removeBlack();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mSpecialAttentionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mSpecialAttentionCheckBox.isChecked()) {
                // When InterceptUtils.interceptAvatar() returns true, the switch is put back off
                // and no dialog is shown.
                if (InterceptUtils.interceptAvatar()) {
                    mSpecialAttentionCheckBox.setChecked(false, false);
                    mUserInfoBean.user.setSpecial(false);
                } else {
                    showSpecialAttentionDialog();
                }
            } else {
                // Turning off needs no confirmation: any open dialog is closed and specialDel is
                // sent straight away.
                getDialogModule().dismissDialog();
                cancelController(mController);
                mController = UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                        mUserInfoBean.user.setSpecial(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                        // On failure the switch and the bean go back to special, matching the
                        // state before the tap.
                        mSpecialAttentionCheckBox.setChecked(true, false);
                        mUserInfoBean.user.setSpecial(true);
                    }
                });
            }
        }
    };

    private View.OnClickListener mReportViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap only opens ReportActivity for mUserId; no request is made here.
            ReportActivity.launch(getActivity(), mUserId, 2);
        }
    };

    private View.OnClickListener mAttentionViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping toggles following based on the bean. A followed user is unfollowed;
            // otherwise the user is followed unless InterceptUtils.interceptAvatar() returns true,
            // and then the tap does nothing.
            if (mUserInfoBean.isAttention()) {
                /**取消关注用户**/
                cancelController(mController);
                mController = UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        mUserInfoBean.user.setAttention(false);
                        refreshAttention();
                        // Unfollowing also clears special attention, in both the switch and the
                        // bean.
                        mSpecialAttentionCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecial(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure the bean is set back to followed and the label is refreshed,
                        // so the screen shows the state before the tap.
                        mUserInfoBean.user.setAttention(true);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_616));
                        refreshAttention();
                    }
                });
            } else if (!InterceptUtils.interceptAvatar()) {
                /**关注用户**/
                cancelController(mController);
                mController = UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        mUserInfoBean.user.setAttention(true);
                        refreshAttention();
                        // A successful follow also clears the blacklist flag, in both the switch
                        // and the bean.
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mUserInfoBean.user.setAttention(false);
                        // Unlike the unfollow failure, this toast shows the error's own detail
                        // text.
                        ToastUtils.show(getContext(), error.getDetail());
                        refreshAttention();
                    }
                });
            }
        }
    };

    private OnClickListener mNoteListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            // Launched with this activity so its result comes back to onActivityResult; each tap
            // also logs a statistics event.
            UserNoteSettingActivity.launch(UserInfoSettingActivity.this, mUserInfoBean.user.uid, mUserInfoBean.user);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_NOTE));
        }
    };

    /**
     * Started for result with UserSpaceActivity.REQUEST_SET_USER_INFO so the caller receives the
     * edited bean; a null activity does nothing.
     */
    public static void launch(Activity context, long userId, UserInfoBean user) {
        if (context != null) {
            Intent intent = new Intent(context, UserInfoSettingActivity.class).putExtra("userId", userId).putExtra("user", user);
            context.startActivityForResult(intent, UserSpaceActivity.REQUEST_SET_USER_INFO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the bean and uid come from the saved bundle and skip the checks below.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getLong("userId");
        } else {
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user");
            mUserId = getIntent().getLongExtra("userId", -1);
            // Example: a userId of 0, a missing bean or a bean without a user all close the page;
            // the return keeps setContentView and setUI from reading the missing bean.
            if (mUserId <= 0 || mUserInfoBean == null || mUserInfoBean.user == null) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_user_info_setting);
        initViews();
        setUI();
    }

    private void initViews() {
        initTitleBar();
        mUserNoteSettingView = findViewById(R.id.set_user_note);
        mCancleAttentionView = findViewById(R.id.attention);
        mReportView = findViewById(R.id.report);
        mUserNoteText = (TextView) findViewById(R.id.user_note);
        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSpecialAttentionCheckBox = (SwitchButton) findViewById(R.id.special_checkbox);

        mUserNoteSettingView.setOnClickListener(mNoteListener);
        mReportView.setOnClickListener(mReportViewClickListener);
        mCancleAttentionView.setOnClickListener(mAttentionViewClickListener);
        mSpecialAttentionCheckBox.setOnCheckedChangeListener(mSpecialAttentionOnCheckedChangeListener);
        mSetBlackCheckBox.setOnCheckedChangeListener(mblackOnCheckedChangeListener);
    }

    private void setUI() {
        refreshAttention();
        // Initial switch states come from the bean. The code uses this two-argument setChecked
        // form, with false, wherever it sets a switch itself.
        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(), false);
        mSpecialAttentionCheckBox.setChecked(mUserInfoBean.user.isSpecial(), false);
        // An empty note leaves the label's layout text in place.
        if (!TextUtils.isEmpty(mUserInfoBean.user.note)) {
            mUserNoteText.setText(mUserInfoBean.user.note);
        }
        // The QR code page gets both the uid and the whole bean.
        getUIModule().setViewInertOnClickListener(R.id.qrcode_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                QRcodeActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean);
            }
        });
    }

    /**
     * Confirming sends specialAdd. Cancelling the dialog or a failed request turns the switch and
     * the bean's special flag back off.
     */
    private void showSpecialAttentionDialog() {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelController(mController);
                        mController = UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                                // Success updates related flags as well: the user becomes special
                                // and followed and is no longer blacklisted, in both the bean and
                                // the switches, and then the follow label is refreshed.
                                mUserInfoBean.user.setSpecial(true);
                                mUserInfoBean.setBlack(false);
                                mSetBlackCheckBox.setChecked(false, false);

                                mUserInfoBean.user.setAttention(true);
                                refreshAttention();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                                mSpecialAttentionCheckBox.setChecked(false, false);
                                mUserInfoBean.user.setSpecial(false);
                            }
                        });
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSpecialAttentionCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecial(false);
                    }
                });
    }

    private void addBlack() {
        // With no bean held, only a toast is shown and no dialog opens.
        if (mUserInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
        } else {
            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1419),
                    PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            cancelController(mController);
                            mController = UserController.getInstance().setBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean result) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                                    // Success marks the bean as blacklisted, turns the special
                                    // switch off and refreshes the follow label from the bean.
                                    mUserInfoBean.setBlack(true);
                                    mSpecialAttentionCheckBox.setChecked(false, false);

                                    refreshAttention();
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    // A failed request leaves the user not blacklisted, in both
                                    // the switch and the bean.
                                    mUserInfoBean.setBlack(false);
                                    mSetBlackCheckBox.setChecked(false, false);
                                }
                            });
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancelling the dialog undoes the switch tap, so the user stays not
                            // blacklisted.
                            mSetBlackCheckBox.setChecked(false, false);
                            mUserInfoBean.setBlack(false);
                        }
                    });
        }
    }

    private void removeBlack() {
        cancelController(mController);
        // Sends cancelBlack at once. On failure the bean and the switch return to blacklisted, as
        // before the tap.
        mController = UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                mUserInfoBean.setBlack(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true, false);
            }
        });
    }

    /**
     * Picks one of two label strings from the bean's isAttention(); it is called after each change
     * to following.
     */
    private void refreshAttention() {
        ((TextView) findViewById(R.id.attention_text)).setText(mUserInfoBean.isAttention() ?
                PetStringUtil.getString(R.string.pet_text_1113) : PetStringUtil.getString(R.string.pet_text_300));
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_478));
        // Both the title back button and the system back key call setResultData before closing, so
        // the caller gets the bean either way.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setResultData();
                finish();
            }
        });
    }

    private void setResultData(){
        // Puts the current bean into this activity's own launch intent under "user" and returns
        // that intent with RESULT_DEFAULT.
        Intent intent = getIntent().putExtra("user", mUserInfoBean);
        setResult(RESULT_DEFAULT, intent);
    }

    @Override
    public void onBackPressed() {
        setResultData();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUserInfoBean != null) {
            outState.putSerializable("data", mUserInfoBean);
        }
        // The uid is saved even when no bean is held.
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_DEFAULT is read as a note edit: the returned note replaces
        // the bean's note and the label, so it also goes back through setResultData.
        if (resultCode == RESULT_DEFAULT) {
            String note = data.getStringExtra("note");
            mUserInfoBean.user.note = note;
            mUserNoteText.setText(note);
        }
    }
}
