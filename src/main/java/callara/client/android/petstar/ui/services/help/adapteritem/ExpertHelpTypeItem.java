/*
 * Shows one help category as a choosable row, with its icon, name and description, plus a check
 * mark when its type equals the type the subclass reports as chosen. Click handlers are left empty
 * for the owner to override.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class ExpertHelpTypeItem extends AdapterItem<HelpCategoryBean> {

    public SimpleDraweeView typeIcon;
    public ImageView icon;
    public TextView name;
    public TextView description;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help_public_type_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        typeIcon = (SimpleDraweeView) root.findViewById(R.id.icon);
        icon = (ImageView) root.findViewById(R.id.type_choose_icon);
        name = (TextView) root.findViewById(R.id.type_name);
        description = (TextView) root.findViewById(R.id.description);
    }

    @Override
    public void onUpdateViews(HelpCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        // The comparison is on type, so getChooseType must return a value from the same set as the
        // category types; setting background resource 0 removes the mark from a reused row.
        if (model.type == getChooseType()) {
            icon.setBackgroundResource(R.drawable.space_gender_check_light);
        } else {
            icon.setBackgroundResource(0);
        }
        name.setText(model.name);
        // The icon loads from the 160 WebP form of the category's image URL.
        typeIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        description.setText(model.content);
    }

    public abstract int getChooseType();

    @Override
    public void onClickItem(HelpCategoryBean model, int position) {

    }

    @Override
    public void onLongClickItem(HelpCategoryBean model, int position) {

    }
}
