/*
 * Wraps whatever view setContentView puts in the window's content frame inside a SwipeBackLayout,
 * so that a rightward drag that starts near the left edge slides the page and can close the
 * activity. onContentChanged does the wrapping, and it takes the layout from the lazily created
 * getSwipeBackLayout, so subclasses that call that getter before or after setContentView get the
 * same instance. The layout decides in onInterceptTouchEvent whether a gesture is an edge drag. It
 * then moves its first child in onTouchEvent and either finishes the activity or animates the
 * child back.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.petstar.PetstarActivity;

/**
 * Base of the news and study reading pages: their content sits in a SwipeBackLayout, so a drag to
 * the right closes the page. Pages switch it off or exclude a view (an input bar, a video) through
 * getSwipeBackLayout().
 */
public class NewsBaseActivity extends PetstarActivity {

    /**
     * Null until getSwipeBackLayout first runs; after wrapping it is the content frame's only
     * child and holds the page.
     */
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Returns without changes when nothing has been inflated yet or when the wrapper is
        // already the first child, so a later content change does not nest a second wrapper.
        if (content == null || content.getChildCount() == 0 || content.getChildAt(0) instanceof SwipeBackLayout) {
            return;
        }
        // The page is detached before it is added to the wrapper, because Android refuses to add a
        // view that still has a parent.
        View page = content.getChildAt(0);
        content.removeView(page);
        // Goes through the getter so that a layout a subclass already fetched and configured is
        // the one put on screen.
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(mSwipeBackLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the layout on first call and returns the same one afterwards, so settings such as
     * setEnabled(false) made here carry over to the wrapper on screen.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
        }
        return mSwipeBackLayout;
    }

    /**
     * Follows a rightward drag that starts at the left edge with its child; past a third of the width the activity finishes,
     * otherwise the child springs back.
     */
    public class SwipeBackLayout extends FrameLayout {
        /**
         * Touch slop and edge width are in pixels; mEdgeSize is 20dp converted by the screen
         * density, for example 60px at density 3.
         */
        private final int mTouchSlop;
        private final float mEdgeSize;
        /**
         * Down position of the current gesture; mDownX is set to -1 to mark a gesture that did not
         * start at the edge or started inside the ignored view, and such a gesture never drags.
         */
        private float mDownX;
        private float mDownY;
        private boolean mDragging;
        /**
         * A view, such as an input bar or a video, whose touches are not treated as swipes while
         * it is shown.
         */
        private View mIgnoreTouchView;

        public SwipeBackLayout(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mEdgeSize = 20 * context.getResources().getDisplayMetrics().density;
        }

        /**
         * Touches that start inside this view are left to it (null clears it).
         */
        public void setIgnoreTouchView(View view) {
            mIgnoreTouchView = view;
        }

        /**
         * Compares the raw screen coordinates of the event with the view's visible rectangle on
         * screen, so the test works wherever the view sits in the layout.
         */
        private boolean isInIgnoreView(MotionEvent ev) {
            if (mIgnoreTouchView == null || !mIgnoreTouchView.isShown()) {
                return false;
            }
            Rect rect = new Rect();
            mIgnoreTouchView.getGlobalVisibleRect(rect);
            // Raw coordinates are truncated to int to match Rect's integer bounds.
            return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }

        /**
         * Only watches the gesture: it returns false until a move qualifies as a drag, so children
         * keep their taps and scrolls up to that point.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!isEnabled() || getChildCount() == 0) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDragging = false;
                    // Down events further right than the edge width, for example x 100px against a
                    // 60px edge, are marked -1 and can never start a drag.
                    if (mDownX > mEdgeSize || isInIgnoreView(ev)) {
                        mDownX = -1;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    // A move counts as a drag when it goes right past the slop and more than twice
                    // as far across as up or down, for example dx 40, dy 15 with a slop of 24: 40
                    // > 24 and 40 > 30.
                    if (mDownX >= 0 && dx > mTouchSlop && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                    }
                    break;
                default:
                    break;
            }
            // Once this returns true, the child gets a cancel and the rest of the gesture comes to
            // onTouchEvent.
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Reached either after interception or when no child consumed the event; fromEdge
            // repeats the eligibility test from the down event.
            boolean fromEdge = isEnabled() && getChildCount() > 0 && mDownX >= 0;
            // Applies the same drag test as onInterceptTouchEvent for gestures that no child took.
            if (!mDragging && fromEdge && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float moved = ev.getX() - mDownX;
                mDragging = moved > mTouchSlop && moved > 2 * Math.abs(ev.getY() - mDownY);
            }
            if (!mDragging) {
                boolean handled = super.onTouchEvent(ev);
                // Claims an edge down event even if the frame would not, because otherwise the
                // later move events of that gesture would not be delivered here.
                return handled || (fromEdge && ev.getActionMasked() == MotionEvent.ACTION_DOWN);
            }
            View child = getChildAt(0);
            // Clamped at 0 so that moving back left past the start leaves the page at its place
            // instead of shifting it left.
            float dx = Math.max(0, ev.getX() - mDownX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    child.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    // Only a finger lift beyond a third of the width closes the page, for example
                    // more than 360px on a 1080px wide layout; a cancel always springs back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                        finish();
                    } else {
                        // Slides the page back to its resting place over 200 ms.
                        child.animate().translationX(0).setDuration(200).start();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
