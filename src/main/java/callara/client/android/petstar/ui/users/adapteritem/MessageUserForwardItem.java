/*
 * Renders a user row for forwarding a message: the avatar, the nickname and a boy or girl badge
 * chosen from isBoy. Views are looked up once in onBindViews, where the name is also capped at the
 * screen width minus 140 dp, and onUpdateViews refreshes them for each user; row clicks and long
 * clicks are left empty.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class MessageUserForwardItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;

    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_simple_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        // Width depends only on the screen, so it is fixed once when the views are bound.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), model.isAuthFlag(), model.isAuthFlagSpecial());
        name.setText(model.nickName);
        // Every user gets one of the two badges; unlike the contact row, there is no special-user
        // case that removes it.
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }
}
