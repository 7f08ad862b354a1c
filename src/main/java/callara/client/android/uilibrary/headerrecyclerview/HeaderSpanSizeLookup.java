/*
 * Gives header and footer rows the full span count of the grid and every item row one span, asking
 * the adapter which positions are the header and the footer.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Lets the header and footer rows of a HeaderRecyclerViewAdapter span the whole grid row.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final HeaderRecyclerViewAdapter<?, ?, ?, ?> mAdapter;
    private final GridLayoutManager mLayoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter, GridLayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // With a span count of 3, the header and footer take 3 spans each and items take 1. The
        // span count is read on every call.
        return mAdapter.isHeaderPosition(position) || mAdapter.isFooterPosition(position) ? mLayoutManager.getSpanCount() : 1;
    }
}
