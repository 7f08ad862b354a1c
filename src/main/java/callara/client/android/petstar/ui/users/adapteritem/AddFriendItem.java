/*
 * Row for one user in an add-friend list: it shows an avatar, the nickname with a gender icon, an
 * optional city and a follow button, and reports follow or unfollow taps through two abstract
 * callbacks. onBindViews finds the views once and onUpdateViews fills them from a UserBean on each
 * bind. The shared button listener reads the inherited model field, so it acts on whichever user
 * was bound last.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.CornersTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class AddFriendItem extends AdapterItem<UserBean> {

    public UserAvatarView icon;
    public TextView nickname;
    public TextView location;
    public CornersTextView isAttention;
    public SimpleListView horizontalPetListLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.common_user_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        nickname = (TextView) view.findViewById(R.id.nickname);
        location = (TextView) view.findViewById(R.id.location);
        isAttention = (CornersTextView) view.findViewById(R.id.isAttention);
        horizontalPetListLayout = (SimpleListView) view.findViewById(R.id.horizontal_pet_list);

        // Caps the nickname at the screen width minus 180dp so the rest of the row keeps its room;
        // on a 1080px screen at density 3 that is 1080 - 540 = 540px.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app
        ) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)), model.isAuthFlag(), model.isAuthFlagSpecial());
        nickname.setText(model.nickName);
        ViewUtils.setRightDrawable(nickname, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // The city shows only when it has a non-empty name and a positive id; otherwise the view
        // is GONE and takes no space.
        if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
            location.setText(model.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // On the logged-in user's own row the button is INVISIBLE rather than GONE, so it still
        // takes up its space in the layout.
        if (model.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            isAttention.setVisibility(View.INVISIBLE);
        } else {
            isAttention.setVisibility(View.VISIBLE);

            if (model.isAttentionOrFriend()) {
                isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }

            isAttention.setOnClickListener(mAttentionOnClickListener);
        }
    }

    private OnClickListener mAttentionOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // When InterceptUtils.interceptAvatar() returns true, the tap is dropped before the
            // text changes or any callback runs.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }

            CornersTextView tv = (CornersTextView) v;
            // The button text flips at once, based on the model's current state and before the
            // callback runs; the model is not changed here, so the next bind shows whatever state
            // the model holds by then.
            if (model.isAttentionOrFriend()) {
                AddFriendItem.this.isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                onClickUnAttention(model);
            } else {
                tv.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                onClickAttention(model);
            }
        }
    };

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    public abstract void onClickAttention(UserBean model);

    public abstract void onClickUnAttention(UserBean model);
}
