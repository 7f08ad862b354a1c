/*
 * Draws page dots and tracks the selected page by listening to a ViewPager. setViewPager registers
 * the view as that pager's page listener and takes the page count from its adapter unless setCount
 * ran first. onPageSelected then moves the filled dot. Because the indicator takes the pager's
 * events, other code can receive them through setOnPageChangeListener, and every event is passed
 * on to it.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, the current page's dot filled. With setCount the pager may
 * have more pages than dots (an endless pager): page p lights dot p % count.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mUnSelRadius;
    private int mCount;
    private int mCurrent;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The selected dot's radius is 3 dp; unselected dots use the same radius until
        // setmUnSelRadius changes it.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mUnSelRadius = mRadius;
        mPagePaint.setColor(Color.parseColor("#33000000"));
        mFillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        // A count given to setCount earlier is kept, so an endless pager's real page number is not
        // replaced by the adapter's count.
        if (mCount == 0 && pager.getAdapter() != null) {
            mCount = pager.getAdapter().getCount();
        }
        mCurrent = pager.getCurrentItem();
        invalidate();
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setmUnSelRadius(float radius) {
        mUnSelRadius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount <= 0) {
            return;
        }
        // Dot centres are three radii apart and the row is centred. Example at density 1 with
        // width 100 and 3 dots: gap 9, first centre (100 - 18) / 2 = 41, so the dots sit at 41, 50
        // and 59.
        float gap = mRadius * 3;
        float x = (getWidth() - gap * (mCount - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // With a count of 3, pager position 7 lights dot 1.
            boolean current = i == mCurrent % mCount;
            canvas.drawCircle(x + i * gap, y, current ? mRadius : mUnSelRadius, current ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
