/*
 * Image view that clips its loaded image to the shape of a nine-patch chat bubble. The image is
 * drawn first, then the bubble is drawn over it with a DST_IN blend, which keeps image pixels only
 * where the bubble is opaque.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.petstar.R;

public class ChatImageView extends SimpleDraweeView {
    /**
     * Bubble drawable id recorded by setBackgroundResource; 0 selects the default bubble for the
     * other side of the chat.
     */
    public int mBackgroundResource;
    public ChatImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initView();
    }

    public ChatImageView(Context context) {
        super(context);
        initView();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // A hardware layer gives the view its own buffer, so the DST_IN blend in onDraw cuts only
        // this view's pixels rather than what lies beneath.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Only records the id; no background is set, and the resource is used as a mask in onDraw.
        mBackgroundResource = resId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The resource must be a nine-patch, or the cast throws; the drawable is loaded on every
        // draw and sized to the measured bounds.
        NinePatchDrawable drawable = (NinePatchDrawable) getResources().getDrawable(mBackgroundResource == 0 ? R.drawable.chat_background_bg_img_other : mBackgroundResource);
        drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        drawable.draw(canvas);
    }
}
