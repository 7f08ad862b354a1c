/*
 * Row built from a LikeUserBean: the user's avatar, the nickname with a gender icon, the formatted
 * createTime, and a thumbnail of the first share with a video marker. onBindViews finds the views
 * and caps the name width, and onUpdateViews fills them on each bind. Taps on the avatar go to the
 * abstract onClickIcon with the model that is bound at the moment of the tap.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class LikeUserItem extends AdapterItem<LikeUserBean> {

	public UserAvatarView icon;
	public TextView name;
	public TextView time;
    public SimpleDraweeView img;
    public ImageView videoFlag;

	@Override
	public int getLayoutResId() {
		return R.layout.user_like_list_item;
	}

	@Override
	public void onBindViews(View view) {
		super.onBindViews(view);
		icon = (UserAvatarView) view.findViewById(R.id.icon);
		name = (TextView) view.findViewById(R.id.nickname);
		time = (TextView) view.findViewById(R.id.time);
        img = (SimpleDraweeView) view.findViewById(R.id.img);
        videoFlag = (ImageView) view.findViewById(R.id.video_flag);

        // Reserves 200dp of the screen width for the rest of the row; 1080px at density 3 gives
        // 1080 - 600 = 480px for the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app
        ) - ScreenUtils.dp2px(BaseApplication.app, 200));
	}

	@Override
	public void onUpdateViews(LikeUserBean model, int index) {
		super.onUpdateViews(model, index);
		icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        // The same listener object is set on every bind; it reads the inherited model when tapped,
        // so it reports the row as last bound.
        icon.setOnClickListener(mOnClickListener);
        name.setText(model.user.nickName);
        ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
		time.setText(TimeUtils.timeFormat(model.createTime));
        // Only the first share is shown: an image share displays its url, while a video share
        // displays its attachment and makes the video marker visible.
        if (model.shares != null && !model.shares.isEmpty()) {
            ShareBean share = model.shares.get(0);
            if (share.type == ShareBean.TYPE_IMAGE) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(share.url)));
                videoFlag.setVisibility(View.GONE);
            } else if (share.type == ShareBean.TYPE_VIDEO) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(share.attachment)));
                videoFlag.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public void onClickItem(LikeUserBean model, int position) {

	}

	@Override
	public void onLongClickItem(LikeUserBean model, int position) {

	}

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    public abstract void onClickIcon(LikeUserBean model);
}
