/*
 * Renders one review on a moment post as a list row: the reviewer's avatar, name, city, floor
 * number, time, text, an optional first image, a preview of its replies and a delete button.
 * onBindViews looks up the child views once and onSetViews attaches the fixed listeners.
 * onUpdateViews then fills them for each bound review, and setReptyView builds one span-styled
 * TextView per shown reply through setReply. Every user action goes to an abstract callback that a
 * subclass implements; the listeners read the item's current `model` field, or the reply bean
 * stored as the tapped view's tag. getMomentsPostBean supplies the post, which decides host badges
 * and delete rights.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public abstract class MomentsPostReviewItem extends AdapterItem<MomentsPostReviewBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView location;
    public TextView layer;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView delete;
    public TextView more;
    public ExpandableLayout expandableLayout;
    public ImageView floorHostView;
    public LinearLayout reviewLayout;
    public LinearLayout topLayoutView;
    public SimpleDraweeView img;
    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_detail_review_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView)root.findViewById(R.id.icon);
        name = (TextView)root.findViewById(R.id.name);
        location = (TextView)root.findViewById(R.id.location);
        layer = (TextView)root.findViewById(R.id.layer);
        time = (TextView)root.findViewById(R.id.time);
        content = (TextView)root.findViewById(R.id.content);
        review = (TextView)root.findViewById(R.id.review);
        delete = (TextView) root.findViewById(R.id.delete);
        more = (TextView) root.findViewById(R.id.more);
        expandableLayout = (ExpandableLayout) root.findViewById(R.id.expandableLayout);
        floorHostView = (ImageView) root.findViewById(R.id.floor_host);
        reviewLayout = (LinearLayout) root.findViewById(R.id.review_layout);

        // Caps the nickname at the screen width minus 140dp, measured in pixels, so a long name
        // cannot take up the whole row.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        img = (SimpleDraweeView)this.root.findViewById(R.id.img);
        topLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The avatar and the nickname share one listener, so either one opens the reviewer through
        // onClickUser(model).
        icon.setOnClickListener(mUserOnClickListener);
        name.setOnClickListener(mUserOnClickListener);

        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickImage(model);
            }
        });
    }

    @Override
    public void onUpdateViews(MomentsPostReviewBean model, int position) {
        super.onUpdateViews(model, position);

        icon.setImageURI(UriUtils.parseUri(SharesUtil.getHeadDisplayUrlWebP160(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());

        // A new LayoutParams is built on every bind, so a rule set for a previous review never
        // carries over to a recycled row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layer.setVisibility(View.VISIBLE);
        // The city shows only when it has a name and a positive id; otherwise it is hidden and the
        // top layout is centred vertically.
        if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
            location.setText(model.user.cityName);
            location.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.LEFT_OF);
        } else {
            location.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // 41 + 10 gives a left margin of 51dp, turned into pixels for the current density.
        params.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 41 + 10);
        topLayoutView.setLayoutParams(params);

        MomentsPostBean momentsPostBean = getMomentsPostBean();
        Account account = AccountManager.getInstance().getLoginAccount();
        // Delete shows only to the post's author or the review's author. When the post or its user
        // is null, it stays hidden.
        if (momentsPostBean != null && momentsPostBean.user != null && (momentsPostBean.user.uid == account.getUid() || model.user.uid == account.getUid())) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(mDeleteOnClickListener);
        } else {
            delete.setVisibility(View.GONE);
        }
        name.setText(model.user.nickName);
        // The floor number is joined to a string-resource suffix; a review with cell 3 shows "3"
        // followed by that suffix.
        layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(TimeUtils.timeFormat(model.reviewTime));

        content.setText(model.content);
        content.setOnLongClickListener(mContentLongClickListener);
        // The floor-host flag marks a review written by the post's own author.
        if (momentsPostBean != null && momentsPostBean.user != null && momentsPostBean.user.uid == model.user.uid) {
            floorHostView.setVisibility(View.VISIBLE);
        } else {
            floorHostView.setVisibility(View.GONE);
        }
        // Reply counts pick the layout: 0 hides the replies and "more"; 1 or 2 shows the replies
        // without "more". Above 2, "more" also shows, formatted with the total count, so 7 replies
        // fill the format with 7.
        if (model.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            if (model.replyCount <= 2) {
                setReptyView(model);
                more.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReptyView(model);
                more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
                more.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
            }
        }

        // Only the first entry of imageUrls is shown, even when the review has several images.
        if (this.model.hasImage()) {
            img.setVisibility(View.VISIBLE);

            ImageUrlBean imageModel = ((MomentsPostReviewBean)this.model).imageUrls.get(0);
            int[] imageSize = imageModel.getSize();
            ViewGroup.LayoutParams imgParams = img.getLayoutParams();
            // If the image has no known width or height, it gets a fixed 128dp width and a square
            // 1:1 aspect ratio.
            if (imageSize[0] == 0 || imageSize[1] == 0) {
                imgParams.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                imgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                img.setAspectRatio(1);
            } else {
                // If the image is wider than the screen minus 24dp, it fills the parent width
                // (-1). Otherwise it keeps its own pixel width. With a 1080px screen at density 3
                // the limit is 1008px, so a 1200px-wide image fills the width and an 800px one
                // stays 800px.
                if (imageSize[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                    imgParams.width = -1;
                    imgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    imgParams.width = imageSize[0];
                    imgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;


                }

                // The height is wrap_content and follows from the aspect ratio: a 600x400 image
                // gives 1.5, so at 600px wide it is drawn 400px tall.
                img.setAspectRatio(((float)imageSize[0]) / imageSize[1]);
            }
            img.setLayoutParams(imgParams);

            Uri uri;
            // Strings starting with "http" are run through ImageDisplayer.getWebPPicUrl; any other
            // string is parsed as it is.
            if (imageModel.image != null && imageModel.image.startsWith("http")) {
                uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageModel.image));
            } else {
                uri = UriUtils.parseUri(imageModel.image);
            }
            if (uri != null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(img.getController())
                        .build();
                img.setController(controller);
            } else {
                // Uri.EMPTY clears the view, so a recycled row never keeps the previous review's
                // picture.
                img.setImageURI(Uri.EMPTY);
            }
        } else {
            img.setVisibility(View.GONE);
            img.setImageURI(Uri.EMPTY);
        }

        //点评
        review.setOnClickListener(mReviewOnClickListener);
    }

    //评论
    private void setReptyView(MomentsPostReviewBean model) {
        // Replies go into two groups: the expandable layout's header holds the first two, and its
        // collapsible content holds the rest.
        LinearLayout headViewGroup = (LinearLayout)expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentViewGroup = (LinearLayout)expandableLayout.getContentLayout().findViewById(R.id.content);

        // Both groups and the "more" listener are reset on every bind, because recycled rows would
        // otherwise stack old reply views.
        headViewGroup.removeAllViews();
        contentViewGroup.removeAllViews();
        more.setOnClickListener(null);

        // With no reply list the method returns here, so "more" keeps a null listener and does
        // nothing when tapped.
        if (model.replyList == null || model.replyList.isEmpty()) {
            return;
        }

        PetstarTextView textview = null;
        MomentsPostReviewReplyBean momentsPostReviewReplyBean = null;
        for (int i = 0; i < model.replyList.size(); i++) {
            // When replyCount is 5 or less, every entry in replyList is rendered; above 5, only
            // the first two are, and the loop breaks at index 2. With replyCount 4 and four
            // entries, two go to the header and two to the content; with replyCount 8, only two
            // appear.
            if ((i < 2 || model.replyCount <= 5)) {
                momentsPostReviewReplyBean = model.replyList.get(i);
                textview = new PetstarTextView(icon.getContext());
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                // The tag carries the reply bean, which the click, long-click and name-span
                // listeners read back at tap time.
                textview.setTag(momentsPostReviewReplyBean);
                textview.setOnClickListener(mReptyTextViewOnClickListener);
                textview.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                setReply(textview, model, momentsPostReviewReplyBean);
                if (i < 2) {
                    headViewGroup.addView(textview);
                } else {
                    contentViewGroup.addView(textview);
                }
            } else {
                break;
            }
        }

        // The "more" listener is set only after at least one reply has been rendered.
        more.setOnClickListener(mMoreViewOnClickListener);
    }

    /**
     * Tapping the reply author's name span opens that user; the reply bean comes from the
     * TextView's tag.
     */
    private OnClickableSpanListener mUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView textView, String text) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean) textView.getTag();
            if (momentsPostReviewReplyBean != null) {
                onClickUser(momentsPostReviewReplyBean, momentsPostReviewReplyBean.user);
            }
        }
    };

    /**
     * Same as the author span, but opens the user being replied to (atUser).
     */
    private OnClickableSpanListener mAtUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView textView, String text) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean) textView.getTag();
            if (momentsPostReviewReplyBean != null) {
                onClickUser(momentsPostReviewReplyBean, momentsPostReviewReplyBean.atUser);
            }
        }
    };

    /**
     * Builds one reply line: the author's name, a host badge, the optional replied-to name with
     * its badge, then the text and time.
     */
    private void setReply(TextView textView, final MomentsPostReviewBean momentsPostReviewBean, final MomentsPostReviewReplyBean model) {
        // A reply with no author or no nickname is skipped; its TextView stays empty but
        // setReptyView still adds it.
        if (model == null || model.user == null || TextUtils.isEmpty(model.user.nickName)) {
            return;
        }

        MomentsPostBean momentsPostBean = getMomentsPostBean();
        final String replyTime = TimeUtils.timeFormat(model.replyTime);

        // The badge shows when the reply's author is the post's author; a null post or post user
        // means no badge.
        boolean show = false;
        if (momentsPostBean != null && momentsPostBean.user != null) {
            if (momentsPostBean.user.uid == model.user.uid) {
                show = true;
            }
        }
        // The badge bitmap is scaled to 22dp by 12dp.
        int height = ScreenUtils.dp2px(BaseApplication.app, 12);
        int width = ScreenUtils.dp2px(BaseApplication.app, 22);
        String nickNameStr = StringUtils.filterNewline(model.user.nickName);
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
        simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(nickNameStr).setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                    .setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
        if (show) {
            simplifySpanBuild.appendNormalText(" ").appendSpecialUnit(new SpecialImageUnit(
                    BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                    width,
                    height)
                    .setGravity(2));
        }
        // The replied-to part is added only when atUser has a nickname and is not the reply's own
        // author, so self-replies show just one name.
        if (model.atUser != null && model.atUser.nickName != null && model.user.uid != model.atUser.uid) {
            String atUserNickNameStr = StringUtils.filterNewline(model.atUser.nickName);
            simplifySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUserNickNameStr).setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                    .setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                    .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

            // The replied-to user also gets the host badge when they wrote the post.
            boolean atUserIsHost = false;
            if (momentsPostBean != null && momentsPostBean.user != null) {
                if (momentsPostBean.user.uid == model.atUser.uid) {
                    atUserIsHost = true;
                }
            }
            if (atUserIsHost) {
                simplifySpanBuild.appendNormalText(" ").appendSpecialUnit(new SpecialImageUnit(
                        BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag),
                        width,
                        height)
                        .setGravity(2));
            }
        }

        // The content is converted from HTML to plain text. Two spaces then separate it from the
        // reply time, which is drawn at size 9 in a grey colour.
        simplifySpanBuild.appendNormalText(" : ")
                .appendNormalText(Helper.fromHtml(model.content).toString() + "  ")
                .appendSpecialUnit(new SpecialTextUnit(replyTime).setTextSize(9)
                        .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));
        textView.setText(simplifySpanBuild.build());
    }

    /**
     * A tap on a reply line goes to onClickReply with both the current review and the tapped
     * reply.
     */
    private OnClickListener mReptyTextViewOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean)v.getTag();
            if (momentsPostReviewReplyBean != null) {
                onClickReply(model, momentsPostReviewReplyBean);
            }
        }
    };

    /**
     * With more than two replies, "more" goes to onClickMore; otherwise it opens or closes the
     * expandable layout.
     */
    private OnClickListener mMoreViewOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            if (model.replyCount > 2) {
                onClickMore(model);
            } else {
                if (expandableLayout.isOpened()) {
                    expandableLayout.hide();
                } else {
                    expandableLayout.show();
                }
            }
        }
    };

    /**
     * Returning true consumes the long press, so the reply's normal click does not also fire.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            MomentsPostReviewReplyBean momentsPostReviewReplyBean = (MomentsPostReviewReplyBean)v.getTag();
            if (momentsPostReviewReplyBean != null) {
                onLongClickReply(model, momentsPostReviewReplyBean);
            }
            return true;
        }
    };

    private OnClickListener mUserOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickUser(model);
        }
    };

    private OnClickListener mDeleteOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickDelete(model);
        }
    };

    /**
     * Also returns true, so a long press on the review text triggers only onLongClickContent.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    private OnClickListener mReviewOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickReview(model);
        }
    };

    /**
     * Whole-row taps and long presses do nothing; every action comes from a specific child view.
     */
    @Override
    public void onClickItem(MomentsPostReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsPostReviewBean model, int position) {
    }

    /**
     * Reply-name taps use this overload, passing either the reply's author or its atUser.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean model, UserBean user);
    public abstract void onClickUser(MomentsPostReviewBean model);
    public abstract void onClickMore(MomentsPostReviewBean model);
    public abstract void onClickReply(MomentsPostReviewBean model, MomentsPostReviewReplyBean momentsPostReviewReplyBean);
    public abstract void onLongClickReply(MomentsPostReviewBean model, MomentsPostReviewReplyBean momentsPostReviewReplyBean);
    /**
     * May return null; every caller checks the post and its user before comparing uids.
     */
    public abstract MomentsPostBean getMomentsPostBean();
    public abstract void onClickDelete(MomentsPostReviewBean model);
    public abstract void onLongClickContent(MomentsPostReviewBean model);
    public abstract void onClickReview(MomentsPostReviewBean model);
    public abstract void onClickImage(MomentsPostReviewBean model);
}
