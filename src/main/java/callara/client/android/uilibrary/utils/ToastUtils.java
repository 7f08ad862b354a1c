/*
 * Every show overload ends in the three-argument one, which cancels the previous toast and builds
 * a new one.
 */
package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts through one Toast object, so a new message replaces the one on screen instead of
 * queueing behind it. Empty messages are not shown.
 */
public class ToastUtils {
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        // Built on the application context, so the toast kept in the static field does not hold on
        // to an Activity passed in.
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }
}
