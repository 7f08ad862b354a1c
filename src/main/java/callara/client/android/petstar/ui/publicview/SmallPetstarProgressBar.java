/*
 * setProgress clamps the value to 0–100 and invalidates the view. onDraw draws a faint full ring,
 * a solid arc over it and the percentage text, in a square the size of the shorter side placed at
 * the top-left corner. It uses one reused Paint whose style and colour change between steps.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small round progress indicator for uploads and downloads: a ring that fills clockwise from the
 * top, with the percentage in its middle. Progress runs from 0 to 100.
 */
public class SmallPetstarProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public SmallPetstarProgressBar(Context context) {
        this(context, null);
    }

    public SmallPetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 12);
        // The oval is inset by half the stroke so the ring is not clipped: a 48 px view gets a 4
        // px stroke and an oval from 2 to 46.
        mRect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x66FFFFFF);
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // -90 degrees starts the arc at the top, and 25 percent sweeps 90 degrees.
        canvas.drawArc(mRect, -90, mProgress * 360f / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4);
        // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so the
        // text is centred vertically on the middle.
        canvas.drawText(mProgress + "%", size / 2, size / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
