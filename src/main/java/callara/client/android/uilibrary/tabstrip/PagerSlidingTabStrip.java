/*
 * Shows a scrollable row of text tabs built from the ViewPager adapter's page titles. setViewPager
 * hooks a page listener that records the scroll position and offset for onDraw, and marks and
 * centres the newly selected tab. Every pager callback is then passed on to the listener given to
 * setOnPageChangeListener. notifyDataSetChanged rebuilds the tabs whenever the titles change, and
 * onDraw paints a full-width underline plus an indicator that slides between tabs as the offset
 * changes. Style attributes are read once in the constructor and applied to each tab as it is
 * created.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.sharelib.R;

/**
 * A row of tabs titled by the pager adapter's page titles, with an indicator line under the
 * current tab that follows the pager as it scrolls. A tap on a tab reports (old page, tapped page)
 * to the OnTabItemClickListener and turns the pager to the tapped page. The current tab is marked
 * selected, so a colour selector in pstsTextColor shows it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Receives the page shown before the tap and the tapped page.
     */
    public interface OnTabItemClickListener {
        void onTabItemClick(int oldPosition, int newPosition);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    /**
     * Receives every pager callback after the strip has handled it, because the strip registers
     * its own listener on the pager.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabItemClickListener mOnTabItemClickListener;
    /**
     * Page index and fraction from the latest onPageScrolled; onDraw interpolates the indicator
     * between this tab and the next.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private int mIndicatorColor;
    private int mUnderlineColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private ColorStateList mTextColor;
    private float mTextSize;
    private int mTabPadding;
    private boolean mShouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container when the tabs are narrower than the strip, which
        // lets weighted tabs share the full width.
        setFillViewport(true);
        // Cleared so that this ViewGroup's onDraw runs and paints the lines.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        // Defaults: grey indicator 3dp high, faint 1dp underline, 14sp text, 24dp side padding,
        // and tabs that expand.
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFF666666);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * density));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) density);
        mTextColor = a.getColorStateList(R.styleable.PagerSlidingTabStrip_pstsTextColor);
        mTextSize = a.getDimension(R.styleable.PagerSlidingTabStrip_pstsTextSize, 14 * getResources().getDisplayMetrics().scaledDensity);
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (24 * density));
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
        a.recycle();
        // Without pstsTextColor the tabs use dark grey for every state, so the selected tab looks
        // the same as the others.
        if (mTextColor == null) {
            mTextColor = ColorStateList.valueOf(Color.DKGRAY);
        }
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mOnTabItemClickListener = listener;
    }

    /**
     * Must be called before notifyDataSetChanged, which reads mPager without a null check.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                // Redraws on every scroll step so the indicator follows the finger.
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs for the pager's current adapter straight away.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's titles.
     */
    public void notifyDataSetChanged() {
        // All tabs are dropped and recreated, so any state they held is lost.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager with no adapter gives an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(mTextColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setCurrentItem so the listener receives the page that was
                    // showing; the pager's onPageSelected then marks the new tab.
                    int old = mPager.getCurrentItem();
                    mPager.setCurrentItem(position);
                    if (mOnTabItemClickListener != null) {
                        mOnTabItemClickListener.onTabItemClick(old, position);
                    }
                }
            });
            // With expand on, width 0 and weight 1 split the width equally; otherwise each tab is
            // as wide as its text plus padding.
            mTabsContainer.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        // After a rebuild the indicator rests fully on the pager's current page.
        selectTab(mCurrentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab is centred: a strip 400 wide and a tab at left 600, 100 wide,
            // give 600 - 150 = 450, floored at 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        // The underline spans the whole container, including tabs scrolled out of view.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        // No tab at the current position (for example no adapter) means no indicator.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentPositionOffset > 0f) {
            // Left 0, right 100, next tab 100 to 250 at offset 0.4 give an indicator from 40 to
            // 160.
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }
}
