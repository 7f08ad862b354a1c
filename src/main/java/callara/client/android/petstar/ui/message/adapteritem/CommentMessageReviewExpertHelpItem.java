/*
 * Renders a comment notification about an expert-help item, in its own layout with avatar, name,
 * time, a label, the reply text and a quoted line. onBindViews finds the views once and wires
 * avatar and name taps to onClickIcon, which subclasses implement. onUpdateViews fills the user
 * part from model.user and the rest from the expert-help comment bean. The label and the quote
 * depend on whether the reply was to the help post itself or to another comment.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class CommentMessageReviewExpertHelpItem extends AdapterItem<UserCommentBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    @Override
    public int getLayoutResId() {
        return R.layout.comment_list_item_review_expert_help;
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

        // The nickname may take the screen width minus 220dp, leaving room for the other views in
        // the row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 220));

        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);

        // With a null user, the name and avatar are not rebound for this model.
        UserBean user = model.user;
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)),
                    user.isAuthFlag(), user.isAuthFlagSpecial());
        }
        // If the model carries no expert-help bean, content, review, quote and time all keep their
        // earlier values.
        UserExpertHelpCommentBean userExpertHelpCommentBean = model.getUserExpertHelpCommentBean();
        if (userExpertHelpCommentBean != null) {
            // Replies to the post quote its title, while replies to a comment quote that comment's
            // content. Any other reviewType changes only the time.
            if (userExpertHelpCommentBean.reviewType == 1) {// 1：评论正文 2：评论评论
                content.setText(PetStringUtil.getString(R.string.help_comment_message_title));
                review.setText(userExpertHelpCommentBean.reply);
                // The review view is made visible in both branches; this class never hides it.
                review.setVisibility(View.VISIBLE);
                quote.setText(userExpertHelpCommentBean.title);
            } else if (userExpertHelpCommentBean.reviewType == 2) {
                content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                review.setText(userExpertHelpCommentBean.reply);
                review.setVisibility(View.VISIBLE);
                quote.setText(userExpertHelpCommentBean.content);
            }
            // Time is set whenever the bean exists, even for a reviewType that matched neither
            // branch.
            time.setText(TimeUtils.timeFormat(userExpertHelpCommentBean.createTime));
        }
    }

    /**
     * Row taps and long presses are no-ops; only avatar and name are clickable.
     */
    @Override
    public void onClickItem(UserCommentBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {
    }

    /**
     * Receives the current model when the avatar or nickname is tapped.
     */
    public abstract void onClickIcon(UserCommentBean model);

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            // Only the avatar and name views trigger the callback.
            if (v == icon || v == name) {
                onClickIcon(model);
            }
        }
    };
}
