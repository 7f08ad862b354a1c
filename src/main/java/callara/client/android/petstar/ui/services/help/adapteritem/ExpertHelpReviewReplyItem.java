/*
 * Renders one reply under a review of a help post as a single styled TextView, and routes taps on
 * it. onBindViews finds the text view. onSetViews wires click and long click on the whole row to
 * onClickItem and onLongClickItem. onUpdateViews rebuilds the span text from the bound model on
 * every bind. Subclasses supply the post through getExpertHelpBean, say whether the row is last
 * through isLastItem, and handle taps on a nickname through onClickUser, which both name-span
 * listeners call with the bound model.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

public abstract class ExpertHelpReviewReplyItem extends AdapterItem<ExpertHelpReviewReplyBean> {

    /**
     * Single text view that holds the whole reply line; it is found once in onBindViews and reused
     * by every later bind.
     */
    public TextView repty;

    @Override
    public int getLayoutResId() {
        return R.layout.expert_help_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        repty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Model and position are read when the tap happens, so the tap reports whatever
                // row is bound now, not the row that was bound when the listener was set.
                ExpertHelpReviewReplyItem.this.onClickItem(ExpertHelpReviewReplyItem.this.model,ExpertHelpReviewReplyItem.this.position);
            }
        });
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ExpertHelpReviewReplyItem.this.onLongClickItem(ExpertHelpReviewReplyItem.this.model,ExpertHelpReviewReplyItem.this.position);
                //返回 true，表示处理掉长按事件，不再处理单击事件
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        // The host flag image is scaled to 22 by 12 dp, converted to pixels for the current
        // screen.
        int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 12);
        int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 22);
        String time = TimeUtils.timeFormat(model.replyTime);
        // A missing replier gives an empty name span; the host check below also needs a user, so
        // no flag is drawn either.
        String userName;
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        } else {
            userName = "";
        }

        // Pieces are appended in display order: replier name, optional host flag, optional target
        // of the reply with its own flag, then the content and the time.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(userName)
                .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener)
                        .setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

        boolean isUserHost = false;

        ExpertHelpBean expertHelpBean = getExpertHelpBean();
        // The replier counts as host when their uid equals the uid of the post's author; a null
        // post, author or user anywhere along the way leaves the flag off.
        if (expertHelpBean != null && expertHelpBean.user != null && model.user != null && expertHelpBean.user.uid == model.user.uid) {
            //是否是楼主
            isUserHost = true;
        }

        if (isUserHost) {
            //如果是楼主
            replySpanBuild
                    .appendNormalText(" ")
                    .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
        }

        if (model.atUser != null && model.atUser.nickName != null) {
            // The target part appears only when the target has a nickname and differs from the
            // replier, so a reply to oneself shows no target. Example: replier A answering host B
            // renders A, the pet_text_458 text, B with the flag, then the content.
            if (model.user == null || model.user.uid != model.atUser.uid) {
                String atUserName = StringUtils.filterNewline(model.atUser.nickName);
                replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
                replySpanBuild.appendSpecialUnit(new SpecialTextUnit(atUserName)
                        .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener)
                                .setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                        .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

                boolean isAtUserHot = false;

                if (model.atUser != null && expertHelpBean != null && expertHelpBean.user != null && expertHelpBean.user.uid == model.atUser.uid) {
                    //是否是楼主
                    isAtUserHot = true;
                }

                if (isAtUserHot) {
                    //如果是被回复的人是楼主
                    replySpanBuild
                            .appendNormalText(" ")
                            .appendSpecialUnit(new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
                }
            }
        }

        // Content is parsed as HTML and flattened with toString, so its styling is dropped and
        // only the text remains; two spaces separate it from the time, which is drawn at size 9 in
        // grey.
        replySpanBuild.appendNormalText(" : ").appendNormalText(Helper.fromHtml(model.content).toString() + "  ").appendSpecialUnit(new SpecialTextUnit(time).setTextSize(9).setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));

        repty.setText(replySpanBuild.build());

        // Both branches set all four paddings, so a view rebound to another position does not keep
        // the 17 dp bottom padding meant for the last reply.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12),
                    ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10), ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }
    }

    /**
     * Decides only the bottom padding of the row.
     */
    public abstract boolean isLastItem();

    /**
     * May return null; then neither name gets a host flag.
     */
    public abstract ExpertHelpBean getExpertHelpBean();

    @Override
    public void onClickItem(ExpertHelpReviewReplyBean model, int position) {

    }

    @Override
    public void onLongClickItem(ExpertHelpReviewReplyBean model, int position) {

    }

    /**
     * Receives the replier or the reply target, depending on which name span was tapped.
     */
    public abstract void onClickUser(ExpertHelpReviewReplyBean model, UserBean userBean);

    /**
     * Span listeners are created once per item and read the model when tapped, so they stay
     * correct after the item is rebound.
     */
    private OnClickableSpanListener mUserListener = new OnClickableSpanListener() {

        @Override
        public void onClickNotFast(TextView tv, String content) {
            onClickUser(ExpertHelpReviewReplyItem.this.model, ExpertHelpReviewReplyItem.this.model.user);
        }

    };

    private OnClickableSpanListener mAtUserListener = new OnClickableSpanListener() {

        @Override
        public void onClickNotFast(TextView tv, String content) {
            onClickUser(ExpertHelpReviewReplyItem.this.model, ExpertHelpReviewReplyItem.this.model.atUser);
        }

    };
}
