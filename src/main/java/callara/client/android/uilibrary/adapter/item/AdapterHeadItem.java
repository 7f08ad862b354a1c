/*
 * Marks a fixed row as the head row: CommonRcvAdapter puts it at position 0 and moves every data
 * row down by one.
 */
package callara.client.android.uilibrary.adapter.item;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The head row of a Common*Adapter; parent is the list it is shown in (RecyclerView, ListView or
 * StickyListHeadersListView).
 */
public abstract class AdapterHeadItem extends AdapterFixedItem {

    public AdapterHeadItem(Context context, ViewGroup parent) {
        super(context, parent);
    }
}
