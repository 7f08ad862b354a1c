/*
 * Shows a list of image URLs as an auto-scrolling, screen-width square pager with a circle page
 * indicator, and tapping a page opens a full-screen viewer at that position. bindData either
 * installs a ViewPagerAdapter over the list or, for a null or empty list, clears and hides the
 * pager. The adapter inflates each page on demand and reads mCornersRadius at that moment, so
 * setCornersRadius affects only pages created after it is called. Auto-scroll is started by
 * bindData when there are several images, and is then toggled by window visibility and screen
 * state, but only while the pager is visible.
 */
package callara.client.android.petstar.ui.publicview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class ScrollImageView extends RelativeLayout {
    /**
     * Held weakly so the page click listener does not keep the activity reachable; the listener
     * skips the launch once the reference has been cleared.
     */
    private WeakReference<Activity>  mActivity;
    
    private AutoScrollViewPager mAdViewPager;
    
    private CirclePageIndicator mCirclePageIndicator;
    
    private LayoutInflater mLayoutInflater;
    
    /**
     * Passed unchanged to Fresco RoundingParams for each page image when greater than zero; the
     * default zero leaves corners square.
     */
    private int mCornersRadius;
    
    private String mTag = "default";
    
    public ScrollImageView(Context context) {
        super(context);
        initView();
    }
    
    public ScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * Called from both constructors. It gives the pager a square size whose side is the screen
     * width, for example 1080 × 1080 on a 1080 px wide screen, until setViewPagerLayoutParams
     * replaces it.
     */
    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ads_layout, this);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mAdViewPager = (AutoScrollViewPager) findViewById(R.id.ad_view_pager);
        mAdViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenWidth(getContext())));
        mAdViewPager.setInterval(5000);
    }
    
    public void setViewPagerLayoutParams(RelativeLayout.LayoutParams lp) {
        if (mAdViewPager != null) {
            mAdViewPager.setLayoutParams(lp);
        }
    }
    
    public void setCornersRadius(int cornersRadius) {
        this.mCornersRadius = cornersRadius;
    }
    
    
    /**
     * The activity reference is replaced first, so even the empty-list path drops the previous
     * activity.
     */
    public void bindData(List<String> imageUrls, Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        if (null == imageUrls || imageUrls.isEmpty()) {
            // On empty input, scrolling is stopped before the adapter is cleared so the pager does
            // not keep advancing over pages that no longer exist.
            if (mAdViewPager != null) {
                mAdViewPager.stopAutoScroll();
                mAdViewPager.setAdapter(null);
                mAdViewPager.setVisibility(GONE);
            }
            mCirclePageIndicator.setVisibility(GONE);
            return;
        }
    
        if (null != mAdViewPager) {
            int adCount = imageUrls.size();
            mAdViewPager.setVisibility(VISIBLE);
            mCirclePageIndicator.setVisibility(VISIBLE);
            mAdViewPager.setAdapter(new ViewPagerAdapter(imageUrls));
            // With exactly one URL the indicator is made visible but is not attached to the pager,
            // and auto-scroll is not started here. For 3 URLs the indicator gets count 3, the
            // pager goes to page 0 and scrolling starts.
            if (adCount > 1) {
                mCirclePageIndicator.setViewPager(mAdViewPager);
                mCirclePageIndicator.setCount(adCount);
                // Starts on the first image.
                mAdViewPager.setCurrentItem(0);
                mAdViewPager.startAutoScroll();
            }
        }
    }
    
    /**
     * One page per URL. Each page's view object doubles as its key, so isViewFromObject can
     * compare by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;
        
        ViewPagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }
        
        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }
        
        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent because instantiateItem adds it itself and returns that
            // same view as the page key, which destroyItem later removes.
            View view = mLayoutInflater.inflate(R.layout.scroll_imageview_item, null);
            bindAdViewData(view, position);
            container.addView(view);
            return view;
        }
        
        /**
         * Builds a new hierarchy for every page. It uses a 1:1 aspect ratio, FOCUS_CROP for the
         * loaded image, and a light background, and the same default drawable is centred as both
         * placeholder and failure image.
         */
        private void bindAdViewData(final View adView, final int position) {
            final SimpleDraweeView adImageView = (SimpleDraweeView) adView.findViewById(R.id.img);
            adImageView.setAspectRatio(1f);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mLayoutInflater.getContext().getResources());
            GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .setBackground(new ColorDrawable(mLayoutInflater.getContext().getResources().getColor(R.color.eeeeee)))
                    .setFailureImage(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER)
                    .setPlaceholderImage(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER)
                    .build();
            if (mCornersRadius > 0) {
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(mCornersRadius);
                hierarchy.setRoundingParams(roundingParams);
            }
            // For a position outside the list, the view is left with no image, hierarchy or click
            // listener.
            if (position >= 0 && position < imageUrls.size()) {
                final String url = imageUrls.get(position);
                // The URL is first passed through ImageDisplayer.getWebPPicUrl and then parsed
                // into a Uri.
                adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(url)));
                adImageView.setHierarchy(hierarchy);
                adImageView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        // The viewer receives the whole list as an array plus the tapped index, so
                        // it opens on the same image the user saw.
                        if (mActivity.get() != null) {
                            ShowImagesActivity.launchToPosition(mActivity.get(), imageUrls == null ? new String[0] : imageUrls.toArray(new String[imageUrls.size()]), position, true);
                        }
                    }
                });
            }
        }
    }
    
    public void setTag(String tag) {
        this.mTag = tag;
    }
    
    /**
     * Both branches go through helpers that check only the pager's visibility, not its page count.
     * A visible single-image pager is therefore also started here when the window becomes visible.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startViewpagerScroll();
        }else {
            stopViewpagerScroll();
        }
    }
    
    /**
     * Screen off stops scrolling and screen on resumes it, using the same visibility guard as
     * window changes.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_ON) {
            startViewpagerScroll();
        } else {
            stopViewpagerScroll();
        }
    }
    
    /**
     * A pager hidden by an empty bindData is skipped, so it is neither stopped nor restarted.
     */
    public void stopViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.stopAutoScroll();
        }
    }
    
    public void startViewpagerScroll() {
        if (mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
            mAdViewPager.startAutoScroll();
        }
    }
}
