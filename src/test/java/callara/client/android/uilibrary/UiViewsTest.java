/*
 * Checks touch-driven and layout-driven widgets of the UI library on views built in code. Each
 * test lays a view out at an exact position and size, feeds it MotionEvents made on the spot, and
 * asserts on what its listeners recorded in lists. NATIVE graphics mode makes drawing into and
 * cutting Bitmaps produce real pixels, which the crop test reads back. pages supplies a minimal
 * PagerAdapter of blank views for the tab strip and the over-scroll pager.
 */
package callara.client.android.uilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.listviewfilter.IIndexBarFilter;
import callara.client.android.uilibrary.listviewfilter.IndexBarView;
import callara.client.android.uilibrary.overscroll.OverScrollContainer;
import callara.client.android.uilibrary.overscroll.OverScrollViewPager;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomBase;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.widget.CropImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiViewsTest {

    /**
     * Measures at exactly width by height, then places the view at left and top. The offset
     * matters for the index bar, whose touches are compared with its own x range.
     */
    private static void layout(View view, int left, int top, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Event times and meta state are 0; going through dispatchTouchEvent lets the view's own
        // intercept logic run, unlike calling onTouchEvent.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * instantiateItem adds each blank page to the container, and isViewFromObject compares by
     * identity, so the pager can match its pages.
     */
    private static PagerAdapter pages(final String... titles) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    @Test
    public void indexBarReportsTheSectionUnderATouchAndIgnoresTouchesBesideIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexBarView bar = new IndexBarView(activity);
        final List<String> reported = new ArrayList<>();
        bar.setData(new IIndexBarFilter() {
            @Override
            public void filterList(float sideIndexY, int position, String previewText) {
                // Records the preview text plus the list position, e.g. "C7".
                reported.add(previewText + position);
            }
        }, Arrays.<Object>asList("A", "B", "C", "D"), Arrays.asList(0, 3, 7, 12));
        // Bar at x 300..330 of the list; margins 8 px, so each letter has (220 - 16) / 4 = 51 px.
        layout(bar, 300, 0, 30, 220);

        // x 100 is outside the bar's 300..330, so the touch is refused and nothing is reported.
        assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 120, 0)));
        // y 120: (120 - 8) / 51 is about 2.2, so section 2, "C", at list position 7.
        assertTrue(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 310, 120, 0)));
        // y 20: (20 - 8) / 51 is about 0.2, so section 0, "A", at position 0.
        assertTrue(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 310, 20, 0)));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 310, 20, 0));
        // After the UP, a MOVE with no new DOWN is refused; y 200 would have been "D", but nothing
        // more is reported.
        assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 310, 200, 0)));
        assertEquals(Arrays.asList("C7", "A0"), reported);
    }

    @Test
    public void cropImageViewCutsOutTheFramedRectangleWhereverItIsDragged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Left half red and right half blue, so the crop's colour boundary shows which
                // source column it starts from.
                source.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        CropImageView view = new CropImageView(activity);
        activity.setContentView(view);
        view.setImageBitmap(source);
        layout(view, 0, 0, 200, 100);
        // A 1:1 ratio on the 200 by 100 view gives a 100 px square, placed at (200 - 100) / 2 =
        // 50.
        view.setCustomRatio(1, 1);

        // The square frame starts in the middle: columns 50..149.
        Bitmap crop = view.getCroppedBitmap();
        assertEquals(100, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // Crop column 49 is source column 99, the last red one, and crop column 50 is source
        // column 100, the first blue one.
        assertEquals(Color.RED, crop.getPixel(49, 50));
        assertEquals(Color.BLUE, crop.getPixel(50, 50));

        // Dragged 30 px right, the frame covers columns 80..179.
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_MOVE, 130, 50);
        touch(view, MotionEvent.ACTION_UP, 130, 50);
        crop = view.getCroppedBitmap();
        // The frame now starts at column 80, so crop column 19 is source 99, red, and crop column
        // 20 is source 100, blue.
        assertEquals(Color.RED, crop.getPixel(19, 50));
        assertEquals(Color.BLUE, crop.getPixel(20, 50));
    }

    @Test
    public void pullToZoomPutsTheHeaderFirstAndReportsARefreshOnlyForALongPull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToZoomRecyclerViewEx zoom = new PullToZoomRecyclerViewEx(activity);
        final List<Integer> bound = new ArrayList<>();
        final List<Boolean> ends = new ArrayList<>();
        // The inner RecyclerView is what the content adapter and layout manager are set on.
        RecyclerView list = zoom.getPullRootView();
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reports 3 content items; the header row is added in front, giving an item
        // count of 4.
        list.setAdapter(new RecyclerViewHeaderAdapter<RecyclerView.ViewHolder>(activity) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindView(RecyclerView.ViewHolder holder, int position) {
                // onBindView receives content positions, so the header does not shift them: 0, 1,
                // 2.
                bound.add(position);
            }
        });
        View header = new View(activity);
        zoom.setHeaderView(header);
        // The header is 200 by 100; its wrapping container's height is what a pull stretches.
        zoom.setHeaderViewSize(200, 100);
        zoom.setZoomView(new View(activity));
        zoom.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
            }

            @Override
            public void onPullZoomEnd(boolean isNeedRefresh) {
                ends.add(isNeedRefresh);
            }
        });
        layout(zoom, 0, 0, 200, 600);

        assertEquals(4, list.getAdapter().getItemCount());
        // The header is wrapped in a container that sits at row 0 of the list.
        assertSame(list.getChildAt(0), ((View) header.getParent().getParent()));
        assertEquals(Arrays.asList(0, 1, 2), bound);
        assertTrue(zoom.isHeadVisible());
        assertEquals(0, zoom.getHeaderOffset());

        // Pulls of 230 px and 60 px stretch the header by 115 px and 30 px; 100 dp is the mark.
        for (int end : new int[]{300, 130}) {
            // The move to y 70 starts the drag, so each pull is measured from 70: 300 - 70 = 230
            // and 130 - 70 = 60.
            touch(zoom, MotionEvent.ACTION_DOWN, 50, 50);
            touch(zoom, MotionEvent.ACTION_MOVE, 50, 70);
            touch(zoom, MotionEvent.ACTION_MOVE, 50, end);
            if (end == 300) {
                // Half of the 230 px pull is 115, so the container grows from 100 to 215.
                assertEquals(215, ((View) header.getParent()).getLayoutParams().height);
            }
            touch(zoom, MotionEvent.ACTION_UP, 50, end);
        }
        // A 115 px stretch passes the 100 mark and reports a refresh; a 30 px stretch does not.
        assertEquals(Arrays.asList(true, false), ends);
    }

    @Test
    public void tabTapReportsOldAndNewPageAndTurnsThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages("Chats", "Contacts", "More"));
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        // Attaching the pager makes the strip build one tab per page title.
        strip.setViewPager(pager);
        final List<String> clicks = new ArrayList<>();
        strip.setOnTabItemClickListener(new PagerSlidingTabStrip.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int oldPosition, int newPosition) {
                clicks.add(oldPosition + ">" + newPosition);
            }
        });
        // Child 0 of the strip holds the tabs in page order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals("Contacts", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(2).performClick();
        // The second tap is on the already-current tab and is still reported, as "2>2".
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(Arrays.asList("0>2", "2>2"), clicks);
    }

    @Test
    public void pullingPastTheFirstPageReportsOverScrollStartUnlessDisallowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container wraps a ViewPager, which getOverScrollView returns.
        OverScrollViewPager container = new OverScrollViewPager(activity);
        activity.setContentView(container);
        container.getOverScrollView().setAdapter(pages("1", "2"));
        final List<String> events = new ArrayList<>();
        final boolean[] disallow = {false};
        container.setOverScrollListener(new OverScrollContainer.OverScrollListener() {
            @Override
            public void onOverScrollStart() {
                events.add("start");
            }

            @Override
            public void onOverScrollEnd() {
                events.add("end");
            }

            @Override
            public boolean disallowIntercept() {
                // true keeps the container from taking the gesture, so no over-scroll starts.
                return disallow[0];
            }
        });
        layout(container, 0, 0, 400, 400);

        // Each pass drags right from x 50 to x 300 while on the first page. The first pass allows
        // interception and the second blocks it.
        for (boolean blocked : new boolean[]{false, true}) {
            disallow[0] = blocked;
            touch(container, MotionEvent.ACTION_DOWN, 50, 200);
            // The small first move past the DOWN lets the drag begin before the long move.
            touch(container, MotionEvent.ACTION_MOVE, 70, 200);
            touch(container, MotionEvent.ACTION_MOVE, 300, 200);
            touch(container, MotionEvent.ACTION_UP, 300, 200);
        }
        // Only the first pass records anything: a single "start".
        assertEquals(Arrays.asList("start"), events);
        // Dragging right on the first page never turns the pager.
        assertEquals(0, container.getOverScrollView().getCurrentItem());
    }

    @Test
    public void expandableLayoutUnfoldsAndFoldsItsContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableLayout layout = new ExpandableLayout(activity);
        layout.getContentLayout().addView(new TextView(activity));
        activity.setContentView(layout);
        assertFalse(layout.isOpened());
        assertEquals(View.GONE, layout.getContentLayout().getVisibility());

        layout.show();
        // Advances the main looper by one second so timed work started by show has finished before
        // the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(layout.isOpened());
        assertEquals(View.VISIBLE, layout.getContentLayout().getVisibility());

        layout.hide();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(layout.isOpened());
        assertEquals(View.GONE, layout.getContentLayout().getVisibility());
    }
}
