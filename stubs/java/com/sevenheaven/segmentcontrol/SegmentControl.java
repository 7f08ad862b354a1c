// Stand-in for sevenheaven's SegmentControl (com.sevenheaven.segmentcontrol, not served by any registry): a
// small working segmented control. Draws one segment per text in a rounded frame (the selected one filled),
// selects a segment on tap and reports its index. Layout attributes are read as sharelib's R.styleable
// names them: texts ("A|B|C"), colors (frame/fill), text_colors, text_colors_select, cornerRadius,
// horizonGap, verticalGap and android:textSize.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.sharelib.R;

public class SegmentControl extends View {
    private String[] mTexts = new String[0];
    private int mColor;
    private int mTextColor;
    private int mSelectedTextColor;
    private float mCornerRadius;
    private int mHorizontalGap;
    private int mVerticalGap;
    private int mSelectedIndex;
    private OnSegmentControlClickListener mListener;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String texts = a.getString(R.styleable.SegmentControl_texts);
        if (texts != null && texts.length() > 0) {
            mTexts = texts.split("\\|");
        }
        mColor = a.getColor(R.styleable.SegmentControl_colors, 0xFF33B5E5);
        mTextColor = a.getColor(R.styleable.SegmentControl_text_colors, mColor);
        mSelectedTextColor = a.getColor(R.styleable.SegmentControl_text_colors_select, Color.WHITE);
        mCornerRadius = a.getDimension(R.styleable.SegmentControl_cornerRadius, 4 * density);
        mHorizontalGap = a.getDimensionPixelSize(R.styleable.SegmentControl_horizonGap, (int) (10 * density));
        mVerticalGap = a.getDimensionPixelSize(R.styleable.SegmentControl_verticalGap, (int) (6 * density));
        mTextPaint.setTextSize(a.getDimension(R.styleable.SegmentControl_android_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFramePaint.setStrokeWidth(Math.max(1, density));
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    /** Sum of the widths of all segment texts, without gaps. */
    public float getTextMeasureWidth() {
        float width = 0;
        for (String text : mTexts) {
            width += mTextPaint.measureText(text);
        }
        return width;
    }

    /** The space left and right of each segment's text. */
    public void setHorizontalGap(int gap) {
        mHorizontalGap = gap;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < mTexts.length) {
            mSelectedIndex = index;
            invalidate();
        }
    }

    private float segmentWidth(int index) {
        return mTextPaint.measureText(mTexts[index]) + 2 * mHorizontalGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < mTexts.length; i++) {
            width += segmentWidth(i);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float height = fm.descent - fm.ascent + 2 * mVerticalGap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mFramePaint.getStrokeWidth() / 2;
        float top = getPaddingTop() + half;
        float bottom = getHeight() - getPaddingBottom() - half;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        mFramePaint.setColor(mColor);
        float x = getPaddingLeft();
        for (int i = 0; i < mTexts.length; i++) {
            float w = segmentWidth(i);
            if (i == mSelectedIndex) {
                mFramePaint.setStyle(Paint.Style.FILL);
                mRect.set(x, top, x + w, bottom);
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mFramePaint);
            }
            if (i > 0) {
                canvas.drawLine(x, top, x, bottom, mFramePaint);
            }
            mTextPaint.setColor(i == mSelectedIndex ? mSelectedTextColor : mTextColor);
            canvas.drawText(mTexts[i], x + w / 2, baseline, mTextPaint);
            x += w;
        }
        mFramePaint.setStyle(Paint.Style.STROKE);
        mRect.set(getPaddingLeft() + half, top, x - half, bottom);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return mTexts.length > 0;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = getPaddingLeft();
            for (int i = 0; i < mTexts.length; i++) {
                float w = segmentWidth(i);
                if (event.getX() >= x && event.getX() < x + w) {
                    setSelectedIndex(i);
                    if (mListener != null) {
                        mListener.onSegmentControlClick(i);
                    }
                    break;
                }
                x += w;
            }
        }
        return true;
    }
}
