/*
 * Compact row for a followed system user: an avatar and a nickname with a gender icon, where a tap
 * on the avatar goes to the abstract onClickIcon. onSetViews attaches the listener once and
 * onUpdateViews only refreshes the image and text, so the listener reads the inherited model and
 * position fields at the moment of the tap and reports the row as it was last bound.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class AttentionSystemUserItem extends AdapterItem<AttentionUserBean> {
    public UserAvatarView icon;
    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_system_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model and position are the base item's fields; they are read when the tap
                // happens, not when the listener is created.
                onClickIcon(model, position);
            }
        });
        // Reserves 140dp of the screen width for the rest of the row; a 720px screen at density 2
        // gives 720 - 280 = 440px for the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app
        ) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        name.setText(model.user.nickName);
        ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {

    }

    public abstract void onClickIcon(AttentionUserBean model, int position);
}
