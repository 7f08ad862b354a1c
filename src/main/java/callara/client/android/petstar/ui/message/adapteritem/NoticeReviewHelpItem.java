/*
 * Renders a review-help notice row: a sender header plus a headline, an optional reply and a
 * quoted text, chosen by the notice's type. onBindViews looks up the views once and attaches the
 * avatar listener. onUpdateViews fills the header and then branches on the bean's type on each
 * bind. Avatar taps reach the abstract onClickIcon with the inherited model field.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class NoticeReviewHelpItem extends AdapterItem<NoticeModel> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    @Override
    public int getLayoutResId() {
        return R.layout.notice_list_item_review_help;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        time = (TextView) root.findViewById(R.id.time);
        content = (TextView) root.findViewById(R.id.content);
        review = (TextView) root.findViewById(R.id.review);
        quote = (TextView) root.findViewById(R.id.quote);

        // Reserves dp2px(200) of the screen width for the other header parts; e.g. a 1080 px
        // screen with a 600 px reserve leaves the name at most 480 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,200));

        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(NoticeModel model, int position) {
        super.onUpdateViews(model, position);
        UserBean userBean = model.getUserBean();
        // Header fields, including time, are written only when a user is attached; otherwise they
        // keep the values from an earlier bind.
        if (userBean != null) {
            name.setText(userBean.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userBean.icon)),
                    userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            time.setText(TimeUtils.timeFormat(model.getTime()));
        }

        NoticeReviewHelpBean noticeReviewHelpBean = model.getReviewHelpNoticeBean();
        if (noticeReviewHelpBean != null) {
            // Type picks the layout: 1 shows the reply and quotes the title, 2 shows the reply and
            // quotes the content, and 3 hides the reply and quotes the content. Any other type
            // leaves content, review and quote as they were.
            if (noticeReviewHelpBean.type == 1) {
                content.setText(PetStringUtil.getString(R.string.pet_text_428));
                review.setText(noticeReviewHelpBean.reply);
                // Visibility is set again here because an earlier type 3 bind of the same item may
                // have hidden the reply view.
                review.setVisibility(View.VISIBLE);
                quote.setText(noticeReviewHelpBean.title);
            } else if (noticeReviewHelpBean.type == 2) {
                content.setText(PetStringUtil.getString(R.string.pet_text_1080));
                review.setText(noticeReviewHelpBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(noticeReviewHelpBean.content);

            } else if (noticeReviewHelpBean.type == 3) {
                // Type 3 carries no reply to show, so review is hidden and the headline comes from
                // its own fixed string resource.
                content.setText(PetStringUtil.getString(R.string.pet_text_936));
                review.setVisibility(View.GONE);
                quote.setText(noticeReviewHelpBean.content);
            }
        }
    }

    @Override
    public void onClickItem(NoticeModel model, int position) {

    }

    @Override
    public void onLongClickItem(NoticeModel model, int position) {

    }

    /**
     * Set on the avatar once in onBindViews; the identity check keeps taps on any other view from
     * reaching onClickIcon.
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
