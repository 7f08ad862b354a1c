/*
 * Renders a simple forwarding row for a system user: the avatar with its auth markers and the
 * plain nickname, without any gender badge. onBindViews finds the two views and caps the name at
 * the screen width minus 140 dp, onUpdateViews fills them from each user, and row clicks and long
 * clicks do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class MessageSystemUserForwardItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;

    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_simple_system_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        // Set once at bind time because the width depends only on the screen, not on the user
        // shown.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        // Expects a non-null user; the avatar loads from the 160-size WebP URL that ImageDisplayer
        // derives from the icon field, with both authentication flags passed along.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), model.isAuthFlag(), model.isAuthFlagSpecial());
        // Uses the raw nickName rather than getDisplayName, which the contact row uses.
        name.setText(model.nickName);
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }
}
