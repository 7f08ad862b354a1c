/*
 * Records per account whether the send-gift guide tip was shown, as one boolean flag that the
 * check and the save share.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

/**
 * Which one-time guide tips an account has seen, in the "GuideTipPreferences-<uid>" file.
 */
public class GuideTipPreferencesStore {
    private static final String NAME = "GuideTipPreferences-";

    private static final String KEY_TIP_SEND_GIFT = "tip-send-gift";

    private static SharedPreferences getPreferences(Account account) {
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    public static boolean hasShowedTipSendGift(Account account) {
        // Reads false until the flag was saved, so a new account or a cleared file shows the tip
        // again.
        return getPreferences(account).getBoolean(KEY_TIP_SEND_GIFT, false);
    }

    public static void saveHasShowedTipSendGift(Account account, boolean showed) {
        getPreferences(account).edit().putBoolean(KEY_TIP_SEND_GIFT, showed).commit();
    }
}
