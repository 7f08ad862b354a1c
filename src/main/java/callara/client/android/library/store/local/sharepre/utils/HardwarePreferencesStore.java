/*
 * Keeps one account's collar screen state in its own preferences file: one pet id per screen
 * (walk, Bluetooth walk, track, health), a Bluetooth-walk flag per pet, and two values for
 * prompts. Each getter returns a fixed default when nothing is saved. Each setter commits at once,
 * so a value written by one screen is seen by the next read anywhere in the process.
 */
package callara.client.android.library.store.local.sharepre.utils;

import android.content.SharedPreferences;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;

/**
 * Smart collar (贝贝) settings of one account, in the "HardwarePreferences-<uid>" file: the pet
 * last chosen on each screen, which pets walk by Bluetooth, and the one-time prompts.
 */
public class HardwarePreferencesStore {
    private static final String NAME = "HardwarePreferences-";

    /**
     * Each screen has its own key, so choosing a pet for walking leaves the track and health
     * choices as they were.
     */
    private static final String KEY_LAST_CHOICE_WALK_PET = "last-choice-walk-pet";
    private static final String KEY_LAST_CHOICE_BLUE_WALK_PET = "last-choice-blue-walk-pet";
    private static final String KEY_LAST_CHOICE_TRACK_PET = "last-choice-track-pet";
    private static final String KEY_LAST_CHOICE_HEALTH_PET = "last-choice-health-pet";
    /**
     * A prefix, not a whole key: the pet id is appended, so pet 42 is stored under
     * "blue-walk-enable-42" and every pet has its own flag.
     */
    private static final String KEY_BLUE_WALK_ENABLE = "blue-walk-enable-";
    private static final String KEY_IS_SHOW_BLUE_SETTING_POP = "is-show-blue-setting-pop";
    private static final String KEY_SHOW_POWERSAVE_DIALOG_COUNT = "show-powersave-dialog-count";

    private static SharedPreferences getPreferences(Account account) {
        return BaseApplication.app.getSharedPreferences(NAME + account.getUid(), 0);
    }

    public static long getLastChoiceWalkPet(Account account) {
        // 0 is what comes back when no pet was chosen on this screen, so callers treat 0 as no
        // saved choice; the other three getters share this default.
        return getPreferences(account).getLong(KEY_LAST_CHOICE_WALK_PET, 0);
    }

    public static void saveLastChoiceWalkPet(Account account, long petId) {
        getPreferences(account).edit().putLong(KEY_LAST_CHOICE_WALK_PET, petId).commit();
    }

    public static long getLastChoiceBlueWalkPet(Account account) {
        return getPreferences(account).getLong(KEY_LAST_CHOICE_BLUE_WALK_PET, 0);
    }

    public static void saveLastChoiceBlueWalkPet(Account account, long petId) {
        getPreferences(account).edit().putLong(KEY_LAST_CHOICE_BLUE_WALK_PET, petId).commit();
    }

    public static long getLastChoiceTrackPet(Account account) {
        return getPreferences(account).getLong(KEY_LAST_CHOICE_TRACK_PET, 0);
    }

    public static void saveLastChoiceTrackPet(Account account, long petId) {
        getPreferences(account).edit().putLong(KEY_LAST_CHOICE_TRACK_PET, petId).commit();
    }

    public static long getLastChoiceHealthPet(Account account) {
        return getPreferences(account).getLong(KEY_LAST_CHOICE_HEALTH_PET, 0);
    }

    public static void saveLastChoiceHealthPet(Account account, long petId) {
        getPreferences(account).edit().putLong(KEY_LAST_CHOICE_HEALTH_PET, petId).commit();
    }

    /** Whether the pet walks by Bluetooth; saved once the server has taken the change. */
    public static boolean getBlueWalkEnableByPetId(Account account, long petId) {
        // A pet never saved reads false, so Bluetooth walking counts as off until
        // saveBlueWalkEnableByPetId stores true for that exact id.
        return getPreferences(account).getBoolean(KEY_BLUE_WALK_ENABLE + petId, false);
    }

    public static void saveBlueWalkEnableByPetId(Account account, long petId, boolean enable) {
        getPreferences(account).edit().putBoolean(KEY_BLUE_WALK_ENABLE + petId, enable).commit();
    }

    public static boolean getIsShowBlueSettingPop(Account account) {
        return getPreferences(account).getBoolean(KEY_IS_SHOW_BLUE_SETTING_POP, false);
    }

    public static void saveIsShowBlueSettingPop(Account account, boolean isShow) {
        getPreferences(account).edit().putBoolean(KEY_IS_SHOW_BLUE_SETTING_POP, isShow).commit();
    }

    public static int getShowPowersaveDialogCount(Account account) {
        // The store keeps only the number it is given, starting from 0. A caller that counts
        // showings reads this value, adds one and saves it with setShowPowersaveDialogCount.
        return getPreferences(account).getInt(KEY_SHOW_POWERSAVE_DIALOG_COUNT, 0);
    }

    public static void setShowPowersaveDialogCount(Account account, int count) {
        getPreferences(account).edit().putInt(KEY_SHOW_POWERSAVE_DIALOG_COUNT, count).commit();
    }
}
