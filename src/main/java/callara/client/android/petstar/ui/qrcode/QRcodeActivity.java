/*
 * Shows a user's QR code card (avatar, nickname, uid and a generated QR image) either for the
 * logged-in account or for another user given by uid, and lets the viewer scan, share or save it.
 * onCreate reads the intent extras and wires the views. When a UserInfoBean with a user was
 * passed, onPostCreate loads at once; otherwise onCheckData does it through refreshUserInfo.
 * refreshUserInfo fills mUserInfo from the account or from UserController, then refreshOtherInfo
 * binds the views and refreshQrcode draws the code on a background thread. The title's right
 * button opens a sheet to scan, share a screenshot of the card to a platform, or save that
 * screenshot to the system gallery.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.qrcode.utils.QrcodeUtils;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class QRcodeActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private UserAvatarView mIconView;
    private TextView mNickNameView;
    private TextView mUidView;
    private ImageView mQrcodeView;
    private ImageView mScanIconView;
    private TextView mScanTextView;

    private ActionShareView mActionShareView;
    /**
     * True only when started through the one-argument launch; it picks the local-account path in
     * refreshUserInfo, the title text, and which uid and name go into shared content.
     */
    private boolean isShowMe;
    private UserInfoBean mUserInfo;
    /**
     * Target user id; it is 0 when the extra is absent, which onCreate treats as invalid unless
     * isShowMe is set.
     */
    private long mUid;
    /**
     * Written on a background thread in refreshQrcode, shown on the UI thread, and recycled in
     * onRelease.
     */
    private Bitmap mQrcodeBitmap;

    /**
     * The getUserInfo request still in flight; it is set in onStart and cleared once a result is
     * bound, so the progress dialog's dismiss listener only acts while loading.
     */
    private Controller mLastController;

    /**
     * Opens the card for the logged-in account; no uid or user is passed, so the data comes from
     * the account in refreshUserInfo.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("isMe", true));
        }
    }

    /**
     * Opens another user's card; user may be null, in which case the data is fetched by uid.
     */
    public static void launch(Activity activity, long uid, UserInfoBean user) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("uid", uid).putExtra("user", user));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isShowMe = getIntent().getBooleanExtra("isMe", false);
        mUserInfo = (UserInfoBean) getIntent().getSerializableExtra("user");
        mUid = getIntent().getLongExtra("uid", 0);

        // Without isMe the uid is the only way to fetch the user, so a missing or non-positive uid
        // closes the screen before any layout is set.
        if(!isShowMe && mUid <= 0) {
            finish();
            return;
        }

        // share() later goes through getThirdShareModule() for every platform branch.
        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_user_qrcode);

        mNickNameView = (TextView) findViewById(R.id.nickname);
        mUidView = (TextView) findViewById(R.id.uid);
        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mQrcodeView = (ImageView) findViewById(R.id.qrcode);
        mScanIconView = (ImageView) findViewById(R.id.scan_icon);
        mScanTextView = (TextView) findViewById(R.id.scan_text);

        // Both the scan icon and its label open the scanner; both are also hidden while the card
        // is screenshotted.
        mScanIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                CaptureActivity.launch(getActivity());
            }
        });

        mScanTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                CaptureActivity.launch(getActivity());
            }
        });

        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // A bean handed in through the intent is bound right away; in the other-user case
        // refreshUserInfo still fetches fresh data, and the passed bean stays in mUserInfo as a
        // fallback for onError.
        if(mUserInfo != null && mUserInfo.user != null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();

        // Covers launches with no bean, including every launch through launch(Activity), which
        // never passes a user.
        if (mUserInfo == null || mUserInfo.user == null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops a pending user request and frees the QR bitmap memory when the screen is released.
        cancelController(mLastController);
        if(mQrcodeBitmap != null && !mQrcodeBitmap.isRecycled()) {
            mQrcodeBitmap.recycle();
            mQrcodeBitmap = null;
        }
    }

    /**
     * The own-account path builds the bean locally and binds it synchronously; the other-user path
     * goes through UserController with a progress dialog, binding in onNext or, on failure, from
     * any data already held.
     */
    private void refreshUserInfo() {
        if (isShowMe) {
            Account account = AccountManager.getInstance().getLoginAccount();
            mUserInfo = account.makeUserInfoBean();
            refreshOtherInfo();
        } else {
            // Drops an earlier request so only one fetch writes to mUserInfo at a time.
            cancelController(mLastController);
            UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new callara.client.android.library.controller.core.Listener<UserInfoBean>() {

                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // Dismissing the dialog while mLastController is still set cancels the request
                    // and closes the screen; onNext and the data-bearing onError branch clear
                    // mLastController before dismissing, so their dismiss does not finish the
                    // activity.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_50), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(mLastController != null) {
                                mLastController.cancelController();
                                mLastController = null;
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onCacheComplete(Controller controller, UserInfoBean result) {
                    // A cached result is stored but not bound; it only becomes visible through
                    // onNext or the onError fallback.
                    mUserInfo = result;
                }

                @Override
                public void onNext(Controller controller, UserInfoBean result) {
                    mUserInfo = result;
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    refreshOtherInfo();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // With a cached or passed bean the screen shows that data instead of failing;
                    // in the other branch mLastController is left set when the dialog is
                    // dismissed.
                    if (mUserInfo != null) {
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        refreshOtherInfo();
                    } else {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                }
            });
        }
    }

    /**
     * Reads mUserInfo.user with no null check, so callers must have loaded a bean that carries a
     * user.
     */
    private void refreshOtherInfo() {
        String avatar = mUserInfo.user.icon;
        // indexOf("http") == 0 is a prefix test: only web URLs are rewritten through
        // getWebP160PicUrl, while other values, such as an empty icon, go to parseUri unchanged.
        if(!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
            avatar = ImageDisplayer.getWebP160PicUrl(avatar);
        }
        mIconView.setImageURI(UriUtils.parseUri(avatar), mUserInfo.user.isAuthFlag(), mUserInfo.user.isAuthFlagSpecial());

        mNickNameView.setText(mUserInfo.user.nickName);

        ViewUtils.setRightDrawable(mNickNameView, mUserInfo.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        mUidView.setText(String.valueOf(mUserInfo.user.uid));

        // The QR content uses the shown user's own code from mUserInfo and the source value 1,
        // whereas share() builds its link with the login account's code and a platform constant.
        refreshQrcode(WebUrlConfig.getShareQrcodeUrl(mUserInfo.user.uid, mUserInfo.code, 1));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if (isShowMe) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_451));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_348));
        }
        mTitleBar.setRightView(R.drawable.selector_ic_more);

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The menu needs user data for sharing and saving, so it stays blocked until
                // mUserInfo is set, even by a cached result.
                if(mUserInfo == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else {
                    showActionMenu();
                }
            }
        });
    }

    /**
     * Encodes content off the UI thread, writes it as a full-quality JPEG to a fixed qrcode.jpg in
     * the account's image cache, then shows the bitmap; any exception along the way only shows a
     * toast.
     */
    private void refreshQrcode(final String content) {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mQrcodeBitmap = QrcodeUtils.createQrcode(content);
                    File imageFile = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(),
                            "qrcode.jpg");
                    // Each call replaces the previous qrcode.jpg, so the file always holds the
                    // latest code.
                    if(imageFile.exists()) {
                        imageFile.delete();
                    }
                    imageFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    mQrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    IOUtils.closeQuietly(fos);
                    // ImageView updates must run on the UI thread, so the bitmap is posted back
                    // after the file is written.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mQrcodeView.setImageBitmap(mQrcodeBitmap);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_237));
                        }
                    });
                }
            }
        });
    }

    /**
     * Button indices follow the order given to setOtherButtonTitles: 0 opens the scanner, 1 shares
     * (only when the network is available), and 2 saves a screenshot of the card to the gallery.
     */
    private void showActionMenu() {
        ActionSheet
        .createBuilder(this, getSupportFragmentManager())
        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_218), PetStringUtil.getString(R.string.pet_text_1335), PetStringUtil.getString(R.string.pet_text_362) )
        .setCancelableOnTouchOutside(true)
        .setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    CaptureActivity.launch(getActivity());
                } else if (index == 1) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        showShareView();
                    }
                } else if (index == 2) {
                    // Hides the scan prompt so the screenshot of qrcode_image_layout shows only
                    // the card; it is made visible again once the shot is saved.
                    mScanIconView.setVisibility(View.INVISIBLE);
                    mScanTextView.setVisibility(View.INVISIBLE);
                    // System.nanoTime gives each save its own file name, for example
                    // 123456789.jpg, so earlier shots are not overwritten.
                    String pictureFileName = System.nanoTime() + ".jpg";
                    PictureController.getInstance().saveViewShotToFile(
                            getLoginAccount(), pictureFileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {
                                @Override
                                public void onNext(Controller controller, File imageFile) {
                                    mScanIconView.setVisibility(View.VISIBLE);
                                    mScanTextView.setVisibility(View.VISIBLE);
                                    // Second step copies the screenshot into the system gallery; a
                                    // null Uri counts as failure, otherwise the toast reports the
                                    // saved path.
                                    PictureController.getInstance().savePicToSystem(getLoginAccount(), imageFile, new Listener<Uri>() {
                                        @Override
                                        public void onNext(Controller controller, Uri result) {
                                            if(result != null) {
                                                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_739), result.getPath()), 1);
                                            } else {
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                            }
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }
                                    });
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));

                                }
                            }
                    );
                }
            }
        }).show();
    }

    /**
     * Keeps the share sheet in mActionShareView until an item is chosen or the sheet is cancelled;
     * the chosen position decides the platform in share().
     */
    private void showShareView() {
        mActionShareView = ActionShareView.createBuilder(getActivity(), getSupportFragmentManager())
        .setCancelableOnTouchOutside(true)
        .show();
        mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {

            @Override
            public void onItemClick(int position) {
                mActionShareView = null;
                downloadPicAndShare(position);
            }

            @Override
            public void onCancle() {
                mActionShareView = null;
            }
        });
    }

    /**
     * Uses the same hide, screenshot and restore steps as saving, then hands the file and position
     * to share().
     */
    private void downloadPicAndShare(final int position) {
        mScanIconView.setVisibility(View.INVISIBLE);
        mScanTextView.setVisibility(View.INVISIBLE);
        String pictureFileName = System.nanoTime() + ".jpg";
        PictureController.getInstance().saveViewShotToFile(getLoginAccount(), pictureFileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {
            @Override
            public void onNext(Controller controller, File result) {
                mScanIconView.setVisibility(View.VISIBLE);
                mScanTextView.setVisibility(View.VISIBLE);
                share(result, position);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
            }
        });
        // Logged only for another user's card, and as soon as the screenshot is requested rather
        // than on success.
        if(!isShowMe) {
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_QRCODE_SAVE));
        }
    }

    /**
     * Positions map to Weibo (0), QQ (1), QZone (2), WeChat (3) and WeChat Moments (4); other
     * values share nothing. The text and link name either the login account or the shown user, but
     * the code in the link always comes from the login account.
     */
    private void share(File pictureFile, int position) {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.SETTING_SHARE_QRCODE));
        String content = String.format(PetStringUtil.getString(R.string.pet_text_657), isShowMe ? getLoginAccount().getDisplayName() : mUserInfo.user.getDisplayName());

        if(position == 0) {
            StringBuilder builder = new StringBuilder();
            // The Weibo post is one string: formatted text, then the share link, then WEIBO_NAME.
            builder.append(content).append(WebUrlConfig.getShareQrcodeUrl(isShowMe ? getLoginAccount().getUid() : mUid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WEIBO))
            .append(ThirdShareModule.WEIBO_NAME);
            getThirdShareModule().shareToWeibo(builder.toString(), pictureFile.getAbsolutePath(), new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platformName, Throwable t) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platformName) {
                }
            });
        } else if (position == 1) {
            // QQ receives only the picture, with empty title and text.
            getThirdShareModule().shareToQQ("", "", pictureFile.getAbsolutePath(), null, true, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platformName, Throwable t) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platformName) {
                }
            });
        } else if (position == 2) {
            // QZone gets a single-space title, the formatted text, the picture and a QZone share
            // link.
            getThirdShareModule().shareToQZone(" ", content, pictureFile.getAbsolutePath(), WebUrlConfig.getShareQrcodeUrl(isShowMe ? getLoginAccount().getUid() : mUid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_QZONE), true, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platformName, Throwable t) {
                    if (t != null) {
                        // A missing QQ client gets its own message; every other error falls
                        // through to the generic failure toast.
                        if (t instanceof QQClientNotExistException) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            return;
                        }
                    }

                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platformName) {
                }
            });
        } else if (position == 3) {
            getThirdShareModule().shareToWechat("", "", pictureFile.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platformName, Throwable t) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platformName) {
                }
            });
        } else if (position == 4) {
            getThirdShareModule().shareToWechatMoments("", "", pictureFile.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {

                @Override
                public void onError(String platformName, Throwable t) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(),  PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platformName) {
                }
            });
        }
    }
}
