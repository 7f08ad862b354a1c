/*
 * Package helpers. They check whether a package is installed by asking PackageManager for its
 * info, with shortcuts for three fixed package names. They also start the system installer for an
 * apk file and launch an installed app. Both starts add FLAG_ACTIVITY_NEW_TASK, so any context
 * works.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class APKUtils {

    public static boolean isInstall(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 requests no extra details, since only the package's presence matters; a
            // missing package throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstallAMap(Context context) {
        return isInstall(context, "com.autonavi.minimap");
    }

    public static boolean isInstallBaiduMap(Context context) {
        return isInstall(context, "com.baidu.BaiduMap");
    }

    public static boolean isInstallTencentMap(Context context) {
        return isInstall(context, "com.tencent.map");
    }

    public static void installApk(File apk, Context context) {
        // The install intent is built by IntentUtils.openApk from a file uri.
        Intent intent = IntentUtils.openApk(Uri.fromFile(apk));
        // NEW_TASK is required when the context is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The intent is null when the package is missing or has no launcher activity; in that case
        // nothing happens.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
