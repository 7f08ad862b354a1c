/*
 * mHoverStatus gates the calls: showHover runs only from DISAPPEARED and dismissHover only from
 * APPEARED, so a call during an animation is dropped. The child animators are built from views
 * found by id and replayed on every show or dismiss, together with a fade of the whole layout. The
 * snapshot is taken while the layout is still gone, so it shows only what lies beneath it.
 */
package callara.client.android.uilibrary.androidviewhover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay over the screen that is gone until showHover(): then it covers the screen with a
 * blurred picture of what was under it, puts the hover view on top and plays the children's
 * appear animations; dismissHover() plays the disappear animations and goes away again.
 */
public class BlurLayout extends RelativeLayout {
    /**
     * Scale-down factor of the snapshot; a 1080 by 1920 window gives a 135 by 240 bitmap.
     */
    private static final int BLUR_SCALE = 8;
    private static final int DURATION = 300;

    public enum HOVER_STATUS {
        APPEARING, APPEARED, DISAPPEARING, DISAPPEARED
    }

    private View mHoverView;
    private final ImageView mBlurImage;
    private HOVER_STATUS mHoverStatus = HOVER_STATUS.DISAPPEARED;
    private final List<Animator> mAppearAnimators = new ArrayList<>();
    private final List<Animator> mDisappearAnimators = new ArrayList<>();

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBlurImage = new ImageView(context);
        mBlurImage.setScaleType(ImageView.ScaleType.FIT_XY);
        setVisibility(GONE);
    }

    public HOVER_STATUS getHoverStatus() {
        return mHoverStatus;
    }

    public void setHoverView(View hoverView) {
        mHoverView = hoverView;
    }

    public void addChildAppearAnimatorWithFlip(View hover, int childId) {
        addAnimator(mAppearAnimators, hover, childId, "rotationY", 90f, 0f);
    }

    public void addChildDisappearAnimatorWithFlip(View hover, int childId) {
        addAnimator(mDisappearAnimators, hover, childId, "rotationY", 0f, 90f);
    }

    public void addChildAppearAnimatorWithRotate(View hover, int childId) {
        addAnimator(mAppearAnimators, hover, childId, "rotation", -180f, 0f);
    }

    public void addChildDisappearAnimatorWithRotate(View hover, int childId) {
        addAnimator(mDisappearAnimators, hover, childId, "rotation", 0f, 180f);
    }

    private void addAnimator(List<Animator> animators, View hover, int childId, String property, float from, float to) {
        // childId is looked up in the given hover view, and an id that is not found adds nothing;
        // animators pile up in the list, and each one added plays on every later show or dismiss.
        View child = hover.findViewById(childId);
        if (child != null) {
            animators.add(ObjectAnimator.ofFloat(child, property, from, to).setDuration(DURATION));
        }
    }

    public void showHover() {
        if (mHoverView == null || mHoverStatus != HOVER_STATUS.DISAPPEARED) {
            return;
        }
        // The status moves to APPEARING at once, so a second showHover during the animation is
        // ignored.
        mHoverStatus = HOVER_STATUS.APPEARING;
        // The old children are cleared and the snapshot is taken before the layout turns visible,
        // so the overlay does not draw itself into its own blur.
        removeAllViews();
        mBlurImage.setImageBitmap(blurredSnapshot());
        ViewGroup.LayoutParams match = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mBlurImage, match);
        // The hover view is taken from any parent it had, because a view can have only one parent.
        if (mHoverView.getParent() != null) {
            ((ViewGroup) mHoverView.getParent()).removeView(mHoverView);
        }
        addView(mHoverView, match);
        setVisibility(VISIBLE);
        play(mAppearAnimators, 0f, 1f, HOVER_STATUS.APPEARED);
    }

    public void dismissHover() {
        if (mHoverStatus != HOVER_STATUS.APPEARED) {
            return;
        }
        mHoverStatus = HOVER_STATUS.DISAPPEARING;
        play(mDisappearAnimators, 1f, 0f, HOVER_STATUS.DISAPPEARED);
    }

    private void play(List<Animator> childAnimators, float fromAlpha, float toAlpha, final HOVER_STATUS endStatus) {
        List<Animator> all = new ArrayList<>(childAnimators);
        all.add(ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha).setDuration(DURATION));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(all);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This listener is the only place that sets the end states, so dismissHover works
                // only after the appear set has finished.
                mHoverStatus = endStatus;
                if (endStatus == HOVER_STATUS.DISAPPEARED) {
                    setVisibility(GONE);
                    // Clearing the children and the image lets go of the hover view and the bitmap
                    // until the next show.
                    removeAllViews();
                    mBlurImage.setImageBitmap(null);
                }
            }
        });
        set.start();
    }

    /**
     * The window content under this overlay drawn at 1/8 size; shown stretched back, it is soft.
     */
    private Bitmap blurredSnapshot() {
        View root = getRootView();
        int w = root.getWidth() / BLUR_SCALE;
        int h = root.getHeight() / BLUR_SCALE;
        // A root that is not yet measured, or is smaller than 8 pixels on a side, gives no bitmap,
        // and the image stays empty.
        if (w <= 0 || h <= 0) {
            return null;
        }
        int[] location = new int[2];
        ((View) getParent()).getLocationInWindow(location);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / BLUR_SCALE, 1f / BLUR_SCALE);
        // The shift is given in window pixels, which the earlier scale reduces to 1/8: a parent at
        // (0, 100) with a top of 20 moves the drawing up 120 window pixels, which is 15 bitmap
        // pixels, so the snapshot starts at this layout's corner.
        canvas.translate(-location[0] - getLeft(), -location[1] - getTop());
        root.draw(canvas);
        return bitmap;
    }
}
