/*
 * Runs two animations together: the pop image slides in from 200 pixels right and down while
 * fading in, and the eye image switches between two drawables in an endless loop. start always
 * cancels whatever is running before it builds new animators. stop cancels both, and release drops
 * all references.
 */
package callara.client.android.petstar.ui.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import callara.client.android.petstar.R;

public class WelcomePetAnim implements IAnim {

    private ImageView mEyeImageView;
    private ImageView mPopImageView;

    private ValueAnimator mEyeAnimator;
    private AnimatorSet mAnimatorSet;

    public WelcomePetAnim(ImageView eyeImageView, ImageView popImageView) {
        mEyeImageView = eyeImageView;
        mPopImageView = popImageView;
    }

    @Override
    public void start() {
        stop();
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mPopImageView, "translationX", new float[]{200f, 0}),
                ObjectAnimator.ofFloat(mPopImageView, "translationY", new float[]{200f, 0}),
                ObjectAnimator.ofFloat(mPopImageView, "alpha", new float[]{0f, 1f})
        );
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());

        // All three tracks share the 1500 ms duration and one decelerating interpolator.
        mAnimatorSet.setDuration(1500).start();

        mEyeAnimator = ValueAnimator.ofInt(0, 6);
        mEyeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the value 0 shows login_icon_3, and 1 to 6 show login_icon_2. The value
                // runs 0 to 6 in 1400 ms and back, so 0 is reached at the start of each forward
                // pass and the end of each reverse pass, and login_icon_3 appears briefly about
                // every 2800 ms.
                if ((int) animation.getAnimatedValue() == 0) {
                    mEyeImageView.setImageResource(R.drawable.login_icon_3);
                } else {
                    mEyeImageView.setImageResource(R.drawable.login_icon_2);
                }
            }
        });
        mEyeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mEyeAnimator.setRepeatCount(ValueAnimator.INFINITE);

        mEyeAnimator.setDuration(1400);
        mEyeAnimator.start();

    }

    @Override
    public void stop() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        if (mEyeAnimator != null) {
            mEyeAnimator.cancel();
        }
    }

    /**
     * Drops every view and animator reference but cancels nothing; running animators are ended by
     * stop, not here.
     */
    public void release() {
        mEyeImageView = null;
        mPopImageView = null;
        mAnimatorSet = null;
        mEyeAnimator = null;
    }

}
