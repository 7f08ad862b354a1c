/*
 * Reads and writes the last filter places of the adopt and mate lists for one account. Each value
 * is kept as a JSON string made by GsonUtils.parse and read back into a ClientLocation with
 * parseIfNull; the two lists use separate keys in the same file.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Adopt and mate settings of one account, in the "AdoptMatePreferences-<uid>" file: the place each
 * list was last filtered by (null before the first list).
 */
public class AdoptMatePreferencesStore {
    private static final String NAME = "AdoptMatePreferences-";

    private static final String KEY_ADOPT_LAST_FILLTER_LOCATION = "adopt-last-fillter-location";
    private static final String KEY_MATE_LAST_FILLTER_LOCATION = "mate-last-fillter-location";

    private static SharedPreferences getPreferences(Account account) {
        // Mode 0 is Context.MODE_PRIVATE; the file name carries the uid, so accounts never share
        // these values.
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    public static ClientLocation getAdoptLastFillterLocation(Account account) {
        // A missing key reads as null, which is passed to parseIfNull.
        return GsonUtils.getInstance().parseIfNull(ClientLocation.class, getPreferences(account).getString(KEY_ADOPT_LAST_FILLTER_LOCATION, null));
    }

    public static void saveAdoptLastFillterLocation(Account account, ClientLocation location) {
        // commit writes to disk before returning, on the calling thread.
        getPreferences(account).edit().putString(KEY_ADOPT_LAST_FILLTER_LOCATION, GsonUtils.getInstance().parse(location)).commit();
    }

    public static ClientLocation getMateLastFillterLocation(Account account) {
        return GsonUtils.getInstance().parseIfNull(ClientLocation.class, getPreferences(account).getString(KEY_MATE_LAST_FILLTER_LOCATION, null));
    }

    public static void saveMateLastFillterLocation(Account account, ClientLocation location) {
        getPreferences(account).edit().putString(KEY_MATE_LAST_FILLTER_LOCATION, GsonUtils.getInstance().parse(location)).commit();
    }
}
