/*
 * Creates a TextView badge for a target view by moving the target into a new FrameLayout and
 * stacking the badge over it. The badge starts hidden and show and hide toggle it. The position
 * and margin setters recompute its gravity and margins through applyPosition.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label pinned to a corner of another view. The target is wrapped in a FrameLayout
 * that takes its place in its parent, and the badge sits on top of it. Positions: 1 top left,
 * 2 top right, 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {
    private int mHorizontalMargin;
    private int mVerticalMargin;
    private int mPosition = 2;

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(context);
        if (parent != null) {
            // The container takes the target's index and layout params, so it fills exactly the
            // slot the target had; without a parent the container is attached nowhere and can be
            // reached only through the target's getParent().
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    public void setBadgeMargin(int horizontalMargin, int verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        applyPosition();
    }

    public void setBadgePosition(int position) {
        mPosition = position;
        applyPosition();
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP, Gravity.LEFT | Gravity.BOTTOM,
                Gravity.RIGHT | Gravity.BOTTOM, Gravity.CENTER};
        // Out-of-range positions are clamped: 0 or less behaves as 1 (top left), and 6 or more as
        // 5 (centre).
        lp.gravity = gravities[Math.max(1, Math.min(5, mPosition)) - 1];
        // The same margins go on both sides, so each pair pushes the badge in from whichever edge
        // its gravity holds it to.
        lp.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
