/*
 * Renders one ShareBean post as an abstract list row: the post's content view, an optional time,
 * its text with an optional clickable activity tag, the users who liked it, a review preview, and
 * like, gift, comment and share buttons. Subclasses supply the activity, the display flags and
 * every click action through abstract hooks. onBindViews finds the views and attaches one shared
 * click listener, and onUpdateViews fills them from the bean. A like or unlike tap plays a local
 * animation, then calls the matching hook. The two animator fields are shared between the like and
 * unlike animations, and each new animation cancels both before it starts.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.publicview.ShareLikeListView;
import callara.client.android.petstar.ui.publicview.ShareReviewListView;
import callara.client.android.petstar.ui.publicview.ShareView;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

public abstract class ShareItem extends AdapterItem<ShareBean> {
    /**
     * This field is protected so that subclasses can reach the content view directly.
     */
    protected ShareView content;

    private TextView shareContent;

    private TextView time;

    private ShareLikeListView likesUserListLayout;

    private ShareReviewListView reviewListLayout;

    private TextView like;

    private TextView gift;

    private TextView comment;

    private TextView share;

    private TextView moreReview;

    private ImageView heart;

    private View heartLeft;

    private View heartRight;

    /**
     * Keeping both sets lets a new like or unlike animation cancel one still running, so two
     * animations never run on the hearts at once.
     */
    private AnimatorSet mShowLikeAnimatorSet;

    private AnimatorSet mHideLikeAnimatorSet;

    /**
     * Views are told apart by id. Like and comment go ahead only when
     * InterceptUtils.interceptAvatar() returns false. Share and more-review are not checked this
     * way.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View view) {
            if (view.getId() == like.getId()) {
                if (!InterceptUtils.interceptAvatar()) {
                    // The current like state decides the branch. A liked post plays the
                    // split-heart animation and calls onClickUnLike. Otherwise the heart flies up
                    // and onClickLike is called.
                    if (model.isLike()) {
                        showUnLikeAnim(null);
                        onClickUnLike(model);
                    } else {
                        showLikeAnim(null);
                        onClickLike(model);
                    }
                }
            } else if (view.getId() == share.getId()) {
                onShowShareView(model);
            } else if (view.getId() == comment.getId()) {
                if (!InterceptUtils.interceptAvatar()) {
                    onClickComment(model);
                }
            } else if (view.getId() == moreReview.getId()) {
                onClickMoreComment(model);
            } else if (view.getId() == gift.getId()) {
                // getActivity() must return a PetstarActivity, or this cast throws. The gift goes
                // to the uid of the post's author.
                GiftSendActivity.launch((PetstarActivity) getActivity(), getModel().user.uid);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.share_list_item;
    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        content = (ShareView) view.findViewById(R.id.shareview);
        time = (TextView) view.findViewById(R.id.time);
        shareContent = (TextView) view.findViewById(R.id.share_content);
        likesUserListLayout = (ShareLikeListView) view.findViewById(R.id.horizontal_user_list);
        reviewListLayout = (ShareReviewListView) view.findViewById(R.id.three_review_list);

        like = (TextView) view.findViewById(R.id.like_text);
        gift = (TextView) view.findViewById(R.id.gift_text);
        comment = (TextView) view.findViewById(R.id.comment_text);
        share = (TextView) view.findViewById(R.id.share_text);
        moreReview = (TextView) view.findViewById(R.id.more_review);

        heart = (ImageView) view.findViewById(R.id.share_like_heart);
        heartLeft = view.findViewById(R.id.share_like_heart_left);
        heartRight = view.findViewById(R.id.share_like_heart_right);

        // Taps inside the ShareView arrive through mOnShareViewListener, not through the button
        // listener.
        content.setOnShareViewListener(mOnShareViewListener);
        share.setOnClickListener(mOnClickListener);
        like.setOnClickListener(mOnClickListener);
        comment.setOnClickListener(mOnClickListener);
        moreReview.setOnClickListener(mOnClickListener);
        gift.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(final ShareBean model, int position) {
        super.onUpdateViews(model, position);
        // The subclass's isLoadFull() choice is passed to the content view, and bindLikeData
        // passes it to the like list as well.
        content.setupShareBean(model, isLoadFull());
        if (isShowTime()) {
            time.setText(TimeUtils.timeFormat(model.createTime));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        bindLikeData(model);
        bindReviewData(model);

        // When the post belongs to an activity, the text is a span: "#title# " in the skin colour,
        // which calls onClickParty when tapped, followed by the post text. The tag is added even
        // when the post text is empty, so the text view is always shown in this branch.
        if (model.activity != null) {
            // This local variable hides the ShareView field of the same name until the end of this
            // block.
            String content = model.content;
            if (!TextUtils.isEmpty(content)) {
                // Newlines are filtered only for non-empty text. Empty or null text is passed to
                // the span builder as it is.
                content = StringUtils.filterNewline(content);
            }
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(BaseApplication.app, shareContent);
            spanBuild.appendSpecialUnit(new SpecialTextUnit("#" + model.activity.title + "# ")
                            .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                                @Override
                                public void onClick(TextView tv, String clickText) {
                                    onClickParty(model, model.activity);
                                }
                            }).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay)))
                            .setSpecialTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
            spanBuild.appendNormalText(content);
            shareContent.setText(spanBuild.build());
            shareContent.setVisibility(View.VISIBLE);
        } else {
            // A post with no activity shows its plain text, and the view is hidden when that text
            // is null or empty.
            if (!TextUtils.isEmpty(model.content)) {
                shareContent.setText(model.content);
                shareContent.setVisibility(View.VISIBLE);
            } else {
                shareContent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickItem(ShareBean model, int position) {

    }

    @Override
    public void onLongClickItem(ShareBean model, int position) {

    }

    /**
     * Passes true to loadContentImage on the content view, with no other change to the row.
     */
    public void loadFullShareBean() {
        content.loadContentImage(true);
    }

    /**
     * Re-renders only the review part from the bean bound last, for example after a comment is
     * posted.
     */
    public void updateReviewData() {
        bindReviewData(model);
    }

    /**
     * The review preview is shown only when the list is non-empty. The more-reviews link depends
     * on reviewNum alone. At exactly ShareReviewListView.mReviewItemMaxNum it stays hidden, and
     * one more review shows it with the count formatted into the string.
     */
    private void bindReviewData(ShareBean model) {
        if (reviewListLayout != null) {
            if (model.reviews != null && !model.reviews.isEmpty()) {
                reviewListLayout.setVisibility(View.VISIBLE);
                reviewListLayout.bindData(getActivity(), model);
            } else {
                reviewListLayout.setVisibility(View.GONE);
            }
        }
        moreReview.setVisibility(model.reviewNum > ShareReviewListView.mReviewItemMaxNum ? View.VISIBLE : View.GONE);
        moreReview.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
        moreReview.setText(String.format(PetStringUtil.getString(R.string.pet_text_1174), model.reviewNum));
    }

    /**
     * Re-renders only the like part from the bean bound last, for example after a like request
     * succeeds.
     */
    public void updateLikeData() {
        bindLikeData(model);
    }

    /**
     * The user list shows only when there are likes. The button icon always follows isLike():
     * light when liked, grey otherwise.
     */
    private void bindLikeData(ShareBean model) {
        if (likesUserListLayout != null) {
            if (model.likes != null && !model.likes.isEmpty()) {
                likesUserListLayout.setVisibility(View.VISIBLE);
                likesUserListLayout.bindData(getActivity(), model, isLoadFull());
            } else {
                likesUserListLayout.setVisibility(View.GONE);
            }
        }
        if (model.isLike()) {
            ViewUtils.setLeftDrawable(like, R.drawable.share_praise_light);
        } else {
            ViewUtils.setLeftDrawable(like, R.drawable.share_praise_grey);
        }
    }

    /**
     * Runs the full bind again with the model and position already stored, so every part of the
     * row reflects any changes made to the bean.
     */
    public void refreshData() {
        onUpdateViews(model, position);
    }

    /**
     * When the content view gives no bean, the content tap falls back to the row's own model. A
     * like from inside the content always plays its animation and lights the icon, but calls
     * onClickLike only for a post not yet liked. Unliking cannot happen from here.
     */
    private ShareView.OnShareViewListener mOnShareViewListener = new ShareView.OnShareViewListener() {

        @Override
        public void onClickContent(View v, ShareBean shareBean) {
            ShareItem.this.onClickContent(shareBean == null ? model : shareBean);
        }

        @Override
        public void onClickLike(View v, ShareBean shareBean) {
            if (!InterceptUtils.interceptAvatar()) {
                content.showLikeAnim();
                ViewUtils.setLeftDrawable(like, R.drawable.share_praise_light);
                if (!shareBean.isLike()) {
                    ShareItem.this.onClickLike(shareBean);
                }
            }
        }
    };

    /**
     * Cancelling both sets first fires their cancel callbacks, which re-enable the button and hide
     * the hearts. Only after that is the new heart set up. Timings: alpha and rise last 1800 ms.
     * The sideways sway runs 4 passes of 400 ms (1 run plus 3 reversed repeats) after a 300 ms
     * delay, ending at 1900 ms, so the set ends about 100 ms after the rise.
     */
    private void showLikeAnim(final Animator.AnimatorListener listener) {
        if (mShowLikeAnimatorSet != null) {
            mShowLikeAnimatorSet.cancel();
        }
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        heart.setImageResource(MainUtils.getInstance().getRandomImageResource());
        // Opacity goes 0.8, then 1.0, then 0.3 over the flight, so the heart fades as it nears the
        // top.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(heart, "alpha", 0.8f, 1.0f, 0.3f);
        alphaAnim.setDuration(1800);

        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(heart, "translationX", -10f, 15f);
        translationXAnim.setRepeatCount(3);
        translationXAnim.setRepeatMode(ValueAnimator.REVERSE);
        translationXAnim.setDuration(400);
        translationXAnim.setStartDelay(300);

        // The rise distance is given in dp, so it covers the same physical height on any screen
        // density. It ends 230 dp above the start.
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(heart, "translationY", 0f, -ScreenUtils.dp2px(BaseApplication.app, 230f));
        translationYAnim.setDuration(1800);
        // Only the rise carries the listener. It disables the like button while the heart flies,
        // which blocks repeat taps, and it hides the heart again on end or cancel. Each callback
        // also passes the event on to the caller's listener.
        translationYAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Exceptions thrown here, including any from the caller's listener, are caught and
                // dropped, so the animation keeps running.
                try {
                    if (like != null) {
                        like.setEnabled(false);
                    }
                    if (heart != null) {
                        heart.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (like != null) {
                        like.setEnabled(true);
                    }
                    if (heart != null) {
                        heart.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (like != null) {
                        like.setEnabled(true);
                    }
                    if (heart != null) {
                        heart.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (heart != null) {
                        heart.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                } catch (Exception e) {

                }
            }
        });

        mShowLikeAnimatorSet = new AnimatorSet();
        mShowLikeAnimatorSet.playTogether(alphaAnim, translationXAnim, translationYAnim);
        mShowLikeAnimatorSet.start();
    }

    /**
     * Both halves of a broken heart fly apart over 1000 ms, each fading from 0.8 to 0. The left
     * half turns -90 degrees and moves 60 px left and 60 px down. The right half turns 90 degrees,
     * moves from 10 to 70 px across, and moves 80 px down.
     */
    private void showUnLikeAnim(final Animator.AnimatorListener listener) {
        if (mShowLikeAnimatorSet != null) {
            mShowLikeAnimatorSet.cancel();
        }
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }

        ObjectAnimator rotationXAnimLeft = ObjectAnimator.ofFloat(heartLeft, "rotation", 0f, -90f).setDuration(1000);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(heartLeft, "alpha", 0.8f, 0.0f).setDuration(1000);
        ObjectAnimator translationXAnimLeft = ObjectAnimator.ofFloat(heartLeft, "translationX", 0f, -60f).setDuration(1000);
        ObjectAnimator translationYAnimLeft = ObjectAnimator.ofFloat(heartLeft, "translationY", 0f, 60f).setDuration(1000);
        translationYAnimLeft.setDuration(1000);
        // The left half's listener controls the like button: off at start, back on at end or
        // cancel. It also passes each event to the caller's listener.
        translationYAnimLeft.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    if (like != null) {
                        like.setEnabled(false);
                    }
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (like != null) {
                        like.setEnabled(true);
                    }
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (like != null) {
                        like.setEnabled(true);
                    }
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                } catch (Exception e) {

                }
            }
        });

        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(heartRight, "alpha", 0.8f, 0.0f).setDuration(1000);
        ObjectAnimator translationXAnimRight = ObjectAnimator.ofFloat(heartRight, "translationX", 10f, 70f).setDuration(1000);
        ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(heartRight, "rotation", 0f, 90f).setDuration(1000);
        ObjectAnimator translationYAnimRight = ObjectAnimator.ofFloat(heartRight, "translationY", 0f, 80f).setDuration(1000);
        translationYAnimRight.setDuration(1000);
        // The right half's listener only shows and hides its half, and re-enables the button when
        // it ends. It does not pass events to the caller's listener.
        translationYAnimRight.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (like != null) {
                        like.setEnabled(true);
                    }
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        });

        // All eight animators start together, so this set finishes after 1000 ms.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(
                rotationXAnimLeft, alphaAnimLeft, translationXAnimLeft, translationYAnimLeft,
                rotationXAnimRight, alphaAnimRight, translationXAnimRight, translationYAnimRight);
        mHideLikeAnimatorSet.start();
    }

    /**
     * Decides whether onUpdateViews shows the formatted creation time or hides the time view.
     */
    public abstract boolean isShowTime();

    /**
     * Passed to both the content view and the like list when they are bound.
     */
    public abstract boolean isLoadFull();

    /**
     * Used to bind the review and like lists, and cast to PetstarActivity when a gift is sent.
     */
    public abstract Activity getActivity();

    public abstract void onClickContent(ShareBean model);

    /**
     * Called by the like button and by a like from inside the content view. The latter calls it
     * only for a post not yet liked.
     */
    public abstract void onClickLike(ShareBean model);

    public abstract void onClickUnLike(ShareBean model);

    public abstract void onClickComment(ShareBean model);

    public abstract void onClickMoreComment(ShareBean model);

    public abstract void onShowShareView(ShareBean model);

    /**
     * Called when the clickable "#title#" tag in the post text is tapped, with the post's activity
     * bean.
     */
    public abstract void onClickParty(ShareBean model, PartyBean party);
}
