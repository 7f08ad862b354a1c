/*
 * Shows a two-tab ranking screen, with day rankings on tab 0 and history rankings on tab 1, in a
 * pager linked to a sliding tab strip. The starting tab comes from the optional "showTab" extra
 * and defaults to 0. Selecting a tab sends one statistics event per tab index, and the title bar's
 * back button finishes the activity.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

public class ShareRankActivity extends PetstarActivity {

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private ViewPager mViewPager;
    /**
     * These values match the pager indices used by getItem, so they can be passed as showTab to
     * launch.
     */
    public static int TAP_DAY = 0;
    public static int TAP_HISTORY = 1;
    private RankFragmentAdapter mRankFragmentAdapter;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareRankActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, int showTab) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareRankActivity.class).putExtra("showTab", showTab);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_share_rank);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        initView();
        // runOnUiThread runs the block at once when called on the UI thread, so the adapter is
        // attached right after initView has found the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRankFragmentAdapter = new RankFragmentAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mRankFragmentAdapter);
                mPagerSlidingTabStrip.setViewPager(mViewPager);
                // ViewPager clamps the requested item to the valid range, so any showTab outside 0
                // and 1 still lands on a real tab.
                mViewPager.setCurrentItem(getIntent().getIntExtra("showTab", 0));
            }
        });
    }
    private void initView() {
        initTitleBar();
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.pager_tabstrip);
        // The page listener is registered on the tab strip rather than directly on the pager.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each tab index reports its own statistics event, and no other position reports
                // anything.
                if (position == 0) {
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(12072));
                } else if (position == 1) {
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(12073));
                }
            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    public class RankFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The tab count is taken from this array, so adding a tab needs both a new title here and
         * a new branch in getItem.
         */
        private final String[] TITLES = {PetStringUtil.getString(R.string.pet_text_57), PetStringUtil.getString(R.string.pet_text_855)};

        public RankFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the history fragment; FragmentPagerAdapter calls
            // this only when the fragment for a position is not already held by the manager.
            return (position == 0) ? DayRankFragment.newInstance(0) : HistoryRankFragment.newInstance();
        }
    }

}
