/*
 * Entry point that wraps a RecyclerView or an AbsListView in an attacher; scrolling then feeds the
 * last visible position and item count into the shared load-more check once start() is called.
 */
package callara.client.android.uilibrary.mugen;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Load-more for lists: Mugen.with(list, callbacks).start() asks callbacks.onLoadMore() when the
 * list is scrolled to within the load-more offset of its end.
 */
public class Mugen {

    /**
     * Only the static factories are meant to be used.
     */
    private Mugen() {
    }

    public static RecyclerViewAttacher with(RecyclerView recyclerView, MugenCallbacks callbacks) {
        return new RecyclerViewAttacher(recyclerView, callbacks);
    }

    public static BaseAttacher with(final AbsListView listView, MugenCallbacks callbacks) {
        return new BaseAttacher(callbacks) {
            @Override
            public BaseAttacher start() {
                // Uses setOnScrollListener, so it replaces any scroll listener the list already
                // had.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        // The last visible position is first + visible - 1: with first 10 and 8
                        // visible, it is 17.
                        checkLoadMore(first + visible - 1, total);
                    }
                });
                return this;
            }
        };
    }
}
