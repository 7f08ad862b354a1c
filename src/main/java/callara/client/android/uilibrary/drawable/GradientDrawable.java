/*
 * Fills the oval inscribed in the canvas with a sweep gradient centred on the canvas, rebuilding
 * the shader from the current canvas size on each draw. The paint is created once and reused, and
 * only its shader changes per draw.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

public class GradientDrawable extends Drawable {
    private Paint mPaint;
    private Context mContext;

    public int width;
    public int height;

    public GradientDrawable(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The shader set in draw takes the place of this color for the fill.
        mPaint.setColor(Color.RED);
    }

    @Override
    public void draw(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();

        // With null positions the five colors are spread evenly round the sweep, at 0, 0.25, 0.5,
        // 0.75 and 1. The centre uses integer halves, so a 101px width gives x 50.
        SweepGradient mSweepGradient = new SweepGradient(width / 2, height / 2, new int[]{0xFF505355, 0xFF2B2E30, 0xFF505355, 0xFF505355, 0xFF505355}, null);
        Matrix matrix = new Matrix();
        mSweepGradient.setLocalMatrix(matrix);
        mPaint.setShader(mSweepGradient);

        RectF rectF = new RectF(0, 0, width, height);
        // A 360-degree sweep drawn in FILL style fills the whole oval, so useCenter makes no
        // difference here.
        canvas.drawArc(rectF, 0, 360, false, mPaint);
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
