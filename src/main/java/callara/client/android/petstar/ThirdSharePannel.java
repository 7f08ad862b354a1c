/*
 * Shows a share dialog for one piece of content and sends that content to Weibo, QQ, Qzone,
 * WeChat, WeChat Moments or a short message, depending on which item the user taps. A caller sets
 * per-platform text, links and an image (as a File or as a URL) through Builder, then calls
 * build() and show(). show() checks the network, then opens an ActionShareView or shows the
 * existing one again. An item click passes the item's index to downloadPicAndShare, which picks an
 * image path (local file, downloaded picture or logo fallback) and hands it to share(). share()
 * calls the matching method of the activity's ThirdShareModule and reports the outcome through a
 * toast and the optional ThirdShareListener.
 */
package callara.client.android.petstar;

import android.text.TextUtils;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ThirdSharePannel {

    /**
     * Stays null until the first show() creates the dialog. Because the reference is weak, get()
     * returns null once the dialog has been collected, and show() then builds a new dialog instead
     * of reusing one.
     */
    private WeakReference<ActionShareView> mActionShareViewRef;
    /**
     * Held weakly so the panel does not keep the activity reachable. show() and share() check
     * get() first and do nothing when the activity is gone or release() has cleared the reference.
     */
    private WeakReference<PetstarActivity> mPetstarActivityRef;

    //短信分享
    private String mMobileNumber, mMobileContent;

    //微博分享
    private String mWeiboContent, mWeiboUrl, mWeiboImageUrl;
    /**
     * Each platform keeps both a File and a URL image field. When both are set,
     * downloadPicAndShare prefers the file if FileUtils.checkFile accepts it, and uses the URL
     * only otherwise.
     */
    private File mWeiboImageFile;

    //QQ分享
    private String mQQTitle, mQQContent, mQQImageUrl, mQQUrl;
    private File mQQImageFile;

    //QQ空间分享
    private String mQzoneTitle, mQzoneContent, mQzoneImageUrl, mQzoneUrl;
    private File mQzoneImageFile;

    //微信分享
    private String mWechatTitle, mWechatContent, mWechatImageUrl, mWechatUrl;
    private File mWechatImageFile;
    /**
     * Passed unchanged to shareToWechat. It is 0 when setWechatParams was never called.
     */
    private int mWechatShareType;

    //微信朋友圈分享
    private String mWechatMomentsTitle, mWechatMomentsContent, mWechatMomentsImageUrl, mWechatMomentsUrl;
    private File mWechatMomentsImageFile;
    private int mWechatMomentsShareType;

    /**
     * Optional; every platform callback checks it for null before notifying.
     */
    private ThirdShareListener mThirdShareListener;

    /**
     * Copies the builder's values at build time, so setter calls made on the same Builder
     * afterwards do not change this panel. Values that were never set stay null, or 0 for the
     * share types.
     */
    private ThirdSharePannel(Builder builder) {
        mPetstarActivityRef = new WeakReference<>(builder.petstarActivity);
        mMobileNumber = builder.mobileNumber;
        mMobileContent = builder.mobileContent;
        mWeiboContent = builder.weiboContent;
        mWeiboUrl = builder.weiboUrl;
        mWeiboImageFile = builder.weiboImageFile;
        mWeiboImageUrl = builder.weiboImageUrl;

        mQQTitle = builder.qqTitle;
        mQQContent = builder.qqContent;
        mQQImageFile = builder.qqImageFile;
        mQQImageUrl = builder.qqImageUrl;
        mQQUrl = builder.qqUrl;

        mQzoneTitle = builder.qzoneTitle;
        mQzoneContent = builder.qzoneContent;
        mQzoneImageFile = builder.qzoneImageFile;
        mQzoneImageUrl = builder.qzoneImageUrl;
        mQzoneUrl = builder.qzoneUrl;

        mWechatTitle = builder.wechatTitle;
        mWechatContent = builder.wechatContent;
        mWechatImageFile = builder.wechatImageFile;
        mWechatImageUrl = builder.wechatImageUrl;
        mWechatUrl = builder.wechatUrl;
        mWechatShareType = builder.wechatShareType;

        mWechatMomentsTitle = builder.wechatMomentsTitle;
        mWechatMomentsContent = builder.wechatMomentsContent;
        mWechatMomentsImageFile = builder.wechatMomentsImageFile;
        mWechatMomentsImageUrl = builder.wechatMomentsImageUrl;
        mWechatMomentsUrl = builder.wechatMomentsUrl;
        mWechatMomentsShareType = builder.wechatMomentsShareType;

        mThirdShareListener = builder.thirdShareListener;
    }

    /**
     * Every platform except short message has two setter overloads: one takes the image as a File
     * and the other as a URL string. Both overloads write the same title, content and link fields,
     * so whichever call comes last sets those values.
     */
    public static class Builder {
        private PetstarActivity petstarActivity;

        //短信分享
        private String mobileNumber, mobileContent;

        //微博分享
        private String weiboContent, weiboUrl, weiboImageUrl;
        private File weiboImageFile;

        //QQ分享
        private String qqTitle, qqContent, qqImageUrl, qqUrl;
        private File qqImageFile;

        //QQ空间分享
        private String qzoneTitle, qzoneContent, qzoneImageUrl, qzoneUrl;
        private File qzoneImageFile;

        //微信分享
        private String wechatTitle, wechatContent, wechatImageUrl, wechatUrl;
        private File wechatImageFile;
        private int wechatShareType;

        //微信朋友圈分享
        private String wechatMomentsTitle, wechatMomentsContent, wechatMomentsImageUrl, wechatMomentsUrl;
        private File wechatMomentsImageFile;
        private int wechatMomentsShareType;

        private ThirdShareListener thirdShareListener;

        /**
         * The activity is required because share() reaches the platform code through its
         * getThirdShareModule(). The constructor also gets its fragment manager from this activity
         * when show() runs.
         */
        public Builder(PetstarActivity petstarActivity) {
            this.petstarActivity = petstarActivity;
        }

        public Builder setShortMessageParams(String mobileNumber, String mobileContent) {
            this.mobileNumber = mobileNumber;
            this.mobileContent = mobileContent;
            return this;
        }

        /**
         * This overload does not clear weiboImageUrl. If the URL overload was called earlier, the
         * URL stays set and is used as the fallback when the file fails FileUtils.checkFile.
         */
        public Builder setWeiboParams(String weiboContent, String weiboUrl, File weiboImageFile) {
            this.weiboContent = weiboContent;
            this.weiboUrl = weiboUrl;
            this.weiboImageFile = weiboImageFile;
            return this;
        }

        /**
         * Only the URL is stored here. The picture is downloaded later, when the user taps the
         * Weibo item, not when this method runs.
         */
        public Builder setWeiboParams(String weiboContent, String weiboUrl, String weiboImageUrl) {
            this.weiboContent = weiboContent;
            this.weiboUrl = weiboUrl;
            this.weiboImageUrl = weiboImageUrl;
            return this;
        }

        /**
         * qqUrl is the link passed to shareToQQ. The title and content are shortened only later,
         * in share().
         */
        public Builder setQQParams(String qqTitle, String qqContent, File qqImageFile, String qqUrl) {
            this.qqTitle = qqTitle;
            this.qqContent = qqContent;
            this.qqImageFile = qqImageFile;
            this.qqUrl = qqUrl;
            return this;
        }

        public Builder setQQParams(String qqTitle, String qqContent, String qqImageUrl, String qqUrl) {
            this.qqTitle = qqTitle;
            this.qqContent = qqContent;
            this.qqImageUrl = qqImageUrl;
            this.qqUrl = qqUrl;
            return this;
        }

        public Builder setQzoneParams(String qzoneTitle, String qzoneContent, File qzoneImageFile, String qzoneUrl) {
            this.qzoneTitle = qzoneTitle;
            this.qzoneContent = qzoneContent;
            this.qzoneImageFile = qzoneImageFile;
            this.qzoneUrl = qzoneUrl;
            return this;
        }

        public Builder setQzoneParams(String qzoneTitle, String qzoneContent, String qzoneImageUrl, String qzoneUrl) {
            this.qzoneTitle = qzoneTitle;
            this.qzoneContent = qzoneContent;
            this.qzoneImageUrl = qzoneImageUrl;
            this.qzoneUrl = qzoneUrl;
            return this;
        }

        /**
         * The share type goes unchanged to ThirdShareModule.shareToWechat. This class never reads
         * the value itself.
         */
        public Builder setWechatParams(String wechatTitle, String wechatContent, File wechatImageFile, String wechatUrl, int wechatShareType) {
            this.wechatTitle = wechatTitle;
            this.wechatContent = wechatContent;
            this.wechatImageFile = wechatImageFile;
            this.wechatUrl = wechatUrl;
            this.wechatShareType = wechatShareType;
            return this;
        }

        public Builder setWechatParams(String wechatTitle, String wechatContent, String wechatImageUrl, String wechatUrl, int wechatShareType) {
            this.wechatTitle = wechatTitle;
            this.wechatContent = wechatContent;
            this.wechatImageUrl = wechatImageUrl;
            this.wechatUrl = wechatUrl;
            this.wechatShareType = wechatShareType;
            return this;
        }

        /**
         * Same pattern as setWechatParams, but the values feed position 4 (Moments) and are held
         * separately from the chat values.
         */
        public Builder setWechatMomentsParams(String wechatMomentsTitle, String wechatMomentsContent, File wechatMomentsImageFile, String wechatMomentsUrl, int wechatMomentsShareType) {
            this.wechatMomentsTitle = wechatMomentsTitle;
            this.wechatMomentsContent = wechatMomentsContent;
            this.wechatMomentsImageFile = wechatMomentsImageFile;
            this.wechatMomentsUrl = wechatMomentsUrl;
            this.wechatMomentsShareType = wechatMomentsShareType;
            return this;
        }

        public Builder setWechatMomentsParams(String wechatMomentsTitle, String wechatMomentsContent, String wechatMomentsImageUrl, String wechatMomentsUrl, int wechatMomentsShareType) {
            this.wechatMomentsTitle = wechatMomentsTitle;
            this.wechatMomentsContent = wechatMomentsContent;
            this.wechatMomentsImageUrl = wechatMomentsImageUrl;
            this.wechatMomentsUrl = wechatMomentsUrl;
            this.wechatMomentsShareType = wechatMomentsShareType;
            return this;
        }

        /**
         * Optional. Without a listener, the user still sees the success or failure toast.
         */
        public Builder setThirdShareCallBack(ThirdShareListener callback) {
            this.thirdShareListener = callback;
            return this;
        }

        /**
         * Each call creates a separate panel with its own dialog reference. Two panels built from
         * one Builder do not share their dialog.
         */
        public ThirdSharePannel build() {
            return new ThirdSharePannel(this);
        }
    }

    /**
     * Reuses the dialog only while the weak reference still resolves; otherwise a new one is
     * created. The fragment manager comes from the live activity at the moment of the call.
     */
    public void show() {
        if (mPetstarActivityRef.get() != null) {
            // Without a network connection, a toast is shown and no dialog opens, so no download
            // or share can start from this call.
            if (!NetworkUtils.isNetworkAvailable(mPetstarActivityRef.get())) {
                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_1459));
                return;
            } else if (mActionShareViewRef == null || mActionShareViewRef.get() == null) {
                // setCancelableOnTouchOutside(true) lets a tap outside the dialog close it. The
                // listener is attached after show() returns, on the instance that the builder gave
                // back.
                ActionShareView actionShareView = ActionShareView.createBuilder(mPetstarActivityRef.get(), mPetstarActivityRef.get().getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .show();
                actionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The clicked item's position is the same index that downloadPicAndShare
                        // and share() use to pick the platform.
                        downloadPicAndShare(position);
                    }
                });
                // The reference is stored so a later show() re-shows this dialog under the tag
                // "actionShare" instead of building a second one.
                mActionShareViewRef = new WeakReference<>(actionShareView);
            } else {
                mActionShareViewRef.get().show(mPetstarActivityRef.get().getSupportFragmentManager(), "actionShare");
            }
        }
    }

    /**
     * Returns null before the first show(), after release(), or once the dialog has been
     * collected.
     */
    public ActionShareView getActionShareView() {
        if (mActionShareViewRef == null) {
            return null;
        }
        return mActionShareViewRef.get();
    }

    /**
     * Clears both weak references. After this, show() does nothing, and share() calls that arrive
     * later from pending downloads skip the platform call, because get() returns null.
     */
    public void release() {
        if (mPetstarActivityRef != null) {
            mPetstarActivityRef.clear();
        }

        if (mActionShareViewRef != null) {
            mActionShareViewRef.clear();
        }
    }

    /**
     * Chooses the image for each platform in this order: a local file that passes
     * FileUtils.checkFile, then a picture downloaded from the URL, then a bundled logo path. For
     * positions 0 to 4, every branch ends in share(), so a missing or failed image never stops the
     * share. When the download runs, share() is called later from the download callback, not
     * during this call.
     */
    private void downloadPicAndShare(final int position) {
        if (position == 0) {
            if (FileUtils.checkFile(mWeiboImageFile)) {
                share(mWeiboImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWeiboImageUrl)) {
                // The configured URL is passed through ImageDisplayer.getWebP160PicUrl, and the
                // URL it returns is what gets downloaded, not the original.
                String image = ImageDisplayer.getWebP160PicUrl(mWeiboImageUrl);
                // The download is made for the current login account from AccountManager. On
                // success, the downloaded file's path is shared.
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Weibo is the only platform whose fallback is LOGO_IMAGE_PATH_WEIBO. The
                        // other four platforms fall back to LOGO_IMAGE_PATH.
                        share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
            }
        } else if (position == 1) {
            // QQ follows the same order: file first, then URL download, then logo. The later
            // branches repeat this for Qzone, WeChat and Moments with their own fields.
            if (FileUtils.checkFile(mQQImageFile)) {
                share(mQQImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQQImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mQQImageUrl);
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 2) {
            if (FileUtils.checkFile(mQzoneImageFile)) {
                share(mQzoneImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQzoneImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mQzoneImageUrl);
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 3) {
            if (FileUtils.checkFile(mWechatImageFile)) {
                share(mWechatImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mWechatImageUrl);
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 4) {
            if (FileUtils.checkFile(mWechatMomentsImageFile)) {
                share(mWechatMomentsImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatMomentsImageUrl)) {
                String image = ImageDisplayer.getWebP160PicUrl(mWechatMomentsImageUrl);
                PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), image, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else {
            // Any position other than 0 to 4 takes the short message route, which needs no image,
            // so null is passed.
            share(null, position);
        }
    }

    /**
     * Sends the stored fields to the platform for this position through the activity's
     * ThirdShareModule. filePath is the image chosen in downloadPicAndShare, or null for short
     * message. If the activity is gone by the time a download finishes, nothing is sent and the
     * listener is not called.
     */
    private void share(String filePath, final int position) {
        if (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) {
            // Weibo gets one text string: the content passed through LimitStringUtil.limitString
            // with a limit of 80, then mWeiboUrl, then ThirdShareModule.WEIBO_NAME, joined with no
            // separator. Weibo has no separate title or link argument.
            if (position == 0) {
                //Weibo
                mPetstarActivityRef.get().getThirdShareModule().shareToWeibo(
                        LimitStringUtil.limitString(mWeiboContent, 80) + mWeiboUrl + ThirdShareModule.WEIBO_NAME,
                        filePath, new ShareUtils.PlatformShareListener() {
                            @Override
                            public void onComplete(String platform) {
                                // A success shows the shared success toast first, then tells the
                                // listener which position completed.
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_867));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareComplete(position);
                                }
                            }

                            @Override
                            public void onError(String platform, Throwable t) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_761));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareError(position);
                                }
                            }

                            // A cancel shows no toast and does not call the listener, so a caller
                            // cannot tell a cancel apart from no action. The same holds for every
                            // platform below.
                            @Override
                            public void onCancel(String platform) {

                            }
                        });
            } else if (position == 1) {
                //QQ
                mPetstarActivityRef.get().getThirdShareModule().shareToQQ(
                        LimitStringUtil.limitString(mQQTitle, 60),
                        LimitStringUtil.limitString(mQQContent, 80),
                        filePath, mQQUrl, true, new ShareUtils.PlatformShareListener() {
                            @Override
                            public void onComplete(String platform) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_867));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareComplete(position);
                                }
                            }

                            @Override
                            public void onError(String platform, Throwable t) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_761));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareError(position);
                                }
                            }

                            @Override
                            public void onCancel(String platform) {

                            }
                        });
            } else if (position == 2) {
                //QQZone
                mPetstarActivityRef.get().getThirdShareModule().shareToQZone(
                        LimitStringUtil.limitString(mQzoneTitle, 80),
                        LimitStringUtil.limitString(mQzoneContent, 100),
                        filePath, mQzoneUrl, true, new ShareUtils.PlatformShareListener() {
                            @Override
                            public void onComplete(String platform) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_867));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareComplete(position);
                                }
                            }

                            @Override
                            public void onError(String platform, Throwable t) {
                                // A QQClientNotExistException gets its own toast, and any other
                                // error, including a null throwable, gets the generic failure
                                // toast. In both cases the listener still receives onShareError.
                                if (t != null && t instanceof QQClientNotExistException) {
                                    ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                                } else {
                                    ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_761));
                                }
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareError(position);
                                }
                            }

                            @Override
                            public void onCancel(String platform) {

                            }
                        });
            } else if (position == 3) {
                //Wechat
                mPetstarActivityRef.get().getThirdShareModule().shareToWechat(
                        LimitStringUtil.limitString(mWechatTitle, 60),
                        LimitStringUtil.limitString(mWechatContent, 80),
                        filePath, mWechatUrl, mWechatShareType,
                        new ShareUtils.PlatformShareListener() {
                            @Override
                            public void onComplete(String platform) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_867));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareComplete(position);
                                }
                            }

                            @Override
                            public void onError(String platform, Throwable t) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_761));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareError(position);
                                }
                            }

                            @Override
                            public void onCancel(String platform) {

                            }
                        });
            } else if (position == 4) {
                //WechatMoments
                mPetstarActivityRef.get().getThirdShareModule().shareToWechatMoments(
                        LimitStringUtil.limitString(mWechatMomentsTitle, 60),
                        LimitStringUtil.limitString(mWechatMomentsContent, 80),
                        filePath, mWechatMomentsUrl, mWechatMomentsShareType,
                        new ShareUtils.PlatformShareListener() {
                            @Override
                            public void onComplete(String platform) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_867));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareComplete(position);
                                }
                            }

                            @Override
                            public void onError(String platform, Throwable t) {
                                ToastUtils.show(mPetstarActivityRef.get(), PetStringUtil.getString(R.string.pet_text_761));
                                if (mThirdShareListener != null) {
                                    mThirdShareListener.onShareError(position);
                                }
                            }

                            @Override
                            public void onCancel(String platform) {

                            }
                        });
            } else {
                // Sends the stored number and text as a short message. This path ignores filePath,
                // shows no toast and never notifies mThirdShareListener.
                mPetstarActivityRef.get().getThirdShareModule().shareToShortMessage(mMobileNumber, mMobileContent);
            }
        }
    }

    /**
     * Receives the same position index the dialog reported, so the caller can tell the platforms
     * apart. Neither method is called for a cancel or for a short message share.
     */
    public static interface ThirdShareListener {

        void onShareComplete(int position);
        void onShareError(int position);
    }
}
