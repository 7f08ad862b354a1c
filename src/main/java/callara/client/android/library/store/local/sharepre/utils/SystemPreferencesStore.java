/*
 * Holds settings shared by every account in one private file with no uid suffix, reached through a
 * single instance. The caller passes a Context on each call, and the file is looked up each time.
 * Getters fall back to fixed defaults (null, -1, 0, false), and setters commit synchronously. The
 * session host is saved as given and adjusted only on read.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.Context;
import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;

/**
 * Settings of the app that belong to no account, in the "SystemPreferences" file.
 */
public class SystemPreferencesStore {
    private static final String NAME = "SystemPreferences";

    private static final String KEY_SESSION_HOST = "session-host";
    private static final String KEY_DOWNLOAD_APK_ID = "download-apk-id";
    private static final String KEY_DOWNLOAD_FONT_FILE_ID = "download-font-file-id";
    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "soft-keyboard-height";
    private static final String KEY_SHOW_WECHAT_SHARE_ON_PUBLIC = "show-wechat-share-on-public";
    private static final String KEY_GUIDE_VERSION = "guide-version";

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class,
     * without explicit locking.
     */
    private static class SingletonHolder {
        public static final SystemPreferencesStore INSTANCE = new SystemPreferencesStore();
    }

    public static SystemPreferencesStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SystemPreferencesStore() {
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The chat server's "host:port" the last login gave, with the host replaced when
     * BaseApplication's host setting is set; null before any login.
     */
    public String getSessionHostCache(Context context) {
        // The override is applied on every read and never stored, so a change to BaseApplication's
        // host setting takes effect without saving the host again; a null stored value is passed
        // to overrideSocketHost as is.
        return BaseApplication.overrideSocketHost(getPreferences(context).getString(KEY_SESSION_HOST, null));
    }

    public void saveSessionHostCache(Context context, String sessionHost) {
        getPreferences(context).edit().putString(KEY_SESSION_HOST, sessionHost).commit();
    }

    public long getDownloadApkId(Context context) {
        // Returns -1 when no id was saved; getDownloadFontFileId uses the same default under its
        // own key, so the two downloads are tracked apart.
        return getPreferences(context).getLong(KEY_DOWNLOAD_APK_ID, -1);
    }

    public void saveDownloadApkId(Context context, long downloadId) {
        getPreferences(context).edit().putLong(KEY_DOWNLOAD_APK_ID, downloadId).commit();
    }

    public long getDownloadFontFileId(Context context) {
        return getPreferences(context).getLong(KEY_DOWNLOAD_FONT_FILE_ID, -1);
    }

    public void saveDownloadFontFileId(Context context, long downloadId) {
        getPreferences(context).edit().putLong(KEY_DOWNLOAD_FONT_FILE_ID, downloadId).commit();
    }

    /** The height of the soft keyboard last seen, or 0 before it was ever shown. */
    public int getSoftKeyBoardHeight(Context context) {
        return getPreferences(context).getInt(KEY_SOFT_KEYBOARD_HEIGHT, 0);
    }

    public void saveSoftKeyBoardHeight(Context context, int height) {
        getPreferences(context).edit().putInt(KEY_SOFT_KEYBOARD_HEIGHT, height).commit();
    }

    public boolean isShowWechatShareOnPublic(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOW_WECHAT_SHARE_ON_PUBLIC, false);
    }

    public void saveShowWechatShareOnPublic(Context context, boolean show) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_WECHAT_SHARE_ON_PUBLIC, show).commit();
    }

    /** The app's version code whose guide was last shown, or -1 before any. */
    public int getGuideVersion(Context context) {
        // Android version codes are positive, so the -1 default differs from any real version code
        // a caller compares it with.
        return getPreferences(context).getInt(KEY_GUIDE_VERSION, -1);
    }

    public void saveGuideVersion(Context context, int versionCode) {
        getPreferences(context).edit().putInt(KEY_GUIDE_VERSION, versionCode).commit();
    }
}
