/*
 * Renders a like notification for one user who liked several shares. The row shows the avatar,
 * name, optional city, time, a count line, and a horizontal strip of share thumbnails. onBindViews
 * sets up the strip's layout, divider and animator once. onUpdateViews refills the header and
 * installs a fresh ImageRecyclerAdapter over the bean's share list on each bind. Avatar taps reach
 * onClickIcon. Thumbnail taps reach onClickShare with both the outer LikeUserBean and the tapped
 * ShareBean. Both hooks are left to a subclass.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class ShareLikeMultiMessageItem extends AdapterItem<LikeUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView location;
    public TextView likeContent;
    public RecyclerView twoWayView;

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_multi;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        time = (TextView) view.findViewById(R.id.time);
        location = (TextView) view.findViewById(R.id.location);
        // Reserves dp2px(180) beside the nickname; e.g. a 1080 px screen with a 540 px reserve
        // caps the name at 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,180));
        likeContent = (TextView) view.findViewById(R.id.like_content);
        twoWayView = (RecyclerView) view.findViewById(R.id.shares_recycler_view);
        // Lays thumbnails out left to right (reverseLayout false), so the strip scrolls sideways
        // inside the row.
        twoWayView.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        // Inserts the item_decoration_h_8 drawable between neighbouring thumbnails along the
        // horizontal axis.
        twoWayView.addItemDecoration(new ListDividerDecoration(view.getContext(),LinearLayoutManager.HORIZONTAL,R.drawable.item_decoration_h_8));
        // A null animator turns off item add, remove and change animations in the strip.
        twoWayView.setItemAnimator(null);
    }

    @Override
    public void onUpdateViews(LikeUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.user;
        if (user != null) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)),
                    user.isAuthFlag(),user.isAuthFlagSpecial());
            // The listener is attached on each bind, but only when a user is present; it does not
            // check which view was tapped.
            icon.setOnClickListener(mOnClickListener);
            name.setText(user.nickName);
            // The city shows only when both a non-empty name and a positive cityId exist; e.g.
            // cityId 0 hides it even if cityName is set.
            if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
                location.setText(user.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }
        // Time comes from the like bean itself, so it is set even when no user is attached.
        time.setText(TimeUtils.timeFormat(model.createTime));
        List<ShareBean> shares = model.shares;
        // A null list leaves the strip and the count from the previous bind; an empty list gives
        // an empty strip and a count of 0.
        if (shares != null) {
            twoWayView.setAdapter(new ImageRecyclerAdapter(shares));
            // The string resource is filled by String.format with the list size; e.g. three shares
            // pass 3 as the argument.
            likeContent.setText(String.format(PetStringUtil.getString(R.string.pet_text_974),shares.size()));
        }
    }

    @Override
    public void onClickItem(LikeUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(LikeUserBean model, int position) {

    }

    /**
     * Shared by every bind and reads model at tap time, so it reports the like bean currently
     * bound.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }
    };
    public abstract void onClickIcon(LikeUserBean shareLikeBean);

    public abstract void onClickShare(LikeUserBean shareLikeBean,ShareBean shareBean);

    /**
     * Wraps one like bean's share list; onCreateItem ignores itemViewType, so every thumbnail uses
     * the same anonymous item and layout.
     */
    private class ImageRecyclerAdapter extends CommonRcvAdapter<ShareBean> {

        protected ImageRecyclerAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            return new AdapterItem<ShareBean>() {
                public SimpleDraweeView img;
                public ImageView videoFlag;
                @Override
                public int getLayoutResId() {
                    return R.layout.user_share_likes_list_item_share_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (SimpleDraweeView) root.findViewById(R.id.img);
                    videoFlag = (ImageView) root.findViewById(R.id.video_flag);
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // ShareLikeMultiMessageItem.this.model is the outer row's like bean,
                            // while the bare model is this thumbnail item's own inherited
                            // ShareBean. Both are read at tap time because the listener is
                            // attached only once.
                            onClickShare(ShareLikeMultiMessageItem.this.model,model);
                        }
                    });
                }

                @Override
                public void onUpdateViews(ShareBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Image shares load from url and hide the video flag. Video shares load from
                    // attachment and show it. Other types leave both views unchanged.
                    if (model.type == ShareBean.TYPE_IMAGE) {
                        img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.url)));
                        videoFlag.setVisibility(View.GONE);
                    } else if (model.type == ShareBean.TYPE_VIDEO) {
                        img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.attachment)));
                        videoFlag.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickItem(ShareBean model, int position) {

                }

                @Override
                public void onLongClickItem(ShareBean model, int position) {

                }
            };
        }
    }
}
