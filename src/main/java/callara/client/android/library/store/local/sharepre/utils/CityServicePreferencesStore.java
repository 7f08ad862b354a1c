/*
 * Stores one account's last chosen city-service location. saveLastChoiceAddress turns a
 * ClientLocation into a JSON string with GsonUtils, and getLastChoiceAddress passes the stored
 * string back to GsonUtils to rebuild it, or null when nothing was saved.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.location.ClientLocation;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * City shop settings of one account, in the "CityServicePreferences-<uid>" file: the place the shop
 * categories were last asked for (null before).
 */
public class CityServicePreferencesStore {
    private static final String NAME = "CityServicePreferences-";

    private static final String KEY_LAST_CHOICE_ADDRESS = "last-choice-address";

    private static SharedPreferences getPreferences(Account account) {
        // Mode 0 is Context.MODE_PRIVATE, and the uid suffix gives every account its own file, so
        // a null account fails here.
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    public static ClientLocation getLastChoiceAddress(Account account) {
        return GsonUtils.getInstance().parseIfNull(ClientLocation.class, getPreferences(account).getString(KEY_LAST_CHOICE_ADDRESS, null));
    }

    public static void saveLastChoiceAddress(Account account, ClientLocation location) {
        // commit() writes synchronously on the calling thread, and its success flag does not reach
        // the caller.
        getPreferences(account).edit().putString(KEY_LAST_CHOICE_ADDRESS, GsonUtils.getInstance().parse(location)).commit();
    }
}
