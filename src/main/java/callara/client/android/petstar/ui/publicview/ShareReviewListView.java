/*
 * Shows up to three comment previews for a share as styled text rows, each beginning with the
 * commenter's clickable name. initLayout creates three PetstarTextView rows tagged 0 to 2, and
 * bindData finds each by tag and either fills or hides it. A type-2 comment with an atUser renders
 * as commenter name, a string resource, the target name, then ": content"; any other comment
 * renders as "name : content". Tapping a name opens that user's space, and tapping a row opens the
 * share detail at that comment unless InterceptUtils.interceptAvatar returns true.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class ShareReviewListView extends LinearLayout {
    private LayoutInflater mLayoutInflater; 
    /**
     * bindData iterates this many rows but initLayout always creates exactly three, so the value
     * must not exceed 3 or findViewWithTag returns null.
     */
    public static int mReviewItemMaxNum = 3;
    
    public ShareReviewListView(Context context){
        super(context);
        initLayout();
    }
    
    public ShareReviewListView(Context context, AttributeSet attrs){
        super(context, attrs);
        initLayout();
    }
    
    private void initLayout() {
        mLayoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 3; i++) {
            PetstarTextView tv = (PetstarTextView)mLayoutInflater.inflate(R.layout.share_list_review_item, null);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int hMargin = ScreenUtils.dp2px(getContext(), 12);
            int vMargin = ScreenUtils.dp2px(getContext(), 8);
            LP.setMargins(hMargin, 0, hMargin, vMargin);
            tv.setLayoutParams(LP);
            this.addView(tv);
            tv.setTag(i);
        }
    }
    
    public void bindData(final Activity activity, final ShareBean shareBean) {
        final List<ShareReviewBean> shareReviewList = shareBean.reviews;
        for (int i = 0; i < mReviewItemMaxNum; i++) {
            PetstarTextView tv = (PetstarTextView) findViewWithTag(i);
            // Made visible before the check so a row hidden by an earlier bind reappears when the
            // new data fills it.
            tv.setVisibility(View.VISIBLE);
            // A row is filled only when the list exists, has an entry at this index, and that
            // entry has a user; every other row is hidden.
            if(shareReviewList != null && i < shareReviewList.size() && shareReviewList.get(i).user != null) {
                final ShareReviewBean shareReviewBean = shareReviewList.get(i);
                // Newlines are stripped in the bean itself, so the change persists in the caller's
                // data.
                shareReviewBean.user.nickName = StringUtils.filterNewline(shareReviewBean.user.nickName);
                // A type-2 comment without an atUser falls through to the plain "name : content"
                // form.
                if (shareReviewBean.type == 2 && shareReviewBean.atUser != null) {
                    shareReviewBean.atUser.nickName = StringUtils.filterNewline(shareReviewBean.atUser.nickName);
                    SimplifySpanBuild spanBuilder = new SimplifySpanBuild(getContext(), tv);
                    spanBuilder.appendSpecialUnit(new SpecialTextUnit(shareReviewBean.user.nickName)
                            .setSpecialClickableUnit(new SpecialClickableUnit(new UserClickSpan(activity, shareReviewBean.user)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more))
                            );
                    spanBuilder.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
                    spanBuilder.appendSpecialUnit(new SpecialTextUnit(shareReviewBean.atUser.nickName)
                            .setSpecialClickableUnit(new SpecialClickableUnit(new UserClickSpan(activity, shareReviewBean.atUser)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more))
                            );
                    spanBuilder.appendNormalText(" : " + shareReviewBean.content);
                    tv.setText(spanBuilder.build());
                } else {
                    SimplifySpanBuild spanBuilder =new SimplifySpanBuild(getContext(), tv);
                    spanBuilder.appendSpecialUnit(new SpecialTextUnit(shareReviewBean.user.nickName)
                            .setSpecialClickableUnit(new SpecialClickableUnit(new UserClickSpan(activity, shareReviewBean.user)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more))
                            );
                    spanBuilder.appendNormalText(" : " + shareReviewBean.content);
                    tv.setText(spanBuilder.build());
                }
                tv.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        if (!InterceptUtils.interceptAvatar()) {
                            // Passes both the share id and the comment id so the detail screen can
                            // target this particular comment and its author.
                            ShareDetailActivity.launchToCommentUser(activity, shareBean.id, shareReviewBean.user, shareReviewBean.id);
                        }
                    }
                });
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Each name span gets its own instance carrying the user it should open.
     */
    private class UserClickSpan implements OnClickableSpanListener{
        private Activity activity;
        private UserBean userBean;
        public UserClickSpan(Activity activity, UserBean userBean) {
            this.userBean = userBean;
            this.activity = activity;
        }
        
        @Override
        public void onClick(TextView tv, String clickText) {
            UserSpaceActivity.launch(activity, userBean.uid, userBean);
        }
    }
}
