/*
 * Draws a circular progress ring: a grey full circle with a coloured arc on top whose sweep
 * matches a percentage. setProgress stores the previous and new percentage and starts an
 * ObjectAnimator that drives the phaseX property from 0 to 1. Each animation frame calls
 * invalidate. onDraw then blends the old and new values by phaseX and turns the result into
 * degrees, so the arc grows from the previous value to the new one.
 */
package callara.client.android.petstar.ui.hardware.bowl.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callara.client.android.petstar.R;

/**
 * 同步进度画图
 */

public class BowlDataSyncProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    public static final int BACK_CIRCLE = 2;
    public static final int PROGRESS_CIRCLE = 3;
    public static final int TOTAL_DURATION = 600;

    /**
     * Built on the first onDraw and reused after that, so the arc keeps the size the view had when
     * it was first drawn.
     */
    private RectF mProgressRect;

    private Paint mBackCirclePaint;
    private Paint mProgressPaint;

    private int mProgress = 0;
    private int mOldProgress = 0;
    /**
     * Blend factor between mOldProgress and mProgress. The animator writes it through setPhaseX,
     * and 1 means the target value is fully reached.
     */
    protected float mPhaseX = 1.0f;

    private ObjectAnimator mObjectAnimator;

    public BowlDataSyncProgressView(Context context) {
        super(context);

        initView();
    }

    public BowlDataSyncProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.addUpdateListener(this);

        mBackCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackCirclePaint.setColor(getResources().getColor(R.color.cccccc));
        mBackCirclePaint.setStyle(Paint.Style.STROKE);
        mBackCirclePaint.setStrokeWidth(2);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(getResources().getColor(R.color.c6da1da));
        mProgressPaint.setStrokeWidth(3);
    }

    private int calculateAnimationDuration(int oldProgress, int progress) {
        return (int) ((progress - oldProgress)/100f * TOTAL_DURATION);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    public void setProgress(int progress, boolean anim) {
        if (anim) {
            if (progress != mProgress) {
                // The currently stored target becomes the start point, so the next animation
                // begins from that value.
                mOldProgress = mProgress;
                mProgress = progress;
                int duration = calculateAnimationDuration(mOldProgress, progress);
                mObjectAnimator.setDuration(duration < 0 ? 0 : duration);
                mObjectAnimator.start();
            }
        } else {
            mProgress = progress;
            mOldProgress = progress;
            // Forcing the phase to 1 makes getAnimProgress return mProgress exactly, so the jump
            // is drawn at once.
            mPhaseX = 1;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    private int getAnimProgress() {
        return (int) (mOldProgress + (mProgress - mOldProgress) * getPhaseX());
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phaseX) {
        mPhaseX = phaseX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The smaller side is used so the ring fits inside a non-square view. It is drawn in the
        // top-left square.
        int wide = Math.min(width, height);

        //画圆
        canvas.drawCircle(wide / 2, wide / 2, wide / 2 - 3, mBackCirclePaint);

        //画弧线
        if (mProgressRect == null) {
            // The 3 px inset matches the background circle's radius of wide/2 − 3, so the arc lies
            // on that circle.
            int left = 3;
            int top = 3;
            int right = wide - 3;
            int bottom = wide - 3;

            mProgressRect = new RectF(left, top, right, bottom);
        }

        // 进度百分比换算为角度 (100% = 360°)，从顶部开始
        canvas.drawArc(mProgressRect, 270, getAnimProgress() * 3.6f, false, mProgressPaint);
    }

    public void release() {
        // All three values go to zero, so the next draw shows an empty arc. No redraw is requested
        // here.
        mOldProgress = 0;
        mPhaseX = 0f;
        mProgress = 0;
    }
}
