/*
 * Supplies a FixedViewPager as the over-scroll child, so pulls beyond the first or last page go to
 * the container's listener.
 */
package callara.client.android.uilibrary.overscroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.uilibrary.widget.FixedViewPager;

/**
 * OverScrollContainer around a FixedViewPager: pulling right on the first page or left on the last
 * page over-scrolls.
 */
public class OverScrollViewPager extends OverScrollContainer<ViewPager> {

    public OverScrollViewPager(Context context) {
        this(context, null);
    }

    public OverScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewPager createOverScrollView(Context context) {
        ViewPager pager = new FixedViewPager(context);
        // A pager built in code has no id, and fragment pager adapters use the container's id to
        // place their pages.
        pager.setId(View.generateViewId());
        return pager;
    }
}
