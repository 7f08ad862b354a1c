/*
 * Feeds the base ring a single part, the steps divided by GOAL_STEPS, and writes the step count
 * over the centre after the ring is drawn.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/** The day's steps: the count in the middle of a ring filled toward the daily goal. */
public class PetActiveView extends HealthChartView {
    private static final int GOAL_STEPS = 10000;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStepCount;

    public PetActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(48);
        mTextPaint.setColor(Color.parseColor("#333333"));
    }

    public void setStepCount(int stepCount) {
        mStepCount = stepCount;
        invalidate();
    }

    @Override
    protected float[][] getParts() {
        // 5000 steps fill half the ring; counts past 10 000 are clamped to a full ring by the base
        // class.
        return new float[][]{{mStepCount / (float) GOAL_STEPS, Color.parseColor("#2EB85C")}};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits 16 px below the centre so the 48 px text appears roughly centred.
        canvas.drawText(String.valueOf(mStepCount), getWidth() / 2f, getHeight() / 2f + 16, mTextPaint);
    }
}
