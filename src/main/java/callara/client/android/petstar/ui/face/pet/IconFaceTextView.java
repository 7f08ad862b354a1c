package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.util.AttributeSet;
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
}
