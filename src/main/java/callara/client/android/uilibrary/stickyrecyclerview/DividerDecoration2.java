/*
 * Reserves a fixed-height band below list rows and paints it in one colour. getItemOffsets and
 * onDraw both decide through hasGap, so the space left and the space painted always cover the same
 * rows. setNeedPaintHeadView only changes the answer for position 0.
 */
package callara.client.android.uilibrary.stickyrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given height in pixels under each row of a vertical list, filled with a colour
 * (light grey unless given). The head row (position 0) can be left without one.
 */
public class DividerDecoration2 extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;
    /**
     * Starts true, so position 0 gets a band like every other row until this is cleared.
     */
    private boolean mNeedPaintHeadView = true;

    public DividerDecoration2(Context context, int height) {
        this(context, height, Color.parseColor("#f4f4f4"));
    }

    public DividerDecoration2(Context context, int height, int color) {
        mHeight = height;
        mPaint.setColor(color);
    }

    public boolean isNeedPaintHeadView() {
        return mNeedPaintHeadView;
    }

    public void setNeedPaintHeadView(boolean needPaintHeadView) {
        // Read by hasGap on the list's next layout and draw passes.
        mNeedPaintHeadView = needPaintHeadView;
    }

    private boolean hasGap(int position) {
        // A position of -1 never gets a band; with the flag cleared, position 0 gives false and
        // position 3 gives true.
        return position > 0 || (position == 0 && mNeedPaintHeadView);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasGap(parent.getChildAdapterPosition(view)) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasGap(parent.getChildAdapterPosition(child))) {
                // The band starts at the child's bottom, where the reserved offset begins, and
                // spans the list's width inside its padding.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + mHeight, mPaint);
            }
        }
    }
}
