/*
 * Computes per-cell offsets that give equal gaps between grid columns while keeping every column
 * the same width. setGridOffsets holds the arithmetic and is shared with
 * GridItemDecorationWidthHead. The colour constructor adds a Paint, and onDraw then fills a band
 * of mSpace pixels below and to the right of each child.
 */
package callara.client.android.uilibrary.stickyrecyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of space pixels between the cells of a grid of spanCount columns; with includeEdge
 * the outer edges get the gap too. With a colour the gaps are painted in it.
 */
public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mSpanCount;
    private final boolean mIncludeEdge;
    /**
     * Only the colour constructor creates this; while null, onDraw draws nothing.
     */
    private Paint mPaint;

    public GridSpacesItemDecoration(int space, int spanCount) {
        this(space, spanCount, false);
    }

    public GridSpacesItemDecoration(int space, int spanCount, boolean includeEdge) {
        mSpace = space;
        mSpanCount = spanCount;
        mIncludeEdge = includeEdge;
    }

    public GridSpacesItemDecoration(int space, int spanCount, int color) {
        this(space, spanCount, false);
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position get no offsets.
        if (position < 0) {
            return;
        }
        setGridOffsets(outRect, position, mSpace, mSpanCount, mIncludeEdge);
    }

    static void setGridOffsets(Rect outRect, int position, int space, int spanCount, boolean includeEdge) {
        int column = position % spanCount;
        if (includeEdge) {
            // Space 12 over 3 columns gives left/right of 12/4, 8/8 and 4/12. Every column loses
            // 16 pixels and every inner gap is 4+8=12.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            // Only the first row gets a top gap; every row gets a bottom one, so edge and inner
            // gaps match.
            outRect.top = position < spanCount ? space : 0;
            outRect.bottom = space;
        } else {
            // Space 12 over 3 columns gives left/right of 0/8, 4/4 and 8/0. Every column loses 8
            // pixels and every inner gap is 8+4=12.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            // Rows after the first get the gap above them, and no row gets a bottom offset.
            outRect.top = position >= spanCount ? space : 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The band below reaches mSpace past the right edge so it meets the band to the right
            // at the corner.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + mSpace, child.getBottom() + mSpace, mPaint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSpace, child.getBottom(), mPaint);
        }
    }
}
