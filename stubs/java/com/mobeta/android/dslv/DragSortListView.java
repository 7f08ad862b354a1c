// Stand-in for mobeta's DragSortListView (com.mobeta.android.dslv, not served by any registry): a small
// working drag-sort ListView. A drag started by its controller lifts the row (float view, faded) to follow
// the finger; the data index under the finger is reported through drag(from, to), and on release
// drop(from, to) tells the listener to reorder. Positions given to the listener are data indexes (headers
// not counted). Layout attributes drag_enabled and float_alpha are read as sharelib's R.styleable names them.
package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import callara.client.android.sharelib.R;

public class DragSortListView extends ListView {
    private DragSortListener mDragSortListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled;
    private float mFloatAlpha;
    private View mFloatView;
    private int mDragFrom = -1;
    private int mDragTo = -1;
    private float mDragStartY;

    public interface DragSortListener {
        void drag(int from, int to);

        void drop(int from, int to);

        void remove(int which);
    }

    /** Gives the view that floats while a row is dragged, and takes it back after. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
        mDragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
        mFloatAlpha = a.getFloat(R.styleable.DragSortListView_float_alpha, 0.6f);
        a.recycle();
    }

    public void setDragSortListener(DragSortListener listener) {
        mDragSortListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** Number of rows that are data, without headers and footers. */
    int getDataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /** Starts dragging the row at this list position; false if it is not a data row or dragging is off. */
    boolean startDrag(int position, float y) {
        int which = position - getHeaderViewsCount();
        if (!mDragEnabled || mFloatViewManager == null || which < 0 || which >= getDataCount()) {
            return false;
        }
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        if (mFloatView == null) {
            return false;
        }
        mFloatView.setAlpha(mFloatAlpha);
        mDragFrom = which;
        mDragTo = which;
        mDragStartY = y;
        return true;
    }

    void dragTo(float y) {
        if (mFloatView == null) {
            return;
        }
        mFloatView.setTranslationY(y - mDragStartY);
        int to = dataIndexAt(y);
        if (to != mDragTo) {
            mDragTo = to;
            if (mDragSortListener != null) {
                mDragSortListener.drag(mDragFrom, to);
            }
        }
    }

    /** Ends the drag; with drop, the listener is told to move the dragged row to the index under the finger. */
    void stopDrag(boolean drop, float y) {
        if (mFloatView == null) {
            return;
        }
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        if (drop && mDragSortListener != null) {
            mDragSortListener.drop(mDragFrom, dataIndexAt(y));
        }
        mDragFrom = -1;
        mDragTo = -1;
    }

    void removeItem(int which) {
        if (mDragSortListener != null) {
            mDragSortListener.remove(which);
        }
    }

    /** The data index of the row at y; above the rows gives the first, below them the last. */
    private int dataIndexAt(float y) {
        int position = pointToPosition(getWidth() / 2, (int) y);
        int which;
        if (position == INVALID_POSITION) {
            View first = getChildAt(0);
            which = first != null && y < first.getTop() ? 0 : getDataCount() - 1;
        } else {
            which = position - getHeaderViewsCount();
        }
        return Math.max(0, Math.min(getDataCount() - 1, which));
    }

    /** Touches on the controller's drag handle or remove view go to the controller, not to the rows. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mFloatViewManager instanceof DragSortController
                && ((DragSortController) mFloatViewManager).isTouchOnTarget(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
