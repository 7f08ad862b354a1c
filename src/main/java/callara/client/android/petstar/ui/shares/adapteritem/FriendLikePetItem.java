/*
 * Renders one list row for a share that friends liked: the poster's avatar and nickname, their
 * first pet, a square share thumbnail, the like count and the friends who liked it. onBindViews
 * looks up the views once and wires the listeners, and onUpdateViews then fills them from a
 * FriendLikePetBean on each bind. Taps on the avatar, nickname, like text and pet block go through
 * one listener that picks a hook by view id. Taps on the thumbnail go through a single/double-tap
 * listener. Both forward to abstract hooks, so a subclass decides what each tap does.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FriendLikePetBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class FriendLikePetItem extends AdapterItem<FriendLikePetBean> {

    public LinearLayout petView;

    public SimpleDraweeView shareContent;

    public LinearLayout layoutUserPet;

    public UserAvatarView userIcon;

    public SimpleDraweeView petIcon;

    public PetstarTextView name;

    public ImageView sexIcon;

    public PetstarTextView petName;

    public ImageView videoIcon;

    public ImageView heart;

    public View heartLeft;

    public View heartRight;

    public ImageView centerHeartLike;

    public TextView tvShareLike;

    public PetstarTextView tvFriendName;

    public TextView tvLikeFriendNum;

    @Override
    public int getLayoutResId() {
        return R.layout.item_friends_like_pets;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        userIcon = (UserAvatarView) root.findViewById(R.id.user_icon);
        petIcon = (SimpleDraweeView) root.findViewById(R.id.pet_icon);
        shareContent = (SimpleDraweeView) root.findViewById(R.id.drawee_view_content);

        petName = (PetstarTextView) root.findViewById(R.id.pet_name);
        name = (PetstarTextView) root.findViewById(R.id.tv_user_name);
        sexIcon = (ImageView) root.findViewById(R.id.sex_icon);

        tvFriendName = (PetstarTextView) root.findViewById(R.id.tv_friend_name);
        tvLikeFriendNum = (TextView) root.findViewById(R.id.tv_like_friend_num);
        // Caps the nickname and pet name at a quarter of the screen width, for example 270 px on a
        // 1080 px wide screen.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        petName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        tvShareLike = (TextView) root.findViewById(R.id.like_text);
        heart = (ImageView) root.findViewById(R.id.share_like_heart);
        heartLeft = root.findViewById(R.id.share_like_heart_left);
        heartRight = root.findViewById(R.id.share_like_heart_right);
        videoIcon = (ImageView) root.findViewById(R.id.img_video_ic);

        petView = (LinearLayout) root.findViewById(R.id.pet_info_layout);
        centerHeartLike = (ImageView) root.findViewById(R.id.like_icon);
        layoutUserPet = (LinearLayout) root.findViewById(R.id.layout_name_pet);

        // A ratio of 1 makes the thumbnail's height follow its width, so the image is square.
        shareContent.setAspectRatio(1);
        petView.setOnClickListener(mOnClickListener);
        shareContent.setOnClickListener(null);
        tvShareLike.setOnClickListener(mOnClickListener);
        userIcon.setOnClickListener(mOnClickListener);
        name.setOnClickListener(mOnClickListener);
        // The thumbnail's taps are routed through this listener, whose OnSingleClick and
        // OnDoubleClick callbacks forward to the two share hooks.
        ViewUtils.registerDoubleClickListener(shareContent, mOnDoubleClickListener);
    }

    @Override
    public void onUpdateViews(FriendLikePetBean model, int position) {
        super.onUpdateViews(model, position);
        if (model.user != null) {
            userIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.nickName);
            // The user bean is kept on the nickname view as its tag, next to the text drawn from
            // it.
            name.setTag(model.user);
            // Only the first pet in the list is shown. With no pets, the pet block is hidden and
            // the name block is centred vertically instead of aligned to the top.
            if (model.user.pets == null || model.user.pets.isEmpty()) {
                petView.setVisibility(View.GONE);
                setLayoutParams(Gravity.CENTER_VERTICAL);
            } else {
                PetBean petBean = model.user.pets.get(0);
                // A pet counts as present only when it is non-null and has a non-zero id;
                // otherwise the row is laid out as if the list were empty.
                if (petBean != null && petBean.id != 0) {
                    petView.setVisibility(View.VISIBLE);
                    setLayoutParams(Gravity.TOP);
                    petName.setText(petBean.name);
                    petIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petBean.icon)));
                    // A pet for which isBoy is true gets the boy sex drawable, and any other pet
                    // gets the girl one, placed to the right of the pet name.
                    ViewUtils.setRightDrawable(petName,(petBean.isBoy()?R.drawable.space_pet_sex_boy:R.drawable.space_pet_sex_girl));
                } else {
                    petView.setVisibility(View.GONE);
                    setLayoutParams(Gravity.CENTER_VERTICAL);
                }
            }
        }
        ShareBean shareBean = model.share;
        if (shareBean != null) {
            tvShareLike.setText(SharesUtil.getLikeNum(shareBean.likeNum));
            tvShareLike.setSelected(shareBean.isLike());
            tvFriendName.setText(shareBean.friendName);
            tvLikeFriendNum.setText(SharesUtil.getFriendsLikeNum(shareBean.friendNum));
            // A video share shows the play overlay and takes its thumbnail from attachment; every
            // other type hides the overlay and uses url, both at the 480 WebP size.
            if (shareBean.type == ShareBean.TYPE_VIDEO) {
                videoIcon.setVisibility(View.VISIBLE);
                shareContent.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(shareBean.attachment)));
            } else {
                videoIcon.setVisibility(View.GONE);
                shareContent.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(shareBean.url)));
            }
        }
    }

    /**
     * Sets the gravity of the name-and-pet block inside its parent. The cast throws unless that
     * block's layout params are LinearLayout.LayoutParams. The parameter shadows the Gravity
     * class, and callers pass Gravity.TOP or Gravity.CENTER_VERTICAL.
     */
    private void setLayoutParams(int Gravity) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutUserPet.getLayoutParams();
        layoutParams.gravity = Gravity;
        layoutUserPet.setLayoutParams(layoutParams);
    }

    @Override
    public void onClickItem(FriendLikePetBean model, int position) {

    }

    @Override
    public void onLongClickItem(FriendLikePetBean model, int position) {
    }

    /**
     * Shared by the pet block, like text, avatar and nickname. It picks the hook by view id and
     * passes the item's model and position as they stand when the tap arrives.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.user_icon || v.getId() == R.id.tv_user_name) {
                onClickUser(model, position);
            } else if (v.getId() == R.id.like_text) {
                onClickLike(model, position);
            } else if (v.getId() == R.id.drawee_view_content) {
                onClickContent(model, position);
            } else if (v.getId() == R.id.pet_info_layout) {
                onClickPet(model, position);
            }
        }
    };

    /**
     * Gives the thumbnail separate single- and double-tap hooks, each called with the item's
     * current model and position.
     */
    private ViewUtils.OnDoubleClickListener mOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View v) {
            OnSingleClickShare(model, position);
        }

        @Override
        public void OnDoubleClick(View v) {
            OnDoubleClickShare(model, position);
        }
    };

    /**
     * Subclasses implement these six hooks to act on taps; each receives the bound bean and its
     * position in the list.
     */
    protected abstract void onClickContent(FriendLikePetBean model, int position);

    protected abstract void onClickLike(FriendLikePetBean model, int position);

    protected abstract void onClickUser(FriendLikePetBean model, int position);

    protected abstract void onClickPet(FriendLikePetBean model, int position);

    protected abstract void OnSingleClickShare(FriendLikePetBean model, int position);

    protected abstract void OnDoubleClickShare(FriendLikePetBean model, int position);
}
