/*
 * Backs a view with a white rectangle and a light-grey bottom line. When selected, it also erases
 * a small triangle from the bottom centre and traces the triangle's two slanted sides in grey.
 * Instances come only from selectView, since the constructor is private; each call switches the
 * view to a hardware layer and installs a new drawable.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import callara.client.android.utils.ScreenUtils;

public class SelectDrawable extends Drawable{
    private Context mContext;

    private boolean mIsSelect;

    public int width;
    public int height;

    private SelectDrawable(Context context, boolean select){
        mContext = context;
        mIsSelect = select;
    }

    @Override
    public void draw(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(0, 0, width, height), paint);

        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, height - 1, width, height, paint);

        if(mIsSelect) {
            // cut a triangular notch out of the bottom edge, then outline it
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			Path p = new Path();
			// The apex sits 7dp above the bottom and the base spans 6.5dp either side of centre.
			// At density 2 on a 200px-wide view, that is an apex at about (100, height - 14) and a
			// base from about 87 to 113.
			p.moveTo(width / 2, (height - ScreenUtils.dp2px(mContext, 7)));
			p.lineTo(width / 2 - ScreenUtils.dp2px(mContext, 6.5f), height);
			p.lineTo(width / 2 + ScreenUtils.dp2px(mContext, 6.5f), height);
			p.close();
			canvas.drawPath(p, paint);

            // This path is left open, not closed, so only the two slanted sides are stroked and
            // the erased base stays open.
            p = new Path();
            p.moveTo(width / 2 - ScreenUtils.dp2px(mContext, 6.5f), height);
            p.lineTo(width / 2, (height - ScreenUtils.dp2px(mContext, 7)));
            p.lineTo(width / 2 + ScreenUtils.dp2px(mContext, 6.5f), height);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            // Clearing the xfermode first makes this stroke paint in the still-set light grey
            // rather than erase.
            paint.setXfermode(null);
            canvas.drawPath(p, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 1;
    }

	public static void selectView(View view, boolean select) {
		// A hardware layer gives the view its own offscreen buffer. The DST_OUT erase then clears
		// to transparency within that buffer, and whatever lies behind the view shows through the
		// notch.
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		SelectDrawable drawable = new SelectDrawable(view.getContext(), select);
		view.setBackgroundDrawable(drawable);
	}
}
