/*
 * Hooks load-more onto a RecyclerView: start() adds a scroll listener that first forwards events
 * to an optional extra listener, then works out the last visible position from the layout manager
 * and passes it, with the adapter's item count, to the shared check.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewAttacher extends BaseAttacher {
    private final RecyclerView mRecyclerView;
    /**
     * Read on every event, so it can be set before or after start.
     */
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * Package-private: created through Mugen.with.
     */
    RecyclerViewAttacher(RecyclerView recyclerView, MugenCallbacks callbacks) {
        super(callbacks);
        mRecyclerView = recyclerView;
    }

    /**
     * Also gets every scroll event of the list.
     */
    public RecyclerViewAttacher setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mOnScrollListener = listener;
        return this;
    }

    @Override
    public RecyclerViewAttacher start() {
        // Adds to the list's listeners instead of replacing them; each call to start adds another.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // Without an adapter the count is 0, and the check does nothing.
                checkLoadMore(lastVisiblePosition(recyclerView.getLayoutManager()), recyclerView.getAdapter() == null
                        ? 0 : recyclerView.getAdapter().getItemCount());
            }
        });
        return this;
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager lm) {
        // GridLayoutManager is a LinearLayoutManager, so grids take this branch too.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int last = -1;
            // Passing null makes the manager allocate the array; the largest position across all
            // spans counts as the last visible.
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        // Any other layout manager gives -1, which meets the threshold only when the item count is
        // at most the load-more offset.
        return -1;
    }
}
