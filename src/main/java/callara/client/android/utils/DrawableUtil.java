/*
 * Loads a drawable resource and sets its bounds. setCompoundDrawables needs this because it draws
 * with whatever bounds the drawable already has.
 */
package callara.client.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    /** The drawable with its bounds set to its own size, ready for setCompoundDrawables. */
    public static Drawable getDrawable(Context context, int resId) {
        // This is the older Resources overload, which takes no theme.
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
