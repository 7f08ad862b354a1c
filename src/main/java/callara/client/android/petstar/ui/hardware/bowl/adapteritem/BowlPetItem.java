/*
 * Shows one pet in the bowl lists. onBindViews finds the icon, name and bowl views, and
 * onUpdateViews fills them from the PetBean. Taps and long presses do nothing.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/** A pet row of the bowl screens: icon, name and the id of its bowl (status 3 or none: unbound). */
public class BowlPetItem extends AdapterItem<PetBean> {
    /**
     * Used to read the unbound text; it is protected, so subclasses can read it too.
     */
    protected final Context mContext;
    private SimpleDraweeView mIcon;
    private TextView mName;
    private TextView mBowl;

    public BowlPetItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bowl_pet_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (SimpleDraweeView) root.findViewById(R.id.pet_icon);
        mName = (TextView) root.findViewById(R.id.name);
        mBowl = (TextView) root.findViewById(R.id.bowl_id);
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        String icon = model.icon;
        // A non-empty icon that starts with http is swapped for its
        // ImageDisplayer.getWebP160PicUrl form. Any other value, empty included, goes to
        // UriUtils.parseUri unchanged.
        if (!TextUtils.isEmpty(icon) && icon.indexOf("http") == 0) {
            icon = ImageDisplayer.getWebP160PicUrl(icon);
        }
        Uri uri = UriUtils.parseUri(icon);
        mIcon.setImageURI(uri);
        mName.setText(model.name);
        // For example, a bowlInfo with onlineStatus 1 shows that bowl's id, while a null bowlInfo
        // shows bowl_unbound.
        boolean bound = model.bowlInfo != null && model.bowlInfo.onlineStatus != 3;
        mBowl.setText(bound ? model.bowlInfo.id : mContext.getString(R.string.bowl_unbound));
    }

    @Override
    public void onClickItem(PetBean model, int position) {
    }

    @Override
    public void onLongClickItem(PetBean model, int position) {
    }
}
