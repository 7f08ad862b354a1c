/*
 * Small helpers for views: a click listener that tells single taps from double taps, setters for
 * the left and right compound drawables of a TextView, and a choice of placeholder picture by
 * size. The drawable setters keep the other three drawables as they are.
 */
package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.uilibrary.R;

public class ViewUtils {
    /**
     * Two taps closer than this many ms make a double click.
     */
    private static final int DOUBLE_CLICK_TIME = 300;

    private ViewUtils() {
    }

    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    /**
     * A tap waits DOUBLE_CLICK_TIME ms: a second tap within it reports a double click, otherwise
     * the single click is reported.
     */
    public static void registerDoubleClickListener(final View view, final OnDoubleClickListener listener) {
        // With no listener the view's current click listener stays in place; otherwise it is
        // replaced.
        if (listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Set while a first tap waits for a possible second one; each registered view gets its
            // own flag and runnable.
            private boolean mWaiting;
            private final Runnable mSingle = new Runnable() {
                @Override
                public void run() {
                    mWaiting = false;
                    listener.OnSingleClick(view);
                }
            };

            @Override
            public void onClick(View v) {
                if (mWaiting) {
                    mWaiting = false;
                    v.removeCallbacks(mSingle);
                    listener.OnDoubleClick(v);
                } else {
                    mWaiting = true;
                    // Every single click is therefore reported only after the 300 ms wait, and a
                    // second tap before then cancels this post.
                    v.postDelayed(mSingle, DOUBLE_CLICK_TIME);
                }
            }
        });
    }

    public static void setLeftDrawable(TextView view, int resId) {
        setLeftDrawable(view, view.getResources().getDrawable(resId));
    }

    /**
     * Null clears the left drawable.
     */
    public static void setLeftDrawable(TextView view, Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws a drawable at its own bounds, so without these intrinsic
            // bounds it would take up no space.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // The array is ordered left, top, right, bottom; the other three entries are passed back
        // unchanged.
        Drawable[] ds = view.getCompoundDrawables();
        view.setCompoundDrawables(drawable, ds[1], ds[2], ds[3]);
    }

    public static void setRightDrawable(TextView view, int resId) {
        Drawable drawable = view.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Drawable[] ds = view.getCompoundDrawables();
        view.setCompoundDrawables(ds[0], ds[1], drawable, ds[3]);
    }

    /**
     * Null clears the right drawable.
     */
    public static void setRightDrawable(TextView view, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] ds = view.getCompoundDrawables();
        view.setCompoundDrawables(ds[0], ds[1], drawable, ds[3]);
    }

    public static void clearCompoundDrawable(TextView view) {
        view.setCompoundDrawables(null, null, null, null);
    }

    /**
     * The placeholder picture for an image box this many pixels wide: small, middle or large.
     */
    public static int getDefaultImageResId(int width) {
        // For example, a width of 299 gives the small picture, 300 to 599 the middle one, and 600
        // or more the large one.
        if (width < 300) {
            return R.drawable.default_image_small;
        } else if (width < 600) {
            return R.drawable.default_image_middle;
        }
        return R.drawable.default_image_large;
    }
}
