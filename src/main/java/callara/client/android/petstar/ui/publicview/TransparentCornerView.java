/*
 * Fills its area with a fixed color and then clears a rounded rectangle covering the whole view,
 * so only the four corners stay painted and the middle is transparent.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

public class TransparentCornerView extends View {
    RectF mRectF;
    Paint mPaint;

    public TransparentCornerView(Context context) {
        super(context);
        initView();
    }

    public TransparentCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // The hardware layer gives the view its own offscreen buffer, so the CLEAR mode erases
        // only this view's pixels instead of punching through what lies beneath.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is sized from the canvas on the first draw and reused on every later draw.
        if (mRectF == null) {
            mRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        canvas.drawColor(0xfff4f4f4);
        // The corner radius comes from ScreenUtils.dp2px with 8 for both axes and is recomputed on
        // each draw.
        canvas.drawRoundRect(mRectF, ScreenUtils.dp2px(BaseApplication.app, 8), ScreenUtils.dp2px(BaseApplication.app, 8), mPaint);
    }
}
