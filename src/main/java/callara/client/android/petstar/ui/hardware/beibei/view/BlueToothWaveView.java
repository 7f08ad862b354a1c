/*
 * Draws WAVES concentric rings driven by one repeating 0..1 animator. Each update stores the value
 * in mPhase and redraws, and onDraw offsets each ring's phase so the rings stay evenly spaced.
 * While no animator is held, onDraw draws nothing.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Bluetooth search waves: rings spreading out from the centre and fading while Bluetooth is
 * on. stop(true) lets the running rings finish, stop(false) clears them at once.
 */
public class BlueToothWaveView extends View {
    /**
     * Rings are a third of a cycle apart: at mPhase 0.5 they stand at phases 0.5, 0.83 and 0.17.
     */
    private static final int WAVES = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;

    public BlueToothWaveView(Context context) {
        this(context, null);
    }

    public BlueToothWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.parseColor("#5788FF"));
    }

    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /** Starts the waves; with fromCentre they begin at the centre, else where they last stood. */
    public void start(boolean fromCentre) {
        // When an animator is still held, this stop(false) resets mPhase to 0. So fromCentre false
        // resumes from the last phase only after the previous animator was already released, for
        // example by stop(true) running out.
        stop(false);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        if (!fromCentre) {
            // One cycle lasts 2000 ms, so a stored phase of 0.25 resumes 500 ms into it.
            mAnimator.setCurrentPlayTime((long) (mPhase * 2000));
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stop(boolean finishWaves) {
        if (mAnimator != null) {
            if (finishWaves) {
                // Zero repeats let the current cycle run out instead of cutting the rings off.
                mAnimator.setRepeatCount(0);
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The end of an animator that has since been replaced must not clear the
                        // current one.
                        if (mAnimator == animation) {
                            mAnimator = null;
                            invalidate();
                        }
                    }
                });
            } else {
                mAnimator.cancel();
                mAnimator = null;
                mPhase = 0;
                invalidate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled when the view leaves the window.
        stop(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimator == null) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVES; i++) {
            float phase = (mPhase + i / (float) WAVES) % 1f;
            // Alpha and radius both follow the ring's phase: at phase 0.25 the ring has a quarter
            // of the maximum radius and alpha 191, and as the phase nears 1 it fades out at the
            // edge.
            mPaint.setAlpha((int) (255 * (1 - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, mPaint);
        }
    }
}
