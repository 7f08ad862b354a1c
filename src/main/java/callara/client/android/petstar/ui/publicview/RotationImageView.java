/*
 * An ImageView that spins continuously around its own centre on demand. Its single animator is
 * created lazily by whichever start method runs first and is reused by later calls. stop ends the
 * animator, and once it exists setVisibility restarts or ends it.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class RotationImageView extends ImageView {

    /**
     * Null until a start method runs; the first call fixes the animator's direction and duration.
     */
    private ObjectAnimator mObjectAnimator;

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On first use this creates a clockwise, linear, endlessly repeating turn of 1200 ms. If
     * startReverse ran first, this call restarts that reverse animator instead.
     */
    public void start() {
        if(mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mObjectAnimator.setDuration(1200);
            mObjectAnimator.setInterpolator(new LinearInterpolator());
            mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        mObjectAnimator.start();
    }

    /**
     * The duration, in milliseconds, applies only if no animator exists yet; otherwise the
     * existing animator restarts with its original duration.
     */
    public void start(int duration) {
        if(mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mObjectAnimator.setDuration(duration);
            mObjectAnimator.setInterpolator(new LinearInterpolator());
            mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        mObjectAnimator.start();
    }

    /**
     * Rotates counterclockwise (360 to 0) only when this is the first start call; after start or
     * start(int), it restarts the existing clockwise animator.
     */
    public void startReverse() {
        if (mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 360f, 0f);
            mObjectAnimator.setDuration(1200);
            mObjectAnimator.setInterpolator(new LinearInterpolator());
            mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        mObjectAnimator.start();
    }

    /**
     * Does nothing before any start method has run.
     */
    public void stop() {
        if(mObjectAnimator != null) {
            mObjectAnimator.end();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // the animator only exists once one of the start methods has run
        if(mObjectAnimator == null) {
            return;
        }
        // Any visibility other than VISIBLE ends the spin, and showing the view again restarts it
        // even if stop was called before.
        if(visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }
}
