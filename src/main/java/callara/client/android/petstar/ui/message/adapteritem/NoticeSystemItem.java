/*
 * Renders a system-user notice row: a sender header, text passed through Helper.fromHtml, and a
 * thumbnail that shows only when the notice has an image URL. onBindViews looks up the views and
 * attaches the avatar listener once. onUpdateViews refills the header and the notice body from a
 * NoticeModel on every bind. Avatar taps go to the abstract onClickIcon with the inherited model
 * field.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeSystemUserBean;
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

public abstract class NoticeSystemItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public SimpleDraweeView img;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_system_user;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        img = (SimpleDraweeView) root.findViewById(R.id.img);

        // Limits the nickname to the screen width less dp2px(200); e.g. 1080 px less 600 px gives
        // a 480 px maximum.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,200));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Only this branch writes name, avatar and time, so a notice without a user keeps the
        // previous bind's header.
        if (userBean != null) {
            name.setText(userBean.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)),
                    userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            time.setText(TimeUtils.timeFormat(model.getTime()));
        }

        NoticeSystemUserBean noticeSystemUserBean = model.getSystemUserNoticeBean();
        if (noticeSystemUserBean != null) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the thumbnail.
            if (TextUtils.isEmpty(noticeSystemUserBean.imageUrl)) {
                img.setVisibility(View.GONE);
            } else {
                // VISIBLE is set explicitly because an earlier bind with no image URL may have
                // left img hidden.
                img.setVisibility(View.VISIBLE);
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(noticeSystemUserBean.imageUrl)));
            }
            // The body is updated only when the system-user bean exists; with no bean, img and
            // content stay as they were.
            content.setText(Helper.fromHtml(noticeSystemUserBean.content));
        }
    }

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }

    /**
     * Forwards only avatar taps and reads model when the tap happens, so it reports the notice
     * bound at that moment.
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
