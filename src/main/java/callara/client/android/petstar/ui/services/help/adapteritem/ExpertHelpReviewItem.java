/*
 * Renders one review of an expert-help post: avatar, name, cell label, city, time, body, a useful
 * counter, a few inline replies and separator lines above the row. onUpdateViews combines the
 * bound ExpertHelpReviewBean, the post from getExpertHelpBean and the logged-in account to set
 * visibility, layout rules and labels. setReptyView and setReply build each reply line as
 * clickable spans. Each tap or long press goes through a listener field to an abstract callback,
 * and those listeners read the inherited model when the click happens. onBindViews must run before
 * onUpdateViews, which uses the views it looks up.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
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

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ExpertHelpReviewItem extends AdapterItem<ExpertHelpReviewBean> {
    public LinearLayout topLayoutView;
    public UserAvatarView icon;
    public TextView name;
    public TextView layer;
    public TextView location;
    public TextView time;
    public TextView content;
    public TextView review;
    public TextView delete;
    public TextView more;
    public TextView usefulCount;
    public ImageView floorHostView;

    public LinearLayout reviewLayout;

    /**
     * Holds the reply lines: setReptyView puts the first two in its header and any further ones in
     * its content part.
     */
    public ExpandableLayout expandableLayout;
    /**
     * Separator above the review. onUpdateViews shows it on every bind; its text child is shown
     * only when isShowAllAnwserLine returns true.
     */
    public RelativeLayout lineDefaulView;
    private TextView lineDefaulTextView;
    private LinearLayout separationExpertView;
    private LinearLayout separationHotView;


    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_detail_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        topLayoutView = (LinearLayout) view.findViewById(R.id.top_layout);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);

        layer = (TextView) view.findViewById(R.id.layer);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        review = (TextView) view.findViewById(R.id.review);
        delete = (TextView) view.findViewById(R.id.delete);
        more = (TextView) view.findViewById(R.id.more);
        usefulCount = (TextView) view.findViewById(R.id.useful_count);
        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandableLayout);
        location = (TextView) view.findViewById(R.id.location);
        floorHostView = (ImageView) view.findViewById(R.id.floor_host);
        reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);
        // Leaves 140dp for the avatar and the side labels. For example, a 1080px screen at density
        // 3 gives 1080 - 420 = 660px for the name.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        lineDefaulView = (RelativeLayout) view.findViewById(R.id.line_defaul);
        lineDefaulTextView = (TextView) view.findViewById(R.id.line_defaul_text);
        separationExpertView = (LinearLayout) view.findViewById(R.id.line_separation_expert);
        separationHotView = (LinearLayout) view.findViewById(R.id.line_separation_hot);
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // Hides all four separators first, so each bind starts from a known state and only what
        // the callbacks ask for is shown again.
        setLineViewGone();
        if (isShowSeparationExpertLine()) {
            separationExpertView.setVisibility(View.VISIBLE);
        }
        if (isShowSeparationHotLine()) {
            separationHotView.setVisibility(View.VISIBLE);
        }
        if (isShowAllAnwserLine()) {
            lineDefaulView.setVisibility(View.VISIBLE);
            lineDefaulTextView.setVisibility(View.VISIBLE);
        } else {
            lineDefaulView.setVisibility(View.VISIBLE);
        }
        // The top block's params are rebuilt on each bind. Expert reviews hide the cell and city
        // labels and center vertically. Other reviews show the cell label and show the city only
        // when one is known.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (model.isExpert == 1) {
            layer.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            layer.setVisibility(View.VISIBLE);
            // A city needs both a non-empty name and an id above zero. A name with id 0 counts as
            // no city and falls back to centering.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                location.setText(model.user.cityName);
                location.setVisibility(View.VISIBLE);
                lp.addRule(RelativeLayout.LEFT_OF);
            } else {
                location.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }
        // The 51dp left margin is set after the rules, so every branch gets the same offset.
        lp.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51);
        topLayoutView.setLayoutParams(lp);
        icon.setImageURI(UriUtils.parseUri(SharesUtil.getHeadDisplayUrlWebP160(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
        icon.setTag(model);
        // Shared listener; it passes the model field, not the tag set just above, to onClickIcon.
        icon.setOnClickListener(mIconOnClickListener);
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        Account account = AccountManager.getInstance().getLoginAccount();
        // Delete shows for the review's own author. It also shows for the post's author, except on
        // expert reviews. Example: the post owner with uid 7 views an expert review by uid 9 and
        // sees no delete; on a non-expert review by uid 9, the same owner sees it.
        if (expertHelpBean != null && expertHelpBean.user != null && ((expertHelpBean.user.uid == account.getUid() && model.isExpert != 1) || model.user.uid == account.getUid())) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(mDeleteOnClickListener);
        } else {
            delete.setVisibility(View.GONE);
        }
        name.setText(model.user.nickName);
        layer.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(TimeUtils.timeFormat(model.reviewTime));
        content.setText(model.content);
        content.setOnLongClickListener(mContentLongClickListener);
        // A positive count is formatted into pet_text_205, for example 3 becomes that text with 3.
        // Zero or less shows the fixed pet_text_1320 text.
        if (model.usefulCount > 0) {
            usefulCount.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), model.usefulCount));
        } else {
            usefulCount.setText(PetStringUtil.getString(R.string.pet_text_1320));
        }
        // Color and icon follow isUseful only, independent of the count, so a review with count 0
        // can still show the highlighted state.
        if (model.isUseful()) {
            usefulCount.setTextColor(BaseApplication.app.getResources().getColor(R.color.vi));
            usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_useful_icon), null, null, null);
        } else {
            usefulCount.setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999));
            usefulCount.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.help_useful_icon_gray), null, null, null);
        }
        usefulCount.setOnClickListener(mUsefulIconClickListener);
        // Badge marks a review whose author also wrote the post. With no post loaded, it stays
        // hidden.
        if (expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == model.user.uid) {
            floorHostView.setVisibility(View.VISIBLE);
        } else {
            floorHostView.setVisibility(View.GONE);
        }
        // The replyCount drives the branch, not the list size. 0 hides replies and more. 2 builds
        // the replies and hides more. 7 builds only the first two replies and shows more with 7
        // formatted into pet_text_612.
        if (model.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (model.replyCount <= 2) {
            setReptyView(model);
            more.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
        } else {
            setReptyView(model);
            more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
            more.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.VISIBLE);
        }
        review.setOnClickListener(mReviewOnClickListener);
    }

    private void setReptyView(ExpertHelpReviewBean model) {
        // Both containers are emptied and the more listener is removed before the early return. So
        // a review with a null or empty list shows no old replies, and more does nothing.
        LinearLayout head = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout content = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);
        head.removeAllViews();
        content.removeAllViews();
        more.setOnClickListener(null);
        List<ExpertHelpReviewReplyBean> replyList = model.replyList;
        if (replyList == null || replyList.isEmpty()) {
            return;
        }
        for (int i = 0; i < replyList.size(); i++) {
            // Beyond the first two, replies are added only when replyCount is at most 5. With
            // replyCount 4 and four replies, two go to the header and two to the content. With
            // replyCount 6, only the first two are built.
            if (i < 2 || model.replyCount <= 5) {
                ExpertHelpReviewReplyBean reply = replyList.get(i);
                // Built from the row's own view context, unlike the application context used for
                // sizes and colors.
                PetstarTextView replyTextView = new PetstarTextView(icon.getContext());
                replyTextView.setGravity(Gravity.CENTER_VERTICAL);
                replyTextView.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                // This tag is what the click, long-click and both span listeners read back to find
                // the reply.
                replyTextView.setTag(reply);
                replyTextView.setOnClickListener(mReptyTextViewOnClickListener);
                replyTextView.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                setReply(replyTextView, model, reply);
                if (i < 2) {
                    head.addView(replyTextView);
                } else {
                    content.addView(replyTextView);
                }
            }
        }
        more.setOnClickListener(mMoreViewOnClickListener);
    }

    /**
     * The clickable span gets only the text view, so the reply is recovered from its tag and the
     * reply's author is passed on.
     */
    private OnClickableSpanListener mUserListener = new OnClickableSpanListener() {

        @Override
        public void onClickNotFast(TextView textView, String clickText) {
            ExpertHelpReviewReplyBean reply = (ExpertHelpReviewReplyBean) textView.getTag();
            if (reply != null) {
                onClickUser(reply, reply.user);
            }
        }

    };
    /**
     * Same as mUserListener, but passes the reply's target user.
     */
    private OnClickableSpanListener mAtUserListener = new OnClickableSpanListener() {

        @Override
        public void onClickNotFast(TextView textView, String clickText) {
            ExpertHelpReviewReplyBean reply = (ExpertHelpReviewReplyBean) textView.getTag();
            if (reply != null) {
                onClickUser(reply, reply.atUser);
            }
        }

    };

    /**
     * Builds a reply as one spanned string: clickable author name, an optional host badge, an
     * optional clickable target with its own badge, then the content and a small gray time.
     */
    private void setReply(TextView replyTextView, ExpertHelpReviewBean review, ExpertHelpReviewReplyBean reply) {
        // Returns with nothing set when the author or name is missing. The caller still adds the
        // empty text view to the layout.
        if (reply == null || reply.user == null || TextUtils.isEmpty(reply.user.nickName)) {
            return;
        }
        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        boolean isFloorViewShare = false;    //回复者是否是贴主
        String time = TimeUtils.timeFormat(reply.replyTime);
        // Compares uids only; with no post or post author loaded, no badge is drawn.
        if (expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == reply.user.uid) {
            isFloorViewShare = true;
        }
        // Badge bitmap is scaled to 22dp by 12dp for both the author and target badges.
        int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 12);
        int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 22);
        // Newlines are removed from names so each name stays on the reply's line.
        String nickName = StringUtils.filterNewline(reply.user.nickName);
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(BaseApplication.app, replyTextView);
        simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(nickName).setSpecialClickableUnit(new SpecialClickableUnit(mUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
        if (isFloorViewShare) {
            simplifySpanBuild.appendNormalText(" ");
            simplifySpanBuild.appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
        }
        // A target is shown only when it has a name and differs from the author, so a reply to
        // oneself reads as a plain reply.
        if (reply.atUser != null && reply.atUser.nickName != null &&reply.user.uid != reply.atUser.uid) {
            String atUsernickName = StringUtils.filterNewline(reply.atUser.nickName);
            simplifySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUsernickName).setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
            boolean isFloorViewShareAt = false;  //回复的人是否是贴主
            if (expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == reply.atUser.uid) {
                isFloorViewShareAt = true;
            }
            if (isFloorViewShareAt) {
                simplifySpanBuild.appendNormalText(" ");
                simplifySpanBuild.appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
            }
        }
        // The content is passed through Helper.fromHtml and flattened to plain text, so markup is
        // dropped. Two spaces separate it from the time, drawn at size 9 in gray.
        simplifySpanBuild.appendNormalText(" : ").appendNormalText(Helper.fromHtml(reply.content).toString() + "  ").appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));
        replyTextView.setText(simplifySpanBuild.build());
    }

    public abstract void onClickUser(ExpertHelpReviewReplyBean reply, UserBean user);

    @Override
    public void onClickItem(ExpertHelpReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewBean model, int position) {

    }

    /**
     * Reply taps get the review from the model field and the reply from the view's tag. A text
     * view without a tag does nothing.
     */
    private OnClickListener mReptyTextViewOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            ExpertHelpReviewReplyBean reviewReplyBean = (ExpertHelpReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onClickReply(model, reviewReplyBean);
            }
        }

    };

    public abstract void onClickReply(ExpertHelpReviewBean review, ExpertHelpReviewReplyBean replyBean);

    /**
     * When replyCount is above 2, the host handles more. Otherwise the listener toggles the
     * expandable layout between open and closed.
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

    public abstract void onClickMore(ExpertHelpReviewBean review);

    /**
     * Returns true even when no reply is tagged, so the long press is consumed and no click
     * follows it.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            ExpertHelpReviewReplyBean reviewReplyBean = (ExpertHelpReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onLongClickReply(model, reviewReplyBean);
            }
            return true;
        }

    };

    public abstract void onLongClickReply(ExpertHelpReviewBean review, ExpertHelpReviewReplyBean replyBean);

    private OnClickListener mIconOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    public abstract void onClickIcon(ExpertHelpReviewBean review);

    private OnClickListener mDeleteOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickDelete(model);
        }
    };

    public abstract void onClickDelete(ExpertHelpReviewBean review);

    /**
     * Consumes the long press on the body so it does not also count as a click.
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
     * Passes the current model; the host decides how the useful state and count change.
     */
    private View.OnClickListener mUsefulIconClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickUseful(model);
        }
    };

    public abstract void onClickUseful(ExpertHelpReviewBean model);

    public abstract void onLongClickContent(ExpertHelpReviewBean review);

    public abstract void onClickReview(ExpertHelpReviewBean review);

    /**
     * When true, onUpdateViews also shows the text inside the default separator.
     */
    public abstract boolean isShowAllAnwserLine();

    /**
     * May return null or a bean without a user. The delete, badge and reply checks all treat that
     * as "not the post author".
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    /**
     * Resets every separator, including the default one that onUpdateViews always shows again.
     */
    private void setLineViewGone() {
        lineDefaulView.setVisibility(View.GONE);
        lineDefaulTextView.setVisibility(View.GONE);
        separationExpertView.setVisibility(View.GONE);
        separationHotView.setVisibility(View.GONE);
    }

    /**
     * Each returns true to show its separator above this review on the next bind.
     */
    public abstract boolean isShowSeparationExpertLine();

    public abstract boolean isShowSeparationHotLine();
}
