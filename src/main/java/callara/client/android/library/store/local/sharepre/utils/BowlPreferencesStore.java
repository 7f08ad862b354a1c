/*
 * Keeps per-account values of the bowl screens in their own preferences file: two pet ids, one per
 * screen, and the integer of setting bits. Getters return 0 when nothing was saved, and every save
 * commits at once.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

/**
 * Smart bowl settings of one account, in the "BowlPreferences-<uid>" file: the pet last chosen on
 * the daily feeding and the feeding guide screens.
 */
public class BowlPreferencesStore {
    private static final String NAME = "BowlPreferences-";

    private static final String KEY_LAST_DAILY_FEED_PET = "last-daily-feed-pet";
    private static final String KEY_LAST_FEED_GUIDE_PET = "last-feed-guide-pet";
    private static final String KEY_SETTING_VALUE = "setting-value";

    private static SharedPreferences getPreferences(Account account) {
        // Mode 0 is Context.MODE_PRIVATE; naming the file by uid keeps each account's choices
        // apart.
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    public static long getLastDailyFeedPet(Account account) {
        // 0 when no pet was chosen yet on the daily feeding screen.
        return getPreferences(account).getLong(KEY_LAST_DAILY_FEED_PET, 0);
    }

    public static void saveLastDailyFeedPet(Account account, long petId) {
        getPreferences(account).edit().putLong(KEY_LAST_DAILY_FEED_PET, petId).commit();
    }

    public static long getLastFeedGuidePet(Account account) {
        return getPreferences(account).getLong(KEY_LAST_FEED_GUIDE_PET, 0);
    }

    public static void saveLastFeedGuidePet(Account account, long petId) {
        getPreferences(account).edit().putLong(KEY_LAST_FEED_GUIDE_PET, petId).commit();
    }

    /** The bowl setting bits as the server last took or gave them (BowlSettingBean.value). */
    public static int getSettingValue(Account account) {
        // 0 until saveSettingValue runs, that is, no bits set.
        return getPreferences(account).getInt(KEY_SETTING_VALUE, 0);
    }

    public static void saveSettingValue(Account account, int value) {
        // Stored as given; this class neither reads nor changes single bits.
        getPreferences(account).edit().putInt(KEY_SETTING_VALUE, value).commit();
    }
}
