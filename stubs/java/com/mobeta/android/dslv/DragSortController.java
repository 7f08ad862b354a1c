// Stand-in for mobeta's DragSortController (com.mobeta.android.dslv, not served by any registry): the touch
// listener of a DragSortListView. A touch on a row's drag handle (when sorting is on) drags that row; with
// click-remove mode (0), a tap on a row's remove view (when removing is on) asks the listener to remove it.
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    public static final int CLICK_REMOVE = 0;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int REMOVE = 2;

    private final DragSortListView mDslv;
    private int mDragHandleId;
    private int mClickRemoveId;
    private boolean mRemoveEnabled;
    private int mRemoveMode = CLICK_REMOVE;
    private boolean mSortEnabled = true;
    private int mTarget = NONE;
    private int mTouchPosition = AdapterView.INVALID_POSITION;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        mClickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    boolean isTouchOnTarget(MotionEvent ev) {
        return targetAt(ev) != NONE;
    }

    private int targetAt(MotionEvent ev) {
        int position = mDslv.pointToPosition((int) ev.getX(), (int) ev.getY());
        int which = position - mDslv.getHeaderViewsCount();
        if (position == AdapterView.INVALID_POSITION || which < 0 || which >= mDslv.getDataCount()) {
            return NONE;
        }
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        if (mSortEnabled && mDslv.isDragEnabled() && hit(row, mDragHandleId, ev)) {
            return DRAG;
        }
        if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE && hit(row, mClickRemoveId, ev)) {
            return REMOVE;
        }
        return NONE;
    }

    private boolean hit(View row, int id, MotionEvent ev) {
        View v = row == null || id == 0 ? null : row.findViewById(id);
        if (v == null || !v.isShown()) {
            return false;
        }
        Rect r = new Rect();
        v.getDrawingRect(r);
        mDslv.offsetDescendantRectToMyCoords(v, r);
        return r.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTarget = targetAt(ev);
                mTouchPosition = mDslv.pointToPosition((int) ev.getX(), (int) ev.getY());
                if (mTarget == DRAG && !mDslv.startDrag(mTouchPosition, ev.getY())) {
                    mTarget = NONE;
                }
                return mTarget != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTarget == DRAG) {
                    mDslv.dragTo(ev.getY());
                }
                return mTarget != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int target = mTarget;
                mTarget = NONE;
                if (target == DRAG) {
                    mDslv.stopDrag(up, ev.getY());
                } else if (target == REMOVE && up && targetAt(ev) == REMOVE
                        && mDslv.pointToPosition((int) ev.getX(), (int) ev.getY()) == mTouchPosition) {
                    mDslv.removeItem(mTouchPosition - mDslv.getHeaderViewsCount());
                }
                return target != NONE;
            default:
                return mTarget != NONE;
        }
    }

    @Override
    public View onCreateFloatView(int position) {
        return mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        floatView.setTranslationY(0);
        floatView.setAlpha(1f);
    }
}
