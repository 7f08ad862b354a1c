/*
 * Shows a two-tab gift leaderboard in a ViewPager, with a charm tab at position 0 and a pride tab
 * at position 1. Each tab is a GiftRankFragment created lazily and told its tab through a "type"
 * argument of 1 or 2. Swiping to a page or tapping a tab label both lead to refreshTab, which
 * restyles the two labels. A swipe to either page also logs a statistics event carrying the same
 * type. Tapping the label of the tab already shown scrolls that fragment's list to the top instead
 * of switching.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.fragment.GiftRankFragment;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.widget.FixedViewPager;

import java.util.HashMap;
import java.util.Map;

public class GiftRankActivity extends PetstarActivity {
    
    private FixedViewPager mViewpager;
    private TextView mCharmSelectView;
    private TextView mPrideSelectView;
    private GiftRankFragment mCharmFragment;
    private GiftRankFragment mPrideFragment;
    
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, GiftRankActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before onPostCreate, which uses mViewpager and the tab labels it
        // finds.
        setContentView(R.layout.activity_gift_rank);

        initView();
        initTitleBar();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // At this point the pager has no adapter yet.
        setDisplayPosition(0);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the pride fragment. This agrees with getCount
                // returning 2.
                return position == 0 ? loadCharmFragment() : loadPrideFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        mViewpager.setAdapter(adapter);
    }
    
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightView(getString(R.string.pet_text_85));
        titleBar.setRightViewOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // The right title-bar button opens the gift protocol page in a web view.
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.GIFT_PROTOCOL_URL, getString(R.string.pet_text_2095));
            }
        });
    }

    private void initView() {
        mViewpager = (FixedViewPager) findViewById(R.id.gift_switcher);
        mCharmSelectView = (TextView) findViewById(R.id.charm_select);
        mPrideSelectView = (TextView) findViewById(R.id.pride_select);
        LinearLayout switcherLayout = (LinearLayout) findViewById(R.id.select_layout);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)switcherLayout.getLayoutParams();
        // The top margin is the combined title-and-status-bar height minus the title bar height
        // alone, which places the tab switcher that far down within its RelativeLayout.
        params.topMargin = TitleBar.getTitleBarAndStatusBarHeight(getContext()) - TitleBar.getTitleBarHeight(getContext());
        switcherLayout.setLayoutParams(params);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both tabs log the same event id, 3070003, told apart only by a "type" value that
                // matches the fragment's type argument.
                if (0 == position) {
                    Map<String, Object> map = new HashMap<String, Object>(1);
                    map.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(3070003, map));
                } else if (1 == position){
                    Map<String, Object> map = new HashMap<String, Object>(1);
                    map.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(3070003, map));
                }
                refreshTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mCharmSelectView.setOnClickListener(mOnClickListener);
        mPrideSelectView.setOnClickListener(mOnClickListener);
    }

    private void setDisplayPosition(int index) {
        // Switching pages without animation does not rely on onPageSelected for styling, so
        // refreshTab is called directly. Selecting the tab already shown scrolls its list to the
        // top, but only if that fragment has been created.
        if (index != mViewpager.getCurrentItem()) {
            mViewpager.setCurrentItem(index, false);
            refreshTab(index);
        } else {
            if (0 == index && null != mCharmFragment) {
                mCharmFragment.gotoListTop();
            } else if (1 == index && null != mPrideFragment) {
                mPrideFragment.gotoListTop();
            }
        }
    }

    private void refreshTab(int index) {
        // The selected tab gets vi-coloured text on a rounded white background. The other tab gets
        // white text and no background. Because the pride checks use index != 0, any nonzero index
        // styles pride as selected.
        mCharmSelectView.setTextColor(getResources().getColor(index == 0 ? R.color.vi : R.color.white));
        mPrideSelectView.setTextColor(getResources().getColor(index != 0 ? R.color.vi : R.color.white));
        mCharmSelectView.setBackgroundDrawable(index == 0 ? getResources().getDrawable(R.drawable.corners_ffffff_17_round) : null);
        mPrideSelectView.setBackgroundDrawable(index != 0 ? getResources().getDrawable(R.drawable.corners_ffffff_17_round) : null);
    }

    private GiftRankFragment loadCharmFragment() {
        // The fragment is created once and reused, so getItem and setDisplayPosition act on the
        // same instance. Type 1 marks the charm ranking.
        if (null == mCharmFragment) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            mCharmFragment = (GiftRankFragment) Fragment.instantiate(this, GiftRankFragment.class.getName(), bundle);
        }
        return mCharmFragment;
    }

    private GiftRankFragment loadPrideFragment() {
        // Same caching as the charm fragment, with type 2 for the pride ranking.
        if (null == mPrideFragment) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            mPrideFragment = (GiftRankFragment) Fragment.instantiate(this, GiftRankFragment.class.getName(), bundle);
        }
        return mPrideFragment;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from views other than the two tab labels fall through the switch and do
            // nothing.
            switch (v.getId()) {
                case R.id.charm_select:
                    setDisplayPosition(0);
                    break;
                case R.id.pride_select:
                    setDisplayPosition(1);
                    break;
            }

        }
    };
}
