/*
 * Connects an activity to third-party login and sharing through ShareUtils, and renders an invite
 * card image for the logged-in account's first pet. Each auth, account-info and share method
 * passes the module manager's activity to ShareUtils and wraps the caller's listener so that
 * failures are logged before being forwarded. Creating the invite image is asynchronous:
 * getInviteShareViewBitmap fills an off-screen layout, downloads the pet avatar, then
 * getInviteImagePath draws the view to a bitmap and saves it to a file. That file is kept in
 * mInviteImageFile so later calls skip rendering, and onActivityCreate fills the two static logo
 * paths in the background.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.ServerLogUtils;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.IShareInterface;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.sharelib.ShareUtils.PlatformShareListener;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Module that implements IShareInterface by delegating to the ShareUtils instance for the current
 * activity, plus invite-card rendering that keeps its cached result in instance fields.
 */
public class ThirdShareModule extends BaseModule implements IShareInterface {

    /**
     * Static, so it is shared by every instance and survives across activities; it stays null
     * until the save in onActivityCreate reports success, so readers must allow for a null path.
     */
    public static String LOGO_IMAGE_PATH;
    /**
     * Weibo icon counterpart of LOGO_IMAGE_PATH, filled the same way by the second save in
     * onActivityCreate.
     */
    public static String LOGO_IMAGE_PATH_WEIBO;
    /**
     * Share target codes, one distinct int from 1 to 5 per target.
     */
    public static final int SHARE_TYPE_QQ = 1;
    public static final int SHARE_TYPE_QZONE = 2;
    public static final int SHARE_TYPE_SINA = 3;
    public static final int SHARE_TYPE_WECHAT = 4;
    public static final int SHARE_TYPE_WECHAT_MOMECTS = 5;

    /**
     * Resolved once, when the class is initialized, from a string resource through PetStringUtil.
     */
    public static final String WEIBO_NAME = PetStringUtil.getString(R.string.pet_text_1137);

    /**
     * Supplies the activity that every ShareUtils call, the layout inflation and both
     * unavailable-client dialogs depend on.
     */
    private ModuleManager mModuleManager;

    /**
     * Cached invite card file; null until getInviteImagePath succeeds, and tested by
     * FileUtils.checkFile at the start of getInviteShareViewBitmap to decide whether rendering can
     * be skipped.
     */
    private File mInviteImageFile;
    /**
     * Pet name captured while the card is filled, then passed on to getInviteImagePath and the
     * completion callback.
     */
    private String mPetName;

    public ThirdShareModule(ModuleManager moduleManager) {
        super();
        mModuleManager = moduleManager;
    }

    @Override
    public void onActivityCreate() {
        // The save starts only while the path is still empty; because the path is set in a
        // callback, two activity creations that happen before it fires both start a save.
        if (TextUtils.isEmpty(LOGO_IMAGE_PATH)) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // Copies a drawable resource into a named file for the login account; only onNext is
            // overridden, so after a failed save the path stays empty and the next
            // onActivityCreate tries again.
            PictureController.getInstance().savePicToFile(account, "310share_logo.jpg", R.drawable.share_local_img, new Listener<File>() {

                @Override
                public void onNext(Controller controller, File file) {
                    LOGO_IMAGE_PATH = file.getPath();
                }

            });
        }

