// Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library); the app calls a
// changed copy of it whose API no served version has (Builder(Activity, size)). Part of a small working
// replacement written from the app's callers: one sub-button, size by size pixels, holding its content view;
// FloatingActionMenu places it when the menu opens.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

    private SubActionButton(Activity activity, int size, View contentView) {
        super(activity);
        setClickable(true);
        setLayoutParams(new LayoutParams(size, size));
        if (contentView != null) {
            addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /** Builds one button per build() call, each with the content view set last. */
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

        public SubActionButton build() {
            return new SubActionButton(mActivity, mSize, mContentView);
        }
    }
}
