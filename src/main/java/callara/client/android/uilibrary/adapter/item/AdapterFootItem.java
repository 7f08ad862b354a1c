/*
 * Marks a fixed row as the foot row, which CommonRcvAdapter places last, after the data and the
 * count row.
 */
package callara.client.android.uilibrary.adapter.item;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The foot row of a Common*Adapter; parent is the list it is shown in (RecyclerView, ListView or
 * StickyListHeadersListView).
 */
public abstract class AdapterFootItem extends AdapterFixedItem {

    public AdapterFootItem(Context context, ViewGroup parent) {
        super(context, parent);
    }
}