        // Same empty check and retry behaviour as the first logo, for the Weibo icon file.
        if (TextUtils.isEmpty(LOGO_IMAGE_PATH_WEIBO)) {
            Account account = AccountManager.getInstance().getLoginAccount();
            PictureController.getInstance().savePicToFile(account, "310third_share_weibo_icon.jpg",
                    R.drawable.third_share_weibo_icon, new Listener<File>() {

                        @Override
                        public void onNext(Controller controller, File file) {
                            LOGO_IMAGE_PATH_WEIBO = file.getPath();
                        }

                    });
        }
    }

    @Override
    public void onActivityCreateView(View rootView) {
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityRelease() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getModuleName() {
        // Fixed name for this module, matching the class name.
        return "ThirdShareModule";
    }

    /**
     * Reports either a saved invite image path or an error, always through the listener. The
     * cached path is used when the file still checks out; otherwise the card is rebuilt from the
     * account's first pet. Each error callback is posted to MainThreadExecutor, and a null
     * listener just means results are dropped.
     */
    public void getInviteShareViewBitmap(final GetInviteShareViewBitmapListener listener) {
        // Before the first successful render the field is null, so this check fails and the method
        // takes the rendering branch.
        if (FileUtils.checkFile(mInviteImageFile)) {
            MainThreadExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // The reported name comes from the account's current first pet, not from
                    // mPetName, so if the account has no pet the cached file is ignored and an
                    // error is sent.
                    PetBean pet = account.getFirstPet();
                    if (pet != null) {
                        if (listener != null) {
                            listener.getInviteShareViewBitmapComplete(pet.name, mInviteImageFile.getAbsolutePath());
                        }
                    } else {
                        // This code is already running inside a posted runnable, so the error
                        // reaches the listener one main-loop turn later than a success would.
                        MainThreadExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.getInviteShareViewBitmapError();
                                }
                            }

                        });
                    }
                }

            });
        } else {

            // Inflated with no parent and never attached; it exists only to be measured and drawn
            // into a bitmap by getInviteImagePath.
            final View shareView = LayoutInflater.from(mModuleManager.getActivity()).inflate(
                    R.layout.invite_friend_share_view, null);

            TextView name = (TextView) shareView.findViewById(R.id.name);
            final ImageView sexIcon = (ImageView) shareView.findViewById(R.id.sex_icon);
            final RoundLetterView type = (RoundLetterView) shareView.findViewById(R.id.type);
            TextView age = (TextView) shareView.findViewById(R.id.age);
            TextView accountNumber = (TextView) shareView.findViewById(R.id.account_number);
            final ImageView icon = (ImageView) shareView.findViewById(R.id.icon);
            TextView inviteCode = (TextView) shareView.findViewById(R.id.invite_code);

            final Account account = AccountManager.getInstance().getLoginAccount();
            // Visitor accounts go straight to the error callback, as do logged-in accounts without
            // a pet.
            if (!account.isVistor()) {
                PetBean pet = account.getFirstPet();
                if (pet != null) {
                    // Puts the account uid into a format string resource; the invite code is shown
                    // as returned by the account.
                    accountNumber.setText(String.format(PetStringUtil.getString(R.string.pet_text_1047), account.getUid()));
                    inviteCode.setText(account.getInviteCode());

                    name.setText(pet.name);
                    mPetName = pet.name;
                    // Any pet for which isBoy is false gets the girl icon; there is no third case.
                    if (pet.isBoy()) {
                        sexIcon.setBackgroundResource(R.drawable.space_pet_sex_boy);
                    } else {
                        sexIcon.setBackgroundResource(R.drawable.space_pet_sex_girl);
                    }
                    type.setTitleText(pet.breed.name);
                    // The breed colour string is parsed twice, once for the title and once for the
                    // background, with Color.WHITE and Color.RED passed as the second argument to
                    // Helper.parseColor.
                    type.setTitleColor(Helper.parseColor(pet.breed.color, Color.WHITE));
                    type.setBackgroundColor(Helper.parseColor(pet.breed.color, Color.RED));
                    age.setText(TimeUtils.getPetAge(pet.birthday));
                    String picId = pet.icon;
                    // Only icons whose string starts with "http" (indexOf returns 0) are rewritten
                    // through ImageDisplayer.getWebP160PicUrl; empty values and other strings are
                    // passed to the download as they are.
                    if (!TextUtils.isEmpty(picId) && picId.indexOf("http") == 0) {
                        picId = ImageDisplayer.getWebP160PicUrl(picId);
                    }
                    // onNext and onError both continue to getInviteImagePath, so a failed avatar
                    // download still produces a card, just with the icon view left unset.
                    PictureController.getInstance().downloadPicToCircularBitmap(account, picId, new Listener<Bitmap>() {

                        @Override
                        public void onNext(Controller controller, Bitmap bitmap) {
                            icon.setImageBitmap(bitmap);
                            // The avatar is set before the snapshot is taken, so it appears in the
                            // saved image.
                            getInviteImagePath(listener, account, shareView, mPetName);
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            getInviteImagePath(listener, account, shareView, mPetName);
                        }
                    });
                } else {
                    // No first pet: report an error on the main thread without rendering anything.
                    MainThreadExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.getInviteShareViewBitmapError();
                            }
                        }

                    });
                }
            } else {
                MainThreadExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.getInviteShareViewBitmapError();
                        }
                    }

                });
            }

        }
    }

    /**
     * Draws the filled view into a 600 by 930 bitmap through BitmapUtils.makeViewBitmap and saves
     * it for the account. Both outcomes are posted to the main thread before the listener is
     * called.
     */
    private void getInviteImagePath(final GetInviteShareViewBitmapListener listener, final Account account,
            final View view, final String petName) {
        Bitmap bitmap = BitmapUtils.makeViewBitmap(view, 600, 930);
        // The file name is System.nanoTime() plus ".jpg", so each render writes a new file instead
        // of overwriting the previous card.
        PictureController.getInstance().savePicToFile(account, System.nanoTime() + ".jpg", bitmap, true,
                new Listener<File>() {

                    @Override
                    public void onNext(Controller controller, final File file) {
                        MainThreadExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    // The cache is updated only when a listener exists; with a
                                    // null listener the saved file is not remembered and the next
                                    // call renders again.
                                    mInviteImageFile = file;
                                    listener.getInviteShareViewBitmapComplete(petName, file.getAbsolutePath());
                                }
                            }

                        });
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        MainThreadExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.getInviteShareViewBitmapError();
                                }
                            }

                        });
                    }

                });
    }

    /**
     * Result callback for getInviteShareViewBitmap; in this class every call to it goes through
     * MainThreadExecutor.
     */
    public interface GetInviteShareViewBitmapListener {

        /**
         * petName is the first pet's name and imagePath is the absolute path of the saved JPEG.
         */
        void getInviteShareViewBitmapComplete(String petName, String imagePath);

        /**
         * Called for visitor accounts, accounts without a first pet, and failed saves; no cause is
         * passed.
         */
        void getInviteShareViewBitmapError();

    }

    /**
     * Each check method fetches ShareUtils.getInstance for the activity on every call and returns
     * its answer unchanged.
     */
    @Override
    public boolean checkWeiboClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQzoneClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQzoneClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWeiboToken() {
        // Token checks return synchronously; the Expired variants below answer through an
        // OnCheckTokenListener.
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQZoneToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQZoneToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatToken(mModuleManager.getActivity());
    }

    @Override
    public void checkWeiboTokenExpired(OnCheckTokenListener listener) {
        // Weibo maps to the Sina-named method in ShareUtils; the listener is passed through
        // without wrapping.
        ShareUtils.getInstance(mModuleManager.getActivity()).checkSinaTokenExpired(mModuleManager.getActivity(),
                listener);
    }

    @Override
    public void checkQQTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkQQTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkWechatTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatTokenExpired(mModuleManager.getActivity(),
                listener);
    }

    /**
     * Auth wrappers forward onComplete, onFail and onCancel to the caller; a failure is written to
     * ServerLogUtils under the "ThirdShare" tag only when the caller's listener is non-null.
     */
    @Override
    public void weiboAuth(final OnAuthListener listener) {
        // For Weibo the ShareUtils method is sinaAuth, and the wrapper adds the "oauth weibo fail"
        // log message.
        ShareUtils.getInstance(mModuleManager.getActivity()).sinaAuth(mModuleManager.getActivity(), new OnAuthListener() {

            @Override
            public void onComplete(String openId, String accessToken, long expiresTime) {
                if (listener != null) {
                    listener.onComplete(openId, accessToken, expiresTime);
                }
            }

            @Override
            public void onFail(Throwable e) {
                if (listener != null) {
                    ServerLogUtils.e("ThirdShare", "oauth weibo fail", e);
                    listener.onFail(e);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    @Override
    public void qqAuth(final OnAuthListener listener) {
        // Same wrapping as weiboAuth, with the qq log message.
        ShareUtils.getInstance(mModuleManager.getActivity()).qqAuth(mModuleManager.getActivity(), new OnAuthListener() {

            @Override
            public void onComplete(String openId, String accessToken, long expiresTime) {
                if (listener != null) {
                    listener.onComplete(openId, accessToken, expiresTime);
                }
            }

            @Override
            public void onFail(Throwable e) {
                if (listener != null) {
                    ServerLogUtils.e("ThirdShare", "oauth qq fail", e);
                    listener.onFail(e);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    @Override
    public void qZoneAuth(final OnAuthListener listener) {
        // Same wrapping as weiboAuth, with the qzone log message.
        ShareUtils.getInstance(mModuleManager.getActivity()).qZoneAuth(mModuleManager.getActivity(), new OnAuthListener() {

            @Override
            public void onComplete(String openId, String accessToken, long expiresTime) {
                if (listener != null) {
                    listener.onComplete(openId, accessToken, expiresTime);
                }
            }

            @Override
            public void onFail(Throwable e) {
                if (listener != null) {
                    ServerLogUtils.e("ThirdShare", "oauth qzone fail", e);
                    listener.onFail(e);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    @Override
    public void wechatAuth(final OnAuthListener listener) {
        // Same wrapping as weiboAuth, with the wechat log message.
        ShareUtils.getInstance(mModuleManager.getActivity()).wechatAuth(mModuleManager.getActivity(), new OnAuthListener() {

            @Override
            public void onComplete(String openId, String accessToken, long expiresTime) {
                if (listener != null) {
                    listener.onComplete(openId, accessToken, expiresTime);
                }
            }

            @Override
            public void onFail(Throwable e) {
                if (listener != null) {
                    ServerLogUtils.e("ThirdShare", "oauth wechat fail", e);
                    listener.onFail(e);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });
    }

    /**
     * Requests account details (name, sex, icon, city) along with the token, forwarding all seven
     * values unchanged and logging failures the same way as the auth wrappers.
     */
    @Override
    public void getWeiboPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        // Weibo again maps to the Sina-named ShareUtils method.
        ShareUtils.getInstance(mModuleManager.getActivity()).getSinaPlatformInfo(mModuleManager.getActivity(),
                new OnGetPlatformAccountInfoListener() {

                    @Override
                    public void onComplete(String openId, String accessToken, long expiresTime, String accountName,
                            int sex, String accountIcon, String city) {
                        if (listener != null) {
                            listener.onComplete(openId, accessToken, expiresTime, accountName, sex, accountIcon, city);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (listener != null) {
                            ServerLogUtils.e("ThirdShare", "get weibo platform info fail", e);
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                });
    }

    @Override
    public void getQQPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        // QQ variant of the platform info wrapper; there is no QZone variant in this class.
        ShareUtils.getInstance(mModuleManager.getActivity()).getQQPlatformInfo(mModuleManager.getActivity(),
                new OnGetPlatformAccountInfoListener() {

                    @Override
                    public void onComplete(String openId, String accessToken, long expiresTime, String accountName,
                            int sex, String accountIcon, String city) {
                        if (listener != null) {
                            listener.onComplete(openId, accessToken, expiresTime, accountName, sex, accountIcon, city);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (listener != null) {
                            ServerLogUtils.e("ThirdShare", "get qq platform info fail", e);
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                });
    }

    @Override
    public void getWeChatPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        // WeChat variant of the platform info wrapper.
        ShareUtils.getInstance(mModuleManager.getActivity()).getWeChatPlatformInfo(mModuleManager.getActivity(),
                new OnGetPlatformAccountInfoListener() {

                    @Override
                    public void onComplete(String openId, String accessToken, long expiresTime, String accountName,
                            int sex, String accountIcon, String city) {
                        if (listener != null) {
                            listener.onComplete(openId, accessToken, expiresTime, accountName, sex, accountIcon, city);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (listener != null) {
                            ServerLogUtils.e("ThirdShare", "get wechat platform info fail", e);
                            listener.onFail(e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                });
    }

    /**
     * Weibo sharing does not check for the client first; availability is left to ShareUtils.
     */
    @Override
    public void shareToWeibo(String content, String iconPath,
            final PlatformShareListener listener) {
        // The listener wrapper logs "share to weibo fail" before forwarding onError; onComplete
        // and onCancel pass the platform string through.
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToWeibo(mModuleManager.getActivity(),
                content, iconPath, new PlatformShareListener() {

                    @Override
                    public void onComplete(String platform) {
                        if (listener != null) {
                            listener.onComplete(platform);
                        }
                    }

                    @Override
                    public void onError(String platform, Throwable e) {
                        if (listener != null) {
                            ServerLogUtils.e("ThirdShare", "share to weibo fail", e);
                            listener.onError(platform, e);
                        }
                    }

                    @Override
                    public void onCancel(String platform) {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    }

                });
    }

    /**
     * title, content, image, url and islocal are passed to ShareUtils unchanged; islocal is not
     * interpreted here.
     */
    @Override
    public void shareToQQ(String title, String content, String image, String url, boolean islocal,
            final PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToQQ(mModuleManager.getActivity(), title,
                content, image, url, islocal, new PlatformShareListener() {

                    @Override
                    public void onComplete(String platform) {
                        if (listener != null) {
                            listener.onComplete(platform);
                        }
                    }

                    @Override
                    public void onError(String platform, Throwable e) {
                        if (listener != null) {
                            ServerLogUtils.e("ThirdShare", "share to qq fail", e);
                            listener.onError(platform, e);
                        }
                    }

                    @Override
                    public void onCancel(String platform) {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    }

                });
    }

    @Override
    public void shareToQZone(String title, String content, String image, String url, boolean islocal,
            final PlatformShareListener listener) {
        // QZone variant of shareToQQ, with the same parameters and wrapping.
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToQZone(mModuleManager.getActivity(), title,
                content, image, url, islocal, new PlatformShareListener() {

                    @Override
                    public void onComplete(String platform) {
                        if (listener != null) {
                            listener.onComplete(platform);
                        }
                    }

                    @Override
                    public void onError(String platform, Throwable e) {
                        if (listener != null) {
                            ServerLogUtils.e("ThirdShare", "share to qzone fail", e);
                            listener.onError(platform, e);
                        }
                    }

                    @Override
                    public void onCancel(String platform) {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    }

                });
    }

    @Override
    public void shareToWechat(String title, String content, String image, String url, int shareType,
            final PlatformShareListener listener) {
        // If the WeChat client check fails, only a MaterialDialog is shown and the caller's
        // listener is never called, so callers must not wait for a callback in that case.
        if (!checkWechatClientValid()) {
            new MaterialDialog.Builder(mModuleManager.getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_136)).show();
        } else {
            // shareType is passed through unchanged to ShareUtils.shareToWechat.
            ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechat(mModuleManager.getActivity(),
                    title, content, image, url, shareType, new PlatformShareListener() {

                        @Override
                        public void onComplete(String platform) {
                            if (listener != null) {
                                listener.onComplete(platform);
                            }
                        }

                        @Override
                        public void onError(String platform, Throwable e) {
                            if (listener != null) {
                                ServerLogUtils.e("ThirdShare", "share to wechat fail", e);
                                listener.onError(platform, e);
                            }
                        }

                        @Override
                        public void onCancel(String platform) {
                            if (listener != null) {
                                listener.onCancel(platform);
                            }
                        }

                    });
        }
    }
    
    @Override
    public void shareToWechatMoments(String title, String content, String image, String url, int shareType,
            final PlatformShareListener listener) {
        // Same client check as shareToWechat, but the dialog is shown through the manager's dialog
        // module with the same three strings and a null last argument; the listener is again never
        // called.
        if (!checkWechatClientValid()) {
            mModuleManager.getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1362),
                    PetStringUtil.getString(R.string.pet_text_289),
                    PetStringUtil.getString(R.string.pet_text_136), null);
            
        } else {
            // Moments sharing uses the same parameters and wrapping as shareToWechat.
            ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechatMoments(mModuleManager.getActivity(),
                    title, content, image, url, shareType, new PlatformShareListener() {

                        @Override
                        public void onComplete(String platform) {
                            if (listener != null) {
                                listener.onComplete(platform);
                            }
                        }

                        @Override
                        public void onError(String platform, Throwable e) {
                            if (listener != null) {
                                ServerLogUtils.e("ThirdShare", "share to wechatmoments fail", e);
                                listener.onError(platform, e);
                            }
                        }

                        @Override
                        public void onCancel(String platform) {
                            if (listener != null) {
                                listener.onCancel(platform);
                            }
                        }

                    });
        }
    }

    /**
     * SMS sharing takes no listener, so callers get no result or error back.
     */
    @Override
    public void shareToShortMessage(String mobile, String content) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToShortMessage(mModuleManager.getActivity(),
                mobile, content);
    }

    /**
     * The clear methods delegate to ShareUtils with the current activity and return nothing.
     */
    @Override
    public void clearQQAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearQQAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWeiboAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearWeiBoAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWechatAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearWechatAuth(mModuleManager.getActivity());
    }

}
