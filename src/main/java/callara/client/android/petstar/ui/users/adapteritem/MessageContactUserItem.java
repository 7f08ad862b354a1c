/*
 * Renders one user row in a message contact list: the avatar, the display name with a gender
 * badge, and an optional special-attention marker. The adapter framework calls onBindViews to look
 * up the child views, onSetViews to wire the avatar tap and cap the name width, and onUpdateViews
 * for each bound user. onSetViews relies on the views found in onBindViews. Subclasses decide what
 * an avatar tap does through onClickIcon, while row clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MessageContactUserItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;

    public TextView name;

    public ImageView specailIcon;

    /**
     * Fixed at construction; when false the special-attention marker stays hidden whatever the
     * user's own flag says.
     */
    private boolean showSpecailIcon;

    public MessageContactUserItem(boolean showSpecailIcon) {
        this.showSpecailIcon = showSpecailIcon;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_list_item_simple;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        specailIcon = (ImageView) root.findViewById(R.id.special_attention_icon);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the inherited model and position fields when the tap happens, so it
                // reports whichever user the row shows at that moment rather than the one bound
                // when the listener was made.
                onClickIcon(model, position);
            }
        });
        // Keeps 140 dp of the screen width back from the name; on a 1080-pixel screen where 140 dp
        // comes to 420 pixels, names are capped at 660 pixels.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        if (model != null) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), model.isAuthFlag(), model.isAuthFlagSpecial());
            name.setText(model.getDisplayName());
            // Users the controller marks as special get no gender badge; passing null clears any
            // badge set on this view before.
            if (UserController.getInstance().isSpecialUser(model.uid)) {
                ViewUtils.setRightDrawable(name, null);
            } else {
                ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            }
            // Two independent checks: the constructor flag and the user's own isSpecial value must
            // both be true for the marker to show.
            if (showSpecailIcon && model.isSpecial()) {
                specailIcon.setVisibility(View.VISIBLE);
            } else {
                specailIcon.setVisibility(View.GONE);
            }
        } else {
            // A null user resets every view to an empty state, with the girl badge left as the
            // default.
            icon.setImageURI(null, false, false);
            name.setText(null);
            ViewUtils.setRightDrawable(name, R.drawable.icon_space_girl);
            specailIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    public abstract void onClickIcon(UserBean model, int position);
}
