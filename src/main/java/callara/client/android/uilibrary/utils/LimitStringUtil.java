/*
 * A thin wrapper that always cuts with non-ASCII characters counting double, through
 * EditTextUtil.limitString.
 */
package callara.client.android.uilibrary.utils;

public class LimitStringUtil {

    private LimitStringUtil() {
    }

    /**
     * Cuts s for share texts: at most max units, a non-ASCII character counting 2.
     */
    public static String limitString(String s, int max) {
        return EditTextUtil.limitString(s, max, true);
    }
}
