// Stand-in for Droppy (com.shehabic.droppy), a drop-down popup menu library; the app calls a changed copy of
// it whose API no served version has (DroppyMenuItem with text colour and size, addSeparator with margins,
// show(x, y)). A small working replacement written from the app's callers: a popup window under the anchor
// view holding the items and separators in the order they were added, on a dark ground; a tap on an item
// closes the popup and reports the item's index to the click callback.
package com.shehabic.droppy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class DroppyMenuPopup {
    private final Context mContext;
    private final View mAnchor;
    private final List<Object> mEntries; // DroppyMenuItem, or int[4] separator margins
    private final DroppyClickCallbackInterface mOnClick;
    private PopupWindow mPopupWindow;

    private DroppyMenuPopup(Builder builder) {
        mContext = builder.mContext;
        mAnchor = builder.mAnchor;
        mEntries = new ArrayList<>(builder.mEntries);
        mOnClick = builder.mOnClick;
    }

    /** Shows the menu below the anchor, moved by the offsets (pixels). */
    public void show(int xOffset, int yOffset) {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xEE333333);
        int id = 0;
        for (Object entry : mEntries) {
            if (entry instanceof DroppyMenuItem) {
                final int itemId = id++;
                View row = ((DroppyMenuItem) entry).createView(mContext);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        if (mOnClick != null) {
                            mOnClick.call(v, itemId);
                        }
                    }
                });
                list.addView(row);
            } else {
                int[] margins = (int[]) entry;
                View line = new View(mContext);
                line.setBackgroundColor(0x55FFFFFF);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(margins[0], margins[1], margins[2], margins[3]);
                list.addView(line, params);
            }
        }
        mPopupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // a background lets a tap outside the menu close it
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(mAnchor, xOffset, yOffset);
    }

    public static class Builder {
        private final Context mContext;
        private final View mAnchor;
        private final List<Object> mEntries = new ArrayList<>();
        private DroppyClickCallbackInterface mOnClick;
        private boolean mTriggerOnAnchorClick = true;

        public Builder(Context context, View anchor) {
            mContext = context;
            mAnchor = anchor;
        }

        /** Whether a tap on the anchor shows the menu (it does unless turned off). */
        public Builder triggerOnAnchorClick(boolean trigger) {
            mTriggerOnAnchorClick = trigger;
            return this;
        }

        public Builder addMenuItem(DroppyMenuItem item) {
            mEntries.add(item);
            return this;
        }

        /** A thin line between items, with these margins (pixels). */
        public Builder addSeparator(int left, int top, int right, int bottom) {
            mEntries.add(new int[]{left, top, right, bottom});
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface onClick) {
            mOnClick = onClick;
            return this;
        }

        public DroppyMenuPopup build() {
            final DroppyMenuPopup popup = new DroppyMenuPopup(this);
            if (mTriggerOnAnchorClick) {
                mAnchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.show(0, 0);
                    }
                });
            }
            return popup;
        }
    }
}
