/*
 * Filled by ShareUtils.getPlatformInfo: city is null when the profile lacks it, and sex is derived
 * from the stored gender letter.
 */
package callara.client.android.sharelib;

/**
 * Result of reading the signed-in user's profile from a platform: besides open id, token and
 * expiry it carries the account name, sex (1 male, 2 female, 0 unknown), icon URL and city.
 */
public interface OnGetPlatformAccountInfoListener {

    void onComplete(String openId, String accessToken, long expiresTime, String accountName, int sex,
            String accountIcon, String city);

    void onFail(Throwable e);

    void onCancel();
}
