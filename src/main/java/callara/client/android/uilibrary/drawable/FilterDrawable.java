/*
 * Paints two drawable resources as bands across the full canvas width: shape_filter_up over the
 * top 72dp and shape_filter_bottom over the bottom 72dp, leaving the middle untouched. Both are
 * fetched from resources on every draw, and the canvas size seen at that draw becomes the
 * intrinsic size.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import callara.client.android.uilibrary.R;
import callara.client.android.utils.ScreenUtils;

public class FilterDrawable extends Drawable {
    private Context mContext;

    public int width;
    public int height;

    public FilterDrawable(Context context){
        mContext = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Until the first draw both fields are 0, so the intrinsic size reads 0 until then.
        width = canvas.getWidth();
        height = canvas.getHeight();

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.shape_filter_up);
        drawable.setBounds(0, 0, width, ScreenUtils.dp2px(mContext, 72));
        drawable.draw(canvas);

        drawable = mContext.getResources().getDrawable(R.drawable.shape_filter_bottom);
        // On a canvas shorter than 144dp the bands overlap; at 100dp tall the top band covers
        // 0–72dp and the bottom band 28–100dp.
        drawable.setBounds(0, height - ScreenUtils.dp2px(mContext, 72), width, height);
        drawable.draw(canvas);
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
        return PixelFormat.TRANSLUCENT;
    }
}
