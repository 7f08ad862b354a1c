/*
 * Sets a view's four margins in pixels when its layout params carry margins, then requests a
 * layout so they take effect. Views with other layout params are left untouched.
 */
package callara.client.android.utils;

import android.view.View;
import android.view.ViewGroup;

public class UIUtils {

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
