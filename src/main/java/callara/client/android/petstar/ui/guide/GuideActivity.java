/*
 * Shows a four-page introduction in a swipeable pager with a dot indicator below it. onCreate
 * builds the fragment list once, gives it to a FragmentPagerAdapter, and attaches the indicator to
 * the pager. The last page closes the activity from its own button.
 */
package callara.client.android.petstar.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class GuideActivity extends PetstarActivity {

    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private final ArrayList<PetstarFragment> mFragmentList = new ArrayList<PetstarFragment>();

    /**
     * A null activity is ignored rather than used to build the intent.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);

        // The count of 4 is set by hand and matches the four fragments added below.
        mCirclePageIndicator.setCount(4);
        // Fill colour marks the current page, and page colour marks the other dots.
        mCirclePageIndicator.setFillColor(Color.parseColor("#A7A7A7"));
        mCirclePageIndicator.setPageColor(Color.parseColor("#E7E7E7"));

        mFragmentList.add(GuideOneFragment.newInstance());
        mFragmentList.add(GuideTwoFragment.newInstance());
        mFragmentList.add(GuideThreeFragment.newInstance());
        mFragmentList.add(GuideFourFragment.newInstance());

        // The adapter reads mFragmentList, so the list is filled before the adapter is set.
        mViewPager.setAdapter(new MyFragmentPagerAdapter());

        mCirclePageIndicator.setViewPager(mViewPager);

        // Page changes are routed through the indicator; this listener does not react to any of
        // them.
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt fragments by position, so each page always gets the same instance and
     * the page count follows the list size.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter() {
            super(GuideActivity.this.getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only delegates to the default behaviour.
            return super.instantiateItem(container, position);
        }
    }
}
