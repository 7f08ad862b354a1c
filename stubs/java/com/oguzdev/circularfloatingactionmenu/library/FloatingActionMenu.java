// Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library); the app calls a
// changed copy of it whose API no served version has. Part of a small working replacement written from the
// app's callers: a tap on the main button opens the sub-buttons on a quarter circle around it (from its
// left to above it, fitting a button in the lower right corner), sliding out of it, and a second tap, or
// close(), takes them back; the state listener hears of each opening and closing.
package com.oguzdev.circularfloatingactionmenu.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenu {
    private static final int START_ANGLE = 180;
    private static final int END_ANGLE = 270;
    private static final int DURATION = 300;

    private final View mMainActionView;
    private final List<View> mSubActionViews;
    private boolean mOpen;
    private MenuStateChangeListener mStateChangeListener;

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    private FloatingActionMenu(View mainActionView, List<View> subActionViews) {
        mMainActionView = mainActionView;
        mSubActionViews = subActionViews;
        mMainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpen) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    private void open(boolean animated) {
        ViewGroup parent = (ViewGroup) mMainActionView.getParent();
        int centerX = mMainActionView.getLeft() + mMainActionView.getWidth() / 2;
        int centerY = mMainActionView.getTop() + mMainActionView.getHeight() / 2;
        int radius = Math.max(mMainActionView.getWidth(), mMainActionView.getHeight()) * 2;
        int count = mSubActionViews.size();
        for (int i = 0; i < count; i++) {
            View sub = mSubActionViews.get(i);
            double angle = Math.toRadians(count == 1 ? START_ANGLE : START_ANGLE + (END_ANGLE - START_ANGLE) * i / (double) (count - 1));
            int x = centerX + (int) Math.round(radius * Math.cos(angle));
            int y = centerY + (int) Math.round(radius * Math.sin(angle));
            ViewGroup.LayoutParams size = sub.getLayoutParams();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height, Gravity.TOP | Gravity.LEFT);
            params.leftMargin = x - size.width / 2;
            params.topMargin = y - size.height / 2;
            sub.animate().cancel();
            if (sub.getParent() != null) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
            parent.addView(sub, params);
            if (animated) {
                sub.setTranslationX(centerX - x);
                sub.setTranslationY(centerY - y);
                sub.setAlpha(0);
                sub.animate().translationX(0).translationY(0).alpha(1).setDuration(DURATION).setListener(null);
            } else {
                sub.setTranslationX(0);
                sub.setTranslationY(0);
                sub.setAlpha(1);
            }
        }
        mOpen = true;
        if (mStateChangeListener != null) {
            mStateChangeListener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!mOpen) {
            return;
        }
        int centerX = mMainActionView.getLeft() + mMainActionView.getWidth() / 2;
        int centerY = mMainActionView.getTop() + mMainActionView.getHeight() / 2;
        for (final View sub : mSubActionViews) {
            if (animated) {
                float dx = centerX - (sub.getLeft() + sub.getWidth() / 2);
                float dy = centerY - (sub.getTop() + sub.getHeight() / 2);
                sub.animate().translationX(dx).translationY(dy).alpha(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (sub.getParent() != null && !mOpen) {
                            ((ViewGroup) sub.getParent()).removeView(sub);
                        }
                    }
                });
            } else if (sub.getParent() != null) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
        }
        mOpen = false;
        if (mStateChangeListener != null) {
            mStateChangeListener.onMenuClosed(this);
        }
    }

    public static class Builder {
        private final List<View> mSubActionViews = new ArrayList<>();
        private View mMainActionView;

        public Builder(Activity activity) {
        }

        public Builder addSubActionView(View subActionView) {
            mSubActionViews.add(subActionView);
            return this;
        }

        public Builder attachTo(View mainActionView) {
            mMainActionView = mainActionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(mMainActionView, mSubActionViews);
        }
    }
}
