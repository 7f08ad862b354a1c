/*
 * Binds one party comment into a list row: avatar, display name, optional city, floor label,
 * review time, like count and state, and the comment text, which gets a clickable nickname prefix
 * when the comment answers another user. onBindViews looks up the child views once, onSetViews
 * attaches the shared listeners once, and onUpdateViews fills the views from each bean, so
 * anything it changes must be set again on every bind. Every tap goes to an abstract callback, and
 * two abstract predicates let subclasses decide whether the hot or new section separator appears
 * in this row.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.shares.SharesUtil;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class PartyReviewItem extends AdapterItem<PartyReviewBean> {

    //评论正文点击长按响应
    private View.OnLongClickListener mContentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onLongClickContent(model);
            return true;
        }
    };

    //评论正文响应
    private View.OnClickListener mContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Like every listener here, it reads the inherited model field when the tap happens
            // instead of a captured bean, so it reports whichever review the row holds at that
            // moment.
            onClickContent(model);
        }
    };

    //评论回复响应
    private OnClickListener mClickReplyListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickReply(model);
        }
    };

    //头像区域响应
    private OnClickListener mClickIconListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickIcon(model);
        }
    };

    //赞 响应
    private OnClickListener mClickLikeListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickLike(model);
        }
    };

    public abstract void onClickContent(PartyReviewBean bean);

    /**
     * Both predicates are asked on every bind, after both separators have been hidden; each true
     * result shows its own separator, so both can be visible at once.
     */
    public abstract boolean isShowSeparationHotLine();

    public abstract boolean isShowSeparationNewLine();

    public abstract void onLongClickContent(PartyReviewBean GetReportedPostBean);

    public abstract void onClickReply(PartyReviewBean bean);

    public abstract void onClickLike(PartyReviewBean bean);

    public abstract void onClickIcon(PartyReviewBean bean);

    /**
     * Called with the mentioned user when the nickname span in the content is tapped, not with the
     * comment's author.
     */
    public abstract void onClickUser(PartyReviewBean partyReviewBean, UserBean userBean);

    public int type = 0;
    public View rootView;
    public UserAvatarView icon;
    public TextView name;
    public TextView floor;
    public TextView time;
    public TextView city;
    public TextView like;
    public TextView receiveContent;
    public TextView receiveButton;
    public View bottomLine;
    private LinearLayout separationNewView;
    private LinearLayout separationHotView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_moments_post_review_detail_list;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootView = root.findViewById(R.id.rl_layout);
        // The background colour is applied in code each time views are bound, overriding what the
        // layout gives rl_layout.
        rootView.setBackgroundResource(R.color.f4f4f4);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        floor = (TextView) root.findViewById(R.id.floor);
        time = (TextView) root.findViewById(R.id.time);
        city = (TextView) root.findViewById(R.id.city);
        like = (TextView) root.findViewById(R.id.like);
        receiveButton = (TextView) root.findViewById(R.id.receive_button);
        receiveContent = (TextView) root.findViewById(R.id.receive_content);
        bottomLine = root.findViewById(R.id.line);
        separationNewView = (LinearLayout)root.findViewById(R.id.line_separation_new);
        separationHotView = (LinearLayout)root.findViewById(R.id.line_separation_hot);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Caps the name at the screen width minus 140 dp; for example, if dp2px gives 420 px on a
        // 1080 px screen, names stop at 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
        // Listeners are attached once per view holder and stay valid across rebinds, because they
        // look up model only when tapped.
        receiveContent.setOnClickListener(mContentClickListener);
        receiveContent.setOnLongClickListener(mContentLongClickListener);
        receiveButton.setOnClickListener(mClickReplyListener);
        icon.setOnClickListener(mClickIconListener);
        like.setOnClickListener(mClickLikeListener);
    }

    @Override
    public void onUpdateViews(final PartyReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // Hide both separators first so a recycled row does not keep one visible from an earlier
        // bean.
        setLineViewGone();
        if (isShowSeparationNewLine()){
            separationNewView.setVisibility(View.VISIBLE);
        }
        if (isShowSeparationHotLine()){
            separationHotView.setVisibility(View.VISIBLE);
        }
        // Avatar, name and city are set only when the bean carries a user.
        if (model.user != null) {
            icon.setImageURI(UriUtils.parseUri(SharesUtil.getHeadDisplayUrlWebP160(model.user.icon)), model.user.isAuthFlag(), model.user.isAuthFlagSpecial());
            name.setText(
                    model.user.getDisplayName());
            // City shows only with a non-empty name and a positive id; cityId 0 hides it even when
            // cityName is set.
            if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
                city.setText(model.user.cityName);
                city.setVisibility(View.VISIBLE);
            } else {
                city.setVisibility(View.GONE);
            }
        }
        // The cell number is concatenated with a suffix string rather than formatted, so cell 3
        // reads as "3" followed by that suffix.
        floor.setText(model.cell + PetStringUtil.getString(R.string.pet_text_232));
        time.setText(TimeUtils.timeFormat(model.reviewTime));
        // likeCount fills the placeholder in pet_text_1074, and the selected state follows
        // isLike() so the view can render liked comments in a different state.
        like.setText(
                String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeCount));
        like.setSelected(model.isLike());
        // A reply needs a mentioned user with a nonzero uid; uid 0 falls back to the plain content
        // even when atUser is set.
        if (model.atUser != null && model.atUser.uid != 0) {
            // The span is built as the prefix string, the nickname in link colour with a press
            // overlay, " : ", then the content in black; only the nickname part calls onClickUser.
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, receiveContent);
            spanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
            spanBuild.appendSpecialUnit(
                    new SpecialTextUnit(model.atUser.nickName).setSpecialClickableUnit(
                            new SpecialClickableUnit(new OnClickableSpanListener() {
                                @Override
                                public void onClick(TextView tv, String clickText) {
                                    onClickUser(model, model.atUser);
                                }
                            }).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setSpecialTextColor(
                            BaseApplication.app.getResources().getColor(R.color.c507daf)));
            spanBuild.appendNormalText(" : ");
            spanBuild.appendSpecialUnit(new SpecialTextUnit(model.content).setSpecialTextColor(
                    BaseApplication.app.getResources().getColor(R.color.black)));
            receiveContent.setText(spanBuild.build());
        } else {
            receiveContent.setText(model.content);
        }
    }

    private void setLineViewGone(){
        separationNewView.setVisibility(View.GONE);
        separationHotView.setVisibility(View.GONE);
    }

    /**
     * Row-level clicks and long clicks do nothing; all interaction goes through the per-view
     * listeners set in onSetViews.
     */
    @Override
    public void onClickItem(PartyReviewBean GetPostBean, int position) {
    }

    @Override
    public void onLongClickItem(PartyReviewBean GetPostBean, int position) {
    }

}
