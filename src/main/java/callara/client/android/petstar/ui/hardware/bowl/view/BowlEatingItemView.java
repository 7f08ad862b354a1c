/*
 * Draws one bar of a bar chart. The bar's height is a fraction of the view height, and it grows
 * upward from the bottom as the inherited mPhaseX goes toward 1. Only on the frame where the phase
 * equals 1 is a label drawn above the bar: a "today" badge with text if the item is marked as
 * today, or else the value text when the percent is non-zero. Bars marked as today also get a
 * shade drawable over the upper part of the full bar. The bar drawable, the paint and the sizes
 * are static and loaded once from the application context, so every instance shares them.
 */
package callara.client.android.petstar.ui.hardware.bowl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.BaseAnimView;
import callara.client.android.utils.ScreenUtils;

public class BowlEatingItemView extends BaseAnimView {

    public static final int TODAY_OFFSET = 2;
    public static final int VALUE_OFFSET = 4;

    /**
     * This one drawable is shared by every instance, and drawRect resets its bounds just before
     * each draw.
     */
    private static Drawable _drawable;
    public static String _todayText = BaseApplication.app.getString(R.string.pet_text_624);
    private static int _todayDrawableWidth;
    private static int _todayDrawableHeight;
    private static int _drawableWidth;
    private static TextPaint _valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    static {
         _drawable = BaseApplication.app.getResources().getDrawable(R.drawable.shape_orange_2);

        // Fixed dp sizes turned into pixels: the badge is 35×24 dp and the bar is 11 dp wide.
        _todayDrawableWidth = ScreenUtils.dp2px(BaseApplication.app, 35);
        _todayDrawableHeight = ScreenUtils.dp2px(BaseApplication.app, 24);
        _drawableWidth = ScreenUtils.dp2px(BaseApplication.app, 11);

        _valuePaint.setTextSize(BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.txt_size_m1));
        _valuePaint.setColor(BaseApplication.app.getResources().getColor(R.color.f29c51));
    }
    private boolean mIsToday = false;
    private float mPercent;
    private String mValue;

    public BowlEatingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BowlEatingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The left offset that centres the bar horizontally in the view.
        int offset = (width - _drawableWidth)/2;

        int rectHeight = getRectHeight(height);
        // Canvas y grows downward, so the bar starts at the bottom edge (rectFrom) and its full
        // top is rectTo.
        int rectFrom = height;
        int rectTo = height - rectHeight;

        drawRect(canvas, rectFrom, rectTo, offset);

        // Labels are only drawn when the phase equals 1, so they appear once the grow animation
        // ends.
        if (isLastFrame()) {
            if (mIsToday) {
                drawToday(canvas, width, rectTo);
            } else if (getPercent() != 0){
                drawValueText(canvas, width, rectTo);
            }
        }

        // The shade is drawn after the bar so it lies on top of it. It uses the full bar height,
        // not the animated one.
        if (mIsToday){
            drawTodayShade(canvas, rectFrom, rectTo, offset);
        }
    }

    public int getRectHeight(int widgetHeight) {
        // Two badge heights are kept free so the badge fits above the tallest bar. For example, a
        // 400 px view with a 60 px badge leaves 280 px, so a percent of 0.5 gives 140 px.
        return (int) (getPercent() * (widgetHeight - _todayDrawableHeight * 2));
    }

    private void drawRect(Canvas canvas, int rectFrom, int rectTo, int offset) {
        canvas.save();
        canvas.translate(offset, 0);

        // The animated top moves from the bottom toward rectTo. For example, rectFrom 400, rectTo
        // 260 and phase 0.5 give 400 − 140 × 0.5 = 330.
        int animTo = (int) (rectFrom + (rectTo - rectFrom) * mPhaseX);
        _drawable.setBounds(0, animTo, _drawableWidth, rectFrom);
        _drawable.draw(canvas);

        canvas.restore();
    }

    private void drawValueText(Canvas canvas, int width, int rectTo) {
        Rect rect = new Rect();
        String valueText = String.valueOf(mValue);
        _valuePaint.getTextBounds(valueText, 0, valueText.length(), rect);

        float textWidth = rect.width();
        // The text is centred, then shifted left by VALUE_OFFSET px. Its baseline sits 4 dp above
        // the bar's final top.
        canvas.drawText(String.valueOf(mValue), (width- textWidth)/2 - VALUE_OFFSET, rectTo - ScreenUtils.dp2px(getContext(), 4), _valuePaint);
    }

    private void drawToday(Canvas canvas, int width, int rectTo) {
        Drawable todayDrawable = getContext().getResources().getDrawable(R.drawable.feed_today);
        assert todayDrawable != null;
        todayDrawable.setBounds(0, 0, _todayDrawableWidth, _todayDrawableHeight);

        TextPaint todayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        todayPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.txt_size_m1));
        todayPaint.setColor(getResources().getColor(R.color.white));

        canvas.save();
        //rectTo是最终柱形图的顶部， 使Today布局在它上面并间隔8dp
        int todayTop = rectTo - _todayDrawableHeight - ScreenUtils.dp2px(getContext(), 8);
        // The badge is centred horizontally. Later coordinates are relative to its top-left corner
        // until restore.
        canvas.translate((width-_todayDrawableWidth)/2, todayTop);
        todayDrawable.draw(canvas);

        Rect rect = new Rect();
        todayPaint.getTextBounds(_todayText, 0, _todayText.length(), rect);

        float todayWidth = rect.width();
        // The text is centred horizontally in the badge. Its baseline at (badge height + text
        // height)/2 centres it vertically, and it is raised by TODAY_OFFSET px.
        canvas.drawText(_todayText, (_todayDrawableWidth - todayWidth)/2 , (_todayDrawableHeight + rect.height())/2 - TODAY_OFFSET , todayPaint);

        canvas.restore();
    }

    private void drawTodayShade(Canvas canvas, int rectFrom, int rectTo, int offset) {
        // The shade covers the upper 70% of the full bar. For example, a 140 px bar gets a 98 px
        // shade running down from rectTo.
        int deltaTo = (int) ((rectFrom - rectTo) * 0.7f);

        Drawable todayShadeDrawable = getResources().getDrawable(R.drawable.shape_f3f7f8);
        assert todayShadeDrawable != null;
        todayShadeDrawable.setBounds(0, rectTo, _drawableWidth, rectTo + deltaTo);

        canvas.save();
        canvas.translate(offset, 0);
        todayShadeDrawable.draw(canvas);
        canvas.restore();
    }

    private boolean isLastFrame() {
        return getPhaseX() == 1f;
    }

    public void setIsToday(boolean isToday) {
        mIsToday = isToday;
    }

    /**
     * Percent multiplies the available pixel height, so 1 fills it and 0 draws no bar and no value
     * text.
     */
    public void setValue(String value, float percent) {
        mValue = value;
        mPercent = percent;
    }

    public float getPercent() {
        return mPercent;
    }
}
