/*
 * Static checks on form input in which null never passes a content check, so callers need no null
 * guard. Emptiness comes in three strengths: no characters at all, only white space once trimmed,
 * or only white space and line breaks including the full-width space.
 */
package callara.client.android.utils;

import java.util.regex.Pattern;

/** Input rules of the sign-up, log-in and edit screens. */
public class ValidationUtils {

    /**
     * An anchored regex checked with matches(): a 1, then a digit from 3 to 9, then nine more
     * digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * At least one ASCII digit and nothing else, so no sign, no decimal point and no empty string.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /** Null, empty or only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Null or no characters at all. */
    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

    /** Nothing to send: no characters other than white space and line breaks (full-width too). */
    public static boolean isEmptyContent(String text) {
        return text == null || text.replaceAll("[\\s\\u3000]", "").length() == 0;
    }

    /** Eleven digits, a 1 first and 3 to 9 next, as mainland China mobile numbers are. */
    public static boolean isChinaMobileNumberValidation(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 6 to 16 characters. */
    public static boolean isPassword(String password) {
        return length(password, 6, 16);
    }

    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    public static boolean length(String text, int min, int max) {
        return text != null && text.length() >= min && text.length() <= max;
    }
}
