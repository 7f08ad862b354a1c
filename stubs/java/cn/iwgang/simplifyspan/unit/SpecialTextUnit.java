// Stand-in for simplifyspan's SpecialTextUnit (cn.iwgang:simplifyspan, not served by any registry):
// a piece of text with its own colour, size (sp) and optional click part. A colour or size of 0 means unset.
package cn.iwgang.simplifyspan.unit;

public class SpecialTextUnit {
    private final String mText;
    private int mTextColor;
    private float mTextSize;
    private SpecialClickableUnit mClickableUnit;

    public SpecialTextUnit(String text) {
        mText = text;
    }

    public SpecialTextUnit(String text, int textColor) {
        mText = text;
        mTextColor = textColor;
    }

    public SpecialTextUnit setSpecialTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public SpecialTextUnit setTextSize(float sp) {
        mTextSize = sp;
        return this;
    }

    public SpecialTextUnit setSpecialClickableUnit(SpecialClickableUnit unit) {
        mClickableUnit = unit;
        return this;
    }

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public SpecialClickableUnit getClickableUnit() {
        return mClickableUnit;
    }
}
