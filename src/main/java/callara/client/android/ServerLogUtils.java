package callara.client.android;

import android.util.Log;

/**
 * Error log for failures worth reporting (pay, publish, socket). The log goes to the device log
 * under the given tag; there is no log endpoint to send it to.
 */
public class ServerLogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
