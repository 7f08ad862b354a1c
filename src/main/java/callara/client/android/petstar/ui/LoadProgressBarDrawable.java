/*
 * Draws a dark translucent track circle and, over it, an arc from twelve o'clock whose sweep is
 * the level's share of 10000. Both are sized from the bounds on every draw. Level changes and the
 * colour and alpha setters all invalidate the drawable so the ring is redrawn.
 */
package callara.client.android.petstar.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress image of a loading picture (Fresco's progress bar slot): a ring in the middle of the
 * picture that fills as Fresco raises the level from 0 to 10000; nothing shows before the first
 * byte or once the picture is complete.
 */
public class LoadProgressBarDrawable extends Drawable {

    private static final int MAX_LEVEL = 10000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Opaque by default; the top byte of any colour passed to setColor is honoured in draw.
     */
    private int mColor = 0xFFFF7A45;
    private int mAlpha = 255;

    public LoadProgressBarDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells Drawable that the appearance changed with the level.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        // Level 0 means no bytes yet and 10000 means done; both draw nothing.
        if (level <= 0 || level >= MAX_LEVEL) {
            return;
        }
        // Example: bounds of 400×300 give radius 30 and stroke max(2, 6) = 6, a 60×60 ring centred
        // in the bounds.
        float radius = Math.min(getBounds().width(), getBounds().height()) / 10f;
        float stroke = Math.max(2f, radius / 5);
        mRect.set(getBounds().exactCenterX() - radius, getBounds().exactCenterY() - radius,
                getBounds().exactCenterX() + radius, getBounds().exactCenterY() + radius);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x33000000);
        // setColor resets the paint's alpha, so alpha is set after it. At drawable alpha 128 the
        // track gets 0x33 * 128 / 255 = 25.
        mPaint.setAlpha(0x33 * mAlpha / 255);
        canvas.drawOval(mRect, mPaint);
        mPaint.setColor(mColor);
        mPaint.setAlpha((mColor >>> 24) * mAlpha / 255);
        // Starts at -90° (the top) and sweeps clockwise: level 2500 gives 90°.
        canvas.drawArc(mRect, -90, 360f * level / MAX_LEVEL, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
