/*
 * Draws a spinner from two centered images, rotating the first one a full turn every 1200 ms while
 * the second stays still on top of it. The rotation repeats without end. It is started when the
 * view is attached or made VISIBLE, and ended when the view is detached or set to INVISIBLE or
 * GONE.
 */
package callara.client.android.media.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import yourpet.client.android.R;

public class PetstarProgressBar extends RelativeLayout {
    private ObjectAnimator mObjectAnimator;

    public PetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ImageView circleBar = new ImageView(getContext());
        circleBar.setImageResource(R.drawable.petstar_progress_bar);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(circleBar, lp1);

        ImageView focus = new ImageView(getContext());
        focus.setImageResource(R.drawable.petstar_progress_focus);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(focus, lp2);

        // The ObjectAnimator targets only circleBar, so the focus image, added after it and drawn
        // above it, never turns.
        mObjectAnimator = ObjectAnimator.ofFloat(circleBar, "rotation", 0.0f, 360f);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        // Animation.RESTART and Animation.INFINITE have the same values as the ValueAnimator
        // constants, so each 360° pass restarts at 0 with no final repeat.
        mObjectAnimator.setRepeatMode(Animation.RESTART);
        mObjectAnimator.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE) {
            mObjectAnimator.start();
        } else {
            // end rather than cancel sets the rotation to its final 360°, which looks the same as
            // the starting position.
            mObjectAnimator.end();
        }
    }
}
