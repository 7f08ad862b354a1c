/*
 * Applies the same per-column spacing as GridSpacesItemDecoration to a grid whose position 0 is a
 * head. The head gets no offsets from here, and every later cell is shifted down by one so the
 * first cell after the head counts as column 0.
 */
package callara.client.android.uilibrary.stickyrecyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridSpacesItemDecoration for a grid whose first row (position 0) is a head spanning the width:
 * the head gets no gaps and the cells after it are counted from 0.
 */
public class GridItemDecorationWidthHead extends RecyclerView.ItemDecoration {
    private final int mSpace;
    private final int mSpanCount;
    private final boolean mIncludeEdge;

    public GridItemDecorationWidthHead(int space, int spanCount, boolean includeEdge) {
        mSpace = space;
        mSpanCount = spanCount;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 and the -1 of an unplaced view are left with whatever offsets the list passed
        // in.
        if (position > 0) {
            // With 3 columns, position 4 becomes index 3, which is column 0 of the second grid
            // row, so it gets no top gap without includeEdge.
            GridSpacesItemDecoration.setGridOffsets(outRect, position - 1, mSpace, mSpanCount, mIncludeEdge);
        }
    }
}
