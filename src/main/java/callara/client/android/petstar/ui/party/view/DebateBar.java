/*
 * Draws a horizontal two-color split bar for a two-sided vote. It shows a percentage label over
 * each side and a VS or KO icon centred on the split point. Until setLeftProgress is called, it
 * draws one neutral grey line with the icon in the middle. The first transition into the progress
 * state plays a 600 ms animation. The animator drives phaseX from 0 to 1, and each frame redraws
 * with every horizontal coordinate scaled by that phase, so the bar and labels sweep out from the
 * left edge.
 */
package callara.client.android.petstar.ui.party.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class DebateBar extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * False shows the neutral line; set only by setLeftProgress and cleared by noProgress.
     */
    private boolean hasProgress;
    private Paint mLinePaint;
    private Paint mLeftLinePaint;
    private Paint mRightLinePaint;
    private TextPaint mLeftTextPaint;
    private TextPaint mRightTextPaint;
    /**
     * Share of the line given to the left side, from 0 to 1; 0.5 puts the split and the icon in
     * the middle.
     */
    private float mLeftProgress = 0.5f;
    private int mLineHeight = 4;
    /**
     * Field initializers run after the View constructor, so getContext() is already available
     * here.
     */
    private int margin = ScreenUtils.dp2px(getContext(), 12.0f);
    private Drawable mVsDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;

    private ObjectAnimator mObjectAnimator;
    /**
     * Horizontal scale applied while drawing; it stays at 1 except during the animation.
     */
    protected float mPhaseX = 1f;

    public DebateBar(Context context) {
        super(context);
        initView();
    }

    public DebateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // ObjectAnimator sets the value through setPhaseX by name, so renaming that setter would
        // break the animation.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // setPhaseX does not redraw, so this listener invalidates on every frame.
        mObjectAnimator.addUpdateListener(this);
        mObjectAnimator.setDuration(600);
        mDrawableWidth = ScreenUtils.dp2px(getContext(), 26);
        mDrawableHeight = ScreenUtils.dp2px(getContext(), 21);
        mLineHeight = ScreenUtils.dp2px(getContext(), 4);
        mVsDrawable = getResources().getDrawable(R.drawable.vs_icon);
        mVsDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);

        mLeftLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeftLinePaint.setColor(getResources().getColor(R.color.c6786f4));
        mLeftLinePaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(getResources().getColor(R.color.f4f4f4));
        mLinePaint.setStyle(Paint.Style.FILL);

        mRightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightLinePaint.setColor(getResources().getColor(R.color.f6708a));
        mRightLinePaint.setStyle(Paint.Style.FILL);

        mLeftTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Paint text size is in raw pixels, so the labels do not scale with density the way the
        // dp-based sizes do.
        mLeftTextPaint.setTextSize(36);
        mLeftTextPaint.setColor(getResources().getColor(R.color.c6786f4));

        mRightTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mRightTextPaint.setTextSize(36);
        mRightTextPaint.setColor(getResources().getColor(R.color.f6708a));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // Example: width 1000 px and margin 36 px give a 928 px line; at 0.6 the left part is 556
        // px, so the split sits at x = 592.
        int leftProgress = (int) (getLineWidth() * mLeftProgress);
        int start = margin;
        int end = start + leftProgress;
        int right = getWidth()-margin;
        int top = (getHeight()-mLineHeight)/2;
        int bottom = top+mLineHeight;
        if (hasProgress) {
            // Multiplying both x edges by mPhaseX squeezes the whole bar toward x = 0; at phase
            // 0.5 the left segment spans 18 to 296.
            canvas.drawRect(new RectF(start * mPhaseX,
                    top,
                    end * mPhaseX,
                    bottom), mLeftLinePaint);
            canvas.drawRect(new RectF(end * mPhaseX,
                    top,
                    right * mPhaseX,
                    bottom), mRightLinePaint);
            // Rounds half up and derives the right label from it, so the two labels always add up
            // to 100; 0.625 gives 63% and 37%.
            int left = (int)(mLeftProgress*100+0.5);
            String leftText = left + "%";
            String rightText = (100-left) + "%";
            float leftWidth = mLeftTextPaint.measureText(leftText);
            float rightWidth = mRightTextPaint.measureText(rightText);
            // Each label is centred over its own segment; a label wider than its segment starts
            // left of that segment.
            float leftStart = start + (end - start - leftWidth) / 2;
            float rightStart = end + (right - end - rightWidth) / 2;
            // Text baselines sit 8dp above the top of the line.
            canvas.drawText(leftText, mPhaseX * leftStart, top - ScreenUtils.dp2px(getContext(),8), mLeftTextPaint);
            canvas.drawText(rightText, mPhaseX * rightStart, top - ScreenUtils.dp2px(getContext(),8), mRightTextPaint);
        } else {
            // The neutral line ignores mPhaseX and always spans the full width between the
            // margins.
            canvas.drawRect(new RectF(start, top, right, bottom), mLinePaint);
        }
        canvas.save();
        // In the neutral state end equals start plus half the line, because noProgress and the
        // default keep mLeftProgress at 0.5.
        float drawableX = end - mDrawableWidth / 2;
        canvas.translate(mPhaseX * drawableX, (getHeight() - mDrawableHeight) / 2);
        mVsDrawable.draw(canvas);
        canvas.restore();
    }

    private int getLineWidth() {
        return getWidth() - margin * 2;
    }

    /**
     * Swaps the centre icon, KO when the party has ended and VS otherwise, keeping the same size
     * bounds; the change appears on the next redraw.
     */
    public void setDrawable(boolean isPartyEnd) {
        if (isPartyEnd) {
            mVsDrawable = getResources().getDrawable(R.drawable.ko_icon);
        } else {
            mVsDrawable = getResources().getDrawable(R.drawable.vs_icon);
        }
        mVsDrawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
    }

    public void setLeftProgress(float progress) {
        setLeftProgress(progress, true);
    }

    /**
     * Only the first call after construction or noProgress animates; later calls just redraw at
     * the new split. Passing hasAnim false draws the final state at once.
     */
    public void setLeftProgress(float progress, boolean hasAnim) {
        boolean oldHasProgress = hasProgress;
        hasProgress = true;
        mLeftProgress = progress;
        if (hasAnim && !oldHasProgress) {
            mObjectAnimator.start();
        } else {
            invalidate();
        }
    }

    /**
     * Resets the split to the middle so the icon is centred, and lets the next setLeftProgress
     * animate again.
     */
    public void noProgress() {
        hasProgress = false;
        mLeftProgress = 0.5f;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float mPhaseX) {
        this.mPhaseX = mPhaseX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }
}
