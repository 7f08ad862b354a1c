// Stand-in for simplifyspan's SimplifySpanBuild (cn.iwgang:simplifyspan, not served by any registry):
// builds a real SpannableStringBuilder from plain text and special units (colour, size, inline image,
// clickable text with a pressed background) and, when a unit is clickable, lets the TextView take taps.
package cn.iwgang.simplifyspan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

public class SimplifySpanBuild {
    private final Context mContext;
    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private boolean mHasClickable;

    public SimplifySpanBuild(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialTextUnit unit) {
        String text = unit.getText();
        if (text == null || text.length() == 0) {
            return this;
        }
        int start = mBuilder.length();
        mBuilder.append(text);
        int end = mBuilder.length();
        if (unit.getTextSize() > 0) {
            int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, unit.getTextSize(),
                    mContext.getResources().getDisplayMetrics()));
            mBuilder.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unit.getTextColor() != 0) {
            mBuilder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unit.getClickableUnit() != null) {
            mBuilder.setSpan(new UnitClickSpan(unit.getClickableUnit(), text, unit.getTextColor()), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHasClickable = true;
        }
        return this;
    }

    /** A unit without a bitmap adds nothing. */
    public SimplifySpanBuild appendSpecialUnit(SpecialImageUnit unit) {
        if (unit.getBitmap() == null) {
            return this;
        }
        int start = mBuilder.length();
        mBuilder.append("\uFFFC");
        mBuilder.setSpan(new BitmapSpan(unit), start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        if (mHasClickable && mTextView != null) {
            mTextView.setMovementMethod(PressMovementMethod.INSTANCE);
            mTextView.setHighlightColor(Color.TRANSPARENT);
        }
        return mBuilder;
    }

    private static class UnitClickSpan extends ClickableSpan {
        private final SpecialClickableUnit mUnit;
        private final String mText;
        private final int mColor;

        UnitClickSpan(SpecialClickableUnit unit, String text, int color) {
            mUnit = unit;
            mText = text;
            mColor = color;
        }

        @Override
        public void onClick(View widget) {
            if (mUnit.getListener() != null) {
                mUnit.getListener().onClick((TextView) widget, mText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            if (mColor != 0) {
                ds.setColor(mColor);
            }
        }
    }

    /** Draws the unit's bitmap scaled to its size, placed in the line by the unit's gravity. */
    private static class BitmapSpan extends ReplacementSpan {
        private final SpecialImageUnit mUnit;

        BitmapSpan(SpecialImageUnit unit) {
            mUnit = unit;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
                fm.top = pfm.top;
                fm.bottom = pfm.bottom;
                int extra = mUnit.getHeight() - (pfm.descent - pfm.ascent);
                if (extra > 0) {
                    fm.ascent -= extra / 2;
                    fm.top = fm.ascent;
                    fm.descent += extra - extra / 2;
                    fm.bottom = fm.descent;
                }
            }
            return mUnit.getWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            int h = mUnit.getHeight();
            int drawTop;
            if (mUnit.getGravity() == SpecialImageUnit.GRAVITY_CENTER) {
                drawTop = top + (bottom - top - h) / 2;
            } else if (mUnit.getGravity() == SpecialImageUnit.GRAVITY_BASELINE) {
                drawTop = y - h;
            } else {
                drawTop = bottom - h;
            }
            Rect dst = new Rect((int) x, drawTop, (int) x + mUnit.getWidth(), drawTop + h);
            canvas.drawBitmap(mUnit.getBitmap(), null, dst, paint);
        }
    }

    /** Link taps, with the pressed unit's background shown from touch down until up or cancel. */
    private static class PressMovementMethod extends LinkMovementMethod {
        static final PressMovementMethod INSTANCE = new PressMovementMethod();
        private BackgroundColorSpan mPressSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                clearPress(buffer);
                UnitClickSpan span = spanAt(widget, buffer, event);
                if (span != null && span.mUnit.getPressBgColor() != 0) {
                    mPressSpan = new BackgroundColorSpan(span.mUnit.getPressBgColor());
                    buffer.setSpan(mPressSpan, buffer.getSpanStart(span), buffer.getSpanEnd(span),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            boolean handled = super.onTouchEvent(widget, buffer, event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                clearPress(buffer);
            }
            return handled;
        }

        private void clearPress(Spannable buffer) {
            if (mPressSpan != null) {
                buffer.removeSpan(mPressSpan);
                mPressSpan = null;
            }
        }

        private UnitClickSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            UnitClickSpan[] spans = buffer.getSpans(offset, offset, UnitClickSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
