/*
 * Appends an image-processing query to http image addresses, each helper choosing its own box,
 * width or format; the result is always a string, never null.
 */
package yourpet.client.android.corelibrary;

import android.content.Context;
import android.text.TextUtils;

/**
 * Image addresses at the size a view needs: the image server scales and converts an http
 * image by the imageView2 query it is asked with. Local and empty addresses stay as they are.
 */
public class ImageDisplayer {

    private static String sized(String url, String query) {
        // Callers hand the result straight to Uri.parse: a user or item without a picture gives "".
        if (url == null) {
            return "";
        }
        // Left unchanged: empty strings, addresses not starting with http (https also passes this
        // test), and ones that already carry a query, so an address is never sized twice.
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || url.contains("?")) {
            return url;
        }
        // An address a becomes a?imageView2/ followed by the helper's query, e.g. 1/w/60/h/60.
        return url + "?imageView2/" + query;
    }

    public static String getS60PicUrl(String url) {
        return sized(url, "1/w/60/h/60");
    }

    public static String getS100PicUrl(String url) {
        return sized(url, "1/w/100/h/100");
    }

    public static String getS150PicUrl(String url) {
        return sized(url, "1/w/150/h/150");
    }

    public static String getSS300PicUrl(String url) {
        return sized(url, "1/w/300/h/300");
    }

    public static String getWebPPicUrl(String url) {
        return sized(url, "0/format/webp");
    }

    public static String getWebP160PicUrl(String url) {
        return sized(url, "2/w/160/format/webp");
    }

    public static String getWebP320PicUrl(String url) {
        return sized(url, "2/w/320/format/webp");
    }

    public static String getWebP480PicUrl(String url) {
        return sized(url, "2/w/480/format/webp");
    }

    public static String getWebPWh640PicUrl(String url) {
        return sized(url, "2/w/640/h/640/format/webp");
    }

    /** A shared image as wide as the screen. */
    public static String useWebpShareImage(Context context, String url) {
        // The width comes from the current display metrics, e.g. a screen 1080 pixels wide asks
        // for 2/w/1080/format/webp.
        return sized(url, "2/w/" + context.getResources().getDisplayMetrics().widthPixels + "/format/webp");
    }
}
