/*
 * Before normal measuring, fixes the non-datum side of a RelativeLayout from the datum side, using
 * the mode and ratio set by setRatio.
 */
package callara.client.android.uilibrary.ratio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose sides keep the ratio widthRatio : heightRatio, measured from the datum
 * side.
 */
public class RatioRelativeLayout extends RelativeLayout {
    private RatioDatumMode mDatumMode;
    private float mWidthRatio;
    private float mHeightRatio;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mDatumMode = mode;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        // Requests a new measure pass, so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no mode set, or a non-positive ratio on the datum side, the layout measures
        // normally, which also avoids dividing by zero.
        if (mDatumMode == RatioDatumMode.DATUM_WIDTH && mWidthRatio > 0) {
            // The spec's size is used whatever its mode: a 1080 px width with ratio 16 : 9 gives
            // (int) 607.5 = 607 px, forced as an exact height.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * mHeightRatio / mWidthRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (mDatumMode == RatioDatumMode.DATUM_HEIGHT && mHeightRatio > 0) {
            int width = (int) (MeasureSpec.getSize(heightMeasureSpec) * mWidthRatio / mHeightRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
