/*
 * Subclasses supply parts through getParts. onDraw sweeps them clockwise from the top over a
 * full-circle background track, with each sweep scaled by mPhase. The phase comes from the
 * animator updates this view receives once setAnimController has registered it.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.ui.hardware.beibei.HealthAnimController;

/**
 * Base of the health charts: a ring of coloured parts (fractions of the whole) that grows with
 * the shared HealthAnimController.
 */
public abstract class HealthChartView extends View implements ValueAnimator.AnimatorUpdateListener {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Starts at 1, so a chart with no controller draws its parts at full size.
     */
    private float mPhase = 1f;

    public HealthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(16);
    }

    public void setAnimController(HealthAnimController controller) {
        // Reset to 0 so the parts stay hidden until the controller's animation updates arrive.
        mPhase = 0f;
        controller.addListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mPhase = (float) animation.getAnimatedValue();
        invalidate();
    }

    /** The parts to draw, each {fraction, colour}. */
    protected abstract float[][] getParts();

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 8, half the 16 px stroke, so the ring is not clipped at the view's edge.
        float half = Math.min(getWidth(), getHeight()) / 2f - 8;
        mRect.set(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half);
        mPaint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(mRect, -90, 360, false, mPaint);
        float start = -90;
        for (float[] part : getParts()) {
            // Fractions are clamped to 0..1 and laid end to end from -90 degrees, the top. Parts
            // 0.25 and 0.5 at phase 1 sweep from -90 to 0 and from 0 to 180; at phase 0.5 each
            // sweep is halved.
            float sweep = 360 * Math.max(0, Math.min(1, part[0])) * mPhase;
            mPaint.setColor((int) part[1]);
            canvas.drawArc(mRect, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
