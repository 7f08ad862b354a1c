/*
 * Turns a downward pull on a scrolling child into a refresh request, with a header sliding in
 * above it. onInterceptTouchEvent takes a gesture only once the finger has moved down by more than
 * the touch slop while the child cannot scroll up. onTouchEvent then moves the content and the
 * header together through moveTo, at half the finger's travel. A release past the header's height
 * makes startRefresh pin both at that height and call the listener. While mRefreshing is true no
 * touches are taken, until setRefreshComplete or setRefreshFail move everything back to 0.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling view (its first child in XML). Pulling down while that view is at its top
 * reveals a YourPetPullToRefreshHeader; letting go past the header's height starts a refresh,
 * which shows until setRefreshComplete() or setRefreshFail().
 */
public class PullToRefreshView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshScrollListener {
        /**
         * dy is how far the content is pulled down now, in pixels.
         */
        void onScrolled(PullToRefreshView pullToRefreshView, int dy);
    }

    private final YourPetPullToRefreshHeader mHeader;
    private final int mTouchSlop;
    private View mContent;
    private OnRefreshListener mOnRefreshListener;
    private OnRefreshScrollListener mOnRefreshScrollListener;
    private boolean mRefreshing;
    private float mDownY;
    /**
     * Set by the intercept step and cleared on release; while it is true, the intercept step keeps
     * taking the rest of the gesture.
     */
    private boolean mDragging;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new YourPetPullToRefreshHeader(context);
        // Added in the constructor, before any XML children, so it sits at index 0 and getContent
        // passes over it.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeader.getHeaderHeight()));
    }

    /**
     * Cached on first use: the first child that is not the header stays the content from then on.
     */
    private View getContent() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshScrollListener(OnRefreshScrollListener listener) {
        mOnRefreshScrollListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the refreshing state and starts a refresh as if the user had pulled.
     */
    public void setRefreshing() {
        // Ignored during a refresh, so the listener is not called twice.
        if (!mRefreshing) {
            startRefresh();
        }
    }

    public void setRefreshComplete() {
        finishRefresh(YourPetPullToRefreshHeader.STATE_COMPLETE);
    }

    public void setRefreshFail() {
        finishRefresh(YourPetPullToRefreshHeader.STATE_FAIL);
    }

    private void startRefresh() {
        mRefreshing = true;
        moveTo(mHeader.getHeaderHeight());
        mHeader.setState(YourPetPullToRefreshHeader.STATE_REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private void finishRefresh(int state) {
        mRefreshing = false;
        mHeader.setState(state);
        moveTo(0);
    }

    /**
     * Keeps the header's bottom edge on the content's top: with a 60 px header, offset 0 puts the
     * header at -60 and offset 60 puts it at 0.
     */
    private void moveTo(int offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        mHeader.setTranslationY(offset - mHeader.getHeaderHeight());
        if (mOnRefreshScrollListener != null) {
            mOnRefreshScrollListener.onScrolled(this, offset);
        }
    }

    private boolean canContentScrollUp() {
        View content = getContent();
        // Direction -1 asks whether the content can still scroll toward its top; a pull begins
        // only when it cannot.
        return content != null && ViewCompat.canScrollVertically(content, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh the content gets every touch, so it can scroll while the header is
        // pinned.
        if (mRefreshing || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a net downward move from the down point beyond the slop counts; upward
                // moves never start a pull.
                if (ev.getY() - mDownY > mTouchSlop && !canContentScrollUp()) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the down event when no child does keeps the rest of the gesture coming
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half speed.
                int offset = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                // 130 px of finger travel gives offset 65, which with a 60 px header shows the
                // release text.
                mHeader.setState(offset >= mHeader.getHeaderHeight()
                        ? YourPetPullToRefreshHeader.STATE_RELEASE : YourPetPullToRefreshHeader.STATE_PULL);
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Computed again from the finger rather than taken from the last move, with the
                // same half-speed rule.
                if ((ev.getY() - mDownY) / 2 >= mHeader.getHeaderHeight()) {
                    startRefresh();
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
