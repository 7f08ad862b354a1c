/*
 * Lays out a row of liker avatars sized to fit the screen width, followed by a count badge that
 * opens the full likes list. The slot count and spacing are static values computed once from the
 * screen width. initView inflates that many UserAvatarView slots tagged 0 to max−1, plus a
 * TextView badge tagged max, and bindData finds each of them again by tag. bindData fills slots
 * from shareBean.likes and hides the unused ones. When likeNum exceeds max−1, it gives up the last
 * one or two slots to the badge, two when likeNum is over 99. The whole row hides when the likes
 * list is empty.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareLikesActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ShareLikeListView extends LinearLayout {
    /**
     * Computed once when the class loads, from the application context. For a 1080 px screen where
     * dp2px scales by 3: (1080 − 144) / 84 + 1 = 11 + 1 = 12 slots.
     */
    public static int mLikeItemMaxNum = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 48)) / ScreenUtils.dp2px(BaseApplication.app, 28) + 1;
    public static int mLikeItemWidth = ScreenUtils.dp2px(BaseApplication.app, 24);
    public static int mLikeItemHeight = mLikeItemWidth;
    /**
     * Same example: 936 / (12 − 1) = 85, minus the 72 px item width gives a 13 px right margin per
     * slot.
     */
    public static int mLikeDividerWidth = ((ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 48)) / (mLikeItemMaxNum - 1)) - ScreenUtils.dp2px(BaseApplication.app, 24);
    
    private LayoutInflater mLayoutInflater;
    
    public ShareLikeListView(Context context){
        super(context);
        initView();
    }
    
    public ShareLikeListView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        for(int i = 0; i < mLikeItemMaxNum; i++) {
            UserAvatarView v = (UserAvatarView) mLayoutInflater.inflate(R.layout.share_list_persion_list_item, null);
            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)v.getLayoutParams();
            // An inflated view without a parent may carry no layout params, so new ones are
            // created; otherwise only the size is overwritten.
            if (LP == null) {
                LP = new LinearLayout.LayoutParams(mLikeItemWidth, mLikeItemHeight);
            } else {
                LP.width = mLikeItemWidth;
                LP.height = mLikeItemHeight;
            }
            if (i != mLikeItemMaxNum) {
                LP.rightMargin = mLikeDividerWidth;
            }
            
            v.setLayoutParams(LP);
            v.setPressedStateOverlay();
            this.addView(v);
            // Tags are boxed Integers, which bindData matches with findViewWithTag(i).
            v.setTag(i);
        }
        
        addMoreView();
    }
    
    private void addMoreView() {
        TextView moreView = new TextView(getContext());
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(mLikeItemWidth, mLikeItemHeight);
        moreView.setLayoutParams(LP);
        this.addView(moreView);
        // Tagged one past the last avatar index so it never collides with a slot tag.
        moreView.setTag(mLikeItemMaxNum);
        moreView.setPadding(0, 0, 0, 0);
        moreView.setTextSize(11);
        moreView.setGravity(Gravity.CENTER);
        moreView.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
    }
    
    /**
     * shareBean.likes must be non-null because its size is read directly. With max = 12, likeNum 5
     * and 5 likes: all slots are handled, slots 0–4 are shown, 5–11 are GONE and the badge is
     * hidden. With likeNum 50: slots 0–10 are handled, slot 11 is hidden and the badge reads "50".
     * With likeNum 150: slots 0–9 are handled, slots 10 and 11 are hidden, and the badge is double
     * width.
     */
    public void bindData(final Activity activity, final ShareBean shareBean, boolean bindFull) {
        boolean isMuchLikes = shareBean.likeNum > 99;
        int likeCountMax = mLikeItemMaxNum - (isMuchLikes ? 1 : 0);
        final List<UserBean> shareLikeList = shareBean.likes;
        int listSize = shareBean.likes.size();
        boolean nextLike = (shareBean.likeNum > mLikeItemMaxNum - 1);
        int maxCount = nextLike ? (likeCountMax - 1) : likeCountMax;
        
        for(int i = 0; i < maxCount; i++) {
            UserAvatarView iv = (UserAvatarView) findViewWithTag(i);
            if(i < listSize) {
                final UserBean user = shareLikeList.get(i);
                iv.setVisibility(View.VISIBLE);
                final UserBean userBean = shareLikeList.get(i);
                Uri newImage = null;
                if (!TextUtils.isEmpty(userBean.icon)) {
                    // Icons starting with "http" are rewritten through getS60PicUrl; any other
                    // non-empty value is parsed as is.
                    if (userBean.icon.indexOf("http") == 0) {
                        newImage = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(userBean.icon));
                    }else {
                        newImage = UriUtils.parseUri(userBean.icon);
                    }
                }
                // When bindFull is false, the request is limited to the bitmap memory cache, so
                // only avatars already decoded in memory appear and nothing is fetched. Passing
                // the old controller lets Fresco reuse it.
                if (!bindFull) {
                    if (newImage != null) {
                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(newImage)
                                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.BITMAP_MEMORY_CACHE)
                                .build();
                        controllerBuilder.setImageRequest(imageRequest);
                        controllerBuilder.setOldController(iv.getController());
                        iv.setController(controllerBuilder.build());
                        
                    } else {
                        iv.setImageURI(null, userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
                    }
                } else {
                    iv.setImageURI(newImage, userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
                } 
                iv.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        UserSpaceActivity.launch(activity, user.uid, user);
                    }
                });
                iv.setRightBottomIcon(userBean.isAuthFlag(), userBean.isAuthFlagSpecial());
            } else {
                iv.setVisibility(View.GONE);
            }
        }
        
        TextView moreView = (TextView) findViewWithTag(mLikeItemMaxNum);
        if (nextLike) {
            UserAvatarView iv1 = (UserAvatarView) findViewWithTag(mLikeItemMaxNum - 1);
            UserAvatarView iv2 = (UserAvatarView) findViewWithTag(mLikeItemMaxNum - 2);
            iv1.setVisibility(View.GONE);
            moreView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    ShareLikesActivity.launch(activity, shareBean);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12089));
                }
            });
            moreView.setVisibility(View.VISIBLE);
            // Counts longer than six digits are capped; for example 1234567 shows "999999+".
            String likeNum = String.valueOf(shareBean.likeNum).length() > 6 ? "999999+":String.valueOf(shareBean.likeNum);
            moreView.setText(likeNum);
            moreView.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
            if(isMuchLikes) {//>99
                // The badge widens to two items plus 4dp, 2 × 72 + 12 = 156 px in the example, to
                // fill the space of the extra hidden slot.
                moreView.getLayoutParams().width = mLikeItemWidth * 2 + ScreenUtils.dp2px(getContext(), 4);
                moreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_corners_stroke_gray_share_like_bg));
                iv2.setVisibility(View.GONE);
            }else {
                moreView.getLayoutParams().width = mLikeItemWidth;
                moreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_corners_stroke_gray_share_like_bg));
                // Slot max−2 is shown only if the list actually has that many entries.
                iv2.setVisibility(mLikeItemMaxNum - 2 < listSize ? View.VISIBLE : View.GONE);
            }
        }else {
            moreView.setVisibility(View.GONE);
        }
        // Visibility depends on the list size rather than likeNum, so a positive likeNum with an
        // empty list still hides the row.
        this.setVisibility(listSize > 0 ? View.VISIBLE : View.GONE);
    }
}
