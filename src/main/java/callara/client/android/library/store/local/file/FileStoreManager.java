/*
 * Resolves per-account folders as cacheDir/<uuid>/<name>; every getter goes through getDir, so
 * mkdirs is attempted before the path is returned.
 */
package callara.client.android.library.store.local.file;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

import java.io.File;

/**
 * The working directories of one account under the app's cache dir; each is made on first use.
 */
public class FileStoreManager {
    private final Account mAccount;

    public FileStoreManager(Account account) {
        mAccount = account;
    }

    private File getDir(String name) {
        // Keyed by the account's uuid, not its uid; existence is checked on every call, so a
        // folder deleted in between is made again.
        File dir = new File(new File(BaseApplication.app.getCacheDir(), String.valueOf(mAccount.getUuid())), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getFaceCacheDir() {
        return getDir("face");
    }

    public File getImageProcessCacheDir() {
        return getDir("image-process");
    }

    public File getVideoRecordCacheDir() {
        return getDir("video-record");
    }

    public File getDownloadImageDir() {
        return getDir("download-image");
    }

    public File getVideoMessageDir() {
        return getDir("video-message");
    }
}
