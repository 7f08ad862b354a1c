/*
 * Draws a ring from a list of TallyReportBean shares. The constructor keeps the given list itself,
 * and draw reads it each time, so a redraw shows the list's current contents.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import callara.client.android.library.bean.TallyReportBean;

import java.util.List;

/**
 * Ring chart of a month's spending: one arc per category, as long as its share of the total, in
 * turn through a fixed set of colours, starting at twelve o'clock. An empty month draws a grey ring.
 */
public class MultiColorCircleDrawable extends Drawable {
    /**
     * Arc colours, reused in order when there are more categories than colours.
     */
    private static final int[] COLORS = {0xFFFF7F50, 0xFF4FC3F7, 0xFF81C784, 0xFFFFD54F, 0xFFBA68C8, 0xFFE57373, 0xFF90A4AE};
    private final List<TallyReportBean> mReports;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiColorCircleDrawable(List<TallyReportBean> reports) {
        mReports = reports;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring fits the shorter side. For bounds of 200x100, size is 100 and stroke is 12.5,
        // and the oval is inset by half the stroke, 6.25, so the thick line stays inside a centred
        // 100x100 square.
        float size = Math.min(getBounds().width(), getBounds().height());
        float stroke = size / 8;
        mPaint.setStrokeWidth(stroke);
        RectF oval = new RectF(getBounds().centerX() - size / 2 + stroke / 2, getBounds().centerY() - size / 2 + stroke / 2,
                getBounds().centerX() + size / 2 - stroke / 2, getBounds().centerY() + size / 2 - stroke / 2);
        if (mReports == null || mReports.isEmpty()) {
            mPaint.setColor(Color.LTGRAY);
            canvas.drawArc(oval, 0, 360, false, mPaint);
            return;
        }
        // Arcs are laid end to end. percent is multiplied by 360, so shares of 0.5 and 0.25 sweep
        // from -90 to 90 and then from 90 to 180, and the rest of the ring stays blank when the
        // shares add up to less than 1.
        float start = -90;
        for (int i = 0; i < mReports.size(); i++) {
            float sweep = mReports.get(i).percent * 360;
            // The eighth report, index 7, wraps back to the first colour.
            mPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, false, mPaint);
            start += sweep;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter go on the single shared paint, so they apply to every arc.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the area inside and outside the ring is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
