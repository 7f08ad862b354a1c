// Stand-in for simplifyspan's SpecialClickableUnit (cn.iwgang:simplifyspan, not served by any registry):
// the click part of a text unit: its listener and the background shown while the text is pressed.
package cn.iwgang.simplifyspan.unit;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

public class SpecialClickableUnit {
    private final OnClickableSpanListener mListener;
    private int mPressBgColor;

    public SpecialClickableUnit(OnClickableSpanListener listener) {
        mListener = listener;
    }

    public SpecialClickableUnit setPressBgColor(int color) {
        mPressBgColor = color;
        return this;
    }

    public OnClickableSpanListener getListener() {
        return mListener;
    }

    public int getPressBgColor() {
        return mPressBgColor;
    }
}
