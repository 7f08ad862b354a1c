/*
 * Renders one list row for a user: avatar, nickname, auth text and follow button, the first pet's
 * name, breed and sex, and up to three share thumbnails with video badges. onBindViews finds the
 * views and attaches one shared click listener to eight of them; that listener switches on the
 * view id and forwards to abstract callbacks a subclass implements. onUpdateViews refills the
 * views from a StarPetBean on each bind, handing the follow-button state to
 * refreshShareAttentionData and each thumbnail to setShareImg. The special-care hint is driven by
 * a flag on the bean that is cleared once shown, so the bean and the row share that state.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.StarPetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.CornersTextView;
import callara.client.android.petstar.ui.publicview.LongToShortView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class StarAndPetItem extends AdapterItem<StarPetBean> {
    public LinearLayout mInfoUserLayout;
    public TextView mTvStarInfo;
    public TextView name;
    public TextView mSpecialAttention;
    public UserAvatarView mUserIcon;
    public CornersTextView mAttentionView;
    public View mPetLayout;
    public TextView petType;
    public TextView mPetNameTv;
    public SimpleDraweeView mPetIcon;
    public LongToShortView mUserItem1View;
    public LongToShortView mUserItem2View;

    /**
     * Parallel arrays of the three thumbnail slots and their video badges; index i in both refers
     * to the same slot and to model.shares.get(i).
     */
    public SimpleDraweeView[] mShareImgs = new SimpleDraweeView[3];
    public ImageView[] mVideoIcons = new ImageView[3];
    /**
     * One listener serves every clickable child and reads model and position at tap time, so
     * attaching it once in onBindViews keeps it pointing at the row's current binding. The avatar
     * and user_item_1 both open the user, the three thumbnails pass slot indices 0, 1 and 2, and
     * any other id is ignored.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.user_icon:
                case R.id.user_item_1:
                    onClickUser(model, position);
                    break;
                case R.id.attention:
                    onClickAttention(model, position);
                    break;
                case R.id.user_item_2:
                    onClickPet(model, position);
                    break;
                case R.id.tv_special_care:
                    onClickSpecialAttention(model);
                    break;
                case R.id.drawee_view_one:
                    onClickContent(model, position, 0);
                    break;
                case R.id.drawee_view_two:
                    onClickContent(model, position, 1);
                    break;
                case R.id.drawee_view_three:
                    onClickContent(model, position, 2);
                    break;
            }
        }
    };

    public StarAndPetItem() {
        super();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.item_star_pet;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mInfoUserLayout = (LinearLayout) itemView.findViewById(R.id.layout_user_info);
        mTvStarInfo = (TextView) itemView.findViewById(R.id.star_info);
        name = (TextView) itemView.findViewById(R.id.user_name);
        mSpecialAttention = (TextView) itemView.findViewById(R.id.tv_special_care);
        mUserIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
        mAttentionView = (CornersTextView) itemView.findViewById(R.id.attention);
        mPetLayout = itemView.findViewById(R.id.pet_info_layout);
        mPetIcon = (SimpleDraweeView) itemView.findViewById(R.id.pet_icon);
        mPetNameTv = (TextView) itemView.findViewById(R.id.pet_name);
        petType = (TextView) itemView.findViewById(R.id.pet_type);
        mUserItem1View = (LongToShortView) itemView.findViewById(R.id.user_item_1);
        mUserItem1View.setShortViewMinWidth(ScreenUtils.dp2px(BaseApplication.app, 56));
        mUserItem2View = (LongToShortView) itemView.findViewById(R.id.user_item_2);
        mUserItem2View.setShortViewMinWidth(ScreenUtils.dp2px(BaseApplication.app, 56));
        mShareImgs[0] = ((SimpleDraweeView) itemView.findViewById(R.id.drawee_view_one));
        // Aspect ratio 1.0 makes each thumbnail's height equal its width, keeping the three slots
        // square.
        mShareImgs[0].setAspectRatio(1.0f);
        mShareImgs[1] = ((SimpleDraweeView) itemView.findViewById(R.id.drawee_view_two));
        mShareImgs[1].setAspectRatio(1.0f);
        mShareImgs[2] = ((SimpleDraweeView) itemView.findViewById(R.id.drawee_view_three));
        mShareImgs[2].setAspectRatio(1.0f);
        mVideoIcons[0] = ((ImageView) itemView.findViewById(R.id.img_video_ic));
        mVideoIcons[1] = ((ImageView) itemView.findViewById(R.id.img_video_ic_two));
        mVideoIcons[2] = ((ImageView) itemView.findViewById(R.id.img_video_ic_three));
        mShareImgs[0].setOnClickListener(mOnClickListener);
        mShareImgs[1].setOnClickListener(mOnClickListener);
        mShareImgs[2].setOnClickListener(mOnClickListener);
        mUserItem1View.setOnClickListener(mOnClickListener);
        mUserItem2View.setOnClickListener(mOnClickListener);
        mUserIcon.setOnClickListener(mOnClickListener);
        mAttentionView.setOnClickListener(mOnClickListener);
        mSpecialAttention.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(StarPetBean model, int position) {
        super.onUpdateViews(model, position);
        if (model.user != null) {
            mTvStarInfo.setText(model.user.authExplain);
            name.setText(model.user.nickName);
            // The follow button is hidden on the signed-in user's own row; for anyone else it is
            // shown and its label set by refreshShareAttentionData.
            if (model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                mAttentionView.setVisibility(View.GONE);
            } else {
                mAttentionView.setVisibility(View.VISIBLE);
                refreshShareAttentionData(model);
            }
            mUserIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        }
        PetBean firstPet = null;
        String petIconUrl = null;
        // Only the first pet in the list is shown; a null user, null pets or empty pets list
        // leaves firstPet null.
        if (model.user != null && model.user.pets != null && !model.user.pets.isEmpty()) {
            firstPet = model.user.pets.get(0);
        }
        // A pet with id 0 is treated the same as no pet: the pet block is hidden and the user info
        // block is centered vertically in its RelativeLayout parent.
        if (firstPet == null || firstPet.id == 0) {
            mPetLayout.setVisibility(View.GONE);
            setRelativeCenterVerticalParams(true);
        } else {
            mPetLayout.setVisibility(View.VISIBLE);
            setRelativeCenterVerticalParams(false);
            mPetNameTv.setText(firstPet.name);
            petIconUrl = firstPet.icon;
            // Any pet for which isBoy is false gets the girl icon.
            ViewUtils.setRightDrawable(petType, firstPet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            if (firstPet.breed != null) {
                petType.setText(firstPet.breed.name);
                petType.setTextColor(Helper.parseColor(firstPet.breed.color, 0));
                petType.setVisibility(View.VISIBLE);
            } else {
                petType.setVisibility(View.GONE);
            }
        }
        // Runs after both branches, so with no pet the still-null petIconUrl is what is passed to
        // getS60PicUrl.
        mPetIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(petIconUrl)));

        // With null or empty shares every slot goes INVISIBLE, so a recycled row drops its
        // previous thumbnails. With one or two shares, the remaining slots go INVISIBLE rather
        // than GONE, which keeps the three-column spacing.
        for (int i = 0; i < 3; i++) {
            // Only the first three shares are used; with five shares, slots 0 to 2 show shares 0
            // to 2 and the other two are ignored.
            if (model.shares != null && i < model.shares.size()) {
                setShareImg(i, model.shares.get(i));
            } else {
                // The video badge is hidden with an empty slot so a recycled row does not keep a
                // badge over a blank thumbnail.
                mVideoIcons[i].setVisibility(View.GONE);
                mShareImgs[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the follow button for three states checked in order: special care, followed or friend,
     * and neither. Because isSpecial is tested first, a specially cared-for user never gets the
     * special-care hint. It dereferences model.user, and onUpdateViews calls it only when user is
     * non-null.
     */
    public void refreshShareAttentionData(StarPetBean model) {
        // The hint is hidden first so a recycled row does not keep it; only the followed-or-friend
        // branch turns it back on.
        mSpecialAttention.setVisibility(View.GONE);
        if (model.user.isSpecial()) {
            // Friends get the friend icon and pet_text_301 whether or not they are under special
            // care; non-friends under special care show the special_care label instead.
            if (model.user.isFriend()) {
                mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            } else {
                mAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
            }
        } else if (model.user.isAttentionOrFriend()) {
            if (model.user.isFriend()) {
                mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            } else {
                mAttentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            }
            // Clearing the flag on the bean makes the hint one-shot: the next bind of the same
            // bean, for example after scrolling back, runs the hide above and skips this branch.
            if (model.isNeedShowSpecialAttention) {
                mSpecialAttention.setVisibility(View.VISIBLE);
                model.isNeedShowSpecialAttention = false;
            }
        } else {
            // Users neither followed nor friends get the add-friend icon with pet_text_300 through
            // setTextVi instead of the grey style.
            mAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
        }
    }

    /**
     * Edits the existing RelativeLayout params of the user info block in place; passing 0 as the
     * subject removes the CENTER_VERTICAL rule, so successive binds can switch it on and off.
     */
    private void setRelativeCenterVerticalParams(boolean isSet) {
        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) mInfoUserLayout.getLayoutParams();
        if (isSet) {
            infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
    }

    /**
     * Videos load their thumbnail from attachment and everything else from url, both through
     * getWebP320PicUrl; the slot is then made visible and the ShareBean stored as the view's tag.
     */
    private void setShareImg(final int imgPosition, ShareBean shareBean) {
        if (shareBean.type == ShareBean.TYPE_VIDEO) { //视频
            mVideoIcons[imgPosition].setVisibility(View.VISIBLE);
            mShareImgs[imgPosition].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.attachment)));
        } else {
            mVideoIcons[imgPosition].setVisibility(View.GONE);
            mShareImgs[imgPosition].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.url)));
        }
        mShareImgs[imgPosition].setVisibility(View.VISIBLE);
        mShareImgs[imgPosition].setTag(shareBean);
    }


    @Override
    public void onClickItem(StarPetBean model, int position) {

    }

    @Override
    public void onLongClickItem(StarPetBean model, int position) {

    }

    /**
     * Called when the follow button is tapped.
     */
    protected abstract void onClickAttention(StarPetBean model, int position);

    /**
     * Called for taps on user_item_2.
     */
    protected abstract void onClickPet(StarPetBean model, int position);

    /**
     * Called for taps on the avatar or on user_item_1.
     */
    protected abstract void onClickUser(StarPetBean model, int position);

    /**
     * Called for taps on the special-care hint; unlike the other callbacks it receives no
     * position.
     */
    protected abstract void onClickSpecialAttention(StarPetBean model);

    /**
     * index is the tapped thumbnail slot, 0 to 2, which matches the position in model.shares that
     * setShareImg placed in that slot.
     */
    protected abstract void onClickContent(StarPetBean model, int position, int index);
}
