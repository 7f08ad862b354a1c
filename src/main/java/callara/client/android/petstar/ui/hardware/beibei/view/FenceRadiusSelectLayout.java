/*
 * Builds one equal-width TextView per entry of RADII, in order, and colours the cells by position.
 * A tap highlights that cell and reports its index and radius, while setValueAndSelect highlights
 * by value without reporting anything.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the fence radii (metres) to choose from; the chosen one is highlighted and reported.
 */
public class FenceRadiusSelectLayout extends LinearLayout {
    /**
     * Public so callers can map an index back to metres; the cell order follows this array.
     */
    public static final int[] RADII = {100, 200, 300, 500};

    private OnItemClickCallback mOnItemClickCallback;

    public FenceRadiusSelectLayout(Context context) {
        this(context, null);
    }

    public FenceRadiusSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < RADII.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setText(RADII[i] + "m");
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (mOnItemClickCallback != null) {
                        // Tapping the third cell, for example, reports (2, 300).
                        mOnItemClickCallback.onItemClick(position, RADII[position]);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Highlights the radius of this value (nothing when it is not one of RADII). */
    public void setValueAndSelect(int value) {
        // Stays -1 when the value is not in RADII, which leaves every cell unhighlighted;
        // setValueAndSelect(500) gives position 3.
        int position = -1;
        for (int i = 0; i < RADII.length; i++) {
            if (RADII[i] == value) {
                position = i;
            }
        }
        select(position);
    }

    private void select(int position) {
        // Assumes every child is one of the TextViews added by the constructor, at the index of
        // its radius.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.parseColor("#5788FF") : Color.parseColor("#999999"));
        }
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mOnItemClickCallback = callback;
    }

    public interface OnItemClickCallback {
        void onItemClick(int position, int value);
    }
}
