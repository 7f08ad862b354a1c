/*
 * Stores per-key booleans in one private preferences file. A key that was never written reads as
 * true.
 */
package callara.client.android.utils;

import android.content.Context;

/** One-time flags ("first time this tip is due"), true until set false. */
public class ClientUtils {

    private static final String PREFERENCES = "client_first_open";

    public static boolean isFirstOpenApp(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void setFirstOpenApp(Context context, String key, boolean first) {
        // commit() writes synchronously and blocks until the file is saved.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, first).commit();
    }
}
