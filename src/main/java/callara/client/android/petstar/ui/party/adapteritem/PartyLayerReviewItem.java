/*
 * Shows one floor review in a party detail list, with its author, floor label, time, content, like
 * count and a preview of its replies. Views are found once in onBindViews and the review and like
 * listeners are attached once in onSetViews. Each onUpdateViews call then refills everything from
 * the bean and rebuilds the reply rows. The reply rows are styled, clickable text views: the first
 * two go into the expandable layout's header and any further ones into its hidden content. Every
 * user action goes to an abstract hook with the current model, and the subclass also decides which
 * separator lines and debate icons appear. The listeners read the item's current model or the
 * clicked view's tag when they fire, so they stay valid when the item is recycled.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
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
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class PartyLayerReviewItem extends AdapterItem<PartyReviewBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView layer;
    public TextView time;
    public TextView content;
    public TextView city;
    public TextView like;
    public TextView review;
    public TextView more;
    public ExpandableLayout expandableLayout;

    public LinearLayout reviewLayout;

    private LinearLayout separationNewView;
    private LinearLayout separationHotView;

    /**
     * The reply bean comes from the tag of the TextView that holds the clicked span; setReptyView
     * sets that tag. A null tag means no callback fires.
     */
    private OnClickableSpanListener mUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView tv, String clickText) {
            PartyReviewReplyBean reply = (PartyReviewReplyBean) tv.getTag();
            if (reply != null) {
                onClickUser(reply, reply.user);
            }
        }
    };

    /**
     * Works like mUserListener but passes the reply's atUser, so the same hook serves both names
     * in a reply line.
     */
    private OnClickableSpanListener mAtUserListener = new OnClickableSpanListener() {

        @Override
        public void onClickNotFast(TextView tv, String clickText) {
            PartyReviewReplyBean reply = (PartyReviewReplyBean) tv.getTag();
            if (reply != null) {
                onClickUser(reply, reply.atUser);
            }
        }
    };

    /**
     * Attached to every reply row; the tag is that row's reply bean, so one listener instance
     * serves all rows.
     */
    private OnClickListener mReptyTextViewOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            PartyReviewReplyBean reviewReplyBean = (PartyReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onClickReply(model, reviewReplyBean);
            }
        }

    };

    /**
     * With more than two replies, for example a replyCount of 3, the subclass handles the tap
     * through onClickMore. With two or fewer, the tap opens or closes the expandable layout's
     * content.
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
     * Returning true consumes the long press, so a plain click on the same row does not also fire.
     */
    private View.OnLongClickListener mReptyTextViewOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            PartyReviewReplyBean reviewReplyBean = (PartyReviewReplyBean) v.getTag();
            if (reviewReplyBean != null) {
                onLongClickReply(model, reviewReplyBean);
            }
            return true;
        }

    };

    private OnClickListener mIconOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }

    };

    /**
     * The long press is consumed here too, so the content's click handling does not follow it.
     */
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    private OnClickListener mClickLikeListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            onClickLike(model);
        }
    };

    private OnClickListener mReviewOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickReview(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.party_detail_layer_review_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        icon = (UserAvatarView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        layer = (TextView) view.findViewById(R.id.layer);
        time = (TextView) view.findViewById(R.id.time);
        content = (TextView) view.findViewById(R.id.content);
        city = (TextView) view.findViewById(R.id.city);
        like = (TextView) view.findViewById(R.id.like);
        review = (TextView) view.findViewById(R.id.review);
        more = (TextView) view.findViewById(R.id.more);

        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandableLayout);
        reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);

        // Caps the name width at the screen width minus 140dp to leave room for the rest of its
        // row. For example, on a 1080px screen where 140dp is 420px, names are capped at 660px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        separationNewView = (LinearLayout) view.findViewById(R.id.line_separation_new);
        separationHotView = (LinearLayout) view.findViewById(R.id.line_separation_hot);

    }

    /**
     * These listeners read the model only when clicked, so attaching them once here is enough for
     * every later rebind.
     */
    @Override
    public void onSetViews() {
        super.onSetViews();
        review.setOnClickListener(mReviewOnClickListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(PartyReviewBean bean, int position) {
        super.onUpdateViews(bean, position);

        // Both separators are hidden first because a recycled view keeps the visibility from its
        // previous bean; only the ones the subclass asks for are shown again.
        setLineViewGone();

        if (isShowSeparationNewLine()) {
            separationNewView.setVisibility(View.VISIBLE);
        }

        if (isShowSeparationHotLine()) {
            separationHotView.setVisibility(View.VISIBLE);
        }

        icon.setTag(bean);
        icon.setOnClickListener(mIconOnClickListener);
        // Without a user, the name, avatar and city views are not touched.
        if (model.user != null) {
            name.setText(bean.user.nickName);
            icon.setImageURI(UriUtils.parseUri(SharesUtil.getHeadDisplayUrlWebP160(bean.user.icon)), bean.user.isAuthFlag(), bean.user.isAuthFlagSpecial());
            // The city is shown only when it has both a non-empty name and a positive id.
            if (TextUtils.isEmpty(model.user.cityName) || model.user.cityId <= 0) {
                city.setVisibility(View.GONE);
            } else {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            }
        }
        // The floor label is the cell number followed by a suffix from a string resource.
        layer.setText(bean.cell + PetStringUtil.getString(R.string.pet_text_232));

        // A supported value of 1 gives the blue icon, 2 gives the red one, and any other value
        // clears the drawable. When the subclass turns debate icons off, the drawable is left as
        // it is.
        if (isShowDebateIcon()) {
            if (model.supported == 1) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_blue_small);
            } else if (model.supported == 2) {
                ViewUtils.setLeftDrawable(layer, R.drawable.party_debate_icon_red_small);
            } else {
                ViewUtils.clearCompoundDrawable(layer);
            }
        }

        time.setText(TimeUtils.timeFormat(bean.reviewTime));
        content.setText(bean.content);
        content.setOnLongClickListener(mContentLongClickListener);

        // Selected state marks the like view when the current user has liked the review.
        like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        like.setSelected(model.isLike());

        // Three cases: no replies hides both the reply area and the more label; one or two replies
        // show the area without the label; more than two also show the label, formatted with the
        // total replyCount.
        if (bean.replyCount == 0) {
            reviewLayout.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            if (bean.replyCount <= 2) {
                setReptyView(bean);
                more.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                setReptyView(bean);
                more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), bean.replyCount));
                more.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setLineViewGone(){
        separationNewView.setVisibility(View.GONE);
        separationHotView.setVisibility(View.GONE);
    }

    /**
     * Builds the reply rows into the expandable layout. Both containers and the more listener are
     * cleared first, because the layout may still hold rows from a previously bound bean.
     */
    private void setReptyView(PartyReviewBean bean) {
        LinearLayout headViewGroup = (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
        LinearLayout contentViewGroup = (LinearLayout) expandableLayout.getContentLayout().findViewById(R.id.content);

        headViewGroup.removeAllViews();
        contentViewGroup.removeAllViews();
        more.setOnClickListener(null);

        // With a null or empty replyList, nothing is built and the more label keeps no listener.
        if (bean.replyList != null && !bean.replyList.isEmpty()) {
            for (int i = 0; i < bean.replyList.size(); i++) {
                // The first two replies are always built. The rest are built only when replyCount
                // is at most 5. For example, a replyCount of 4 with four listed replies gives two
                // header rows and two hidden rows, while a replyCount of 8 builds only the first
                // two.
                if (i < 2 || bean.replyCount <= 5) {
                    PartyReviewReplyBean reviewReplyBean = bean.replyList.get(i);
                    // Rows are created with the icon's context so they use the same context as the
                    // inflated item.
                    PetstarTextView textview = new PetstarTextView(icon.getContext());
                    textview.setGravity(Gravity.CENTER_VERTICAL);
                    textview.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
                    // The tag carries the reply bean to the row listeners and to the span
                    // listeners, which receive this TextView.
                    textview.setTag(reviewReplyBean);
                    textview.setOnClickListener(mReptyTextViewOnClickListener);
                    textview.setOnLongClickListener(mReptyTextViewOnLongClickListener);
                    setReply(textview, bean, reviewReplyBean);
                    if (i < 2) {
                        headViewGroup.addView(textview);
                    } else {
                        contentViewGroup.addView(textview);
                    }
                }
            }
            more.setOnClickListener(mMoreViewOnClickListener);
        }

    }

    /**
     * Builds one reply line from spans: a clickable author name, an optional connector text with a
     * clickable at-user name, " : ", the content, and a small grey time. If the reply, its user or
     * the user's nickname is missing, no text is set and the new row stays empty.
     */
    private void setReply(final TextView textView, PartyReviewBean bean, PartyReviewReplyBean reply) {
        if (reply != null) {
            if (reply.user != null) {
                if (!TextUtils.isEmpty(reply.user.nickName)) {
                    String time = TimeUtils.timeFormat(reply.replyTime);
                    String userName = StringUtils.filterNewline(reply.user.nickName);
                    SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, textView);
                    replySpanBuild.appendSpecialUnit(new SpecialTextUnit(userName).setSpecialClickableUnit(
                            new SpecialClickableUnit(mUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                            .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

                    if (reply.atUser != null) {
                        if (reply.atUser.nickName != null) {
                            // The at-user part is added only when the two uids differ, so a user
                            // answering themselves is not named twice.
                            if (reply.user.uid != reply.atUser.uid) {
                                String atUserName = StringUtils.filterNewline(reply.atUser.nickName);
                                replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
                                replySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUserName).setSpecialClickableUnit(
                                        new SpecialClickableUnit(mAtUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                                        .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
                            }
                        }
                    }

                    // The content is parsed as HTML and turned back into plain text, which drops
                    // the markup. The two trailing spaces separate the content from the time.
                    replySpanBuild.appendNormalText(" : ").appendNormalText(Helper.fromHtml(reply.content).toString() + "  ")
                            .appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));

                    textView.setText(replySpanBuild.build());
                }
            }
        }
    }

    public abstract boolean isShowSeparationNewLine();

    public abstract boolean isShowSeparationHotLine();

    public abstract void onClickIcon(PartyReviewBean model);

    public abstract void onClickUser(PartyReviewReplyBean reviewReplyBean, UserBean user);

    public abstract void onClickLike(PartyReviewBean model);

    public abstract void onLongClickContent(PartyReviewBean model);

    public abstract void onClickReply(PartyReviewBean bean, PartyReviewReplyBean reviewReplyBean);

    public abstract void onLongClickReply(PartyReviewBean bean, PartyReviewReplyBean reviewReplyBean);

    public abstract void onClickMore(PartyReviewBean bean);

    public abstract void onClickReview(PartyReviewBean bean);

    /**
     * Decides whether onUpdateViews touches the floor label's drawable at all.
     */
    public abstract boolean isShowDebateIcon();

    /**
     * Whole-item clicks do nothing here; actions come only through the listeners on the individual
     * views.
     */
    @Override
    public void onClickItem(PartyReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(PartyReviewBean model, int position) {

    }
}
