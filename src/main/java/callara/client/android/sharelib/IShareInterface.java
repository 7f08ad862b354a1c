/*
 * Contract for the share and sign-in features offered to screens; unlike ShareUtils, none of its
 * methods takes a Context. Plain checks return booleans at once, while expiry checks, sign-in,
 * profile reads and shares answer through the listener passed in.
 */
package callara.client.android.sharelib;

import callara.client.android.sharelib.ShareUtils.PlatformShareListener;

/**
 * What a screen can ask of the third-party platforms (Weibo, QQ, QZone, WeChat): whether the client
 * is installed, whether a sign-in is stored, sign-in, profile, share and sign-out.
 */
public interface IShareInterface {

    boolean checkWeiboClientValid();

    boolean checkQQClientValid();

    boolean checkWechatClientValid();

    boolean checkQzoneClientValid();

    boolean checkWeiboToken();

    boolean checkQZoneToken();

    boolean checkQQToken();

    boolean checkWechatToken();

    /**
     * Answers through OnCheckTokenListener instead of a boolean, so a still-valid sign-in comes
     * back with its open id, token and expiry.
     */
    void checkWeiboTokenExpired(OnCheckTokenListener listener);

    void checkQQTokenExpired(OnCheckTokenListener listener);

    void checkWechatTokenExpired(OnCheckTokenListener listener);

    void weiboAuth(OnAuthListener listener);

    void qqAuth(OnAuthListener listener);

    void qZoneAuth(OnAuthListener listener);

    void wechatAuth(OnAuthListener listener);

    void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void shareToWeibo(String content, String iconPath, PlatformShareListener listener);

    /**
     * In ShareUtils.qqParams, image is read as a local path when islocal is true and as a web URL
     * otherwise.
     */
    void shareToQQ(String title, String content, String image, String url, boolean islocal,
            PlatformShareListener listener);

    void shareToQZone(String title, String content, String image, String url, boolean islocal,
            PlatformShareListener listener);

    void shareToWechat(String title, String content, String image, String url, int shareType,
            PlatformShareListener listener);

    void shareToWechatMoments(String title, String content, String image, String url, int shareType,
            PlatformShareListener listener);

    void shareToShortMessage(String mobile, String content);

    void clearQQAuth();

    void clearWeiboAuth();

    void clearWechatAuth();
}
