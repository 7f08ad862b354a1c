/*
 * ShareUtils.auth maps ShareSDK's complete, error and cancel events one to one onto these three
 * methods.
 */
package callara.client.android.sharelib;

/**
 * Result of a sign-in (authorization) with a third-party platform: the platform's open id, access
 * token and expiry time on success, the error on failure, or a cancel by the user.
 */
public interface OnAuthListener {

    void onComplete(String openId, String accessToken, long expiresTime);

    void onFail(Throwable e);

    void onCancel();
}
