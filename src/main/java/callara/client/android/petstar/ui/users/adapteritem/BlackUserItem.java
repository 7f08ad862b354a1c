/*
 * Row for a user in a block list, showing an avatar, a level, the nickname with a gender icon and
 * an optional city from a UserBean. The class is concrete and leaves item clicks and long clicks
 * empty, so the row only displays data. onBindViews finds the views and onUpdateViews fills them
 * on each bind.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LevelView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class BlackUserItem extends AdapterItem<UserBean> {
    public View root;
    public SimpleDraweeView icon;
    public TextView name;
    public TextView location;
    public LevelView level;

    @Override
    public int getLayoutResId() {
        return R.layout.black_user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (SimpleDraweeView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        location = (TextView) view.findViewById(R.id.location);
        level = (LevelView) view.findViewById(R.id.level);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Caps the nickname at the screen width minus 140dp; for example, 720px at density 2 gives
        // 720 - 280 = 440px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app
        ) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        // The avatar here is a plain SimpleDraweeView, so unlike the other user rows no auth flags
        // are passed with the image.
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        level.setLevel(model.level);
        name.setText(model.nickName);
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // The city shows only with a non-empty name and a positive id; otherwise it is GONE.
        if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
            location.setText(model.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }
}
