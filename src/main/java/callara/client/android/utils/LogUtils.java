/*
 * Thin wrappers over android.util.Log. The one-argument forms use the class's fixed tag, and every
 * message passes through String.valueOf, so a null message is logged as the text null.
 */
package callara.client.android.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "Petstar";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
