package callara.client.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

import yourpet.client.android.corelibrary.BitmapBlurUtils;

/**
 * 模糊图片的Postprocessor。
 */
public class BlurImagePostprocessor extends BasePostprocessor {

    private int radius;

    public BlurImagePostprocessor(int radius) {
        super();
        this.radius = radius;
    }

    /**
     * 获取Postprocessor的名字。
     *
     * @return Postprocessor的名字
     */
    @Override
    public String getName() {
        return "blurImagePostprocessor(" + radius + ")" ;
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        // fastblur alters its bitmap in place. The source is first copied into destBitmap and only
        // that copy is blurred, so these two steps must keep this order.
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        BitmapBlurUtils.fastblur(destBitmap, radius);
    }

    @Override
    public void process(Bitmap bitmap) {

    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key depends only on radius, so any two instances with the same radius share cached
        // results.
        return new SimpleCacheKey("radius=" + radius);
    }
}
