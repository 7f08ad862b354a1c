/*
 * Paints an opaque white background across the whole canvas with a thin light-grey vertical line
 * at a fixed 30dp from the left edge of the bounds. The line's x and stroke width come from the
 * screen density captured once at construction.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The background of a time line: white, with a thin grey line running down at 30dp from the left.
 */
public class LineDrawable extends Drawable {
    private final Paint mPaint = new Paint();
    private final float mDensity;

    public LineDrawable(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.parseColor("#FFDDDDDD"));
        // The line is one density unit wide but never under one pixel.
        mPaint.setStrokeWidth(Math.max(1, mDensity));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // For example, at density 2 with bounds starting at x 0, the line sits at x 60.
        float x = getBounds().left + 30 * mDensity;
        canvas.drawLine(x, getBounds().top, x, getBounds().bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the line paint takes the alpha; the white fill from drawColor stays full.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported opaque because draw always fills with solid white first.
        return PixelFormat.OPAQUE;
    }
}
