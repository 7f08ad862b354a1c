/*
 * Turns a downward drag at the top of a scrolling child into a header stretch; subclasses say when
 * the child is at its top and how the header is resized. onInterceptTouchEvent takes over a
 * gesture once a move is mostly downward and past the touch slop while isReadyForPullStart holds.
 * onTouchEvent then turns each move into a scroll value that is never positive, hands it to
 * pullHeaderToZoom and the listener, and on release calls smoothScrollToTop and reports whether
 * the pull went far enough. Both methods share the motion fields and the dragging flag.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a scrolling root view whose top carries a zoom view and a header. When the root view is
 * at its top, a downward drag is taken over: the header is stretched by half the drag distance
 * (the zoom view grows with it) and the listener hears the pull as a negative value. On release
 * the header goes back to its size and the listener hears whether the pull reached the refresh
 * distance (100 dp of stretch).
 */
public abstract class PullToZoomBase<T extends View> extends FrameLayout {
    /**
     * Divides the finger's travel, so the header grows half as much as the finger moves.
     */
    private static final float FRICTION = 2.0f;

    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd(boolean isNeedRefresh);
    }

    protected final T mRootView;
    protected View mHeaderView;
    protected View mZoomView;
    private OnPullZoomListener mOnPullZoomListener;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private boolean mIsBeingDragged;
    private boolean mIsZooming;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * The last value passed to pullHeaderToZoom; never positive, and read on release to decide on
     * a refresh.
     */
    private int mLastScrollValue;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 3 this is 300 px of stretch, which takes 600 px of finger travel.
        mRefreshDistance = (int) (100 * getResources().getDisplayMetrics().density);
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * True while the root view shows its very top, so a downward drag may stretch the header.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Stretches the header by -newScrollValue pixels (0 gives its own size).
     */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /**
     * Brings the header back to its own size.
     */
    protected abstract void smoothScrollToTop();

    public T getPullRootView() {
        return mRootView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getZoomView() {
        return mZoomView;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        mOnPullZoomListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A finished gesture always clears the drag, so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag is under way, every further event is taken without checking again.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionY = mLastMotionY = event.getY();
            mLastMotionX = event.getX();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && isReadyForPullStart()) {
            // The last-motion fields are not updated on moves that don't qualify, so dy and dx are
            // measured from the down point.
            float dy = event.getY() - mLastMotionY;
            float dx = event.getX() - mLastMotionX;
            if (dy > mTouchSlop && dy > Math.abs(dx)) {
                // Resetting the start point here makes the stretch begin at zero instead of at the
                // slop distance.
                mInitialMotionY = mLastMotionY = event.getY();
                mIsBeingDragged = true;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    mInitialMotionY = mLastMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    // Upward travel is clamped to 0, and a downward travel of 120 px gives -120 /
                    // 2 = -60.
                    mLastScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
                    pullHeaderToZoom(mLastScrollValue);
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onPullZooming(mLastScrollValue);
                    }
                    mIsZooming = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // The end callback fires only when at least one move after the takeover
                    // stretched the header.
                    if (mIsZooming) {
                        mIsZooming = false;
                        smoothScrollToTop();
                        if (mOnPullZoomListener != null) {
                            // -mLastScrollValue is the stretch in pixels; a value of -300 at
                            // density 3 meets the 300 px distance.
                            mOnPullZoomListener.onPullZoomEnd(-mLastScrollValue >= mRefreshDistance);
                        }
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
