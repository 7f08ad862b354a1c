/*
 * Wraps ShareSDK. Each public method looks up the platform by its ShareSDK name with the caller's
 * Context and hands it to one of a few private helpers. checkTokenExpired answers at once from the
 * stored sign-in. auth, getPlatformInfo and share install a PlatformActionListener on the platform
 * and then start the action, so their result arrives later through the caller's listener. The
 * single instance has no fields; everything persistent lives in ShareSDK's per-platform store.
 */
package callara.client.android.sharelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * The app's wrapper over ShareSDK for Weibo (Sina), QQ, QZone and WeChat: client checks, stored
 * sign-in checks, sign-in, profile, share and sign-out. Every result comes back through the
 * caller's listener, as the platform reports it.
 */
public class ShareUtils {

    /**
     * Names passed to ShareSDK.getPlatform; share reports the name of the platform that finished
     * back through platform.getName().
     */
    private static final String SINA = "SinaWeibo";
    private static final String QQ = "QQ";
    private static final String QZONE = "QZone";
    private static final String WECHAT = "Wechat";
    /**
     * Moments is its own ShareSDK platform, separate from Wechat, which serves sign-in and chat
     * sharing.
     */
    private static final String WECHAT_MOMENTS = "WechatMoments";

    /**
     * Created lazily by getInstance; because ShareUtils has no fields, one instance serves every
     * caller.
     */
    private static ShareUtils sInstance;

    /**
     * Reports the end of a share with the platform's name.
     */
    public interface PlatformShareListener {

        void onComplete(String platform);

        void onError(String platform, Throwable e);

        void onCancel(String platform);
    }

