/*
 * Renders one row of a nearby-pets feed: the pet's avatar, name, sex badge and breed tag, the
 * share's like count and preview image, and the distance. onBindViews looks up the child views
 * once, and onUpdateViews fills them from a NearPetShareBean and re-attaches the listeners on
 * every bind. Taps and double taps are turned into calls to abstract hooks that a subclass
 * implements, and each hook gets the item's model and position as they are when the tap happens.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NearPetShareBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * A subclass supplies the five abstract hooks; this class only lays out the row and decides which
 * hook a tap reaches.
 */
public abstract class NearPetItem extends AdapterItem<NearPetShareBean> {

    public RoundLetterView mBreedTextView;
    public SimpleDraweeView icon;
    public SimpleDraweeView shareContent;
    public PetstarTextView name;
    public ImageView mSexIcon;
    public TextView mDistanceTv;
    public TextView mTvShareLike;
    public ImageView mHeartView;
    public View mHeartLeftView;
    public View mHeartRightView;
    public ImageView mVideoIcon;
    public ImageView mCenterHeartLikeView;
    public View mTopLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.near_pet_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mBreedTextView = (RoundLetterView) root.findViewById(R.id.type);
        icon = (SimpleDraweeView) root.findViewById(R.id.icon);
        shareContent = (SimpleDraweeView) root.findViewById(R.id.drawee_view_content);
        name = (PetstarTextView) root.findViewById(R.id.name);

        mSexIcon = (ImageView) root.findViewById(R.id.sex_icon);
        mDistanceTv = (TextView) root.findViewById(R.id.distance);
        // Caps the name's width at a quarter of the screen, e.g. 270 px on a 1080 px wide screen,
        // whatever the pet's name length.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) / 4);
        mTvShareLike = (TextView) root.findViewById(R.id.like_text);
        mHeartView = (ImageView) root.findViewById(R.id.share_like_heart);
        mHeartLeftView = root.findViewById(R.id.share_like_heart_left);
        mHeartRightView = root.findViewById(R.id.share_like_heart_right);
        mVideoIcon = (ImageView) root.findViewById(R.id.img_video_ic);
        mCenterHeartLikeView = (ImageView) root.findViewById(R.id.like_icon);
        mTopLayout = root.findViewById(R.id.top_layout);
    }

    @Override
    public void onUpdateViews(NearPetShareBean model, int position) {
        super.onUpdateViews(model, position);
        // When pet is null the avatar, name, sex and breed views are left untouched, so a reused
        // row keeps what an earlier bind put there.
        PetBean pet = model.pet;
        if (pet != null) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(pet.icon)));
            name.setText(pet.name);
            // Any pet for which isBoy() is false gets the girl badge, so there is no third state.
            if (pet.isBoy()) {
                mSexIcon.setBackgroundResource(R.drawable.space_pet_sex_boy);
            } else {
                mSexIcon.setBackgroundResource(R.drawable.space_pet_sex_girl);
            }
            if (pet.breed != null) {
                mBreedTextView.setVisibility(View.VISIBLE);
                mBreedTextView.setTitleText(pet.breed.name);
                // The breed's color string is parsed with the R.color.vi color passed as the
                // default, and the same result is used for both the background and the title.
                mBreedTextView.setBackgroundColor(Helper.parseColor(pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
                mBreedTextView.setTitleColor(Helper.parseColor(pet.breed.color, BaseApplication.app.getResources().getColor(R.color.vi)));
            } else {
                // GONE rather than INVISIBLE, so a pet without a breed frees the tag's space in
                // the row.
                mBreedTextView.setVisibility(View.GONE);
            }
        }

        ShareBean shareBean = model.share;
        if (shareBean != null) {
            mTvShareLike.setText(SharesUtil.getLikeNum(shareBean.likeNum));
            mTvShareLike.setSelected(shareBean.isLike());

            //分享类型 3:视频分享
            if (shareBean.type == ShareBean.TYPE_VIDEO) {
                mVideoIcon.setVisibility(View.VISIBLE);
                shareContent.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(shareBean.attachment)));
            } else {
                mVideoIcon.setVisibility(View.GONE);
                shareContent.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP480PicUrl(shareBean.url)));
            }
        }
        // The tag holds the pet, which may be null, for code that reads it. The listener itself
        // only dispatches by view id.
        mTopLayout.setTag(pet);
        mTopLayout.setOnClickListener(mOnClickListener);

        // Forces a square preview whatever the size of the source image.
        shareContent.setAspectRatio(1f);
        mDistanceTv.setText(LocationUtils.covertSelfDistance(model.distance));
        mTvShareLike.setTag(shareBean);
        mTvShareLike.setOnClickListener(mOnClickListener);
        shareContent.setTag(shareBean);
        // The plain click listener is cleared, and taps on the preview are handled through
        // ViewUtils.registerDoubleClickListener with mOnDoubleClickListener.
        shareContent.setOnClickListener(null);
        ViewUtils.registerDoubleClickListener(shareContent, mOnDoubleClickListener);
    }

    /**
     * Whole-row clicks do nothing here; all interaction goes through the child-view listeners.
     */
    @Override
    public void onClickItem(NearPetShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(NearPetShareBean model, int position) {

    }

    protected abstract void onClickContent(NearPetShareBean model, int position);

    protected abstract void OnSingleClickShare(NearPetShareBean model, int position);

    protected abstract void OnDoubleClickShare(NearPetShareBean model, int position);

    protected abstract void onClickLike(NearPetShareBean model, int position);

    protected abstract void onClickPet(NearPetShareBean model, int position);

    /**
     * Turns a single or double tap on the preview into OnSingleClickShare or OnDoubleClickShare,
     * passing the item's model and position.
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
     * Dispatches on the tapped view's id: top layout to onClickPet, like text to onClickLike,
     * preview id to onClickContent. Any other id is ignored.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.top_layout) {
                onClickPet(model, position);
            } else if (v.getId() == R.id.like_text) {
                onClickLike(model, position);
            } else if (v.getId() == R.id.drawee_view_content) {
                onClickContent(model, position);
            }
        }
    };

}
