/*
 * ShareUtils.checkTokenExpired calls it synchronously, before returning, from the platform's
 * stored data; onFail carries no cause.
 */
package callara.client.android.sharelib;

/**
 * Result of checking a platform's stored authorization: onComplete with the stored open id, token
 * and expiry while it is still valid, onFail when there is none or it has expired.
 */
public interface OnCheckTokenListener {

    void onComplete(String openId, String accessToken, long expiresTime);

    void onFail();
}
