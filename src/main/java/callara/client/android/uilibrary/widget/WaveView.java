/*
 * Draws expanding, fading rings timed from the moment start() was called. Each onDraw works out
 * the ages of the rings alive now, redraws them, and posts another frame. Drawing continues until
 * stop() sets mStartTime back to -1. All rings share mPaint, whose alpha is saved before the loop
 * and restored after it.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Circles that spread from the centre and fade out, a new one every duration / 3 ms, while
 * started.
 */
public class WaveView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mDuration = 2000;
    private Interpolator mInterpolator = new LinearInterpolator();
    /**
     * -1 marks the view as stopped, and onDraw draws nothing while the value is negative.
     */
    private long mStartTime = -1;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        mStartTime = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStartTime < 0) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int alpha = mPaint.getAlpha();
        // Ring ages step by a third of the duration, starting from elapsed modulo that step, up to
        // the smaller of elapsed and the duration. With duration 2000 (step 666) and elapsed 1500,
        // the ages are 168, 834 and 1500.
        for (long t = elapsed % (mDuration / 3); t <= Math.min(elapsed, mDuration); t += mDuration / 3) {
            // f is the ring's age as a fraction of the duration, passed through the interpolator.
            // The radius grows with f and the alpha shrinks with it.
            float f = mInterpolator.getInterpolation(t / (float) mDuration);
            // Alpha is scaled from the colour's own alpha, so a ring at f 0.5 draws at half of it.
            mPaint.setAlpha((int) (alpha * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, mPaint);
        }
        mPaint.setAlpha(alpha);
        // Requesting the next frame here keeps the animation running for as long as the view is
        // started.
        postInvalidateOnAnimation();
    }
}
