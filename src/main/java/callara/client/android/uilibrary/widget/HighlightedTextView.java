/*
 * Adds a setText overload that colours keyword matches. It scans a lowercase copy of the text and
 * puts a ForegroundColorSpan over each match in a SpannableString of the original text.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can show each occurrence of a keyword (any case) in a colour.
 */
public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text, String keyword, int color) {
        // With no text or no keyword, the plain text is shown. This also keeps an empty keyword
        // from matching at every index without end.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        // Matching is case-insensitive because both sides are lowercased. The indexes found in the
        // lowercase copy are applied to the original text.
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        // The search resumes after the end of each match, so matches never overlap. For example,
        // keyword "aa" in "aaaa" colours 0–2 and 2–4, and in "aaa" only 0–2.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(span);
    }
}
