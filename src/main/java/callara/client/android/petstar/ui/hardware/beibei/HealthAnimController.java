/*
 * Charts add listeners; startAnim cancels any animation still running and plays a new one, passing
 * each of its frames to every listener, and removeAllListener cancels it and forgets all charts.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * One animation shared by the health charts, so they grow together: startAnim runs the phase
 * from 0 to 1 and every registered chart redraws at each step.
 */
public class HealthAnimController {
    private final List<ValueAnimator.AnimatorUpdateListener> mListeners = new ArrayList<>();
    private ValueAnimator mAnimator;

    public void addListener(ValueAnimator.AnimatorUpdateListener listener) {
        // A chart added twice is kept once, so it does not redraw twice per frame.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAllListener() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mListeners.clear();
    }

    public void startAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(800);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Iterates over a copy, so a listener that adds or removes listeners during a
                // frame does not disturb the loop.
                for (ValueAnimator.AnimatorUpdateListener listener : new ArrayList<>(mListeners)) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        mAnimator.start();
    }
}
