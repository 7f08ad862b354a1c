/*
 * Renders one delivery address row: name, phone, the area and street text, and a default-address
 * toggle whose label and left icon follow the bean. onBindViews looks up the views once,
 * onSetViews attaches click listeners, and onUpdateViews rewrites text and icons for each model
 * bound to the row. Taps on edit, default and delete all go through one shared listener. That
 * listener passes the currently bound model and position to abstract callbacks, which a subclass
 * must implement.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MyAddressListItem extends AdapterItem<DeliveryAddressBean> {

    public TextView name;
    public TextView phone;
    public TextView address;
    public TextView defaltAddress;
    public TextView delete;
    public TextView edit;

    /**
     * One listener instance serves all three buttons and chooses the action by view id. It reads
     * the inherited model and position at click time, so a recycled row reports the address it
     * shows now, not the one it was created for. When InterceptUtils.interceptAvatar() returns
     * true, the click is dropped and no callback runs.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            if (!InterceptUtils.interceptAvatar()) {
                switch (v.getId()) {
                    case R.id.edit: {
                        onClickEdit(model, position);
                        break;
                    }
                    case R.id.default_address: {
                        onClickSetDefalt(model, position);
                        break;
                    }
                    case R.id.delete: {
                        onClickDelete(model, position);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_address_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        phone = (TextView) root.findViewById(R.id.phone);
        address = (TextView) root.findViewById(R.id.address);
        defaltAddress = (TextView) root.findViewById(R.id.default_address);
        delete = (TextView) root.findViewById(R.id.delete);
        edit = (TextView) root.findViewById(R.id.edit);
        // Max width is screen width minus 200 dp. On a 1080 px screen where 200 dp converts to 600
        // px, the name is capped at 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,200));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The listeners need no rebinding per model, because the shared listener looks up model
        // and position itself when a click happens.
        delete.setOnClickListener(mOnClickListener);
        defaltAddress.setOnClickListener(mOnClickListener);
        edit.setOnClickListener(mOnClickListener);
    }
    
    @Override
    public void onUpdateViews(DeliveryAddressBean model, int position) {
        super.onUpdateViews(model, position);
        name.setText(model.name);
        phone.setText(model.mobile);
        // Area and street are joined directly, with no separator between them.
        address.setText(model.area+model.address);
        defaltAddress.setText(model.isDefaultAddress()?PetStringUtil.getString(R.string.me_my_address_default):PetStringUtil.getString(R.string.me_my_address_set_default));
        // Both branches set an icon, so a recycled row never keeps the other state's drawable; the
        // label was already chosen by the same test just above.
        if(model.isDefaultAddress()){
            Drawable drawable = BaseApplication.app.getResources().getDrawable(R.drawable.my_address_defaul_yes);
            defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }else{
            Drawable drawable = BaseApplication.app.getResources().getDrawable(R.drawable.my_address_defaul_no);
            defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * These three hooks are reached only through the shared listener, and only for taps on their
     * own buttons. Each receives the address bound at the moment of the click.
     */
    public abstract void onClickSetDefalt(DeliveryAddressBean model,
                                          int position);

    public abstract void onClickDelete(DeliveryAddressBean model, int position);

    public abstract void onClickEdit(DeliveryAddressBean model, int position);
    
    /**
     * Whole-row clicks and long clicks do nothing here; only the three buttons react.
     */
    @Override
    public void onClickItem(DeliveryAddressBean model, int position) {

    }

    @Override
    public void onLongClickItem(DeliveryAddressBean model, int position) {

    }
}
