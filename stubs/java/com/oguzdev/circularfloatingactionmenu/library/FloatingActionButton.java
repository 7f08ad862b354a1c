// Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library); the app calls a
// changed copy of it whose API no served version has (Builder(Activity, size)). Part of a small working
// replacement written from the app's callers: the round main button, size by size pixels, floating over the
// screen's content in its lower right corner; FloatingActionMenu opens its sub-buttons around it.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingActionButton extends FrameLayout {

    private FloatingActionButton(Activity activity, int size, View contentView) {
        super(activity);
        setClickable(true);
        if (contentView != null) {
            addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        int margin = size / 6;
        params.setMargins(margin, margin, margin, margin);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);
    }

    public static class Builder {
        private final Activity mActivity;
        private final int mSize;
        private View mContentView;

        public Builder(Activity activity, int size) {
            mActivity = activity;
            mSize = size;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        /** The button, placed on the activity's content. */
        public FloatingActionButton build() {
            return new FloatingActionButton(mActivity, mSize, mContentView);
        }
    }
}
