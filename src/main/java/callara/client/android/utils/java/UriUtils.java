/*
 * Builds and resolves Android Uris: string parsing that keeps null, drawable resource addresses,
 * and lookup of the file path behind a media Uri.
 */
package callara.client.android.utils.java;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /** Null for a null string, so callers can tell "no address" from an empty one. */
    public static Uri parseUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    /** A res:// Uri that Fresco loads from the app's drawables. */
    public static Uri newWithResourceId(int resId) {
        return Uri.parse("res:///" + resId);
    }

    /** The file path behind a file:// or media content:// Uri. */
    public static String getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any scheme but content, file included, is taken to name its path directly.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; the first row's value is taken as the path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When the query throws, finds no row or gives no cursor, the Uri's own path is returned
        // instead.
        return uri.getPath();
    }
}
