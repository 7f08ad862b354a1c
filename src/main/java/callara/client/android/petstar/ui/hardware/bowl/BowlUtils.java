/*
 * Shared bowl helpers: request and result codes, conversion between grams and pounds at 453.59
 * grams per pound, and a fade animation that repeats forever.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BowlUtils {

    public static final int REQUEST_CODE_BIND = 8;
    public static final int RESULT_CODE_BIND_SUCCESS = 10;

    private BowlUtils() {
    }

    public static String g2lb(int grams) {
        float value = grams / 453.59F;
        // For example, 1000 g gives 2.2046, which is formatted as "2.20". The default locale
        // decides the decimal separator.
        return String.format("%.2f", value);
    }

    public static int lb2g(float pounds) {
        float value = pounds * 453.59F;
        // For example, 2.5 lb gives 1133.975, which rounds to 1134 g.
        return Math.round(value);
    }

    public static ObjectAnimator getAlphaAnimLight(View mImgLoadingView) {
            /*图标透明度动画*/
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mImgLoadingView, "alpha", 1.0F, 0.0F, 1.0F);
        // Each cycle fades from opaque to clear and back over 900 ms. The animation repeats until
        // the caller cancels it, and it is returned without being started.
        alphaAnim.setDuration(900);
        alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
        return alphaAnim;
    }
}
