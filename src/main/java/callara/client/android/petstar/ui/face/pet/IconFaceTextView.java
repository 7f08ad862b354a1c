/*
 * Plain TextView with the standard three constructors and one setter for the size the faces are
 * drawn at.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The TextView the app's text fields are built on (PetstarTextView / PetstarEditText extend it).
 */
public class IconFaceTextView extends TextView {

    public IconFaceTextView(Context context) {
        super(context);
    }

    public IconFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The size the faces (emoji) are drawn at, in pixels; they are text, so this is the text size.
     */
    public void setIconSize(int pixels) {
        // Raw pixels: the value is used as is and ignores the user's font scale, so 48 gives
        // 48-pixel faces on every device.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }
}
