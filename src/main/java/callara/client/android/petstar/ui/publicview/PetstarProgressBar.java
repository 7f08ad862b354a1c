/*
 * Shows a spinning loading indicator: a rotating progress image beneath a static focus image, both
 * centred. The rotation animator is built once in init. It starts whenever the view is attached or
 * set VISIBLE, and ends when the view is detached or set to any other visibility.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;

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
        ImageView progress = new ImageView(getContext());
        progress.setImageResource(R.drawable.petstar_progress_bar);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 equals RelativeLayout.TRUE, which turns the centring rule on. The focus image is
        // added second, so it draws above the progress image.
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        addView(progress, progressParams);

        ImageView focus = new ImageView(getContext());
        focus.setImageResource(R.drawable.petstar_progress_focus);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        addView(focus, param);

        // Only the progress image rotates: one full turn every 1200 ms at constant speed,
        // restarting from 0 with no end.
        mObjectAnimator = ObjectAnimator.ofFloat(progress, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting on attach covers a bar that is visible from inflation and never has
        // setVisibility called.
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() stops the endless animation at detach, and a later attach starts it again from 0.
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE and INVISIBLE both end the animation; VISIBLE restarts it from 0.
        if(visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }
}
