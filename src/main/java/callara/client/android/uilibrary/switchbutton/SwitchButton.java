/*
 * Draws an on/off switch on top of the CompoundButton's own drawing. onDraw places a pill-shaped
 * track at the right edge inside the padding and a round knob at the on or off end. mListener
 * mirrors the listener given to the superclass, so setChecked(checked, false) can detach it and
 * then reattach it.
 */
package callara.client.android.uilibrary.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (blue when on, grey when off) with a white knob at its end.
 * With the button drawable set to none only the text is drawn.
 */
public class SwitchButton extends CompoundButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Copy of the registered listener, kept so the silent setChecked can restore it.
     */
    private OnCheckedChangeListener mListener;
    private boolean mDrawableNone;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so a tap toggles it, with a minimum size of 48 by 28 density-independent
        // pixels.
        setClickable(true);
        setMinimumWidth((int) (48 * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (28 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state; with notify false the change listener is not told.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
        } else {
            // Detaching the listener, changing state, then reattaching it leaves the state changed
            // without a callback.
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(mListener);
        }
    }

    public void setButtonDrawableIsNone(boolean none) {
        mDrawableNone = none;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only what super.onDraw drew stays when the drawable is set to none.
        if (mDrawableNone) {
            return;
        }
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track is at most 1.8 times as wide as it is tall: height 56 with 200 available gives
        // width 100.8.
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), h * 1.8f);
        // Right-aligned inside the padding, so any text drawn by the superclass stays to its left.
        float left = getWidth() - getPaddingRight() - w;
        mRect.set(left, getPaddingTop(), left + w, getPaddingTop() + h);
        mPaint.setColor(isChecked() ? Color.parseColor("#FF507DAF") : Color.parseColor("#FFCCCCCC"));
        // A corner radius of half the height turns the rectangle's ends into semicircles.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        // The knob is white when enabled and a paler grey when disabled.
        mPaint.setColor(isEnabled() ? Color.WHITE : Color.parseColor("#FFEEEEEE"));
        float cx = isChecked() ? mRect.right - h / 2 : mRect.left + h / 2;
        // The knob is centred h/2 from the on or off end, and its radius of h/2 - 2 leaves a
        // 2-pixel rim of track around it.
        canvas.drawCircle(cx, mRect.centerY(), h / 2 - 2, mPaint);
    }
}
