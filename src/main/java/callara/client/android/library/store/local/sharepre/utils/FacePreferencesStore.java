/*
 * Caches one account's list of face packs in use as a JSON string, written by saveFaceUserList and
 * rebuilt by getFaceUserList through GsonUtils; the list type is the one
 * HttpFaceStore.getUseFaceList returns.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceUseListBean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Face (sticker) settings of one account, in the "FacePreferences-<uid>" file: the packs the
 * account uses, in their order.
 */
public class FacePreferencesStore {
    private static final String NAME = "FacePreferences-";

    private static final String KEY_FACE_USE_LIST = "face-use-list";

    private static SharedPreferences getPreferences(Account account) {
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    /** The packs in use, or null before any list was saved. */
    public static FaceUseListBean getFaceUserList(Account account) {
        return GsonUtils.getInstance().parseIfNull(FaceUseListBean.class, getPreferences(account).getString(KEY_FACE_USE_LIST, null));
    }

    public static void saveFaceUserList(Account account, FaceUseListBean faceUseListBean) {
        // putString replaces the whole stored value, so a save must carry the full ordered list,
        // not just the changed pack, and commit() writes it on the calling thread.
        getPreferences(account).edit().putString(KEY_FACE_USE_LIST, GsonUtils.getInstance().parse(faceUseListBean)).commit();
    }
}
