/*
 * Marks a fixed row as the count row, which CommonRcvAdapter places after the data and before the
 * foot.
 */
package callara.client.android.uilibrary.adapter.item;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The count row of a Common*Adapter; parent is the list it is shown in (RecyclerView, ListView or
 * StickyListHeadersListView).
 */
public abstract class AdapterCountItem extends AdapterFixedItem {

    public AdapterCountItem(Context context, ViewGroup parent) {
        super(context, parent);
    }
}
