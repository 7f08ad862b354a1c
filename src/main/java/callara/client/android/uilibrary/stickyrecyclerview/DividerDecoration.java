/*
 * Draws a thin coloured line under each list row that isNeedDivider accepts. getItemOffsets
 * reserves mHeight pixels below the row and onDraw paints into that same strip, so both ask the
 * same question of each position. Subclasses change which rows get a line by overriding
 * isNeedDivider.
 */
package callara.client.android.uilibrary.stickyrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel line of the given colour under each row of a vertical list for which
 * isNeedDivider says yes (every row unless overridden).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;

    public DividerDecoration(Context context, int color) {
        mPaint.setColor(color);
        // Half the screen density in pixels, floored at 1: density 3.0 gives 1, density 4.0 gives
        // 2, and density 1.5 gives 0, which is raised to 1.
        mHeight = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
    }

    public boolean isNeedDivider(int position) {
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition returns -1 for a view with no adapter position, and such a view
        // gets no space and is never passed to isNeedDivider.
        outRect.set(0, 0, 0, position >= 0 && isNeedDivider(position) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position >= 0 && isNeedDivider(position)) {
                // Adding translationY keeps the line attached to the row while it is moved by an
                // animation.
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight, mPaint);
            }
        }
    }
}
