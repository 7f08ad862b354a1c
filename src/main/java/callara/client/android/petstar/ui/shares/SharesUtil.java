/*
 * Builds the like, unlike and fade animations for share items, and formats like counts and avatar
 * URLs for display. The two like builders return an unstarted AnimatorSet. Its listener sits on
 * one child animator, disables the like view while that child runs, switches the heart views'
 * visibility and forwards events to the caller's listener. showLikeAnim, the two fade methods and
 * the two ObjectAnimator getters start their animation themselves, while showTwinkleAnim and the
 * like builders leave start() to the caller. No state is kept between calls; every method is
 * static and works only on the views passed in.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.wenchao.animation.AnimatorListenerAdapter;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.utils.ScreenUtils;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class SharesUtil {

    /**
     * Private so the class is only used through its static methods.
     */
    private SharesUtil() {}

    /**
     * Builds an unstarted like burst for the heart image, with all parts started at once by
     * playTogether. The heart fades from 0.25 to 1 and back over 1200 ms, sways sideways and rises
     * by 96 dp. The caller must call start() on the returned set. The caller's listener is hooked
     * to riseAnim rather than to the set, so its callbacks follow that animator's timing.
     */
    public static AnimatorSet getLikeAnim(ImageView heart, View like, AnimatorListener listener, Context context) {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(heart, "alpha", 0.25f, 1f, 0.25f);
        fadeAnim.setDuration(1200);

        ObjectAnimator swayAnim = ObjectAnimator.ofFloat(heart, "translationX", -10f, 15f);
        swayAnim.setRepeatCount(3);
        swayAnim.setRepeatMode(ValueAnimator.REVERSE);
        swayAnim.setDuration(400);
        // With three REVERSE repeats the sway runs four 400 ms legs (-10 to 15, back, again, back)
        // after a 300 ms delay. It ends at 1900 ms, later than the 1200 ms rise and fade.
        swayAnim.setStartDelay(300);

        // Negative Y moves the heart up. dp2px turns 96 dp into pixels so the rise height matches
        // across screen densities, whereas the sway offsets above are raw pixels.
        ObjectAnimator riseAnim = ObjectAnimator.ofFloat(heart, "translationY", 0f, -ScreenUtils.dp2px(context, 96));
        riseAnim.setDuration(1200);

        // Only riseAnim carries this listener, so start and end here mark the 1200 ms rise and not
        // the end of the whole set.
        riseAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    if (like != null) {
                        // The like view cannot be tapped again until the rise ends. A cancel is
                        // followed by an end callback, which re-enables it.
                        like.setEnabled(false);
                    }
                    if (heart != null) {
                        heart.setVisibility(View.VISIBLE);
                        // Each start picks a new image from MainUtils, so repeated likes can show
                        // different hearts.
                        heart.setImageResource(MainUtils.getInstance().getRandomImageResource());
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
                        // GONE at the end, so the heart takes no layout space until the next start
                        // makes it visible again.
                        heart.setVisibility(View.GONE);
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
                    // Cancel only hides the heart. The end callback that follows a cancel
                    // re-enables the like view and forwards onAnimationEnd.
                    if (heart != null) {
                        heart.setVisibility(View.GONE);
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

        AnimatorSet mShowLikeAnimatorSet = new AnimatorSet();
        // The set finishes only when its last child, the sway, finishes.
        mShowLikeAnimatorSet.playTogether(fadeAnim, swayAnim, riseAnim);
        return mShowLikeAnimatorSet;
    }

    /**
     * Builds an unstarted break-apart animation for two heart halves. Each half tilts outward by
     * 90 degrees, fades from 0.8 to 0 in 600 ms, drifts sideways and drops 80 px over 1200 ms. The
     * left half's Y animator owns the listener that disables the like view and forwards events to
     * the caller. The right half's listener only switches that half's visibility and re-enables
     * the like view.
     */
    public static AnimatorSet getUnLikeAnim(View heartLeft, View heartRight, View like, AnimatorListener listener) {
        ObjectAnimator leftRotation = ObjectAnimator.ofFloat(heartLeft, "rotation", 0f, -90f).setDuration(600);
        ObjectAnimator leftFade = ObjectAnimator.ofFloat(heartLeft, "alpha", 0.8f, 0f).setDuration(600);
        // The left half slides 90 px left (from -10 to -100) in 600 ms, finishing together with
        // its fade, while the right half's slide takes 1200 ms.
        ObjectAnimator leftMoveX = ObjectAnimator.ofFloat(heartLeft, "translationX", -10f, -100f).setDuration(600);
        ObjectAnimator leftMoveY = ObjectAnimator.ofFloat(heartLeft, "translationY", 0f, 80f).setDuration(1200);
        leftMoveY.setDuration(1200);

        // leftMoveY is one of the 1200 ms animators, so the caller's start and end arrive on the
        // set's first and last frames.
        leftMoveY.addListener(new AnimatorListener() {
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

        ObjectAnimator rightFade = ObjectAnimator.ofFloat(heartRight, "alpha", 0.8f, 0f).setDuration(600);
        // Mirror of the left slide (10 to 100 px) but stretched over 1200 ms, so the right half
        // keeps drifting after it has fully faded at 600 ms.
        ObjectAnimator rightMoveX = ObjectAnimator.ofFloat(heartRight, "translationX", 10f, 100f).setDuration(1200);
        ObjectAnimator rightRotation = ObjectAnimator.ofFloat(heartRight, "rotation", 0f, 90f).setDuration(600);
        ObjectAnimator rightMoveY = ObjectAnimator.ofFloat(heartRight, "translationY", 0f, 80f).setDuration(1200);

        rightMoveY.setDuration(1200);
        // This listener does not forward to the caller. It re-enables the like view at the same
        // moment the left listener does.
        rightMoveY.addListener(new AnimatorListener() {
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
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                    if (like != null) {
                        like.setEnabled(true);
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

        AnimatorSet mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(leftRotation, leftFade, leftMoveX, leftMoveY,
                rightRotation, rightFade, rightMoveX, rightMoveY);
        return mHideLikeAnimatorSet;
    }

    /**
     * Formats a like count. Below 1, including zero and negatives, it returns the pet_text_966
     * string. From 1 to 9999 it returns the digits, so 42 gives "42". Larger counts cap at
     * "9999+", so 12345 gives "9999+".
     */
    public static String getLikeNum(int likeNum) {
        if (likeNum < 1) {
            return PetStringUtil.getString(R.string.pet_text_966);
        }
        if (likeNum <= 9999) {
            return "" + likeNum;
        } else {
            return "9999+";
        }
    }

    /**
     * Unlike getLikeNum, a count of 1 also takes the fixed pet_text_1147 string, as do 0 and
     * negatives. From 2 up the count goes into the pet_text_1010 format string, so 25 passes "25"
     * and 10000 passes "9999+".
     */
    public static String getFriendsLikeNum(int likeNum) {
        if (likeNum <= 1) {
            return PetStringUtil.getString(R.string.pet_text_1147);
        }
        if (likeNum <= 9999) {
            // The count is passed as a String, so the resource's placeholder has to accept a
            // string such as %s; a %d placeholder would throw.
            return String.format(PetStringUtil.getString(R.string.pet_text_1010), String.valueOf(likeNum));
        } else {
            return String.format(PetStringUtil.getString(R.string.pet_text_1010), "9999+");
        }
    }

    /**
     * Starts a short pop for the like icon at once. Over 200 ms the icon grows from scale 0 to 1
     * and fades in. From 500 ms a second alpha animator with the default 300 ms duration fades it
     * out, so the set lasts about 800 ms. mLikeIcon must not be null, since it is used before any
     * check.
     */
    public static void showLikeAnim(final ImageView mLikeIcon) {
        mLikeIcon.setImageResource(MainUtils.getInstance().getRandomHeartImageResource());
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator mAnim5 = ObjectAnimator.ofFloat(mLikeIcon, "alpha", 1f, 0f);
        // Both alpha animators target the same property. The delay keeps the fade-out from
        // starting until the 200 ms pop-in is done.
        mAnim5.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(mLikeIcon, "alpha", 0.f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(mLikeIcon, "scaleX", 0f, 1f).setDuration(200),
                ObjectAnimator.ofFloat(mLikeIcon, "scaleY", 0f, 1f).setDuration(200),
                mAnim5
        );

        set.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes are posted to the view's message queue, so they run on the UI
                // thread after the current callback returns rather than inside it.
                mLikeIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // INVISIBLE rather than GONE keeps the icon's layout space, so nearby
                            // views do not shift between likes.
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mLikeIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                mLikeIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        set.start();
    }

    /**
     * Returns an unstarted 100 ms pulse that shrinks the view from 110% to normal size on both
     * axes; the caller must start it. The view is marked selected while the pulse runs and cleared
     * again on end or cancel.
     */
    public static AnimatorSet showTwinkleAnim(final View mLikeIcon) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator likeIconAnimX = ObjectAnimator.ofFloat(mLikeIcon, "scaleX", 1.1f, 1f);
        likeIconAnimX.setDuration(100);
        ObjectAnimator likeIconAnimY = ObjectAnimator.ofFloat(mLikeIcon, "scaleY", 1.1f, 1f);
        likeIconAnimY.setDuration(100);
        set.playTogether(likeIconAnimX, likeIconAnimY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set directly, not posted, so the selected state shows from the pulse's first
                // frame. The reset below is posted and runs after the end callback returns.
                mLikeIcon.setSelected(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setSelected(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mLikeIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setSelected(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return set;
    }

    /**
     * Returns "" for null or empty input. A value beginning with "http", which also covers https,
     * is rewritten by ImageDisplayer.getS60PicUrl. Anything else, such as a local path, is
     * returned unchanged.
     */
    public static String getHeadDisplayUrl(String headUrl) {
        String headPath = "";
        if (TextUtils.isEmpty(headUrl)) {
            headPath = "";
        } else if (headUrl.indexOf("http") == 0) {
            headPath = ImageDisplayer.getS60PicUrl(headUrl);
        } else {
            headPath = headUrl;
        }
        return headPath;
    }

    /**
     * Same three cases as getHeadDisplayUrl, but remote URLs go through
     * ImageDisplayer.getWebP160PicUrl instead.
     */
    public static String getHeadDisplayUrlWebP160(String headUrl) {
        String headPath = "";
        if (TextUtils.isEmpty(headUrl)) {
            headPath = "";
        } else if (headUrl.indexOf("http") == 0) {
            headPath = ImageDisplayer.getWebP160PicUrl(headUrl);
        } else {
            headPath = headUrl;
        }
        return headPath;
    }

    /**
     * Fades the view in while sliding it 25 px from the right to its resting place over 200 ms. A
     * null view is ignored. Visibility is left as is, so a GONE or INVISIBLE view stays hidden.
     */
    public static void showFadeRightInAnim(final View view) {
        if (view != null) {
            ObjectAnimator mAnim1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            mAnim1.setDuration(200);
            ObjectAnimator mAnim2 = ObjectAnimator.ofFloat(view, "translationX", 25f, 0f);
            mAnim2.setDuration(200);
            AnimatorSet mShowAnimatorSet = new AnimatorSet();
            mShowAnimatorSet.playTogether(mAnim1, mAnim2);
            mShowAnimatorSet.start();
        }
    }

    /**
     * Reverse of showFadeRightInAnim. It fades the view out while moving it 25 px to the right
     * over 200 ms, then sets it GONE. A null view is ignored.
     */
    public static void showFadeLeftOutAnim(final View view) {
        if (view != null) {
            ObjectAnimator mAnim1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            mAnim1.setDuration(200);
            ObjectAnimator mAnim2 = ObjectAnimator.ofFloat(view, "translationX", 0f, 25f);
            mAnim2.setDuration(200);
            AnimatorSet mShowAnimatorSet = new AnimatorSet();
            mShowAnimatorSet.playTogether(mAnim1, mAnim2);
            mShowAnimatorSet.start();
            mShowAnimatorSet.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                // Setting GONE after the fade stops the transparent view from taking layout space
                // or receiving touches.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    /**
     * Starts at once a 200 ms slide of 25 px to the right and returns the running animator, so the
     * caller can cancel it or add listeners. When it ends, the view is set GONE. Alpha is not
     * changed, and view must not be null.
     */
    public static ObjectAnimator getRightOutAnimator(final View view) {
        ObjectAnimator mAnim1 = ObjectAnimator.ofFloat(view, "translationX", 0f, 25f);
        mAnim1.setDuration(200);
        mAnim1.start();
        mAnim1.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return mAnim1;
    }

    /**
     * Counterpart of getRightOutAnimator: starts at once a 200 ms slide from 25 px right back to 0
     * and returns it running. Visibility is not changed, so a view hidden by getRightOutAnimator
     * must be made visible by the caller first.
     */
    public static ObjectAnimator getLeftInAnimator(final View view) {
        ObjectAnimator mAnim1 = ObjectAnimator.ofFloat(view, "translationX", 25f, 0f);
        mAnim1.setDuration(200);
        mAnim1.start();
        return mAnim1;
    }
}
