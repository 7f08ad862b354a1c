/*
 * Supplies the layout for the foot of the bowl home list and forwards a tap anywhere on it to the
 * subclass's onClickItem.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

/** The foot row of the bowl home list: a tap adds a pet. */
public abstract class BowlMainFootItem extends AdapterFootItem {

    public BowlMainFootItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public abstract void onClickItem();

    @Override
    public int getLayoutResId() {
        return R.layout.bowl_main_foot_item;
    }

    @Override
    public void onBindViews(View root) {
        // The whole row is the tap target, wired once when the views are bound.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem();
            }
        });
    }
}
