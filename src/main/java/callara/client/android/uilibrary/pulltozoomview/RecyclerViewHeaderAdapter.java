/*
 * Shifts a RecyclerView's content rows down by one to make room for a header row at position 0.
 * getItemCount adds one, and onCreateViewHolder builds an empty FrameLayout slot for the header
 * type. onBindViewHolder either passes a content row on with its index minus one or moves the
 * header view into the slot.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Adapter whose position 0 is always the zoom header of the PullToZoomRecyclerViewEx holding the
 * list, followed by getCount() content rows. Content rows are created by onCreateContentView and
 * bound by onBindView with the adapter position minus one; getItemViewType gives the header type
 * at position 0, so subclasses ask super for position 0 and use their own types elsewhere.
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Integer.MIN_VALUE keeps the header type clear of the small type numbers subclasses use for
     * content rows.
     */
    public static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final Context mContext;
    private View mHeaderView;

    public RecyclerViewHeaderAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Number of content rows, the header not counted.
     */
    public abstract int getCount();

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, int position);

    void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Rebinds row 0, so the new header view is moved into the slot.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // With 5 content rows the list has 6 positions, and position 3 is bound as content row 2.
        return getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return (VH) new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) {
            };
        }
        return onCreateContentView(parent, viewType);
    }

    /**
     * The header row takes the header view over (from a row it sat in before) and spans all
     * columns of a staggered grid.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position != 0) {
            onBindView(holder, position - 1);
            return;
        }
        FrameLayout slot = (FrameLayout) holder.itemView;
        // StaggeredGridLayoutManager.LayoutParams is a RecyclerView.LayoutParams, so the same
        // params serve other layout managers, and full span stretches the header across every
        // column of a staggered grid.
        RecyclerView.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        slot.setLayoutParams(lp);
        // The header is moved only when it sits somewhere else; rebinding the slot that already
        // holds it leaves it in place.
        if (mHeaderView != null && mHeaderView.getParent() != slot) {
            if (mHeaderView.getParent() != null) {
                ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            }
            slot.addView(mHeaderView);
        }
    }
}
