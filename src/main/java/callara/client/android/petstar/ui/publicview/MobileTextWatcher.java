/*
 * Regroups the field's text with format on every change and puts the cursor back after the same
 * count of digits.
 */
package callara.client.android.petstar.ui.publicview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a mobile number as it is typed: 3, 4 and 4 digits separated by spaces, so
 * "13800138000" reads "138 0013 8000". Callers strip the spaces before using the number.
 */
public class MobileTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private boolean mFormatting;

    public MobileTextWatcher(EditText editText) {
        mEditText = editText;
    }

    /**
     * Returns the digits of text grouped 3-4-4; anything after the 11th digit follows the last group.
     */
    private static String format(CharSequence text) {
        StringBuilder sb = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                continue;
            }
            // Spaces in the input are dropped and added again only before the 4th and 8th kept
            // characters, so "1380013" becomes "138 0013".
            if (digits == 3 || digits == 7) {
                sb.append(' ');
            }
            sb.append(c);
            digits++;
        }
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below calls afterTextChanged again, and this flag makes that nested call
        // return at once.
        if (mFormatting) {
            return;
        }
        String formatted = format(s);
        // Text that is already grouped is left alone, and then the cursor is not moved.
        if (formatted.equals(s.toString())) {
            return;
        }
        // Keeps the cursor after the same number of digits it was after before regrouping.
        int cursor = mEditText.getSelectionEnd();
        int digitsBeforeCursor = 0;
        for (int i = 0; i < cursor && i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                digitsBeforeCursor++;
            }
        }
        mFormatting = true;
        s.replace(0, s.length(), formatted);
        mFormatting = false;
        int position = 0;
        // Example: typing 8 at the end of "138 0013" gives "138 00138", with 8 digits before the
        // cursor. In the formatted "138 0013 8" the 8th digit sits at index 9, so the loop ends at
        // 10, which is the end of the text.
        for (int seen = 0; position < formatted.length() && seen < digitsBeforeCursor; position++) {
            if (formatted.charAt(position) != ' ') {
                seen++;
            }
        }
        // Math.min keeps the position within the field's current length.
        mEditText.setSelection(Math.min(position, mEditText.length()));
    }
}
