/*
 * Binds one city category, an icon and a name, to a cell of the category list. onBindViews finds
 * the two views, onSetViews sizes the icon square from the screen width, and onUpdateViews loads
 * the category's image and name.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ShopCategoryItem extends AdapterItem<CityCategoryBean> {
    /**
     * The context is kept only for the screen width and dp conversion in onSetViews.
     */
    private Context context;

    public SimpleDraweeView icon;
    public TextView name;

    public ShopCategoryItem(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_service_type_list_item;
    }

    @Override
    public void onBindViews(View contentView) {
        super.onBindViews(contentView);
        icon = (SimpleDraweeView) contentView.findViewById(R.id.icon);
        name = (TextView) contentView.findViewById(R.id.name);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The screen width minus a 136dp margin is split into three equal sides, and integer
        // division drops any remainder. For example, a 1080px screen at density 3 gives (1080 -
        // 408) / 3 = 224px.
        int w = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 136f)) / 3;
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = w;
        params.height = w;
        icon.setLayoutParams(params);
        // The name's width is capped at the icon's side, so the label is never wider than its
        // icon.
        name.setMaxWidth(w);
    }

    @Override
    public void onUpdateViews(CityCategoryBean model, final int position) {
        super.onUpdateViews(model, position);
        // The icon key becomes a 320 WebP picture URL, which is parsed to a Uri for the drawee
        // view to load.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.icon)));
        name.setText(model.name);
    }

    @Override
    public void onClickItem(CityCategoryBean model, int position) {
    }

    @Override
    public void onLongClickItem(CityCategoryBean model, int position) {
    }

}
