/*
 * Builds Intents for viewing a link, dialling, writing an email, opening location settings and
 * installing an APK, without starting any of them. isIntentAvailable asks the PackageManager
 * whether any activity resolves an Intent, and gives false for null.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents to other apps; callers check isIntentAvailable before starting them. */
public class IntentUtils {

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static Intent openLink(String url) {
        // A null url becomes an empty Uri instead of reaching Uri.parse as null.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
    }

    public static Intent dialPhone(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    public static Intent sendEmail(String email, String subject, String text) {
        // ACTION_SENDTO with a mailto Uri offers only email apps; subject and text travel as
        // extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static Intent openGPS() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static Intent openApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the receiving installer read the given Uri with this app's access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
