/*
 * Assorted static helpers: int and byte conversion, HTML and colour parsing, the clipboard, text
 * trimming, file names, rounding percentages, activity and window state, SIM state, and a cached
 * font loaded from the cache directory. isFullScreen reads the top activity from ActivitiesHelper,
 * so it depends on activities registering there.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.WindowManager;

import java.io.File;

public class Helper {

    /** Name of the font the app downloads and unzips into its cache directory. */
    private static final String CUSTOM_FONT = "HYLeMiaoTiJRegular";

    /**
     * The font is cached after the first successful load; until then, every call rescans the cache
     * directory.
     */
    private static Typeface sCustomTypeface;

    /** Big-endian: the high byte first, the flag byte at index 3. */
    public static byte[] int2Bytes(int value) {
        // For example, 0x01020304 gives {1, 2, 3, 4}, and bytes2Int reverses it.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytes2Int(byte[] bytes) {
        // Masking with 0xff stops negative bytes from sign-extending. The array needs at least
        // four entries.
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Null is treated as empty text.
        return Html.fromHtml(html == null ? "" : html);
    }

    /** A colour like "#ff8800" (the "#" may be left out), or the default when it doesn't parse. */
    public static int parseColor(String color, int defaultColor) {
        if (color == null || color.trim().length() == 0) {
            return defaultColor;
        }
        color = color.trim();
        try {
            // A colour name such as "red" gets "#" prepended, fails to parse, and falls back to
            // the default.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** Drops the spaces around line breaks and at both ends. */
    public static String trimSpaceBetweenWrap(String text) {
        // The character class covers space, tab and the ideographic space U+3000, so "a \n  b "
        // becomes "a\nb".
        return text == null ? null : text.replaceAll("[ \\t\\u3000]*\\n[ \\t\\u3000]*", "\n").trim();
    }

    public static String getFileNameNoExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot, such as ".nomedia", whole. Null stays null.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Percentages rounded to whole numbers that still add up to 100 when the shares do: each
     * share gets its floor, and the points left go to the largest remainders.
     */
    public static int[] getRatioArray(double[] ratios) {
        int[] result = new int[ratios.length];
        double[] rest = new double[ratios.length];
        double sum = 0;
        int total = 0;
        for (int i = 0; i < ratios.length; i++) {
            // NaN counts as zero.
            double r = Double.isNaN(ratios[i]) ? 0 : ratios[i];
            result[i] = (int) Math.floor(r);
            rest[i] = r - result[i];
            total += result[i];
            sum += r;
        }
        // For example, 33.3, 33.3 and 33.4 floor to 33 each, with sum 100 and total 99. The one
        // point left goes to the largest remainder, the third share, giving 33, 33, 34.
        for (int left = (int) Math.round(sum) - total; left > 0; left--) {
            int best = 0;
            for (int i = 1; i < ratios.length; i++) {
                if (rest[i] > rest[best]) {
                    best = i;
                }
            }
            result[best]++;
            // Marking the share as used ensures each share gets at most one extra point.
            rest[best] = -1;
        }
        return result;
    }

    public static boolean isDestroyedActivity(Activity activity) {
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /** Whether the current screen lays out under the status bar (translucent or full screen). */
    public static boolean isFullScreen() {
        Activity top = ActivitiesHelper.getInstance().getTopActivity();
        if (top == null || top.getWindow() == null) {
            return false;
        }
        int flags = top.getWindow().getAttributes().flags;
        return (flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0;
    }

    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a SIM in the ready state counts. No SIM, a locked SIM or a missing service gives
        // false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The downloaded font once it is unzipped in the cache directory; the default font before. */
    public static Typeface getCustomTypeface(Context context) {
        if (sCustomTypeface == null) {
            File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    // Any file whose name begins with CUSTOM_FONT is tried, and the first one that
                    // loads is used.
                    if (file.isFile() && file.getName().startsWith(CUSTOM_FONT)) {
                        try {
                            sCustomTypeface = Typeface.createFromFile(file);
                            break;
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
            }
        }
        return sCustomTypeface != null ? sCustomTypeface : Typeface.DEFAULT;
    }
}
