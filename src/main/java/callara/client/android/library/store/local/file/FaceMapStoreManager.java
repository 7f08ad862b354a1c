/*
 * Answers where a face pack's files are and whether they exist, using the account's face cache dir
 * from FileStoreManager and the app's face download dir. getFaceSourceList joins the saved use
 * list from FacePreferencesStore with the on-disk check in isLocalSourceExist, and getLocalFaceUri
 * finds one picture inside an unpacked pack. Nothing here writes files.
 */
package callara.client.android.library.store.local.file;

import android.net.Uri;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.store.local.sharepre.utils.FacePreferencesStore;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The face (sticker) packs an account has on the device. A pack's zip is downloaded into the
 * app's face download dir under the last segment of its URL, and unpacked into a folder named by
 * the pack id in the account's face cache dir; a picture of the pack is named by its id.
 */
public class FaceMapStoreManager {
    private final Account mAccount;

    public FaceMapStoreManager(Account account) {
        mAccount = account;
    }

    private File getSourceDir(long mapsId) {
        return new File(mAccount.getFileStoreManager().getFaceCacheDir(), String.valueOf(mapsId));
    }

    /** The packs in use, in the account's order, that are unpacked on the device. */
    public List<FaceSourceBean> getFaceSourceList() {
        // Keeps the use list's order and drops packs not unpacked; with no saved list the result
        // is empty, never null.
        List<FaceSourceBean> sources = new ArrayList<>();
        FaceUseListBean useList = FacePreferencesStore.getFaceUserList(mAccount);
        if (useList != null && useList.useList != null) {
            for (FaceBean faceBean : useList.useList) {
                if (isLocalSourceExist(mAccount, faceBean)) {
                    FaceSourceBean source = new FaceSourceBean();
                    source.package_id = faceBean.id;
                    sources.add(source);
                }
            }
        }
        return sources;
    }

    /** Whether the pack is unpacked (its folder holds files). */
    public boolean isLocalSourceExist(Account account, FaceBean faceBean) {
        if (faceBean == null) {
            return false;
        }
        // Checks the given account's dir, not this manager's; list() returns null when the folder
        // is missing, so both missing and empty count as absent.
        String[] files = new File(account.getFileStoreManager().getFaceCacheDir(), String.valueOf(faceBean.id)).list();
        return files != null && files.length > 0;
    }

    /** Where the pack's zip is (or will be) downloaded. */
    public File getLocalZip(FaceBean faceBean) {
        // Takes the text after the last "/"; e.g. "a/b/12.zip" gives "12.zip". A null URL becomes
        // "null" via String.valueOf.
        String[] segments = String.valueOf(faceBean.downloadUrl).split("/");
        return new File(BaseApplication.app.getFaceDownloadDir(), segments[segments.length - 1]);
    }

    public boolean isLocalZipExists(FaceBean faceBean) {
        return FileUtils.checkFile(getLocalZip(faceBean));
    }

    /** The unpacked picture picId of pack mapsId, whatever its extension, or null. */
    public Uri getLocalFaceUri(Account account, long mapsId, long picId) {
        File[] files = new File(account.getFileStoreManager().getFaceCacheDir(), String.valueOf(mapsId)).listFiles();
        if (files != null) {
            String name = String.valueOf(picId);
            for (File file : files) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                // Compares the name without its last extension: "7.png" gives "7" and matches
                // picId 7, while "7.1.png" gives "7.1" and does not; a name with no dot is used
                // whole. The first match in listFiles order that passes FileUtils.checkFile wins.
                if (name.equals(dot < 0 ? fileName : fileName.substring(0, dot)) && FileUtils.checkFile(file)) {
                    return Uri.fromFile(file);
                }
            }
        }
        return null;
    }
}
