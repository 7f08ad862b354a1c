/*
 * Gives AdapterFootItem only the layout resource for the add-pet row; the constructor hands
 * context and parent to the base class unchanged.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.content.Context;
import android.view.ViewGroup;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

/**
 * Footer row of the pet list that invites the user to add one more pet; the list sets its click.
 */
public class AddPetItem extends AdapterFootItem {

    public AddPetItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.my_pet_list_add_item;
    }
}
