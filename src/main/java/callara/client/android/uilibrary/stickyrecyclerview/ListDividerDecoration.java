/*
 * Places a drawable between list items. getItemOffsets reserves the drawable's height below or its
 * width to the right, depending on orientation. onDraw sets the drawable's bounds into that
 * reserved space for each visible child. isLast keeps both methods from touching the adapter's
 * final item.
 */
package callara.client.android.uilibrary.stickyrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The drawable between the rows of a list: under each row of a vertical list, or to the right of
 * each cell of a horizontal one; none after the last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mVertical;

    public ListDividerDecoration(Context context, int orientation, int drawableResId) {
        // The drawable instance is reused for every child; only its bounds change before each
        // draw.
        mDivider = context.getResources().getDrawable(drawableResId);
        // Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal.
        mVertical = orientation == LinearLayoutManager.VERTICAL;
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares the child's adapter position with the adapter's last index, so the parent must
        // already have an adapter.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (mVertical) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (mVertical) {
                // In a vertical list the divider spans the list's width inside its padding.
                mDivider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + mDivider.getIntrinsicHeight());
            } else {
                // In a horizontal list the divider spans the child's height only.
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDivider.getIntrinsicWidth(), child.getBottom());
            }
            mDivider.draw(c);
        }
    }
}
