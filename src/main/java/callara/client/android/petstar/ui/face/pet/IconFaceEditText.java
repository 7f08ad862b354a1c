/*
 * Adds nothing to EditText: its three constructors pass straight to the matching super
 * constructors, so XML inflation and styles behave exactly as for a plain EditText.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText the app's text fields are built on (PetstarTextView / PetstarEditText extend it).
 */
public class IconFaceEditText extends EditText {

    public IconFaceEditText(Context context) {
        super(context);
    }

    public IconFaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
