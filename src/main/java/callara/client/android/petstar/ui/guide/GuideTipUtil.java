/*
 * Plays the entrance animation of a guide tip: the view is made visible, then faded in and slid
 * into place at the same time.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animations of the one-time guide tips laid over a screen.
 */
public class GuideTipUtil {

    /**
     * Shows the tip, fading it in while it drops 20 px into place, over 600 ms. The set is
     * returned so the screen can cancel it when it goes away.
     */
    public static AnimatorSet showAnimFadeIn(View tipView) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (tipView == null) {
            // A null view gets an empty set that was never started, so the caller can still keep
            // and cancel the result.
            return animatorSet;
        }
        tipView.setVisibility(View.VISIBLE);
        animatorSet.playTogether(ObjectAnimator.ofFloat(tipView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(tipView, "translationY", -20f, 0f));
        animatorSet.setDuration(600).start();
        return animatorSet;
    }
}
