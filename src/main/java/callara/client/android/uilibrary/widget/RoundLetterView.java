/*
 * Draws a short text label centred on a rounded rectangle whose width follows the text. Colors,
 * text size, text and fill-or-outline style start from static defaults, may be overridden by XML
 * attributes in init, and can be changed later through setters that update the matching Paint and
 * redraw. onMeasure and setTitleText both size the width from the text width. The height comes
 * from the parent's measure spec or, when setTitleText creates layout params, from the text size.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.uilibrary.R;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class RoundLetterView extends View {

    private static int DEFAULT_TITLE_COLOR = Color.WHITE;
    private static int DEFAULT_BACKGROUND_COLOR = Color.CYAN;
    private static float DEFAULT_TITLE_SIZE = 25;
    private static String DEFAULT_TITLE = "A";
    private static boolean DEFAULT_BACKGROUND_FILL = true;

    private int mTitleColor;
    private int mBackgroundColor;
    private float mTitleSize;
    private String mTitleText;

    /**
     * True paints the rectangle solid; false draws only its outline in the same color.
     */
    private boolean isBackgroundColorFill;

    private TextPaint mTitleTextPaint;
    private Paint mBackgroundPaint;

    private RectF mInnerRectF;

    /**
     * Field initializers run before the constructor bodies, so this typeface is ready when init
     * builds the text paint.
     */
    private Typeface mFont = Typeface.defaultFromStyle(Typeface.NORMAL);

    public RoundLetterView(Context context) {
        super(context);
        mTitleColor = DEFAULT_TITLE_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTitleSize = DEFAULT_TITLE_SIZE;
        mTitleText = DEFAULT_TITLE;
        isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;
        init(null, 0);
    }

    public RoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleColor = DEFAULT_TITLE_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTitleSize = DEFAULT_TITLE_SIZE;
        mTitleText = DEFAULT_TITLE;
        isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;
        init(attrs, 0);
    }

    public RoundLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitleColor = DEFAULT_TITLE_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTitleSize = DEFAULT_TITLE_SIZE;
        mTitleText = DEFAULT_TITLE;
        isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.RoundLetterView, defStyle, 0);
        // Each attribute overrides the default set by the constructor only when the XML supplies
        // it.
        if (typedArray != null) {
            if (typedArray.hasValue(R.styleable.RoundLetterView_rlv_titleText)) {
                mTitleText = typedArray.getString(R.styleable.RoundLetterView_rlv_titleText);
            }
            if (typedArray.hasValue(R.styleable.RoundLetterView_rlv_titleSize)) {
                mTitleSize = typedArray.getDimension(R.styleable.RoundLetterView_rlv_titleSize, DEFAULT_TITLE_SIZE);
            }
            if (typedArray.hasValue(R.styleable.RoundLetterView_rlv_titleColor)) {
                mTitleColor = typedArray.getColor(R.styleable.RoundLetterView_rlv_titleColor, DEFAULT_TITLE_COLOR);
            }
            if (typedArray.hasValue(R.styleable.RoundLetterView_rlv_backgroundColorValue)) {
                mBackgroundColor = typedArray.getColor(R.styleable.RoundLetterView_rlv_backgroundColorValue, DEFAULT_BACKGROUND_COLOR);
            }
            if (typedArray.hasValue(R.styleable.RoundLetterView_rlv_backgroundColorFill)) {
                isBackgroundColorFill = typedArray.getBoolean(R.styleable.RoundLetterView_rlv_backgroundColorFill, DEFAULT_BACKGROUND_FILL);
            }
            // Recycled once all values are read, since the TypedArray must not be used after this.
            typedArray.recycle();
        }

        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setTypeface(mFont);
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(mTitleColor);
        mTitleTextPaint.setTextSize(mTitleSize);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (!isBackgroundColorFill) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }
        mBackgroundPaint.setColor(mBackgroundColor);

        mInnerRectF = new RectF();

        // The horizontal padding of 5 dp per side adds up to the 10 dp that onMeasure adds to the
        // text width, and setTitleText reads this padding back.
        setPadding(ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 2), ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the text width plus 10 dp regardless of the width spec, and 0 for empty text;
        // height takes the spec's size whatever its mode.
        float widthSize = 0;
        if (!TextUtils.isEmpty(mTitleText)) {
            widthSize = StringUtils.getTextWidth(mTitleText, mTitleSize) + ScreenUtils.dp2px(getContext(), 10);
        }
        setMeasuredDimension((int) widthSize, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(mTitleText)) {
            // The rectangle fills the whole measured area, so padding affects only the width and
            // not where the rectangle or text are drawn.
            mInnerRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

            float centerX = mInnerRectF.centerX();
            float centerY = mInnerRectF.centerY();
            int xPos = (int) centerX;
            // Moves the baseline so the glyphs' vertical middle sits on the centre, since ascent
            // is negative. With height 40, ascent -20 and descent 5, yPos = 20 - (-15 / 2) = 27.5,
            // truncated to 27.
            int yPos = (int) (centerY - ((mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2));

            // Corner radii are 8 pixels and are not scaled by density.
            canvas.drawRoundRect(mInnerRectF, 8, 8, mBackgroundPaint);
            canvas.drawText(mTitleText, xPos, yPos, mTitleTextPaint);
        }
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String title) {
        // Null becomes an empty string, which onMeasure and onDraw treat as nothing to show.
        mTitleText = title == null ? "" : title;

        ViewGroup.LayoutParams params = getLayoutParams();
        // If the view has no layout params yet, new ones are made with a height of the text size
        // plus 4 dp.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getTitleSize() + ScreenUtils.dp2px(getContext(), 4));
        }
        // The width is always replaced, even on existing params, by the text width plus the
        // current padding; setLayoutParams then requests a new layout.
        params.width = (int) StringUtils.getTextWidth(mTitleText, getTitleSize()) + getPaddingLeft() + getPaddingRight();
        setLayoutParams(params);

        invalidate();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Overrides View.setBackgroundColor so that it only recolors the rectangle paint and leaves
     * the view's own background drawable untouched.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        mBackgroundPaint.setColor(mBackgroundColor);

        invalidate();
    }

    public boolean isBackgroundColorFill() {
        return isBackgroundColorFill;
    }

    public void setBackgroundColorFill(boolean isBackgroundColorFill) {
        this.isBackgroundColorFill = isBackgroundColorFill;
        if (!isBackgroundColorFill) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }

        invalidate();
    }

    public float getTitleSize() {
        return mTitleSize;
    }

    /**
     * This triggers only a redraw; onMeasure uses the new size on a later measure pass.
     */
    public void setTitleSize(float textSize) {
        mTitleSize = textSize;
        mTitleTextPaint.setTextSize(mTitleSize);

        invalidate();
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int textColor) {
        mTitleColor = textColor;
        mTitleTextPaint.setColor(mTitleColor);

        invalidate();
    }

    /**
     * Replaces the typeface used for drawing. The width calculations in onMeasure and setTitleText
     * call StringUtils with only the text and size, so they do not pass this typeface.
     */
    public void setTextTypeface(Typeface font) {
        mFont = font;
        mTitleTextPaint.setTypeface(mFont);

        invalidate();
    }
}
