/*
 * Counts, cuts and caps the length of user text. calculateLength and cutIndex give each character
 * the same weight, so a length check and the place a cut happens always agree. autoLimitLength
 * attaches one TextWatcher per EditText and remembers it in sWatchers. That watcher trims text
 * that goes past the limit and reports the counted length to an optional listener;
 * clearLimitLengthListener detaches it again.
 */
package callara.client.android.uilibrary.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Length rules for user text: with doubleWide, a character outside ASCII counts 2 and others 1;
 * without it every character counts 1.
 */
public class EditTextUtil {
    /**
     * Keys are held weakly, so an EditText that nothing else uses drops out of the map; at most
     * one watcher is kept per EditText.
     */
    private static final Map<EditText, TextWatcher> sWatchers = new WeakHashMap<>();

    private EditTextUtil() {
    }

    public interface OnLimitLengthListener {
        /**
         * Called after each change with the limit and the counted length of the text.
         */
        void limit(long max, long length);
    }

    public static int calculateLength(CharSequence c, boolean doubleWide) {
        if (c == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < c.length(); i++) {
            // Counts UTF-16 chars rather than code points, so with doubleWide a character made of
            // a surrogate pair counts 4.
            len += doubleWide && c.charAt(i) > 127 ? 2 : 1;
        }
        return len;
    }

    /**
     * Cuts s to at most max counted units and marks a cut with "...".
     */
    public static String limitString(String s, int max, boolean doubleWide) {
        if (s == null || calculateLength(s, doubleWide) <= max) {
            return s;
        }
        return s.substring(0, cutIndex(s, max, doubleWide)) + "...";
    }

    /**
     * Returns the index of the first char that would push the count past max, or s.length() when
     * none does. Example with doubleWide, s = "abéd" and max 3: a gives 1, b gives 2 and é gives
     * 4, which is over 3, so it returns 2 and limitString yields "ab...".
     */
    private static int cutIndex(CharSequence s, long max, boolean doubleWide) {
        long len = 0;
        int i = 0;
        for (; i < s.length(); i++) {
            len += doubleWide && s.charAt(i) > 127 ? 2 : 1;
            if (len > max) {
                break;
            }
        }
        return i;
    }

    public static void autoLimitLength(EditText editText, int max) {
        autoLimitLength(editText, max, true, null);
    }

    public static void autoLimitLength(EditText editText, int max, boolean doubleWide) {
        autoLimitLength(editText, max, doubleWide, null);
    }

    public static void autoLimitLength(EditText editText, int max, OnLimitLengthListener listener) {
        autoLimitLength(editText, max, true, listener);
    }

    /**
     * Text typed or pasted past max units is cut off as it arrives.
     */
    private static void autoLimitLength(final EditText editText, final int max, final boolean doubleWide,
                                        final OnLimitLengthListener listener) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (calculateLength(s, doubleWide) > max) {
                    // Deleting from the Editable calls this watcher again with the shorter text,
                    // which then passes the check and reaches the listener, so the early return
                    // does not lose the report.
                    s.delete(cutIndex(s, max, doubleWide), s.length());
                    return;
                }
                if (listener != null) {
                    listener.limit(max, calculateLength(s, doubleWide));
                }
            }
        };
        // Dropping an earlier watcher first means a second call replaces the old limit instead of
        // stacking two watchers.
        clearLimitLengthListener(editText);
        sWatchers.put(editText, watcher);
        editText.addTextChangedListener(watcher);
        // Reports the current text at once, so a counter can show it before any edit.
        if (listener != null) {
            listener.limit(max, calculateLength(editText.getText(), doubleWide));
        }
    }

    public static void clearLimitLengthListener(EditText editText) {
        TextWatcher watcher = sWatchers.remove(editText);
        if (watcher != null) {
            editText.removeTextChangedListener(watcher);
        }
    }
}
