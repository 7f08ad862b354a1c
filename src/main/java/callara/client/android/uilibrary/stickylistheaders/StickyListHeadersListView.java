/*
 * Draws the current section's header over the rows after the list has drawn its children. The
 * adapter's header ids decide when to fetch a new header view and how far the next section pushes
 * the header up.
 */
package callara.client.android.uilibrary.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at its top drawn over the rows; the next
 * section's header pushes it up as it arrives.
 */
public class StickyListHeadersListView extends ListView {
    private View mHeader;
    /**
     * Long.MIN_VALUE means no header has been fetched yet; setAdapter resets to it because the ids
     * of an old adapter mean nothing for a new one.
     */
    private long mHeaderId = Long.MIN_VALUE;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeader = null;
        mHeaderId = Long.MIN_VALUE;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof StickyListHeadersAdapter) || getChildCount() == 0) {
            return;
        }
        StickyListHeadersAdapter adapter = (StickyListHeadersAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        long id = adapter.getHeaderId(first);
        // A new header view is asked for only when the section changes, and the old view is passed
        // back for reuse.
        if (mHeader == null || id != mHeaderId) {
            mHeader = adapter.getHeaderView(first, mHeader, this);
            mHeaderId = id;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // This list does not add the header as a child, so it is measured and laid out by hand at
        // the full inner width and its natural height.
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
        int offset = 0;
        // The first row of the next section pushes the pinned header up.
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (adapter.getHeaderId(first + i) != id) {
                // With a 48 px header and the next section's row top at 30 px, the offset is -18
                // and pushes the header up; a row top of 48 px or lower leaves it at 0.
                offset = Math.min(0, getChildAt(i).getTop() - mHeader.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        // Padding is added here because the header was laid out at 0, 0.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mHeader.draw(canvas);
        canvas.restore();
    }
}
