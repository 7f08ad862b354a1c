/*
 * Draws one cell of the help category header grid: a square icon with the category name under it,
 * or a fixed "more" cell. onSetViews sizes the cell once from the screen width, and onUpdateViews
 * fills in the icon and text on each bind.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class HelpCategoryItem extends AdapterItem<HelpCategoryBean> {

    public SimpleDraweeView icon;
    public TextView categoryName;

    @Override
    public int getLayoutResId() {
        return R.layout.help_list_head_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        categoryName = (TextView) root.findViewById(R.id.category_name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Four cells share the width left after 125 dp. Example: a 1080 px wide screen at density
        // 3 gives (1080 - 375) / 4 = 176 px, because integer division drops the remainder. The
        // icon is a square of that size, and the name is that wide and 30 dp tall.
        int categoryViewWidth = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 125)) / 4;
        icon.setLayoutParams(new LinearLayout.LayoutParams(categoryViewWidth, categoryViewWidth));
        categoryName.setLayoutParams(new LinearLayout.LayoutParams(categoryViewWidth, ScreenUtils.dp2px(BaseApplication.app, 30)));
    }

    @Override
    public void onUpdateViews(HelpCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        // type -1 is the "more" entry
        if (model.type == -1) {
            // The "more" cell ignores the model's icon and name and uses a bundled image and a
            // fixed string instead.
            icon.setImageDrawable(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_category_more_img));
            categoryName.setText(PetStringUtil.getString(R.string.pet_text_99));
        } else {
            // Real categories load the 320 WebP form of their icon, which is larger than the 160
            // form used in the category type rows.
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
            categoryName.setText(model.name);
        }
    }

    @Override
    public void onClickItem(HelpCategoryBean model, int position) {

    }

    @Override
    public void onLongClickItem(HelpCategoryBean model, int position) {

    }
}
