/*
 * Renders the head of a share detail list: the author bar, the share media view, time, text with
 * an optional clickable party tag, a comment count, a liked-by strip and a row of like, gift,
 * comment and share buttons. onBindViews looks the views up and onSetViews wires listeners using
 * those fields. onUpdateViews redraws everything from getShareBean() each time it runs. Subclasses
 * supply the activity and the bean and receive user actions through the abstract callbacks, except
 * the gift button, which launches GiftSendActivity itself. Like and unlike taps also play local
 * heart animations, and their AnimatorSets are kept in fields so a new tap cancels the one still
 * running.
 */
package callara.client.android.petstar.ui.shares.adapteritem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.publicview.ShareLikeListView;
import callara.client.android.petstar.ui.publicview.ShareTitleView;
import callara.client.android.petstar.ui.publicview.ShareView;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Abstract head item where the concrete subclass decides where the bean comes from and what each
 * tap does; getShareBean() may return null, which onUpdateViews treats as an empty, mostly hidden
 * head.
 */
public abstract class ShareDetailItem extends WithLoadingViewHeadItem {
    private View mTextLine;
    private TextView mTimeView;
    /**
     * Created in code rather than found in the layout, and added to content_layout in onSetViews;
     * it is public, so code outside this class can reach the media view.
     */
    public ShareView mShareView;
    private TextView mShareContentView;
    private TextView mCommentCountView;
    private ShareTitleView mShareTitleView;
    private ShareLikeListView mLikesUserListLayout;
    private TextView mLikeView;
    private TextView mGiftView;
    private TextView mCommentView;
    private TextView mThirdShareView;
    private ImageView mHeart;
    private View mHeartLeft;
    private View mHeartRight;
    /**
     * Hold the running like and unlike sets so that showLikeAnim and showUnLikeAnim can each
     * cancel both before starting a new one; both stay null until the first tap.
     */
    private AnimatorSet mShowLikeAnimatorSet;
    private AnimatorSet mHideLikeAnimatorSet;

    /**
     * Made visible on every non-null bind; nothing in this class hides it.
     */
    private View mToolLayout;

    public ShareDetailItem(Context context, RecyclerView parent) {
        super(context,parent);
    }

    /**
     * Used by the ShareView constructor in onBindViews, the PetstarActivity cast for the gift
     * launch, the party-tag check and the dp conversion in showLikeAnim, so it must be available
     * from binding onward.
     */
    public abstract Activity getActivity();

    /**
     * Read fresh on each update and on most taps; null means no share is bound.
     */
    public abstract ShareBean getShareBean();

    /**
     * Called from onUpdateViews: onHideMoreBar when the bean is null, onShowMoreBar on every
     * non-null bind, so either may run many times in a row.
     */
    public abstract void onHideMoreBar();

    public abstract void onShowMoreBar();

    /**
     * Forwarded from the ShareView content tap with whatever bean ShareView reports, without a
     * null check here.
     */
    public abstract void onClickContent(ShareBean shareDetailBean);

    /**
     * Reached from the ShareView like gesture and from the like button when the bound share is not
     * liked, in both cases only after InterceptUtils.interceptAvatar() returned false.
     */
    public abstract void onClickLike(ShareBean shareDetailBean);

    /**
     * Reached from the like button when the share was liked at bind time, just after the
     * split-heart animation starts.
     */
    public abstract void onClickUnLike(ShareBean shareDetailBean);

    public abstract void onClickPlay(ShareBean shareBean);

    public abstract void onClickComment(ShareBean shareBean);

    /**
     * Receives bean.activity from the clickable tag in the share text; the span unit below decides
     * when the call is skipped.
     */
    public abstract void onClickShareParty(PartyBean party);

    public abstract void onClickShareTitleBarPet(ShareBean shareBean);

    public abstract void onClickShareTitleBarAttention(ShareBean shareBean);

    public abstract void onClickShareTitleBarSpecialAttention(ShareBean shareBean);

    public abstract void onClickShareTitleBar(ShareBean shareBean);

    /**
     * Called from the share button only when a bean is bound.
     */
    public abstract void onClickThirdShare(ShareBean shareBean);

    @Override
    public int getContentLayoutResId() {
        return R.layout.share_detail_head;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);

