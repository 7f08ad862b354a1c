/*
 * Renders one row of a newcomer feed: a user's avatar and nickname, that user's first pet, and the
 * share's like count, creation time and preview image. All listeners are attached once in
 * onBindViews, so onUpdateViews only refreshes content and the vertical alignment of the
 * name-and-pet block. Taps become calls to abstract hooks for a subclass, with the avatar and the
 * nickname both leading to onClickUser.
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
import callara.client.android.library.bean.NewComerBean;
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
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class NewComerPetItem extends AdapterItem<NewComerBean> {

    public UserAvatarView userIcon;
    public SimpleDraweeView petIcon;
    public SimpleDraweeView shareContent;
    public PetstarTextView name;
    public ImageView sexIcon;
    public PetstarTextView petName;
    public TextView tvShareLike;
    public TextView lastDisplayTime;
    public ImageView heart;
    public View heartLeft;
    public View heartRight;
    public ImageView videoIcon;
    public LinearLayout petView;
    public ImageView centerHeartLike;
    public LinearLayout layoutUserPet;

    @Override
    public int getLayoutResId() {
        return R.layout.item_new_comer_pet;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        userIcon = (UserAvatarView) view.findViewById(R.id.user_icon);
        petIcon = (SimpleDraweeView) view.findViewById(R.id.pet_icon);
        shareContent = (SimpleDraweeView) view.findViewById(R.id.drawee_view_content);
        name = (PetstarTextView) view.findViewById(R.id.tv_user_name);
        petName = (PetstarTextView) view.findViewById(R.id.pet_name);
        sexIcon = (ImageView) view.findViewById(R.id.sex_icon);
        lastDisplayTime = (TextView) view.findViewById(R.id.tv_last_display_time);
        // Both names are capped at a quarter of the screen width, e.g. 270 px each on a 1080 px
        // wide screen.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        petName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        tvShareLike = (TextView) view.findViewById(R.id.like_text);
        heart = (ImageView) view.findViewById(R.id.share_like_heart);
        heartLeft = view.findViewById(R.id.share_like_heart_left);
        heartRight = view.findViewById(R.id.share_like_heart_right);
        videoIcon = (ImageView) view.findViewById(R.id.img_video_ic);
        petView = (LinearLayout) view.findViewById(R.id.pet_info_layout);
        centerHeartLike = (ImageView) view.findViewById(R.id.like_icon);
        layoutUserPet = (LinearLayout) view.findViewById(R.id.layout_name_pet);

        // Listeners are wired once because they read model and position only when a tap happens,
        // so a reused row needs no rewiring on each bind.
        shareContent.setAspectRatio(1f);
        petView.setOnClickListener(mOnClickListener);
        shareContent.setOnClickListener(null);
        tvShareLike.setOnClickListener(mOnClickListener);
        userIcon.setOnClickListener(mOnClickListener);
        name.setOnClickListener(mOnClickListener);

        ViewUtils.registerDoubleClickListener(shareContent, mOnDoubleClickListener);
    }

    @Override
    public void onUpdateViews(NewComerBean model, int position) {
        super.onUpdateViews(model, position);
        if (model.user != null) {
            // Besides the 160 WebP URL, the avatar view gets the user's two auth flags.
            userIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(model.user.nickName);
            // The tag is only refreshed when a user is present; with a null user, the avatar, name
            // and tag keep their earlier values.
            userIcon.setTag(model.user);
        }
        // The null check on user comes first, so the pets access is never reached for a missing
        // user. A null or empty pets list hides the pet block the same way.
        if (model.user == null || model.user.pets == null || model.user.pets.isEmpty()) {
            petView.setVisibility(View.GONE);
            setLayoutParams(Gravity.CENTER_VERTICAL);
        } else {
            // Only the first pet is shown, and a null first entry hides the block as if the list
            // were empty.
            PetBean pet = model.user.pets.get(0);
            if (pet != null) {
                petView.setVisibility(View.VISIBLE);
                // A visible pet block aligns the name column to the top; without it the column is
                // centered vertically. For example, a user with no pets gets CENTER_VERTICAL.
                setLayoutParams(Gravity.TOP);
                petName.setText(pet.name);
                // The pet avatar uses the S60 URL helper, a different size from the 160 one used
                // for the user avatar.
                petIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(pet.icon)));
                // The sex is shown as a right drawable on the pet name; any pet for which isBoy()
                // is false gets the girl drawable.
                ViewUtils.setRightDrawable(petName, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            } else {
                petView.setVisibility(View.GONE);
                setLayoutParams(Gravity.CENTER_VERTICAL);
            }
        }
        ShareBean shareBean = model.share;
        if (shareBean != null) {
            tvShareLike.setText(SharesUtil.getLikeNum(shareBean.likeNum));
            // The share's createTime is formatted by TimeUtils.timeFormat for the
            // last-display-time label.
            lastDisplayTime.setText(TimeUtils.timeFormat(shareBean.createTime));
            tvShareLike.setSelected(shareBean.isLike());
            //分享类型 3:视频分享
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
     * Changes the gravity on the existing params object and sets it again so the view picks up the
     * change. The cast requires layoutUserPet's params to be LinearLayout.LayoutParams.
     */
    private void setLayoutParams(int gravity) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutUserPet.getLayoutParams();
        layoutParams.gravity = gravity;
        layoutUserPet.setLayoutParams(layoutParams);
    }

    /**
     * Whole-row clicks do nothing; taps are handled by the child-view listeners.
     */
    @Override
    public void onClickItem(NewComerBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewComerBean model, int position) {

    }

    protected abstract void onClickUser(NewComerBean model, int position);

    protected abstract void OnSingleClickShare(NewComerBean model, int position);

    protected abstract void OnDoubleClickShare(NewComerBean model, int position);

    protected abstract void onClickLike(NewComerBean model, int position);

    protected abstract void onClickContent(NewComerBean model, int position);

    protected abstract void onClickPet(NewComerBean model, int position);

    /**
     * Dispatches on the tapped view's id, with user icon or nickname, like text, preview id and
     * pet block each mapping to one hook. Any other id is ignored.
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
     * Turns a single or double tap on the preview into OnSingleClickShare or OnDoubleClickShare
     * with the current model and position.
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
}
