/*
 * Draws a ring progress indicator: a full light-grey ring with a multi-colour sweep-gradient arc
 * on top, whose length follows a percentage. setPercent stores the value and asks for a redraw.
 * onDraw rebuilds the paints, the gradient and the bounds from the measured size each time.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.utils.ScreenUtils;

public class GradientCircleView extends View {
    int mPercent = 60;
    /**
     * Stroke width in pixels. The value 18 stays only with the one-argument constructor; the
     * attribute constructor replaces it with 2 dp.
     */
    int mCircleWidth = 18;

    public GradientCircleView(Context context) {
        super(context);
    }

    public GradientCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleWidth = ScreenUtils.dp2px(getContext(),2);
    }

    public void setPercent(int percent) {
        this.mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mCircleWidth);
        paint.setColor(0xFFFF0000);

        Matrix gradientMatrix = new Matrix();
        SweepGradient mSweepGradient;

        if (mPercent != 100) {
            mSweepGradient = new SweepGradient(width / 2, height / 2,
                    new int[]{0xFFFD8853,0xFFFBD858, 0xFF7FD87E, 0xFF57C8FA, 0xFF5788FF,0xFFFD8853}, null);
            // Below 100, the gradient starts and ends with the same colour and is rotated by -75
            // degrees about the centre. At 100, a shorter colour list with its own matching ends
            // is used unrotated.
            gradientMatrix.preRotate(-75, width / 2, height / 2);
        } else {
            mSweepGradient = new SweepGradient(width / 2, height / 2,
                    new int[]{0xFFFBD858, 0xFF7FD87E, 0xFF57C8FA, 0xFF5788FF,0xFFFBD858}, null);
            gradientMatrix.preRotate(0, width / 2, height / 2);
        }
        mSweepGradient.setLocalMatrix(gradientMatrix);
        paint.setShader(mSweepGradient);

        // Insetting the oval by half the stroke keeps the whole stroke inside the view's bounds.
        RectF oval = new RectF(mCircleWidth / 2, mCircleWidth / 2, width - mCircleWidth / 2, height - mCircleWidth / 2);

        Paint basePaint = new Paint();
        basePaint.setColor(0xFFe5e5e5);
        basePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(mCircleWidth);
        canvas.drawArc(oval, 0, 360, false, basePaint);

        // The arc starts at 270 degrees, the top, and sweeps clockwise by percent of 360. For
        // example, 60 gives 216 degrees and 100 gives a full circle.
        canvas.drawArc(oval, 270, (float) ((1.0 * mPercent / 100) * 360), false, paint);
    }

}
