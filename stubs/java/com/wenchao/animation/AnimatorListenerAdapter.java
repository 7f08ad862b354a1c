// Stand-in for CardStack's AnimatorListenerAdapter (com.wenchao, not served by any registry): an
// Animator.AnimatorListener whose methods do nothing until overridden.
package com.wenchao.animation;

import android.animation.Animator;

public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
