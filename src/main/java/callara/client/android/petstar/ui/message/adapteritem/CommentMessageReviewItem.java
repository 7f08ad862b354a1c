/*
 * Renders a comment notification for a moments post (type 4), a news item (type 6) or a party item
 * (type 7). onBindViews finds the views once and wires avatar and name taps to onClickIcon, which
 * subclasses implement. onUpdateViews fills the user part from model.user and picks the typed bean
 * by model.type. That bean sets the label, the reply text, the quoted line and the time.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class CommentMessageReviewItem extends AdapterItem<UserCommentBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView quote;

    @Override
    public int getLayoutResId() {
        return R.layout.comment_list_item_review_moments_post;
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

        // The nickname's maximum width is the screen width minus 220dp.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 220));

        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);

        // A null user leaves name and avatar unchanged for this bind.
        UserBean user = model.user;
        if (user != null) {
            name.setText(user.nickName);
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)),
                    user.isAuthFlag(), user.isAuthFlagSpecial());
        }
        // Types other than 4, 6 and 7 change nothing below, so a type 5 model would keep whatever
        // the row showed before.
        if (model.type == 4) {
            UserMomentsPostCommentBean userMomentsPostCommentBean = model
                    .getUserMomentsPostCommentBean();
            if (userMomentsPostCommentBean != null) {
                // A reply to the post itself quotes the post title, while a reply to a comment
                // quotes that comment's content.
                if (userMomentsPostCommentBean.reviewType == 1) {// 1：评论正文 2：评论评论
                    content.setText(PetStringUtil.getString(R.string.moments_comment_message_title));
                    review.setText(userMomentsPostCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userMomentsPostCommentBean.title);
                } else if (userMomentsPostCommentBean.reviewType == 2) {
                    content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    review.setText(userMomentsPostCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userMomentsPostCommentBean.content);
                }
                // Time is set for any reviewType once the bean is present.
                time.setText(TimeUtils.timeFormat(userMomentsPostCommentBean.createTime));
            }
        } else if (model.type == 6) {
            // For news, only replies to a comment (reviewType 2) fill the label, review and quote;
            // reviewType 1 updates only the time.
            UserNewsCommentBean userNewsCommentBean = model.getUserNewsCommentBean();
            if (userNewsCommentBean != null) {
                if (userNewsCommentBean.reviewType == 2) {// 1：评论正文 2：评论评论
                    content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    review.setText(userNewsCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userNewsCommentBean.content);
                }
                // Time is set for any reviewType once the bean is present.
                time.setText(TimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        } else if (model.type == 7) {
            // Despite the variable's name, this holds the party comment bean, and it follows the
            // same rule as news: only reviewType 2 fills the texts.
            UserPartyCommentBean userNewsCommentBean = model.getUserPartyCommentBean();
            if (userNewsCommentBean != null) {
                if (userNewsCommentBean.reviewType == 2) {// 1：评论正文 2：评论评论
                    content.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    review.setText(userNewsCommentBean.reply);
                    review.setVisibility(View.VISIBLE);
                    quote.setText(userNewsCommentBean.content);
                }
                // Time is set for any reviewType once the bean is present.
                time.setText(TimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        }
    }

    /**
     * Row taps and long presses do nothing; clicks are handled only through the avatar and name.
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
            // Views are matched by identity, so only the avatar and name lead to onClickIcon.
            if (v == icon || v == name) {
                onClickIcon(model);
            }
        }
    };
}
