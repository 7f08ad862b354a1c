/*
 * Static queries about the app and device. They cover the process name, the package's own info,
 * platform version checks, whether a char is in a CJK block, and switching the resources' locale
 * at runtime.
 */
package callara.client.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class AndroidUtils {

    /** The name of the process this code runs in, e.g. "pkg" or "pkg:message". */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, so both checks guard the loop.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // The fallback is the application's declared process name, which is the main process
        // unless the manifest sets another.
        return context.getApplicationInfo().processName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo is returned instead of null, so callers reading versionName or
            // versionCode get null or 0 rather than crashing.
            return new PackageInfo();
        }
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** A CJK ideograph or CJK punctuation. */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // The halfwidth and fullwidth block also contains fullwidth Latin letters and digits, so a
        // fullwidth "A" counts as well.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /** Language setting: 0 follows the system, 1 simplified Chinese, 2 English. */
    public static void changeLanguage(Context context, int language) {
        // Any other value, including 0, keeps Locale.getDefault().
        Locale locale = language == 1 ? Locale.SIMPLIFIED_CHINESE : language == 2 ? Locale.ENGLISH
                : Locale.getDefault();
        Configuration config = context.getResources().getConfiguration();
        // This edits the configuration object held by these resources and then applies it. Views
        // already inflated keep their text until they are rebuilt.
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
