/*
 * Helper for reaching the AdapterItems behind the rows a RecyclerView currently shows, so callers
 * can change them in place without a redraw.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapterUtils {

    private CommonAdapterUtils() {
    }

    /**
     * The items of the given class drawing the rows now attached to recyclerView (the rows on
     * screen), in screen order.
     */
    public static <I> List<I> getVisibleItems(RecyclerView recyclerView, CommonRcvAdapter<?> adapter, Class<I> itemClass) {
        List<I> items = new ArrayList<>();
        // A null view, or a view bound to another adapter, gives an empty list, never null.
        if (recyclerView == null || recyclerView.getAdapter() != adapter) {
            return items;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            // Rows whose holder is not an RcvAdapterItem, or whose item is not of itemClass, are
            // skipped; head and foot rows usually fall out here.
            if (holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                Object item = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                if (itemClass.isInstance(item)) {
                    items.add(itemClass.cast(item));
                }
            }
        }
        return items;
    }
}
