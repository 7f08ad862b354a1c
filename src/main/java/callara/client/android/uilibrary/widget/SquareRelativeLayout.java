/*
 * Keeps a RatioRelativeLayout at a 1:1 ratio measured from its width, whichever constructor is
 * used.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.ratio.RatioDatumMode;
import callara.client.android.uilibrary.ratio.RatioRelativeLayout;

/**
 * 宽度固定的正方形容器（边长==宽度）。
 */
public class SquareRelativeLayout extends RatioRelativeLayout {

    /**
     * setRatio runs after super returns, so it comes after any ratio setup done inside the
     * superclass constructor.
     */
    public SquareRelativeLayout(Context context) {
        super(context);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }
}
