/*
 * Set on a GridLayoutManager so that the fixed rows of a CommonRcvAdapter fill the width; the
 * adapter's position tests decide for each position.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Lets the head, count and foot rows of a CommonRcvAdapter span the whole grid row; data rows take
 * one cell.
 */
public class CommonHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final CommonRcvAdapter<?> mAdapter;
    private final GridLayoutManager mLayoutManager;

    public CommonHeaderSpanSizeLookup(CommonRcvAdapter<?> adapter, GridLayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // With a span count of 3, a head row gets 3 and each data row gets 1.
        return mAdapter.isDataPosition(position) ? 1 : mLayoutManager.getSpanCount();
    }
}
