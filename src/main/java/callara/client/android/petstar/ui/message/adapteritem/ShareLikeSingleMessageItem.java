/*
 * Renders a like notification for a user who liked a single share. The row shows a header with
 * avatar, name, optional city and time, plus one thumbnail for the first share in the bean's list.
 * onBindViews only looks up the views. onUpdateViews fills them and attaches both click listeners
 * on each bind. Avatar taps go to the abstract onClickIcon, and thumbnail taps go to onClickShare,
 * so a subclass decides what each one does.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class ShareLikeSingleMessageItem extends AdapterItem<LikeUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView location;
    public SimpleDraweeView img;
    public ImageView videoFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_single;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.nickname);
        time = (TextView) view.findViewById(R.id.time);
        location = (TextView) view.findViewById(R.id.location);
        // Caps the nickname at the screen width less dp2px(180); e.g. 1080 px less 540 px gives
        // 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,180));
        img = (SimpleDraweeView) view.findViewById(R.id.img);
        videoFlag = (ImageView) view.findViewById(R.id.video_flag);
    }

    @Override
    public void onUpdateViews(LikeUserBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean user = model.user;
        if (user != null) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)),
                    user.isAuthFlag(),user.isAuthFlagSpecial());
            // Attached only when a user exists; the listener forwards every tap without checking
            // the view.
            icon.setOnClickListener(mOnClickListener);
            name.setText(user.nickName);
            // Requires both a non-empty cityName and a cityId above 0; e.g. "Paris" with cityId 0
            // is hidden.
            if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
                location.setText(user.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }
        // Set from the like bean regardless of the user, so a missing user still updates the time.
        time.setText(TimeUtils.timeFormat(model.createTime));
        List<ShareBean> shares = model.shares;
        // Only the first share is shown. A null or empty list leaves the thumbnail, the flag and
        // the click listener from an earlier bind.
        if (shares != null && !shares.isEmpty()) {
            final ShareBean share = shares.get(0);
            // Image shares load url and hide the flag. Video shares load attachment and show the
            // flag. Any other type changes neither view.
            if (share.type == ShareBean.TYPE_IMAGE) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(share.url)));
                videoFlag.setVisibility(View.GONE);
            } else if (share.type == ShareBean.TYPE_VIDEO) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(share.attachment)));
                videoFlag.setVisibility(View.VISIBLE);
            }

            // A new listener replaces the old one on each bind. It captures this call's model
            // parameter and the final share, so a tap reports exactly the pair bound here.
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickShare(model,share);
                }
            });
        }
    }

    @Override
    public void onClickItem(LikeUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(LikeUserBean model, int position) {

    }

    /**
     * Unlike the thumbnail listener, this one reads the inherited model field when tapped instead
     * of capturing a value.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }
    };
    public abstract void onClickIcon(LikeUserBean shareLikeBean);

    public abstract void onClickShare(LikeUserBean shareLikeBean,ShareBean shareBean);


}
