/*
 * ObjectAnimator finds setPhaseX and getPhaseX through the property name "phaseX", so renaming
 * them stops the animation; each setPhaseX call invalidates, which redraws the view on every
 * frame.
 */
package callara.client.android.uilibrary.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that grows in: phaseX runs from 0 to 1 over 600 ms each time it is attached, and
 * subclasses draw according to it.
 */
public class BaseAnimView extends View {
    /**
     * Starts at 1, so anything drawn before the first attach shows in full.
     */
    protected float mPhaseX = 1f;

    public BaseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phaseX) {
        mPhaseX = phaseX;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f).setDuration(600).start();
    }
}
