/*
 * Displays one expert in a list: an avatar from the expert's image URL, the name, and the title
 * beneath it, with a gender icon after the name. It needs no subclass hooks, and its click methods
 * are empty.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ExpertItem extends AdapterItem<ExpertBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        content = (TextView) root.findViewById(R.id.content);
    }

    @Override
    public void onUpdateViews(ExpertBean model, int position) {
        super.onUpdateViews(model, position);
        // The avatar uses the 160 WebP version of the icon URL; the two boolean flags are passed
        // to UserAvatarView as fixed values for every expert.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), false, true);
        name.setText(model.name);
        content.setText(model.title);
        // Any expert for whom isBoy is false gets the girl icon; there is no third case. The
        // drawable goes into the end slot of setCompoundDrawables, which draws it at the bounds
        // the drawable already carries.
        if(model.isBoy()){
            name.setCompoundDrawables(null,null,DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_boy),null);
        }else{
            name.setCompoundDrawables(null,null,DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_space_girl),null);
        }
    }

    @Override
    public void onClickItem(ExpertBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertBean model, int position) {

    }
}
