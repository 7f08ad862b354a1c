/*
 * Shows a row of news banners as an auto-scrolling image pager, with a circle indicator and a
 * caption that tracks the current page. bindData hands the list to a new AdsViewPagerAdapter,
 * whose constructor stores it in mAdBeans; the page listener, getItem and every page's click
 * handler all read that shared field. A tap on a page opens a news screen chosen by the banner's
 * showType, marks the news as read and logs a click event. Auto-scroll is started in bindData when
 * there are at least two banners, then started and stopped as window visibility and screen state
 * change.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class AdsViewNews extends RelativeLayout {
    private CirclePageIndicator mCirclePageIndicator;
    private AutoScrollViewPager mAdViewPager;
    /**
     * Banner list for the current adapter; it is assigned only in the AdsViewPagerAdapter
     * constructor, so it changes each time bindData builds a new adapter and keeps the last list
     * after bindData is called with an empty one.
     */
    private List<NewsCateBannerBean> mAdBeans;
    private TextView mTvDesc;
    private LayoutInflater mLayoutInflater;
    /**
     * Held weakly so this view does not keep a finished activity alive; click handlers check get()
     * for null before launching anything.
     */
    private WeakReference<Activity> mActivity;

    public AdsViewNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdsViewNews(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs from both constructors, so the child views exist and the caption listener is attached
     * before bindData can be called.
     */
    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_news_layout, this);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mCirclePageIndicator.setmUnSelRadius(getResources().getDimension(R.dimen.default_circle_unselect_indicator_radius));
        mTvDesc = (TextView) findViewById(R.id.tv_ad_desc);
        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        mAdViewPager.setInterval(5000);
        mAdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the caption under the pager in step with the selected page; the modulo
                // maps the position onto the list, e.g. position 4 with three banners gives index
                // 1, and getItem returns null for an out-of-range index, leaving the caption
                // unchanged.
                NewsCateBannerBean bannerBean = null;
                if (mAdBeans != null) {
                    int i = position % mAdBeans.size();
                    bannerBean = getItem(i);
                }
                if (bannerBean != null) {
                    mTvDesc.setText(bannerBean.title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Call again whenever the banner list changes; a non-empty list replaces the adapter, while
     * null or empty stops scrolling, detaches the adapter and hides the pager and indicator.
     */
    public void bindData(List<NewsCateBannerBean> adBeans, Activity activity) {
        mActivity = new WeakReference<>(activity);
        if (adBeans != null && !adBeans.isEmpty()) {
            if (mAdViewPager != null) {
                int size = adBeans.size();
                mAdViewPager.setVisibility(VISIBLE);
                mCirclePageIndicator.setVisibility(VISIBLE);
                mAdViewPager.setAdapter(new AdsViewPagerAdapter(adBeans));
                // The caption is set by hand for the first banner because onPageSelected does not
                // fire for the page shown at start.
                mTvDesc.setText(adBeans.get(0).title);
                // With a single banner the pager stays visible but the indicator is not bound to
                // it and auto-scroll is not started here.
                if (size > 1) {
                    mCirclePageIndicator.setViewPager(mAdViewPager);
                    mCirclePageIndicator.setCount(size);
                    // Starts on the first banner. The adapter's count equals the list size, so
                    // position 0 is the first page.
                    mAdViewPager.setCurrentItem(0);
                    mAdViewPager.startAutoScroll();
                }
            }
        } else {
            // mAdViewPager is checked for null here, but mCirclePageIndicator below is used
            // without a check, so both must come from the inflated layout.
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(GONE);
            }
            mCirclePageIndicator.setVisibility(GONE);
        }
    }

    /**
     * Bounds-checked lookup into the shared list: returns null for a null list or any index below
     * 0 or at or past its size, e.g. index 3 on a three-item list.
     */
    public NewsCateBannerBean getItem(int position) {
        if (mAdBeans != null && position >= 0 && position < mAdBeans.size()) {
            return mAdBeans.get(position);
        }
        return null;
    }


    /**
     * Inner class, so it reads mLayoutInflater, mActivity and mAdBeans from the enclosing view;
     * each page is built on demand from the list position.
     */
    private class AdsViewPagerAdapter extends PagerAdapter {

        AdsViewPagerAdapter(List<NewsCateBannerBean> adBeans){
            // Storing the list in the outer view, not in the adapter, is what lets getItem and the
            // page listener see the same banners the adapter shows.
            AdsViewNews.this.mAdBeans = adBeans;
        }

        @Override
        public int getCount() {
            return mAdBeans == null ? 0 : AdsViewNews.this.mAdBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without a parent and added by hand, and the page view itself is returned as
            // the key object, which is why isViewFromObject compares by identity and destroyItem
            // can cast it back to a View.
            View item = mLayoutInflater.inflate(R.layout.adsview_item, null);
            bindAdViewData(item, position);

            view.addView(item);
            return item;
        }

        private void bindAdViewData(View item, final int position) {
            SimpleDraweeView adImageView = (SimpleDraweeView) item.findViewById(R.id.img);
            // Fixes height from width at 1.94 to 1, e.g. a page 388 px wide is drawn 200 px tall.
            adImageView.setAspectRatio(1.94f);

            // A fresh hierarchy is built per page: the image fills the frame with FOCUS_CROP over
            // a plain background, and the same default picture is shown centered while loading and
            // on failure.
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mLayoutInflater.getContext().getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .setBackground(new ColorDrawable(mLayoutInflater.getContext().getResources().getColor(R.color.eeeeee)))
                    .setFailureImage(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER)
                    .setPlaceholderImage(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER)
                    .build();
            // Pages outside the list get no image, hierarchy or click listener.
            if (position >= 0 && position < mAdBeans.size()) {
                final NewsCateBannerBean adBean = mAdBeans.get(position);
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.icon)));
                adImageView.setHierarchy(hierarchy);
                adImageView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        // The activity may have been collected since bindData; in that case the
                        // tap does nothing, including no read mark and no statistics.
                        if (mActivity.get() != null) {
                            // showType 1, 2 and 3 or 4 pick the detail, image-text and video
                            // screens; any other value opens nothing but still marks the news read
                            // and logs the click.
                            if(adBean.showType == 1){
                                NewsDetailActivity.launch(mActivity.get(), adBean.newsId, false);
                            }else if(adBean.showType == 2){
                                NewsImageTextActivity.launch(mActivity.get(), adBean.newsId, false);
                            }else if(adBean.showType == 3 || adBean.showType == 4){
                                NewsVideoDetailActivity.launch(mActivity.get(), adBean.newsId, false);
                            }
                            NewsController.getInstance().saveReadNewsId(adBean.newsId, AccountManager.getInstance().getLoginAccount());

                            Map<String, Object> params = new HashMap<String, Object>();
                            // The event records the tapped page's position under the key "type".
                            params.put("type", position);
                            StatisticsController.getInstance()
                                    .onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_BANN_CLICK, params));
                        }
                    }
                });

            }
        }

    }

    /**
     * Pauses auto-scroll while the window is not visible and resumes it when it is shown again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }

    /**
     * Same pause and resume as above, driven by the display turning off and on.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_ON) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }

    /**
     * Only acts while the pager is visible, so after bindData hides it for an empty list these
     * calls do nothing.
     */
    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }

    /**
     * The check is on visibility alone, not on how many banners are bound.
     */
    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }

}
