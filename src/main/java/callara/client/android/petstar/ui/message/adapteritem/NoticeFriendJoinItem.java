package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * A notice row for a friend-join event. Taps on the avatar are passed to onClickIcon.
 */
public abstract class NoticeFriendJoinItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public SimpleDraweeView img;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_friend_join_youchong;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = root.findViewById(R.id.icon);
        name = root.findViewById(R.id.name);
        time = root.findViewById(R.id.time);
        content = root.findViewById(R.id.content);
        img = root.findViewById(R.id.img);
        // The name's width is capped at the screen width minus 200dp. For example, 360dp - 200dp =
        // 160dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200));
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        // The user fields are filled only when a bean is present. Otherwise the recycled view
        // keeps its old values.
        UserBean userBean = model.getUserBean();
        if (userBean != null) {
            name.setText(userBean.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)), userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            time.setText(TimeUtils.timeFormat(model.getTime()));
        }

        // Runs after the user block; when an add-friend bean exists without a user bean, the name
        // is left blank. content is only set in this branch.
        NoticeAddFriendBean noticeAddFriendBean = model.getAddFriendNoticeBean();
        if (noticeAddFriendBean != null) {
            if (userBean == null) {
                name.setText("");
            }
            content.setText(noticeAddFriendBean.content);
        }

    }

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {
    }

    /**
     * onClickNotFast is used, and only taps on the avatar reach onClickIcon, together with the
     * currently bound model.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v == icon) {
                onClickIcon(model);
            }
        }
    };

    public abstract void onClickIcon(NoticeModel model);

}