        // Every id below comes from share_detail_head; a missing id leaves its field null, which
        // then fails in onSetViews or onUpdateViews.
        mShareTitleView = (ShareTitleView) root.findViewById(R.id.user_info_layout);
        mTimeView = (TextView) root.findViewById(R.id.time);
        mShareContentView = (TextView) root.findViewById(R.id.share_content);
        mCommentCountView = (TextView) root.findViewById(R.id.text_line_text_view);
        mLikesUserListLayout = (ShareLikeListView) root.findViewById(R.id.horizontal_user_list);
        mLikeView = (TextView) root.findViewById(R.id.like_text);
        mGiftView = (TextView) root.findViewById(R.id.gift_text);
        mCommentView = (TextView) root.findViewById(R.id.comment_text);
        mThirdShareView = (TextView) root.findViewById(R.id.share_text);
        mHeart = (ImageView) root.findViewById(R.id.share_like_heart);
        mHeartLeft = root.findViewById(R.id.share_like_heart_left);
        mHeartRight = root.findViewById(R.id.share_like_heart_right);

        mToolLayout = root.findViewById(R.id.tools_layout);
        mTextLine = root.findViewById(R.id.text_line);

        // Needs getActivity() to be non-null at bind time; the view is only attached to the layout
        // later, in onSetViews.
        mShareView = new ShareView(getActivity());
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Hidden until a share binds; the non-null path of onUpdateViews shows it.
        mTextLine.setVisibility(View.GONE);
        mShareView.setVolumn(1f);
        // The ShareView fills content_layout; its listener is not attached here but on each
        // non-null update.
        ViewGroup contentViewLayout = (ViewGroup) root.findViewById(R.id.content_layout);
        contentViewLayout.addView(mShareView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each title-bar callback reads getShareBean() at tap time, so it acts on the currently
        // bound share, which may be null.
        mShareTitleView.setShareTitleClickListener(new ShareTitleView.OnShareTitleViewListener() {

            @Override
            public void onClickShareTitle(View v) {
                onClickShareTitleBar(getShareBean());
            }

            @Override
            public void onClickPet(View v) {
                onClickShareTitleBarPet(getShareBean());
            }

            @Override
            public void onClickSpecialAttention(View v) {
                onClickShareTitleBarSpecialAttention(getShareBean());
            }

            @Override
            public void onClickAttention(View v) {
                onClickShareTitleBarAttention(getShareBean());
            }

        });
        // OnClickListener here is the project's own type, so taps arrive through onClickNotFast
        // rather than onClick.
        mCommentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                onClickComment(getShareBean());
            }
        });
        mGiftView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // Ignores the tap when no share is bound. Uses shareBean.user without a null check,
                // so a bound share needs a user, and the host must be a PetstarActivity.
                ShareBean shareBean = getShareBean();
                if (shareBean == null) {
                    return;
                }
                GiftSendActivity.launch((PetstarActivity)getActivity(), shareBean.user.uid);
            }
        });
        // Uses the field listener below, which drops the tap when no share is bound.
        mThirdShareView.setOnClickListener(onClickThirdShare);

    }

    /**
     * Attached to ShareView only while a share is bound and detached again on a null update.
     */
    private ShareView.OnShareViewListener mOnShareViewListener = new ShareView.OnShareViewListener() {

        @Override
        public void onClickContent(View v, ShareBean shareBean) {
            ShareDetailItem.this.onClickContent(shareBean);
        }

        @Override
        public void onClickLike(View v, ShareBean shareBean) {
            // A true result from interceptAvatar cancels the like before any animation or
            // callback; a null bean from ShareView also ends the tap here.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            if (shareBean == null) {
                return;
            }
            // The like gesture on the media plays ShareView's own animation, not the floating
            // heart of showLikeAnim in this class.
            mShareView.showLikeAnim();
            ShareDetailItem.this.onClickLike(shareBean);
        }
    };

    private OnClickListener onClickThirdShare = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            ShareBean shareBean = getShareBean();
            if (shareBean==null)
                return;
            onClickThirdShare(shareBean);
        }
    };

    /**
     * One unit is reused by every rebuilt content span, so a tap always reads the bean bound at
     * tap time through getShareBean().
     */
    private SpecialClickableUnit mSpecialClickableUnit = new SpecialClickableUnit(new OnClickableSpanListener() {
        @Override
        public void onClick(TextView tv, String clickText) {
            ShareBean bean = getShareBean();
            // Forwards only when bean and bean.activity are non-null and the host is not a
            // SharePartyDetailAcivity already showing the same party id. Example: a host party id
            // of 7 with bean.activity.id 7 makes no call, while id 8 calls onClickShareParty.
            if((bean==null||getActivity()==null||!(getActivity() instanceof  SharePartyDetailAcivity) || ((SharePartyDetailAcivity)getActivity()).getPartyId()!=bean.activity.id)          //如果是从SharePartyDetailAcivity跳转过来的就不用打开新的了
                    && bean!=null && bean.activity!=null){
                onClickShareParty(bean.activity);
            }
        }
    });

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Redraws the head from scratch on each call, so views toggled in one branch are set again
        // in the other.
        final ShareBean shareDetailBean = getShareBean();
        // The null path tears down the media view: the bean is cleared, the listener removed and
        // release() called, then the text, title, likes and action views are hidden.
        if (shareDetailBean == null) {
            onHideMoreBar();
            mShareView.setupShareBean(null, true);
            mShareView.setOnShareViewListener(null);
            mShareView.release();
            mCommentCountView.setVisibility(View.GONE);
            mTimeView.setVisibility(View.GONE);
            mShareContentView.setVisibility(View.GONE);
            mThirdShareView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.GONE);
            mLikeView.setVisibility(View.GONE);
            mShareTitleView.setVisibility(View.GONE);
            mLikesUserListLayout.setVisibility(View.GONE);
            return;
        }
        mToolLayout.setVisibility(View.VISIBLE);
        mTextLine.setVisibility(View.VISIBLE);
        onShowMoreBar();
        mShareView.setupShareBean(shareDetailBean, true);
        // Re-attaches the listener that the null path removed.
        mShareView.setOnShareViewListener(mOnShareViewListener);

        // Example: a reviewNum of 12 shows 12 followed by the pet_text_320 string; 0 or a negative
        // count hides the line.
        if (shareDetailBean.reviewNum > 0) {
            mCommentCountView.setVisibility(View.VISIBLE);
            mCommentCountView.setText(shareDetailBean.reviewNum + PetStringUtil.getString(R.string.pet_text_320));
        } else {
            mCommentCountView.setVisibility(View.GONE);
        }
        // The time view is shown again each time because the null path hides it.
        mTimeView.setText(TimeUtils.timeFormat(shareDetailBean.createTime));
        mTimeView.setVisibility(View.VISIBLE);

        //update share content
        if (shareDetailBean.activity != null) {
            // With a party attached, the text becomes a clickable, skin-coloured tag followed by
            // the content; without one, plain text is shown, or the view is hidden when the
            // content is empty.
            String shareContent = shareDetailBean.content;
            // Newlines are filtered only when content is non-empty; an empty or null content is
            // appended unchanged after the tag.
            if(!TextUtils.isEmpty(shareContent)){
                shareContent = StringUtils.filterNewline(shareContent);
            }
            SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(BaseApplication.app,mShareContentView);
            // Example: a title of Summer gives the tag text #Summer# with a trailing space before
            // the content. The colour comes from SkinManager under the key
            // skin_share_content_tag_txt, with R.color.skin_share_content_tag_txt passed as the
            // second argument.
            simplifySpanBuild.appendSpecialUnit(
                    new SpecialTextUnit("#"+shareDetailBean.activity.title+"# ")
                    .setSpecialClickableUnit(mSpecialClickableUnit)
                    .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_content_tag_txt", R.color.skin_share_content_tag_txt))
            );
            simplifySpanBuild.appendNormalText(shareContent);

            mShareContentView.setText(simplifySpanBuild.build());
            mShareContentView.setVisibility(View.VISIBLE);
            // LinkMovementMethod routes touches to the clickable span; without it the tag would
            // not respond to taps.
            mShareContentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Plain content is shown as stored, without newline filtering.
            if (!TextUtils.isEmpty(shareDetailBean.content)) {
                mShareContentView.setText(shareDetailBean.content);
                mShareContentView.setVisibility(View.VISIBLE);
            } else {
                mShareContentView.setVisibility(View.GONE);
            }
        }

        // The title bar is set up only when the share has a user, and gets the current login uid
        // read from AccountManager. When user is null, nothing here touches the title view.
        if (shareDetailBean.user != null) {
            mShareTitleView.setVisibility(View.VISIBLE);
            mShareTitleView.setUp(shareDetailBean, AccountManager.getInstance().getLoginAccount().getUid(), false);
            mShareTitleView.rootView.setOnClickListener(mShareTitleBarOnClickListener);
        }
        // The share, comment and like buttons are shown again because the null path hides them;
        // the gift button is not touched in either path.
        mThirdShareView.setVisibility(View.VISIBLE);
        mCommentView.setVisibility(View.VISIBLE);
        mLikeView.setVisibility(View.VISIBLE);

        // The like icon, like-button listener and liked-by strip are refreshed last, from the same
        // bean.
        refreshShareLikeData(shareDetailBean);
    }

    /**
     * Reads getShareBean() at tap time and drops the tap when it is null.
     */
    private OnClickListener mShareTitleBarOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            ShareBean shareBean = getShareBean();
            if (shareBean == null) {
                return;
            }
            onClickShareTitleBar(shareBean);
        }
    };

    /**
     * The click listeners capture the bean passed in, not getShareBean(), so a tap acts on the
     * share as it was when this last ran. A tap neither changes the icon nor swaps listeners; both
     * change only on the next onUpdateViews.
     */
    private void refreshShareLikeData(final ShareBean shareDetailBean) {
        // A liked share shows the lit drawable and its button unlikes; otherwise the grey drawable
        // is shown and the button likes.
        if (shareDetailBean.isLike()) {
            ViewUtils.setLeftDrawable(mLikeView, R.drawable.share_praise_light);
            mLikeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A true result from interceptAvatar drops the tap before the animation or the
                    // callback.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    showUnLikeAnim(null);
                    ShareDetailItem.this.onClickUnLike(shareDetailBean);
                }
            });
        } else {
            ViewUtils.setLeftDrawable(mLikeView, R.drawable.share_praise_grey);
            mLikeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // The floating heart starts before the subclass is told of the like.
                    showLikeAnim(null);
                    ShareDetailItem.this.onClickLike(shareDetailBean);
                }
            });
        }

        // The strip is bound only for a non-null, non-empty likes list; otherwise it is hidden.
        if (shareDetailBean.likes != null && !shareDetailBean.likes.isEmpty()) {
            mLikesUserListLayout.setVisibility(View.VISIBLE);
            mLikesUserListLayout.bindData(getActivity(),shareDetailBean,true);
        } else {
            mLikesUserListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Floats a randomly chosen image up from the like button while fading and swaying it. Both
     * stored sets are cancelled first, so a repeated tap restarts the effect instead of stacking a
     * second one.
     */
    private void showLikeAnim(final Animator.AnimatorListener listener) {
        if (mShowLikeAnimatorSet != null) {
            mShowLikeAnimatorSet.cancel();
        }
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        // MainUtils picks a new image resource on each tap.
        int resId = MainUtils.getInstance().getRandomImageResource();
        mHeart.setImageResource(resId);
        // Alpha runs from 0.6 to 1 to 0.25 over 1800 ms, so the heart brightens, then fades but
        // does not reach zero before the rise's end hides it.
        ObjectAnimator likeAlphaAnimator = ObjectAnimator.ofFloat(mHeart, "alpha", 0.6f, 1, 0.25f).setDuration(1800);
        // The sway runs 400 ms from -10 to 15 px and repeats 3 more times in REVERSE, going -10 to
        // 15 to -10 to 15 to -10. With the 300 ms delay it ends at 300 + 4 × 400 = 1900 ms, 100 ms
        // after the 1800 ms rise.
        ObjectAnimator likeRotationAnimator = ObjectAnimator
                .ofFloat(mHeart, "translationX", -10f, 15f).setDuration(400);
        likeRotationAnimator.setRepeatCount(3);
        likeRotationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        likeRotationAnimator.setStartDelay(300);
        // The rise moves translationY from -40 px to minus 200 dp converted by ScreenUtils.dp2px,
        // over 1800 ms; if the conversion multiplies by a density of 3, it ends at -600 px.
        ObjectAnimator likeScaleYAnimator = ObjectAnimator
                .ofFloat(mHeart, "translationY", -40, -ScreenUtils.dp2px(getActivity(), 200)).setDuration(1800);
        // Only the rise carries the listener, so its start and end decide when the heart shows and
        // when the like button is disabled and enabled again. Each callback hands its work to
        // MainThreadExecutor and swallows any exception. The caller's listener, when given, is
        // told after the local changes.
        likeScaleYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLikeView!=null){
                                mLikeView.setEnabled(false);
                            }
                            if (mHeart!=null){
                                mHeart.setVisibility(View.VISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationStart(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLikeView!=null){
                                mLikeView.setEnabled(true);
                            }
                            if (mHeart!=null){
                                mHeart.setVisibility(View.INVISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationEnd(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeart!=null){
                                mHeart.setVisibility(View.INVISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationRepeat(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Cancel only hides the heart and forwards the event; the like button's enabled state
            // is left as it was.
            @Override
            public void onAnimationCancel(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeart!=null){
                                mHeart.setVisibility(View.INVISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationCancel(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        // A fresh set is built on every call and stored so the next call can cancel it.
        mShowLikeAnimatorSet = new AnimatorSet();
        mShowLikeAnimatorSet.playTogether(likeAlphaAnimator, likeRotationAnimator, likeScaleYAnimator);
        mShowLikeAnimatorSet.start();
    }

    /**
     * Splits the heart in two. The left half turns -90 degrees and drifts left, the right half
     * turns 90 degrees and drifts right, and both fade from 0.8 to 0 and sink 80 px over 1000 ms.
     * As in showLikeAnim, both stored sets are cancelled first.
     */
    private void showUnLikeAnim(final Animator.AnimatorListener listener) {
        if (mShowLikeAnimatorSet != null) {
            mShowLikeAnimatorSet.cancel();
        }
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        // Left half: x moves from -10 to -80 px and y from 0 to 80 px, alongside the rotation and
        // fade.
        ObjectAnimator likeRotationLeftAnim = ObjectAnimator
                .ofFloat(mHeartLeft, "rotation", 0, -90).setDuration(1000);
        ObjectAnimator likeAlphaLeftAnim = ObjectAnimator
                .ofFloat(mHeartLeft, "alpha", 0.8f, 0).setDuration(1000);
        ObjectAnimator likeTranslationXLeftAnim = ObjectAnimator
                .ofFloat(mHeartLeft, "translationX", -10f, -80f).setDuration(1000);
        ObjectAnimator likeTranslationYLeftAnim = ObjectAnimator
                .ofFloat(mHeartLeft, "translationY", 0, 80).setDuration(1000);
        likeTranslationYLeftAnim.setDuration(1000);
        // The left half's vertical animator drives the like button, disabling it on start and
        // enabling it on end, and forwards each event to the caller's listener.
        likeTranslationYLeftAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLikeView!=null){
                                mLikeView.setEnabled(false);
                            }
                            if (mHeartLeft!=null){
                                mHeartLeft.setVisibility(View.VISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationStart(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLikeView!=null){
                                mLikeView.setEnabled(true);
                            }
                            if (mHeartLeft!=null){
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationEnd(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft!=null){
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationRepeat(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Cancel hides the left half and forwards the event, leaving the button's enabled
            // state as it was.
            @Override
            public void onAnimationCancel(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeartLeft!=null){
                                mHeartLeft.setVisibility(View.INVISIBLE);
                            }
                            if (listener!=null) {
                                listener.onAnimationCancel(animator);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        ObjectAnimator likeAlphaRightAnim = ObjectAnimator
                .ofFloat(mHeartRight, "alpha", 0.8f, 0).setDuration(1000);
        ObjectAnimator likeTranslationXRightAnim = ObjectAnimator
                .ofFloat(mHeartRight, "translationX", 10f, 90f).setDuration(1000);
        ObjectAnimator likeRotationRightAnim = ObjectAnimator
                .ofFloat(mHeartRight, "rotation", 0, 90).setDuration(1000);
        ObjectAnimator likeTranslationYRightAnim = ObjectAnimator
                .ofFloat(mHeartRight, "translationY", 0, 80).setDuration(1000);
        likeTranslationYRightAnim.setDuration(1000);
        // The right half's listener mostly toggles its own visibility; its end also enables the
        // like button. Both halves run 1000 ms and start together, so the button returns once they
        // finish.
        likeTranslationYRightAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeartRight!=null){
                                mHeartRight.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeartRight!=null){
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                            if (mLikeView!=null){
                                mLikeView.setEnabled(true);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeartRight!=null){
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mHeartRight!=null){
                                mHeartRight.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        // All eight animators start together; the set is stored so a later like or unlike tap can
        // cancel it.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(likeRotationLeftAnim, likeAlphaLeftAnim, likeTranslationXLeftAnim,
                likeTranslationYLeftAnim, likeRotationRightAnim, likeAlphaRightAnim, likeTranslationXRightAnim,
                likeTranslationYRightAnim);
        mHideLikeAnimatorSet.start();
    }
}
