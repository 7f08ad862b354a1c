package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of a long view (its first child, e.g. a name) followed by short views (level,
 * gender, tags...). When the row is too narrow, the long view is shortened first, so the short
 * views keep their width; they are never squeezed below the short-view minimum width.
 */
public class LongToShortView extends LinearLayout {

    private int mShortViewMinWidth;

    public LongToShortView(Context context) {
        this(context, null);
    }

    public LongToShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setShortViewMinWidth(int shortViewMinWidth) {
        mShortViewMinWidth = shortViewMinWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View longView = getChildCount() > 1 ? getChildAt(0) : null;
        if (longView == null || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        LayoutParams lp = (LayoutParams) longView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int shortWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Measured against the whole row: LinearLayout gave it only what the long view left.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams childLp = (LayoutParams) child.getLayoutParams();
                shortWidth += child.getMeasuredWidth() + childLp.leftMargin + childLp.rightMargin;
            }
        }
        shortWidth = Math.max(shortWidth, mShortViewMinWidth);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int longAllowed = available - shortWidth - lp.leftMargin - lp.rightMargin;
        if (longView.getMeasuredWidth() > longAllowed) {
            lp.width = Math.max(0, longAllowed);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
