/*
 * Collects a nickname, gender and optional avatar picture for the logged-in account and submits
 * them to update that account. Creation restores any saved picture path, gender and flags, and
 * after creation the fields are prefilled from the login account. Tapping the avatar opens an
 * action sheet whose two options start either the system camera or the picker, and onPickerImage
 * records the chosen image's path and shows a preview. The done button validates the nickname,
 * uploads the picture file if one exists, then passes the returned URL (or null) to the account
 * update. A successful update either posts an SsoEvent and closes every screen except SsoActivity,
 * or closes everything and opens MainActivity.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

import yourpet.client.android.corelibrary.EventBusUtil;

public class SubmitAccountInfoActivity extends PetstarActivity {

    /**
     * Used both as the intent extra key and as the saved-state key, so the flag keeps one name
     * across launch and recreation.
     */
    private static final String IS_SSO = "isSso";

    private SimpleDraweeView mProfileImageView;
    private EditText mNickNameEditText;
    private ImageView mSexBoyRadioButton;
    private ImageView mSexGirlRadioButton;
    private Button mDoneButton;

    /**
     * True only while the length callback last reported a count between 1 and 32; it drives only
     * the done button background, not whether submission is allowed.
     */
    private boolean isNickNameComplete;
    /**
     * Stays 0 until a choice is made; 1 selects the boy icons and 2 the girl icons, matching isBoy
     * in initData.
     */
    private int mGender;
    /**
     * Path of the picked or captured image; null means no new picture, and the update is then sent
     * with a null icon URL.
     */
    private String mPhotoFilePath = null;

    /**
     * Holds the latest account-update request so it can be cancelled before a new one starts and
     * when the screen is released.
     */
    private Controller mLastController;

    // 是否从第三方登录流程进入
    private boolean isSso;

    /**
     * A null activity is ignored; this entry adds no extra, so isSso falls back to false in
     * onCreate.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SubmitAccountInfoActivity.class));
        }
    }

    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SubmitAccountInfoActivity.class).putExtra(IS_SSO, true));
        }
    }

    /**
     * initView must bind the views before onPickerImage and setGenderOnClick run below, since both
     * write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_person_info);

        // On recreation the SSO flag comes from the bundle rather than the intent, mirroring
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            isNickNameComplete = savedInstanceState.getBoolean("isNickNameComplete",
                    isNickNameComplete);
            isSso = savedInstanceState.getBoolean(IS_SSO, isSso);
        } else {
            isSso = getIntent().getBooleanExtra(IS_SSO, false);
        }
        initTitleBar();
        initView();
        setOnListener();

        // Re-shows a picture chosen before recreation; a path that parses to a null URI leaves the
        // default image.
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Uri uri = UriUtils.parseUri(mPhotoFilePath);
            if (uri != null) {
                onPickerImage(uri);
            }
        }

        // On a fresh start mGender is 0, which matches neither branch in setGenderOnClick, so
        // neither icon changes here.
        setGenderOnClick(mGender);
        setCompleteButtonBg();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        outState.putBoolean("isNickNameComplete", isNickNameComplete);
        outState.putBoolean(IS_SSO, isSso);
    }

    /**
     * Runs after onCreate, so the gender chosen in initData replaces any restored gender.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        initData();
        getKeyBordHeight();
        StatisticsController.getInstance().onStatisticsEvent(
                CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_SUBMIT_ACCOUNT_INFO_ACTIVITY));
    }

    private void initData() {
        // Login type 1 gets only the girl default (2); any other type is prefilled with the
        // account's avatar, nickname and gender.
        if (getLoginAccount().getLoginType() == 1) {
            setGenderOnClick(2);
        } else {
            mProfileImageView.setImageURI(UriUtils.parseUri(getLoginAccount().getAvatar()));
            mNickNameEditText.setText(getLoginAccount().getNickName());
            if (getLoginAccount().isBoy()) {
                setGenderOnClick(1);
            } else {
                setGenderOnClick(2);
            }
        }
    }

    private void initView() {
        mProfileImageView = (SimpleDraweeView) findViewById(R.id.profile_image);
        mNickNameEditText = (EditText) findViewById(R.id.nickname_edit);
        mSexGirlRadioButton = (ImageView) findViewById(R.id.sex_girl);
        mSexBoyRadioButton = (ImageView) findViewById(R.id.sex_boy);
        mDoneButton = (Button) findViewById(R.id.done_button);
    }

    /**
     * Values other than 1 or 2 still set mGender but leave both icons as they are.
     */
    private void setGenderOnClick(int gender) {
        mGender = gender;
        if (gender == 1) {
            mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_light);
            mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_grey);
        } else if (gender == 2) {
            mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_grey);
            mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_light);
        }
    }

    private void setOnListener() {
        mProfileImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            // The index follows the order of setOtherButtonTitles: 0 starts the
                            // system camera and 1 the picker.
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    getPickerModule().launchSystemCameraToAvatarForResult();
                                } else if (index == 1) {
                                    getPickerModule().launchPickerToAvatarForResult();
                                }
                            }
                        }).show();
            }
        });

        mDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                uploadAvatar();
            }
        });

        // Passes 32 as the limit and recomputes the flag on each report. For example, overCount 5
        // with limitCount 32 sets it true, while 0 or 40 set it false.
        EditTextUtil.autoLimitLength(mNickNameEditText, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                if (overCount <= limitCount && overCount > 0) {
                    isNickNameComplete = true;
                } else {
                    isNickNameComplete = false;
                }
                setCompleteButtonBg();
            }
        });

        mSexBoyRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setGenderOnClick(1);
            }
        });

        mSexGirlRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setGenderOnClick(2);
            }
        });
    }

    /**
     * Stores the keyboard height only when it is positive and differs from the stored one: a
     * stored 0 and a shown 600 saves 600, and a repeated 600 writes nothing.
     */
    private void getKeyBordHeight() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != height
                        && height > 0) {
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                }
            }

            @Override
            public void onKeyBoardHide() {
            }
        });
    }

    // 禁用返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Cancels any pending account update, then hides the keyboard and clears keyboard listening
     * through the nickname field.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        if (mNickNameEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mNickNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mNickNameEditText);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The left view is hidden here; the listener attached below finishes the activity when
        // that view is clicked.
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_39));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                SubmitAccountInfoActivity.this.finish();
            }
        });
    }

    /**
     * 检测是否符合上传头像的条件
     *
     * @return 符合条件，返回true
     */
    private boolean checkBeforRegister() {
        // An empty nickname after trimming gets one message, and a computed length above 32 or at
        // most 0 gets another. For example, "   " trims to empty and fails the first check, and a
        // name whose length measures 40 fails the second.
        boolean isSuccess = false;
        String nickname = mNickNameEditText.getText().toString().trim();
        int nameLength = EditTextUtil.calculateLength(nickname, true);
        if (ValidationUtils.isEmpty(nickname)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1339));
        } else if (nameLength > 32 || nameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 上传头像
     *
     * @return 符合条件，返回true
     */
    private boolean uploadAvatar() {
        // Returns true once validation passes, whether or not the later upload or update succeeds;
        // the done button ignores the value.
        boolean isSuccess = false;
        if (checkBeforRegister()) {
            // The dialog is not cancelable and stays up until an error callback or the update's
            // success callback dismisses it.
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1036), false);
            // A null path, or a file that fails checkFile, skips the upload and updates the
            // account without an icon URL.
            if (mPhotoFilePath != null && FileUtils.checkFile(new File(mPhotoFilePath))) {
                UploadController.getInstance().uploadFile(Account.newAccount(0L),
                        1, 0,
                        mPhotoFilePath, new Listener<UploadFileResultBean>() {
                            @Override
                            public void onNext(Controller controller, UploadFileResultBean uploadFileResultBean) {
                                // Chains into the account update with the uploaded file's URL; the
                                // progress dialog stays open until that update finishes.
                                updateAccountInfo(uploadFileResultBean.url);
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_150));
                            }
                        });
            } else {
                updateAccountInfo(null);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    private void updateAccountInfo(String iconUrl) {
        StatisticsController.getInstance().onStatisticsEvent(
                CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_SUBMIT_ACCOUNT_INFO_ACTIVITY_DONE));
        // Re-reads the same trimmed nickname that checkBeforRegister validated.
        String nickName = mNickNameEditText.getText().toString().trim();

        // Cancelling the earlier request keeps mLastController pointing at a single live update,
        // which onRelease can then cancel.
        cancelController(mLastController);
        mLastController = UserController.getInstance().updateAccountInfo(getLoginAccount(), nickName,
                iconUrl, mGender, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean success) {
                        getDialogModule().dismissDialog();
                        // In the SSO flow a success event is posted and every activity except
                        // SsoActivity is closed, leaving SsoActivity to receive the event.
                        if (isSso) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
                            ActivitiesHelper.getInstance().closeExcept(SsoActivity.class);
                        } else {
                            // Outside SSO, the whole stack is closed and MainActivity is started
                            // from the register path, through a runOnUiThread overload given 500
                            // as a delay argument.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivitiesHelper.getInstance().closeAll();
                                    MainActivity.launchFromRegister(getActivity());
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // Shows the error's detail text and leaves the form as filled, so the done
                        // button can be pressed again.
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
    }

    @Override
    public void onPickerImage(Uri imageUri) {
        if (imageUri != null) {
            // The path is kept for the later upload in uploadAvatar, and the preview is decoded at
            // 64dp square with progressive rendering.
            mPhotoFilePath = imageUri.getPath();
            ImageRequest imageRequests = ImageRequestBuilder.newBuilderWithSource(imageUri)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64f),
                            ScreenUtils.dp2px(getContext(), 64f)))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            // Passing the old controller lets Fresco reuse the view's existing controller state
            // instead of starting from scratch.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequests)
                    .setOldController(mProfileImageView.getController())
                    .build();
            mProfileImageView.setController(controller);
        } else {
            // A null URI clears the preview but leaves mPhotoFilePath unchanged, so an earlier
            // picture would still be uploaded.
            mProfileImageView.setImageURI(Uri.EMPTY);
        }
    }

    /**
     * Only the background changes; the button stays clickable, and checkBeforRegister decides
     * whether a submission goes ahead.
     */
    private void setCompleteButtonBg() {
        if (isNickNameComplete) {
            mDoneButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mDoneButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }
}
