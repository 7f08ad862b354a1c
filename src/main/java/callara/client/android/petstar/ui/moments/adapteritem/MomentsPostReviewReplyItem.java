/*
 * Builds one reply row under a post review as a single styled TextView. The row holds a clickable
 * replier name, a host flag image when the replier is the post's author, an optional clickable
 * addressed user with its own flag, the reply content, and a small grey time. Subclasses supply
 * the post, whether the row is last, and what a name tap does. Row taps and long presses go to
 * onClickItem and onLongClickItem, which do nothing here unless overridden.
 */
package callara.client.android.petstar.ui.moments.adapteritem;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

public abstract class MomentsPostReviewReplyItem extends AdapterItem<MomentsPostReviewReplyBean> {
    
    /**
     * The one view that carries the whole reply line. It is assigned in onBindViews, so that call
     * must come before onSetViews or onUpdateViews touch it.
     */
    public TextView repty;
    
    @Override
    public int getLayoutResId() {
        return R.layout.moments_post_review_reply_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        repty = (TextView) root.findViewById(R.id.text);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        
        // The model and position fields are read when the click happens, not when the listener is
        // set, so the listener follows whatever was bound last.
        repty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(model, position);
            }
        });
        
        repty.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so no plain click is delivered after it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(MomentsPostReviewReplyBean model, int position) {
        super.onUpdateViews(model, position);
        
        // The host flag is sized 22 by 12 dp, converted to pixels for the screen density.
        int hostImgeHeight = ScreenUtils.dp2px(BaseApplication.app, 12);
        int hostImgeWidth = ScreenUtils.dp2px(BaseApplication.app, 22);
        
        String time = TimeUtils.timeFormat(model.replyTime);
        String userName;
        if (model.user != null) {
            userName = StringUtils.filterNewline(model.user.nickName);
        } else {
            // With no user, a clickable name unit is still appended, but it holds an empty string.
            userName = "";
        }
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, repty);
        SpecialTextUnit userPart = new SpecialTextUnit(userName)
                .setSpecialClickableUnit(new SpecialClickableUnit(mUserListener).setPressBgColor(
                        BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
        replySpanBuild.appendSpecialUnit(userPart);
        
        //try append img，是否是住
        MomentsPostBean momentsPostBean = getMomentsPostBean();
        // Matching is by uid only. A missing post, post author or replier gives false, so no flag
        // is drawn.
        boolean isUserHost = momentsPostBean != null && momentsPostBean.user != null && model.user != null
                && momentsPostBean.user.uid == model.user.uid;
        if (isUserHost) {
            replySpanBuild.appendNormalText(" ").appendSpecialUnit(
                    new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(),
                    R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
        }
        
        //try append img，是否有回复at
        if (model.atUser != null && model.atUser.nickName != null
                && (model.user == null || model.user.uid != model.atUser.uid)) {
            String atUserName = StringUtils.filterNewline(model.atUser.nickName);
            replySpanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_458));
            SpecialTextUnit atUserPart = new SpecialTextUnit(atUserName)
                    .setSpecialClickableUnit(new SpecialClickableUnit(mAtUserListener).setPressBgColor(
                            BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                    .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf));
            replySpanBuild.appendSpecialUnit(atUserPart);
            
            // This is the same uid test as the replier's, so the replier and the addressed user
            // can each carry the flag.
            boolean isAtUserHost = model.atUser != null && momentsPostBean != null && momentsPostBean.user != null
                    && momentsPostBean.user.uid == model.atUser.uid;
            if (isAtUserHost) {
                replySpanBuild.appendNormalText(" ").appendSpecialUnit(
                        new SpecialImageUnit(BitmapFactory.decodeResource(BaseApplication.app.getResources(),
                                R.drawable.expert_help_floor_host_flag), hostImgeWidth, hostImgeHeight).setGravity(2));
            }
        }
        // The toString call keeps only the characters of the converted content. The two trailing
        // spaces separate it from the time.
        replySpanBuild.appendNormalText(" : ").appendNormalText(Helper.fromHtml(model.content).toString()+"  ");
        
        
        // The time is drawn at size 9 in its own colour, after everything else.
        SpecialTextUnit timePart = new SpecialTextUnit(time)
                .setTextSize(9f)
                .setSpecialTextColor(BaseApplication.app.getResources().getColor(R.color.c999999));
        replySpanBuild.appendSpecialUnit(timePart);
        
        repty.setText(replySpanBuild.build());
        
        // The last row gets 17 dp of bottom padding and the others get none. Both branches set all
        // four sides, so padding from a previous bind never carries over.
        if (isLastItem()) {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10),
                    ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 17));
        } else {
            repty.setPadding(ScreenUtils.dp2px(BaseApplication.app, 12), ScreenUtils.dp2px(BaseApplication.app, 10),
                    ScreenUtils.dp2px(BaseApplication.app, 12), 0);
        }
    }

    @Override
    public void onClickItem(MomentsPostReviewReplyBean model, int position) {
    }

    @Override
    public void onLongClickItem(MomentsPostReviewReplyBean model, int position) {
    }
    
    /**
     * Both name spans call this, passing the current model with either the replier or the
     * addressed user.
     */
    public abstract void onClickUser(MomentsPostReviewReplyBean dataBean, UserBean userBean);
    public abstract MomentsPostBean getMomentsPostBean();
    public abstract boolean isLastItem();

    /**
     * Field initialisers run before any bind, so this listener exists by the time onUpdateViews
     * attaches it to a span.
     */
    private OnClickableSpanListener mUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.user);
        }
    };

    private OnClickableSpanListener mAtUserListener = new OnClickableSpanListener() {
        @Override
        public void onClickNotFast(TextView tv, String clickText) {
            onClickUser(model, model.atUser);
        }
    };
}
