/*
 * String helpers for display: emptiness and equality checks, cleanup of whitespace and line
 * breaks, short number formats, pulling a trailing number out of an id, colouring search hits, and
 * measuring text width. Most methods hand a null input back as null or treat it as empty instead
 * of throwing.
 */
package callara.client.android.utils;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /** Colour of the matched words in search results. */
    private static final int MATCH_COLOR = 0xFFFF7A00;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmptyOrBlank(String text) {
        // Unlike isEmpty, text made only of spaces or tabs also counts as empty.
        return text == null || text.trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /** The text without line breaks. */
    public static String filterNewline(String text) {
        return text == null ? null : text.replaceAll("[\\r\\n]", "");
    }

    /** Trimmed, with runs of spaces made one space and runs of blank lines made one line break. */
    public static String filterSpace(String text) {
        if (text == null) {
            return null;
        }
        // The first pass folds spaces, tabs and full-width spaces into one space. The second turns
        // a line break, the blank lines after it and any space before it into one break: "a
        // \n\n\nb" becomes "a \n\n\nb", then "a\nb".
        return text.replaceAll("[ \\t\\u3000]+", " ").replaceAll(" ?\\n[\\s]*\\n", "\n").trim();
    }

    public static String replaceEnterToBr(String text) {
        // Windows line ends are replaced first so each becomes one <br> and no lone \r is left
        // behind.
        return text == null ? null : text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** Counts of 10000 and more as tens of thousands with one decimal, e.g. 12345 gives "1.2w". */
    public static String getFormatNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return String.format(Locale.US, "%.1fw", num / 10000d);
    }

    public static String getFormatNum(String num) {
        try {
            // A null or non-numeric string lands in the catch and comes back unchanged.
            return getFormatNum(Long.parseLong(num.trim()));
        } catch (Exception e) {
            return num;
        }
    }

    /** The position an image id ends with (e.g. "img_3" gives 3), or 0 without one. */
    public static int findImagePosition(String imageId) {
        // Takes the last run of digits that is followed only by non-digits, so "img_12.png" gives
        // 12.
        Matcher matcher = Pattern.compile("(\\d+)\\D*$").matcher(imageId == null ? "" : imageId);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** The text with every occurrence of key (ignoring case) coloured, or null if none. */
    public static SpannableString getMatchSpannableString(String text, String key) {
        if (isEmpty(text) || isEmpty(key)) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        // quote makes regex characters in key match literally; matches found this way do not
        // overlap.
        Matcher matcher = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE).matcher(text);
        boolean found = false;
        while (matcher.find()) {
            found = true;
            spannable.setSpan(new ForegroundColorSpan(MATCH_COLOR), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return found ? spannable : null;
    }

    public static float getTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // Width in pixels, measured with a fresh Paint at the given size and the default typeface.
        return text == null ? 0 : paint.measureText(text);
    }
}
