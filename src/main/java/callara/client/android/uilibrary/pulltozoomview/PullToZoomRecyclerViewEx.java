/*
 * Builds the zoomable header of a RecyclerView list by stacking the zoom view and the header view
 * in one FrameLayout, which a RecyclerViewHeaderAdapter shows as row 0. A pull changes the
 * container's height through its layout params, and a release animates it back to the height given
 * to setHeaderViewSize. setHeaderView, setZoomView and every setAdapter call rebuild the
 * container, so the adapter always holds it. getHeaderOffset and isHeadVisible read the row's
 * position to report how far the header has scrolled away.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * PullToZoomBase over a RecyclerView: the zoom view and the header sit, one over the other, in a
 * container that a RecyclerViewHeaderAdapter shows as its row 0.
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {

    public interface OnSizeChangedListener {
        void onSizeChange();
    }

    private FrameLayout mHeaderContainer;
    private int mHeaderHeight;
    /**
     * Kept so that a new pull can cancel a scale-back that is still running.
     */
    private ValueAnimator mScalingBack;
    private OnSizeChangedListener mOnSizeChangedListener;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderContainer = new FrameLayout(context);
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        return new RecyclerView(context) {
            @Override
            public void setAdapter(Adapter adapter) {
                super.setAdapter(adapter);
                // Every new adapter is given the container, so its row 0 shows the header.
                updateHeaderView();
            }
        };
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChange();
        }
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        updateHeaderView();
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
        updateHeaderView();
    }

    /**
     * The header's own size, which a pull stretches and a release restores.
     */
    public void setHeaderViewSize(int width, int height) {
        // mHeaderHeight is the resting height that pullHeaderToZoom grows from and
        // smoothScrollToTop returns to.
        mHeaderHeight = height;
        mHeaderContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    /**
     * How far the header row has scrolled up out of the list's top (0 at rest); the header's
     * height once the row is off screen.
     */
    public int getHeaderOffset() {
        // The row's top turns negative as it scrolls up, so a top of -80 gives an offset of 80.
        return isHeadVisible() ? -((View) mHeaderContainer.getParent()).getTop() : mHeaderHeight;
    }

    /**
     * True while some of the header row is on screen.
     */
    public boolean isHeadVisible() {
        View row = (View) mHeaderContainer.getParent();
        // The container's parent must be a row attached to this list; a detached row, or a
        // container that was never bound, counts as not visible.
        return row != null && row.getParent() == mRootView && row.getBottom() > 0;
    }

    private void updateHeaderView() {
        mHeaderContainer.removeAllViews();
        ViewGroup.LayoutParams match = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The zoom view goes in first and the header second, so the header draws over it; a view
        // can have only one parent, so each is first taken out of its old one.
        for (View view : new View[]{mZoomView, mHeaderView}) {
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mHeaderContainer.addView(view, match);
            }
        }
        if (mRootView != null && mRootView.getAdapter() instanceof RecyclerViewHeaderAdapter) {
            ((RecyclerViewHeaderAdapter) mRootView.getAdapter()).setHeaderView(mHeaderContainer);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty list always counts as ready, so the header can be pulled even with no rows.
        if (mRootView.getAdapter() == null || mRootView.getAdapter().getItemCount() == 0) {
            return true;
        }
        View first = mRootView.getChildAt(0);
        // Ready only while row 0 is the first laid-out child and its top has not moved above the
        // list's top.
        return first != null && mRootView.getChildAdapterPosition(first) == 0 && first.getTop() >= 0;
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (mScalingBack != null) {
            mScalingBack.cancel();
        }
        // newScrollValue is negative while pulling: with a 200 px header, -60 gives 200 - (-60) =
        // 260 px.
        setContainerHeight(mHeaderHeight - newScrollValue);
    }

    @Override
    protected void smoothScrollToTop() {
        // Starts from the current height, so a release at 260 px animates from 260 back to 200
        // over 200 ms.
        mScalingBack = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        mScalingBack.setDuration(200);
        mScalingBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContainerHeight((Integer) animation.getAnimatedValue());
            }
        });
        mScalingBack.start();
    }

    private void setContainerHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Height changes are skipped until the container has layout params.
        if (lp != null) {
            lp.height = height;
            mHeaderContainer.setLayoutParams(lp);
        }
    }
}
