/*
 * Maps a theme's download URL to files under filesDir/<uuid>/theme, named by the hex hashCode of
 * the URL, with ".skin" for the finished file and ".tmp" for the download in progress.
 * downloadTheme hands the temporary path to DownloadController, delThemeFileIfExits removes both
 * files, and isThemeVersionEnable checks the app's versionCode against a theme's required one.
 */
package callara.client.android.library.store.local.file;

import android.content.pm.PackageManager;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * The themes (skins) an account has on the device: one skin file per download URL, and the file a
 * download is written to until the screen renames it when complete.
 */
public class ThemeStoreManager {
    private final Account mAccount;

    public ThemeStoreManager(Account account) {
        mAccount = account;
    }

    private File getDir() {
        File dir = new File(new File(BaseApplication.app.getFilesDir(), String.valueOf(mAccount.getUuid())), "theme");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getName(String downloadUrl) {
        // Same naming rule as GameStoreManager; a null URL is hashed as the text "null".
        return Integer.toHexString(String.valueOf(downloadUrl).hashCode());
    }

    public File getLocalThemeFile(String downloadUrl) {
        return new File(getDir(), getName(downloadUrl) + ".skin");
    }

    public String getLocalThemePath(String downloadUrl) {
        return getLocalThemeFile(downloadUrl).getAbsolutePath();
    }

    public File getTempDownloadFile(String downloadUrl) {
        return new File(getDir(), getName(downloadUrl) + ".tmp");
    }

    /** Starts downloading the theme into its temporary file. */
    public void downloadTheme(String downloadUrl) {
        DownloadController.getInstance().download(downloadUrl, getTempDownloadFile(downloadUrl));
    }

    public void delThemeFileIfExits(String downloadUrl) {
        // Both the finished and the partial file are removed, so a later download starts from
        // neither.
        FileUtils.deleteQuietly(getLocalThemeFile(downloadUrl));
        FileUtils.deleteQuietly(getTempDownloadFile(downloadUrl));
    }

    /** Whether this app version is at least the theme's least version. */
    public boolean isThemeVersionEnable(int lessVersion) {
        try {
            // Reads this app's own versionCode; e.g. versionCode 30 with lessVersion 31 gives
            // false, with 30 gives true.
            return BaseApplication.app.getPackageManager().getPackageInfo(BaseApplication.app.getPackageName(), 0).versionCode >= lessVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the app's own package cannot be found; the theme is then treated as
            // not usable.
            return false;
        }
    }
}
