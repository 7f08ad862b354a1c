/*
 * Puts drawable lines between grid cells. getItemOffsets reserves the horizontal drawable's height
 * below each cell, plus the vertical drawable's width to its right unless the cell ends its row.
 * onDraw paints both drawables into exactly those reserved areas. isFullSpan and isRowEnd are the
 * shared tests, read from the cell's GridLayoutManager layout params.
 */
package callara.client.android.uilibrary.stickyrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the cells of a grid: the horizontal drawable under each cell, the vertical one
 * to the right of each cell that is not last in its row. A cell spanning the whole row gets
 * neither.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mHorizontal;
    private final Drawable mVertical;

    public GridItemDecoration(Drawable horizontal, Drawable vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
    }

    private boolean isFullSpan(View view) {
        // True for any cell whose span size is above 1; with 3 columns a cell of span 2 counts as
        // well as one of span 3.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return lp instanceof GridLayoutManager.LayoutParams
                && ((GridLayoutManager.LayoutParams) lp).getSpanSize() > 1;
    }

    private boolean isRowEnd(View view, RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Without a GridLayoutManager or its layout params every cell is treated as ending its
        // row, so no vertical line is reserved or drawn.
        if (!(lm instanceof GridLayoutManager) || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return true;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // With 3 columns, span index 1 and span size 2 give 3, which ends the row; span index 0
        // and size 1 give 1, which does not.
        return lp.getSpanIndex() + lp.getSpanSize() >= ((GridLayoutManager) lm).getSpanCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isFullSpan(view)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Right offset holds the vertical line, bottom offset holds the horizontal one.
        outRect.set(0, 0, isRowEnd(view, parent) ? 0 : mVertical.getIntrinsicWidth(), mHorizontal.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isFullSpan(child)) {
                continue;
            }
            // The horizontal line is stretched under the vertical line's gap so the corner where
            // they cross is filled.
            int right = child.getRight() + (isRowEnd(child, parent) ? 0 : mVertical.getIntrinsicWidth());
            mHorizontal.setBounds(child.getLeft(), child.getBottom(), right, child.getBottom() + mHorizontal.getIntrinsicHeight());
            mHorizontal.draw(c);
            if (!isRowEnd(child, parent)) {
                // The vertical line runs only the child's own height; the corner below it is
                // covered by the horizontal line.
                mVertical.setBounds(child.getRight(), child.getTop(), child.getRight() + mVertical.getIntrinsicWidth(), child.getBottom());
                mVertical.draw(c);
            }
        }
    }
}
