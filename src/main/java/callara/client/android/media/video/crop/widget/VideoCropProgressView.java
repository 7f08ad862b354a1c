/*
 * Shows a busy indicator: a child image spins while a text label shows the progress, and the spin
 * stops whenever the view is hidden or detached. onFinishInflate builds the animator, so the
 * layout must hold progress_img and progress_text, and the other methods rely on inflation having
 * finished.
 */
package callara.client.android.media.video.crop.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yourpet.client.android.R;

public class VideoCropProgressView extends RelativeLayout {

    private ObjectAnimator mCropVideoAnim;

    public VideoCropProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rotating from 360 to 0 turns the image counter-clockwise.
        mCropVideoAnim = ObjectAnimator.ofFloat(findViewById(R.id.progress_img), "rotation", 360f, 0f);
        // The animation is started while the view is attached and visible, or when the progress is shown.
        mCropVideoAnim.setDuration(1600);
        // Repeats forever without a pause, so only cancel stops it.
        mCropVideoAnim.setRepeatCount(ValueAnimator.INFINITE);
        mCropVideoAnim.setRepeatMode(ValueAnimator.RESTART);
        mCropVideoAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE && !mCropVideoAnim.isRunning()) {
            mCropVideoAnim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching so the endless animation does not keep running for a view
        // that is off screen.
        mCropVideoAnim.cancel();
        super.onDetachedFromWindow();
    }

    public void showCropVideoProgress(String text) {
        TextView textTV = (TextView) findViewById(R.id.progress_text);
        // The text is only updated when it changes; the view is always shown.
        if (!text.equals(textTV.getText().toString())) {
            textTV.setText(text);
        }
        if (!mCropVideoAnim.isRunning()) {
            mCropVideoAnim.start();
        }
        setVisibility(View.VISIBLE);
    }

    public void hideCropVideoProgress() {
        mCropVideoAnim.cancel();
        setVisibility(View.GONE);
    }

}
