/*
 * Supplies AdapterFootItem with only the layout resource for the empty state; the constructor
 * passes context and parent to the base class unchanged.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.content.Context;
import android.view.ViewGroup;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

/**
 * Footer shown when a pet is to be chosen but the user has none yet: an empty state that leads to
 * adding the first pet.
 */
public class EmptyPetItem extends AdapterFootItem {

    public EmptyPetItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.my_pet_list_empty_item;
    }
}
