/*
 * Draws a 270-degree stroked arc inside the padding whose start angle is taken from the uptime
 * clock, so it turns once per second. While visible it schedules another frame from each draw,
 * which keeps the spin going without any animator.
 */
package callara.client.android.uilibrary.materialishprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows work in progress; it turns once per second while visible.
 */
public class ProgressWheel extends View {
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setColor(Color.parseColor("#FF507DAF"));
        setBarWidth((int) (3 * getResources().getDisplayMetrics().density));
    }

    public void setBarWidth(int barWidth) {
        mBarPaint.setStrokeWidth(barWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the whole stroke stays inside the padding.
        float half = mBarPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
                getHeight() - getPaddingBottom() - half);
        // Maps the milliseconds within the current second to degrees: an uptime of 12345 gives
        // 345ms, which is 124.2 degrees.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(mBounds, start, 270, false, mBarPaint);
        if (getVisibility() == VISIBLE) {
            // Each draw asks for the next frame, and the loop stops once the view is no longer
            // VISIBLE.
            postInvalidateOnAnimation();
        }
    }
}
