/*
 * Maps a download URL to files under filesDir/<uuid>/game; the finished apk and its in-progress
 * download share one name and differ only by extension.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

import java.io.File;

/**
 * Where the games an account downloads are kept: one apk per download URL, and the file a
 * download is written to until it is complete.
 */
public class GameStoreManager {
    private final Account mAccount;

    public GameStoreManager(Account account) {
        mAccount = account;
    }

    private File getDir() {
        File dir = new File(new File(BaseApplication.app.getFilesDir(), String.valueOf(mAccount.getUuid())), "game");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getName(String downloadUrl) {
        // Hex of the URL's String hashCode; a negative hash prints as eight hex digits, e.g. -1
        // gives "ffffffff". A null URL hashes the text "null".
        return Integer.toHexString(String.valueOf(downloadUrl).hashCode());
    }

    public File getLocalApkFile(String downloadUrl) {
        return new File(getDir(), getName(downloadUrl) + ".apk");
    }

    public File getTempDownloadFile(String downloadUrl) {
        return new File(getDir(), getName(downloadUrl) + ".tmp");
    }
}
