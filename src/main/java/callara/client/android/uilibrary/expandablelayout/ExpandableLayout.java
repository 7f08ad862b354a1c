/*
 * Builds a vertical pair of frames: a header that is always shown and a content frame that starts
 * GONE and is shown or hidden by animating its layout height. The constructor inflates both frames
 * from layout attributes. show() and hide() flip the open flag and hand a start and end height to
 * one shared animator. The animator's end listener decides the final visibility from the flag, so
 * the flag, not the animation, is the source of truth.
 */
package callara.client.android.uilibrary.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import callara.client.android.sharelib.R;

/**
 * A header that is always shown and a content below it that starts hidden; show() unfolds the
 * content and hide() folds it away, each over el_duration ms. The header and the content are
 * inflated from the el_headerLayout and el_contentLayout layouts.
 */
public class ExpandableLayout extends LinearLayout {
    private final FrameLayout mHeaderLayout;
    private final FrameLayout mContentLayout;
    private final int mDuration;
    /**
     * Holds the target state: it changes as soon as show or hide is called, before the animation
     * finishes.
     */
    private boolean mIsOpened;
    /**
     * Kept so that a new show or hide can cancel the one still running.
     */
    private ValueAnimator mAnimator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
        int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
        // Without el_duration, falls back to the platform's short animation time.
        mDuration = a.getInt(R.styleable.ExpandableLayout_el_duration, getResources().getInteger(android.R.integer.config_shortAnimTime));
        a.recycle();
        mHeaderLayout = new FrameLayout(context);
        mContentLayout = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A zero resource id means the attribute was absent, and the frame is left empty.
        if (headerId != 0) {
            inflater.inflate(headerId, mHeaderLayout, true);
        }
        if (contentId != 0) {
            inflater.inflate(contentId, mContentLayout, true);
        }
        // Starts hidden, matching mIsOpened starting false.
        mContentLayout.setVisibility(GONE);
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FrameLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void show() {
        if (mIsOpened) {
            return;
        }
        mIsOpened = true;
        // Measures at the real width once laid out, so wrapped children report their true height;
        // before the first layout the width is 0 and the width is left unconstrained instead.
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED;
        mContentLayout.measure(width, MeasureSpec.UNSPECIFIED);
        // Grows from 0 to the measured height, so a show always starts from a collapsed frame.
        animateContent(0, mContentLayout.getMeasuredHeight());
    }

    public void hide() {
        if (!mIsOpened) {
            return;
        }
        mIsOpened = false;
        // Starts from the current on-screen height, so hiding partway through a show shrinks from
        // where it is.
        animateContent(mContentLayout.getHeight(), 0);
    }

    /**
     * Runs the content height from one value to the other; at the end an open content wraps its
     * children again and a closed one is gone.
     */
    private void animateContent(int from, int to) {
        if (mAnimator != null) {
            // Cancelling runs the old end listener, which restores WRAP_CONTENT and applies the
            // already-updated flag; the next lines then overwrite the height.
            mAnimator.cancel();
        }
        // The start height is set before the frame is made visible, so it never flashes at full
        // height for a frame.
        mContentLayout.getLayoutParams().height = from;
        mContentLayout.setVisibility(VISIBLE);
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each tick writes the animated height into the layout params and asks for a new
                // layout so the parent moves with it.
                mContentLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                mContentLayout.requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Going back to wrapping lets the open content resize later when its children
                // change.
                mContentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Reads the flag at the end, so the final visibility follows the last call made,
                // not this animation's direction.
                mContentLayout.setVisibility(mIsOpened ? VISIBLE : GONE);
            }
        });
        mAnimator.start();
    }
}
