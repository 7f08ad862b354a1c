package callara.client.android;

import android.content.Context;
import android.net.Uri;

/** Uris that Fresco's pipeline resolves to a bundled drawable or asset. */
public class FrescoUtils {

    public static Uri getUriFromRes(int resId) {
        return Uri.parse("res:///" + resId);
    }

    public static Uri getUriFromAsset(Context context, String assetName) {
        return Uri.parse("asset:///" + assetName);
    }
}
