/*
 * Renders one comment notification row for a share (type 1), an adoption post (type 2) or a
 * breeding post (type 3), using a shared list-item layout. onBindViews looks up every child view
 * once and routes avatar and nickname taps through one listener. onUpdateViews then fills the row
 * from the model's user and from the typed sub-bean chosen by model.type. Subclasses supply
 * onClickUser, the only click behaviour; row taps and long presses do nothing.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class CommentMessageCommonItem extends AdapterItem<UserCommentBean> {
    public UserAvatarView icon;
    public SimpleDraweeView img;
    public TextView name;
    public TextView time;
    /**
     * Shows the text of the comment itself.
     */
    public TextView comment;//评论
    /**
     * A label saying what was commented on, such as the post body or another comment.
     */
    public TextView commentName;
    public TextView location;
    /**
     * Overlay icon that is shown only for video shares.
     */
    public ImageView videoFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_review_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        time = (TextView) root.findViewById(R.id.time);
        comment = (TextView) root.findViewById(R.id.comment);
        commentName = (TextView) root.findViewById(R.id.comment_name);
        location = (TextView) root.findViewById(R.id.location);
        img = (SimpleDraweeView) root.findViewById(R.id.img);
        videoFlag = (ImageView) root.findViewById(R.id.video_flag);
        // Caps the nickname width at screen width minus 220dp. For example, on a 1080px-wide
        // screen where 220dp converts to 660px, the name gets at most 420px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 220));

        // Both views share one listener, so a tap on either leads to onClickUser.
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);

        UserBean user = model.user;
        if (user != null) {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(user.icon)),
                    user.isAuthFlag(), user.isAuthFlagSpecial());
            name.setText(user.nickName);
            // Location is shown only when a city name exists and the city id is positive;
            // otherwise it is hidden.
            if (!TextUtils.isEmpty(user.cityName) && user.cityId > 0) {
                location.setText(user.cityName);
                location.setVisibility(View.VISIBLE);
            } else {
                location.setVisibility(View.GONE);
            }
        }
        // model.type picks which typed bean supplies time, content, thumbnail and label; a type
        // other than 1, 2 or 3 leaves these views as they were.
        if (model.type == 1) {
            UserShareReviewBean userShareReviewBean = model.getUserShareReviewBean();
            time.setText(TimeUtils.timeFormat(userShareReviewBean.createTime));
            comment.setText(userShareReviewBean.content);
            // Image shares use url as the thumbnail and hide the video flag. Video shares take the
            // thumbnail from attachment and show the flag. Other share types leave both views
            // unchanged.
            if (userShareReviewBean.shareType == ShareBean.TYPE_IMAGE) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userShareReviewBean.url)));
                videoFlag.setVisibility(View.GONE);
            } else if (userShareReviewBean.shareType == ShareBean.TYPE_VIDEO) {// 视频
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userShareReviewBean.attachment)));
                videoFlag.setVisibility(View.VISIBLE);
            }

            // Any reviewType other than 1 falls to the reply label; the colour is the same in both
            // branches.
            if (userShareReviewBean.reviewType == 1) {//1：评论正文 2：评论评论
                commentName.setText(PetStringUtil.getString(R.string.pet_text_801));
                commentName.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                commentName.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            }
        } else if (model.type == 2) {
            UserAdoptCommentBean userAdoptCommentBean = model.getUserAdoptCommentBean();
            time.setText(TimeUtils.timeFormat(userAdoptCommentBean.createTime));

            //领养动态，没有类型
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userAdoptCommentBean.url)));
            // Adoption posts are never shown as videos, so the flag is always hidden.
            videoFlag.setVisibility(View.GONE);

            comment.setText(userAdoptCommentBean.content);

            // reviewType 1 gets the adoption-post label; every other value gets the reply label.
            if (userAdoptCommentBean.reviewType == 1) {//1：领养动态 2：领养评论
                commentName.setText(PetStringUtil.getString(R.string.pet_text_122));
                commentName.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                commentName.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            }
        } else if (model.type == 3) {
            UserMateCommentBean userMateCommentBean = model.getUserMateCommentBean();
            time.setText(TimeUtils.timeFormat(userMateCommentBean.createTime));

            //配种动态，没有类型
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(userMateCommentBean.url)));
            // Breeding posts are never shown as videos, so the flag is always hidden.
            videoFlag.setVisibility(View.GONE);

            comment.setText(userMateCommentBean.content);

            // reviewType 1 gets the breeding-post label; every other value gets the reply label.
            if (userMateCommentBean.reviewType == 1) {//1：配种动态 2：配种评论
                commentName.setText(PetStringUtil.getString(R.string.pet_text_1351));
                commentName.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                commentName.setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            }
        }
    }

    /**
     * Row-level taps do nothing; only the avatar and nickname react.
     */
    @Override
    public void onClickItem(UserCommentBean model, int position) {
    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {
    }

    /**
     * Called with the current model when the avatar or nickname is tapped.
     */
    public abstract void onClickUser(UserCommentBean model);

    /**
     * The views are compared by identity, so clicks on any view other than the avatar or nickname
     * are ignored.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v == icon || v == name) {
                onClickUser(model);
            }
        }
    };

}