    /**
     * Synchronized so concurrent first calls still yield one instance.
     */
    public static synchronized ShareUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShareUtils();
        }
        return sInstance;
    }

    public boolean checkWeiboClientValid(Context context) {
        // isClientValid tells whether the platform's app is installed on the device, not whether a
        // user is signed in.
        return ShareSDK.getPlatform(context, SINA).isClientValid();
    }

    public boolean checkQQClientValid(Context context) {
        return ShareSDK.getPlatform(context, QQ).isClientValid();
    }

    public boolean checkWechatClientValid(Context context) {
        return ShareSDK.getPlatform(context, WECHAT).isClientValid();
    }

    public boolean checkQzoneClientValid(Context context) {
        return ShareSDK.getPlatform(context, QZONE).isClientValid();
    }

    public boolean checkWeiboToken(Context context) {
        // Looks only at ShareSDK's stored sign-in; checkSinaTokenExpired and its siblings return
        // that sign-in's details as well.
        return ShareSDK.getPlatform(context, SINA).isAuthValid();
    }

    public boolean checkQZoneToken(Context context) {
        return ShareSDK.getPlatform(context, QZONE).isAuthValid();
    }

    public boolean checkQQToken(Context context) {
        return ShareSDK.getPlatform(context, QQ).isAuthValid();
    }

    public boolean checkWechatToken(Context context) {
        return ShareSDK.getPlatform(context, WECHAT).isAuthValid();
    }

    public void checkSinaTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(ShareSDK.getPlatform(context, SINA), listener);
    }

    public void checkQQTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(ShareSDK.getPlatform(context, QQ), listener);
    }

    public void checkWechatTokenExpired(Context context, OnCheckTokenListener listener) {
        checkTokenExpired(ShareSDK.getPlatform(context, WECHAT), listener);
    }

    /**
     * A stored, unexpired sign-in is handed back as it is; otherwise the caller has to sign in.
     */
    private void checkTokenExpired(Platform platform, OnCheckTokenListener listener) {
        // The listener is called before this method returns, on the caller's thread.
        PlatformDb db = platform.getDb();
        if (platform.isAuthValid()) {
            // The stored user id is what callers receive as the open id.
            listener.onComplete(db.getUserId(), db.getToken(), db.getExpiresTime());
        } else {
            listener.onFail();
        }
    }

    /**
     * In these method names Weibo appears as Sina; the platform is the same SinaWeibo.
     */
    public void sinaAuth(Context context, OnAuthListener listener) {
        auth(ShareSDK.getPlatform(context, SINA), listener);
    }

    public void qqAuth(Context context, OnAuthListener listener) {
        auth(ShareSDK.getPlatform(context, QQ), listener);
    }

    public void qZoneAuth(Context context, OnAuthListener listener) {
        auth(ShareSDK.getPlatform(context, QZONE), listener);
    }

    public void wechatAuth(Context context, OnAuthListener listener) {
        auth(ShareSDK.getPlatform(context, WECHAT), listener);
    }

    private void auth(Platform platform, final OnAuthListener listener) {
        // The listener goes on before authorize() so this sign-in's result reaches it; a later
        // call on the same platform object sets a new listener in its place.
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // On success the user id, token and expiry are read from the platform's store
                // rather than from the res map.
                PlatformDb db = platform.getDb();
                listener.onComplete(db.getUserId(), db.getToken(), db.getExpiresTime());
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                listener.onFail(t);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                listener.onCancel();
            }
        });
        // Starts ShareSDK's sign-in flow; the outcome comes only through the listener above.
        platform.authorize();
    }

    public void getSinaPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        // Weibo's profile keeps the city under "location", while QQ and WeChat keep it under
        // "city".
        getPlatformInfo(ShareSDK.getPlatform(context, SINA), "location", listener);
    }

    public void getQQPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        getPlatformInfo(ShareSDK.getPlatform(context, QQ), "city", listener);
    }

    public void getWeChatPlatformInfo(Context context, OnGetPlatformAccountInfoListener listener) {
        getPlatformInfo(ShareSDK.getPlatform(context, WECHAT), "city", listener);
    }

    /**
     * Reads the user's profile (signing in first when needed); the city comes from the profile
     * under the platform's own key.
     */
    private void getPlatformInfo(Platform platform, final String cityKey,
            final OnGetPlatformAccountInfoListener listener) {
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                PlatformDb db = platform.getDb();
                String gender = db.getUserGender();
                // Example: "m" gives 1, "f" gives 2, and any other value, null included, gives 0.
                int sex = "m".equals(gender) ? 1 : "f".equals(gender) ? 2 : 0;
                // A missing res map or key yields a null city instead of failing.
                Object city = res == null ? null : res.get(cityKey);
                listener.onComplete(db.getUserId(), db.getToken(), db.getExpiresTime(), db.getUserName(), sex,
                        db.getUserIcon(), city == null ? null : city.toString());
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                listener.onFail(t);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                listener.onCancel();
            }
        });
        // showUser(null) asks for the signed-in user's own profile, whose fields arrive in res at
        // onComplete.
        platform.showUser(null);
    }

    /**
     * iconPath must be a file on the device, since it goes to setImagePath.
     */
    public void shareToWeibo(Context context, String content, String iconPath, PlatformShareListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        // Weibo gets only the text and a local image; no title or link is set.
        params.setText(content);
        params.setImagePath(iconPath);
        share(ShareSDK.getPlatform(context, SINA), params, listener);
    }

    public void shareToQQ(Context context, String title, String content, String image, String url, boolean islocal,
            PlatformShareListener listener) {
        share(ShareSDK.getPlatform(context, QQ), qqParams(title, content, image, url, islocal), listener);
    }

    public void shareToQZone(Context context, String title, String content, String image, String url,
            boolean islocal, PlatformShareListener listener) {
        share(ShareSDK.getPlatform(context, QZONE), qqParams(title, content, image, url, islocal), listener);
    }

    /**
     * QQ and QZone take the image as a local path when islocal is set, else as a web URL.
     */
    private Platform.ShareParams qqParams(String title, String content, String image, String url, boolean islocal) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        // titleUrl is the link that the shared title opens.
        params.setTitleUrl(url);
        params.setText(content);
        // Example: islocal true with "/sdcard/a.png" sets the image path; islocal false with a web
        // address sets the image URL instead.
        if (islocal) {
            params.setImagePath(image);
        } else {
            params.setImageUrl(image);
        }
        return params;
    }

    public void shareToWechat(Context context, String title, String content, String image, String url, int shareType,
            PlatformShareListener listener) {
        share(ShareSDK.getPlatform(context, WECHAT), wechatParams(title, content, image, url, shareType), listener);
    }

    public void shareToWechatMoments(Context context, String title, String content, String image, String url,
            int shareType, PlatformShareListener listener) {
        // Same parameters as chat sharing; only the platform name differs.
        share(ShareSDK.getPlatform(context, WECHAT_MOMENTS), wechatParams(title, content, image, url, shareType),
                listener);
    }

    /**
     * shareType is ShareSDK's (2 an image, 4 a web page) and is passed on unchanged.
     */
    private Platform.ShareParams wechatParams(String title, String content, String image, String url, int shareType) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareType);
        params.setTitle(title);
        params.setText(content);
        // WeChat always takes the image as a local path; there is no URL form here.
        params.setImagePath(image);
        params.setUrl(url);
        return params;
    }

    private void share(Platform platform, Platform.ShareParams params, final PlatformShareListener listener) {
        // As in auth, the listener goes on before platform.share so the outcome reaches this
        // caller's listener.
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Example: a Moments share reports "WechatMoments" here.
                listener.onComplete(platform.getName());
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                listener.onError(platform.getName(), t);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                listener.onCancel(platform.getName());
            }
        });
        platform.share(params);
    }

    /**
     * Opens the system's message editor with the number and text filled in; nothing happens when
     * no app can send messages.
     */
    public void shareToShortMessage(Context context, String mobile, String content) {
        // A null number becomes "smsto:", which leaves the recipient empty for the user to fill
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobile == null ? "" : mobile)));
        // sms_body is the extra that messaging apps read as the prefilled text.
        intent.putExtra("sms_body", content);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no messaging app
        }
    }

    public void clearQQAuth(Context context) {
        // removeAccount drops ShareSDK's stored sign-in, so isAuthValid reports false afterwards.
        ShareSDK.getPlatform(context, QQ).removeAccount(true);
    }

    public void clearWeiBoAuth(Context context) {
        ShareSDK.getPlatform(context, SINA).removeAccount(true);
    }

    public void clearWechatAuth(Context context) {
        ShareSDK.getPlatform(context, WECHAT).removeAccount(true);
    }
}
