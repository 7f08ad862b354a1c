/*
 * Exercises the UI library's widgets on their own, in Robolectric activities under a plain
 * Application. It covers CommonRcvAdapter with a header, data rows and a footer, its list edits on
 * null, out-of-range and repeated input, PullToRefreshView's refresh cycle, TitleBar's back button
 * and ActionSheet's callbacks. The RecyclerView is measured and laid out by hand at a fixed size,
 * so rows can be read as child views right after each data change. Dialog work is run by idling
 * the main looper before the test looks for views.
 */
package callara.client.android.uilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;

/**
 * The plain Application keeps the app's own start-up out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiLibraryTest {

    /**
     * Rows of the test list: the model text goes into a TextView; clicks are recorded.
     */
    private static class TextItem extends AdapterItem<String> {
        /**
         * The list is shared with the test, which asserts on it after a row is clicked.
         */
        final List<String> clicks;
        /**
         * Set in onBindViews and used in onUpdateViews, so views are bound before any update.
         */
        TextView text;

        TextItem(List<String> clicks) {
            this.clicks = clicks;
        }

        @Override
        public int getLayoutResId() {
            // load_more_layout is borrowed only for its load_more_title TextView, which rowText
            // reads back by the same id.
            return R.layout.load_more_layout;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            text = (TextView) root.findViewById(R.id.load_more_title);
        }

        @Override
        public void onUpdateViews(String model, int position) {
            super.onUpdateViews(model, position);
            // The position is the data index, not the adapter one: "b" sits at adapter position 2
            // behind the header but shows as "1:b".
            text.setText(position + ":" + model);
        }

        @Override
        public void onClickItem(String model, int position) {
            // Records "model@position", so a click on "b" gives "b@1".
            clicks.add(model + "@" + position);
        }

        @Override
        public void onLongClickItem(String model, int position) {
        }
    }

    /**
     * A header row with an empty layout; it only takes adapter position 0.
     */
    private static class FixedRow extends AdapterHeadItem {
        FixedRow(ViewGroup parent) {
            super(parent.getContext(), parent);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.empty_item;
        }
    }

    /**
     * The exact 480 by 4000 size fits every row at once. It is called again after data changes so
     * the new rows are laid out before children are read.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
    }

    private static String rowText(RecyclerView rv, int index) {
        // The child index matches the adapter position only because nothing is scrolled off
        // screen.
        return ((TextView) rv.getChildAt(index).findViewById(R.id.load_more_title)).getText().toString();
    }

    @Test
    public void rcvAdapterShowsHeadDataAndFootAndUpdatesItems() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv, new ViewGroup.LayoutParams(480, 4000));
        final List<String> clicks = new ArrayList<>();
        // A one-element array so the anonymous adapter reads the current value; cleared later to
        // drop the footer.
        final boolean[] foot = {true};
        CommonRcvAdapter<String> adapter = new CommonRcvAdapter<String>(Arrays.asList("a", "b")) {
            @Override
            public boolean hasHeadView() {
                return true;
            }

            @Override
            public boolean hasFootView() {
                return foot[0];
            }

            @Override
            public AdapterHeadItem onCreateHeadItem() {
                return new FixedRow(rv);
            }

            @Override
            public AdapterFootItem onCreateFootItem() {
                return new AdapterFootItem(rv.getContext(), rv) {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.empty_item;
                    }
                };
            }

            @Override
            public AdapterItem<String> onCreateItem(int viewType) {
                return new TextItem(clicks);
            }
        };
        rv.setAdapter(adapter);
        layout(rv);

        // Header, "a", "b" and footer make 4 children.
        assertEquals(4, rv.getChildCount());
        assertEquals("0:a", rowText(rv, 1));
        assertEquals("1:b", rowText(rv, 2));
        assertTrue(adapter.isHeaderPosition(0));
        assertTrue(adapter.isFooterPosition(3));
        // getItem takes an adapter position: 2 minus the one header gives data index 1, "b".
        assertEquals("b", adapter.getItem(2));

        // Child 2 is "b"'s row; the click reports data position 1.
        rv.getChildAt(2).performClick();
        assertEquals(Arrays.asList("b@1"), clicks);

        // updateData replaces by data index, turning "b" into "c". With the footer off and "d"
        // added, the count is header 1 + data 3 = 4.
        adapter.updateData(1, "c");
        foot[0] = false;
        adapter.addData("d");
        layout(rv);
        assertEquals(4, adapter.getItemCount());
        assertEquals("1:c", rowText(rv, 2));
        assertEquals("2:d", rowText(rv, 3));
    }

    @Test
    public void rcvAdapterInsertsSkipNullsBadPlacesAndRepeats() {
        // Starting from a null list must still accept additions.
        CommonRcvAdapter<String> adapter = new CommonRcvAdapter<String>(null) {
            @Override
            public AdapterItem<String> onCreateItem(int viewType) {
                return null;
            }
        };
        // Trace: nulls are skipped, giving [a, b]. Index 5 is past the end, so "x" is not
        // inserted. "c" is added once and the repeated "a" is not, giving [a, b, c].
        // removeDatas(1, 10) then drops everything from index 1, even though 10 runs past the end,
        // leaving [a].
        adapter.addDatas(Arrays.asList("a", null, "b"));
        adapter.insertData(5, "x");
        adapter.addNoRepeatDatas(Arrays.asList("a", "c", "c"));
        adapter.removeDatas(1, 10);
        assertEquals(Arrays.asList("a"), adapter.getData());
        // The count equals the data size, since this adapter keeps the default answers for header
        // and footer.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void pullToRefreshCallsListenerAndCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content is a plain child view; its translationY is how far the refresh has pushed it
        // down.
        PullToRefreshView view = new PullToRefreshView(activity);
        View content = new View(activity);
        view.addView(content);
        final int[] refreshes = {0};
        view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        // Starting a refresh by code calls the listener once and moves the content down.
        view.setRefreshing();
        assertEquals(1, refreshes[0]);
        assertTrue(view.isRefreshing());
        assertTrue(content.getTranslationY() > 0);
        // A second call while refreshing does not call the listener again.
        view.setRefreshing();
        assertEquals(1, refreshes[0]);

        view.setRefreshComplete();
        assertFalse(view.isRefreshing());
        // Completing puts the content back at zero offset.
        assertEquals(0f, content.getTranslationY(), 0f);
    }

    @Test
    public void titleBarBackFinishesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar titleBar = new TitleBar(activity);
        activity.setContentView(titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView("Title");
        titleBar.setRightViewIsGone();
        assertEquals("Title", titleBar.getTitleView().getText().toString());
        assertEquals(View.GONE, titleBar.getRightView().getVisibility());

        // The left view is found by id on the activity, because the title bar is its content view.
        activity.findViewById(R.id.title_bar_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionSheetReportsTheChosenItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // Two other buttons are given in order, Camera then Album, so Album is index 1.
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Camera", "Album")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        events.add("dismiss " + isCancel);
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        events.add("click " + index);
                    }
                }).show();
        // show works through the fragment manager; idling the looper lets that run so the dialog
        // exists.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cancel button's parent holds the buttons, with the other buttons first in the order
        // given, so child 1 is Album.
        ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.actionsheet_cancel_button_id).getParent();
        assertEquals("Album", ((Button) buttons.getChildAt(1)).getText().toString());

        buttons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The click is reported before the dismiss, and isCancel is false because the cancel
        // button was not used.
        assertEquals(Arrays.asList("click 1", "dismiss false"), events);
    }
}
