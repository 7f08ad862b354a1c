// Stand-in for wenchao's CardStack (com.wenchao.cardstack, not served by any registry): a small working
// swipeable card stack. It shows the adapter's items from the current index as up to three stacked cards
// (each a view of the content layout bound by the adapter); the top card follows a drag and is discarded
// to the side it is thrown, or by discardTop, after which the index moves on. Sections/directions:
// 0 up-left, 1 up-right, 2 down-left, 3 down-right, 4 no sideways move yet.
package com.wenchao.cardstack;

import android.animation.Animator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.wenchao.animation.AnimatorListenerAdapter;

public class CardStack extends FrameLayout {
    private static final int STACK_SIZE = 3;
    private static final int ANIM_DURATION = 250;

    private final int mTouchSlop;
    private int mStackMargin;
    private ArrayAdapter<?> mAdapter;
    private CardEventListener mListener;
    private int mIndex;
    private boolean mAnimating;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindCards();
        }

        @Override
        public void onInvalidated() {
            bindCards();
        }
    };

    public interface CardEventListener {
        boolean swipeEnd(int section, float distance);

        boolean swipeStart(int section, float distanceX, float distanceY);

        boolean swipeContinue(int section, float distanceX, float distanceY);

        void discarded(int mIndex, int direction, boolean isSwipe);

        boolean topCardTapped();
    }

    public CardStack(Context context) {
        this(context, null);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Builds the card views from this layout; the adapter gets each one as its convertView. */
    public void setContentResource(int layoutRes) {
        removeAllViews();
        for (int i = 0; i < STACK_SIZE; i++) {
            FrameLayout card = new FrameLayout(getContext());
            card.addView(LayoutInflater.from(getContext()).inflate(layoutRes, card, false));
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        bindCards();
    }

    public void setStackMargin(int margin) {
        mStackMargin = margin;
        bindCards();
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        bindCards();
    }

    public void setListener(CardEventListener listener) {
        mListener = listener;
    }

    public View getTopView() {
        View card = topCard();
        return card == null ? null : ((FrameLayout) card).getChildAt(0);
    }

    public int getCurrIndex() {
        return mIndex;
    }

    public boolean isDiscardTopAnimFinish() {
        return !mAnimating;
    }

    public void reset(boolean resetIndex) {
        if (resetIndex) {
            mIndex = 0;
        }
        mAnimating = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        mDragging = false;
        bindCards();
    }

    /** Throws the top card out to the direction's side, then reports it discarded. */
    public void discardTop(final int direction, final boolean isSwipe) {
        final View card = topCard();
        if (card == null || mAnimating || mAdapter == null || mIndex >= mAdapter.getCount()) {
            return;
        }
        mAnimating = true;
        float width = getWidth() > 0 ? getWidth() : card.getWidth();
        boolean left = direction == 0 || direction == 2;
        boolean up = direction == 0 || direction == 1;
        card.animate().translationX((left ? -1.5f : 1.5f) * Math.max(width, 1))
                .translationY(card.getTranslationY() + (up ? -0.25f : 0.25f) * getHeight())
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        card.animate().setListener(null);
                        if (!mAnimating) {
                            return;
                        }
                        mAnimating = false;
                        removeView(card);
                        addView(card, 0);
                        mIndex++;
                        bindCards();
                        if (mListener != null) {
                            mListener.discarded(mIndex, direction, isSwipe);
                        }
                    }
                }).start();
    }

    private View topCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Card k from the top shows item mIndex + k, set back by k stack margins. */
    private void bindCards() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int k = 0; k < getChildCount(); k++) {
            FrameLayout card = (FrameLayout) getChildAt(getChildCount() - 1 - k);
            int position = mIndex + k;
            card.setTranslationX(0);
            card.setTranslationY(k * mStackMargin);
            card.setRotation(0);
            card.setScaleX(1f - 0.04f * k);
            card.setScaleY(1f - 0.04f * k);
            if (position < count) {
                View content = card.getChildAt(0);
                View bound = mAdapter.getView(position, content, card);
                if (bound != content) {
                    card.removeAllViews();
                    card.addView(bound);
                }
                card.setVisibility(VISIBLE);
            } else {
                card.setVisibility(INVISIBLE);
            }
        }
    }

    private boolean canSwipe() {
        return !mAnimating && mAdapter != null && mIndex < mAdapter.getCount() && topCard() != null;
    }

    private int section(float dx, float dy) {
        if (Math.abs(dx) < mTouchSlop) {
            return 4;
        }
        return (dy < 0 ? 0 : 2) + (dx < 0 ? 0 : 1);
    }

    private void startDrag(float dx, float dy) {
        mDragging = true;
        if (mListener != null) {
            mListener.swipeStart(section(dx, dy), dx, dy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && canSwipe()) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.hypot(dx, dy) > mTouchSlop) {
                startDrag(dx, dy);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        View card = topCard();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    startDrag(dx, dy);
                }
                if (mDragging) {
                    card.setTranslationX(dx);
                    card.setTranslationY(dy);
                    card.setRotation(getWidth() > 0 ? 15f * dx / getWidth() : 0);
                    if (mListener != null) {
                        mListener.swipeContinue(section(dx, dy), dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    if (mListener != null) {
                        mListener.topCardTapped();
                    }
                    return true;
                }
                mDragging = false;
                int section = section(dx, dy);
                boolean allowed = mListener == null || mListener.swipeEnd(section, (float) Math.hypot(dx, dy));
                if (allowed && section != 4 && Math.abs(dx) > getWidth() / 4f) {
                    discardTop(section, true);
                } else {
                    card.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIM_DURATION).start();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                card.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIM_DURATION).start();
                return true;
            default:
                return true;
        }
    }
}
