/*
 * Binds one shop record to a row of the shop list. onBindViews looks up the icon, name, category
 * and distance views from the row layout, and onUpdateViews fills them from a BusinessBean. Taps
 * and long presses on the row do nothing here.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.BusinessBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class CityShopItem extends AdapterItem<BusinessBean> {
    public SimpleDraweeView icon;
    public TextView name;
    public TextView type;
    public TextView distance;

    public CityShopItem() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shop_list_item;
    }

    @Override
    public void onBindViews(View contentView) {
        super.onBindViews(contentView);
        // The views are looked up once here and kept in fields, so onUpdateViews only has to set
        // their content.
        icon = (SimpleDraweeView) contentView.findViewById(R.id.icon);
        name = (TextView) contentView.findViewById(R.id.name);
        type = (TextView) contentView.findViewById(R.id.type);
        distance = (TextView) contentView.findViewById(R.id.distance);
    }

    @Override
    public void onUpdateViews(BusinessBean model, final int position) {
        super.onUpdateViews(model, position);
        // A null or empty icon key shows the bundled fallback drawable instead of a remote image.
        if (!TextUtils.isEmpty(model.icon)) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
        } else {
            icon.setImageResource(R.drawable.ic_shop_fail_default);
        }
        name.setText(model.name);
        type.setText(model.categoryDesc);
        // The raw distance is turned into display text by LocationUtils.
        distance.setText(LocationUtils.covertSelfDistance(model.distance));
    }

    /**
     * Both click handlers are left empty, so the row reacts to neither tap nor long press.
     */
    @Override
    public void onClickItem(BusinessBean model, int position) {
    }

    @Override
    public void onLongClickItem(BusinessBean model, int position) {
    }
}
