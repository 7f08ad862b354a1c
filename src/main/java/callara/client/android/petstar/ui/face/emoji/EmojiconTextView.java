/*
 * Plain TextView whose only addition sets the text size in raw pixels.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView for emoji keys and titles that may hold emojis; the emojis are drawn by the system
 * font at the icon size.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pixels the emoji size in pixels
     */
    public void setIconSize(int pixels) {
        // COMPLEX_UNIT_PX takes the value as is, so the user's font scale does not change the
        // emoji size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }
}
