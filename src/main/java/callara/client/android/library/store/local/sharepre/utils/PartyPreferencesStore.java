/*
 * Keeps the last unread-party push of one account as a JSON string that GsonUtils makes from the
 * whole ReceiveUnReadPartyMessageRequestBody; each save overwrites the one before.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.account.Account;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Party (activity) settings of one account, in the "PartyPreferences-<uid>" file: the last unread
 * party push (81019), kept as it came.
 */
public class PartyPreferencesStore {
    private static final String NAME = "PartyPreferences-";

    /**
     * Despite the key name, the value is the serialized body, not a bare number, so a reader must
     * parse it back into ReceiveUnReadPartyMessageRequestBody.
     */
    private static final String KEY_UNREAD_PARTY_COUNT = "unread-party-count";

    private static SharedPreferences getPreferences(Account account) {
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    public static void saveUnReadPartyCount(Account account, ReceiveUnReadPartyMessageRequestBody body) {
        getPreferences(account).edit().putString(KEY_UNREAD_PARTY_COUNT, GsonUtils.getInstance().parse(body)).commit();
    }
}
