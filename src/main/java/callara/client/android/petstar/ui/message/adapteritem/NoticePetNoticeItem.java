/*
 * Renders one notice row that pairs a sender header with maintenance-notice text. onBindViews
 * looks up the row's views once and hooks the avatar to a shared listener. onUpdateViews fills
 * those views from a NoticeModel on every bind. Avatar taps are forwarded to the abstract
 * onClickIcon with the inherited model field, so each list decides what a tap does.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Abstract so that each list supplies onClickIcon; the public view fields stay null until
 * onBindViews has run.
 */
public abstract class NoticePetNoticeItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public SimpleDraweeView img;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_pet_notice;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (SimpleDraweeView) root.findViewById(R.id.img);

        // Caps the nickname width at the screen width less dp2px(200), so a long name cannot crowd
        // the rest of the row; e.g. a 1080 px screen where dp2px gives 600 caps it at 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,200));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Name, avatar and time are all set only when a user is attached; without one they keep
        // whatever an earlier bind left in them.
        if (userBean != null) {
            name.setText(userBean.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)),
                    userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            time.setText(TimeUtils.timeFormat(model.getTime()));
        }

        NoticeMaintainBean maintainNoticeBean = model.getMaintainNoticeBean();
        if (maintainNoticeBean != null) {
            // This row type never shows the picture, so img is hidden whenever the maintenance
            // bean is present, and its content goes through Helper.fromHtml before display.
            img.setVisibility(View.GONE);
            content.setText(Helper.fromHtml(maintainNoticeBean.content));
        }

    }

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }

    /**
     * Registered once in onBindViews; the v == icon check limits forwarding to the avatar, and
     * model is read at tap time rather than captured.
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
