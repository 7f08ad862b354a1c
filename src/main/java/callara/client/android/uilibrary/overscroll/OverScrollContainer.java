/*
 * Lets a horizontally scrolling child be dragged past its ends with a rubber-band pull, and
 * reports a long enough pull to a listener. onInterceptTouchEvent follows a gesture from its down
 * event and takes it over once a mostly horizontal move passes the touch slop toward an edge the
 * child cannot scroll past. From then on onTouchEvent moves the child by translation, and on
 * release it animates the child back and picks the callback. Both methods share mDownX and
 * mDragDirection, and the intercept step must set the direction before onTouchEvent acts on any
 * event.
 */
package callara.client.android.uilibrary.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a horizontally scrolling view. A sideways drag that the view can't follow any further
 * (past its first or last position) is taken over: the view is pulled along at half the finger's
 * distance, and on release it springs back; a pull of at least 64 dp reports onOverScrollStart
 * (pulled past the start) or onOverScrollEnd (pulled past the end). While the listener's
 * disallowIntercept() is true, drags are left to the view.
 */
public abstract class OverScrollContainer<T extends View> extends FrameLayout {

    public interface OverScrollListener {
        void onOverScrollStart();

        void onOverScrollEnd();

        boolean disallowIntercept();
    }

    private final T mOverScrollView;
    private OverScrollListener mOverScrollListener;
    private final int mTouchSlop;
    private final float mThreshold;
    private float mDownX;
    private float mDownY;
    /**
     * 0 while no pull is under way, -1 for a pull past the start (finger moving right) and 1 for a
     * pull past the end; the same sign is the direction passed to canScrollHorizontally.
     */
    private int mDragDirection;

    public OverScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels: at density 2 this is 128 px, which at half speed needs 256 px of finger
        // travel after the takeover.
        mThreshold = 64 * getResources().getDisplayMetrics().density;
        mOverScrollView = createOverScrollView(context);
        addView(mOverScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createOverScrollView(Context context);

    public T getOverScrollView() {
        return mOverScrollView;
    }

    public void setOverScrollListener(OverScrollListener listener) {
        mOverScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked on every event, so the listener can leave whole gestures to the child for as
        // long as it returns true.
        if (mOverScrollListener != null && mOverScrollListener.disallowIntercept()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Only the first qualifying move decides; once a direction is set, later moves
                // leave it alone, and a mostly vertical move never starts a pull.
                if (mDragDirection == 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    int direction = dx > 0 ? -1 : 1;
                    if (!mOverScrollView.canScrollHorizontally(direction)) {
                        mDragDirection = direction;
                        // Moving the reference point to the takeover position makes the pull start
                        // at zero instead of jumping by the slop already travelled.
                        mDownX = ev.getX();
                    }
                }
                break;
            default:
                // Up, cancel and any other action end a pull that the intercept step had begun.
                mDragDirection = 0;
                break;
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragDirection == 0) {
            return false;
        }
        // Half the finger's travel since the takeover, so 300 px of finger movement moves the
        // child 150 px.
        float offset = (ev.getX() - mDownX) / 2;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped so the child only moves away from the blocked edge; dragging back past
                // the takeover point leaves it at 0.
                mOverScrollView.setTranslationX(mDragDirection < 0 ? Math.max(0, offset) : Math.min(0, offset));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before the spring-back starts, because that animation changes the
                // translation.
                float pulled = Math.abs(mOverScrollView.getTranslationX());
                int direction = mDragDirection;
                mDragDirection = 0;
                mOverScrollView.animate().translationX(0).setDuration(200).start();
                if (pulled >= mThreshold && mOverScrollListener != null) {
                    if (direction < 0) {
                        mOverScrollListener.onOverScrollStart();
                    } else {
                        mOverScrollListener.onOverScrollEnd();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
