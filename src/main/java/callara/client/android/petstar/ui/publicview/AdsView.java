/*
 * An ad carousel: an auto-scrolling ViewPager with a dot indicator, hidden until there is at least
 * one ad. Callers set an ads type and a click listener through loadData, which asks
 * BusinessControllers for that type's adverts. Every cached or server result, even an empty one,
 * goes through bindData, which copies the list, rebuilds the pager adapter and toggles visibility.
 * Auto-scroll follows window visibility and screen state. While attached, the view listens for
 * ReceiveAdEvent of its own type and reloads from cache only, and release detaches the adapter and
 * drops the list and listener.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.ratio.RatioRelativeLayout;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.AutoScrollViewPager;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class AdsView extends RatioRelativeLayout {

	private LayoutInflater mLayoutInflater;
	private AutoScrollViewPager mAdViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	/**
	 * Zero or below means no type has been set yet, and the private loadData then makes no
	 * request.
	 */
	private int mAdsType;

	private List<AdBean> mAdBeans;
	private OnAdsViewClickListener mOnAdsViewClickListener;

	public AdsView(Context context) {
		super(context);
		initView();
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mLayoutInflater = LayoutInflater.from(getContext());
		mLayoutInflater.inflate(R.layout.ads_layout, this);
		mAdViewPager = (AutoScrollViewPager)findViewById(R.id.ad_view_pager);
		mAdViewPager.setInterval(5000);
		mCirclePageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The view stays hidden until bindData receives a non-empty list.
		setVisibility(GONE);
	}

	private void loadData(boolean isOnlyCache) {
		if(mAdsType > 0) {
			BusinessControllers.getInstance().getAdverts(AccountManager.getInstance().getLoginAccount(), true, isOnlyCache, mAdsType,
					new Listener<AdListBean>() {
						@Override
						public void onCacheComplete(Controller controller, AdListBean result) {
							// A null result or a null ads list is bound as an empty list, which
							// hides the view.
							if(result != null && result.ads != null) {
								bindData(result.ads, mOnAdsViewClickListener);
							} else {
								bindData(null, mOnAdsViewClickListener);
							}
						}
						@Override
						public void onNext(Controller controller, AdListBean result) {
							if(result != null && result.ads != null) {
								bindData(result.ads, mOnAdsViewClickListener);
							} else {
								bindData(null, mOnAdsViewClickListener);
							}
						}
					});
		}

	}

	/**
	 * Reloads only when nothing is bound: mAdBeans is null before the first bind and after
	 * release, and empty after a bind with no ads.
	 */
	public void checkData() {
		if(mAdBeans == null || mAdBeans.isEmpty()) {
			refreshData();
		}
	}

	/**
	 * Requests the last type given to a loadData overload; it does nothing if no positive type was
	 * set.
	 */
	public void refreshData() {
		loadData(false);
	}

	public void loadData(int adsType, OnAdsViewClickListener listener) {
		mAdsType = adsType;
		mOnAdsViewClickListener = listener;
		loadData(false);
	}

	public void loadData(int adsType, boolean isOnlyCache, OnAdsViewClickListener listener) {
		mAdsType = adsType;
		mOnAdsViewClickListener = listener;
		loadData(isOnlyCache);
	}

	public void bindData(List<AdBean> adBeans, OnAdsViewClickListener listener) {
		if(adBeans != null) {
			// The list is copied, so later changes to the caller's list do not reach the adapter.
			mAdBeans = new ArrayList<>(adBeans);
		} else {
			mAdBeans = new ArrayList<>();
		}
		mOnAdsViewClickListener = listener;
		if(mAdBeans.isEmpty()) {
			if(mAdViewPager != null) {
				mAdViewPager.stopAutoScroll();
				mAdViewPager.setAdapter(null);
			}
			setVisibility(GONE);
		} else {
			int size = mAdBeans.size();
			mAdViewPager.setAdapter(new AdsViewPagerAdapter(mAdBeans));
			// A single ad gets no indicator binding and no auto-scroll; for example, size 3 shows
			// three dots and scrolls on from the first ad.
			if(size > 1) {
				mCirclePageIndicator.setViewPager(mAdViewPager);
				mCirclePageIndicator.setCount(size);
				// Starts on the first ad.
				mAdViewPager.setCurrentItem(0);
				mAdViewPager.startAutoScroll();
			}
			setVisibility(VISIBLE);
		}
	}

	/**
	 * After this, checkData sees a null list and loads again.
	 */
	public void release() {
		if(mAdViewPager != null) {
			mAdViewPager.stopAutoScroll();
			mAdViewPager.setAdapter(null);
		}
		if(mAdBeans != null) {
			mAdBeans.clear();
			mAdBeans = null;
		}
		mOnAdsViewClickListener = null;
	}

	public void stopViewpagerScroll(){
		// Skipped while the pager itself is not VISIBLE.
		if(mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
			mAdViewPager.stopAutoScroll();
		}
	}

	public void startViewpagerScroll(){
		if(mAdViewPager != null && mAdViewPager.getVisibility() == View.VISIBLE) {
			mAdViewPager.startAutoScroll();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Auto-scroll runs only while the window is visible and stops when it is hidden.
		if(visibility == VISIBLE) {
			startViewpagerScroll();
		} else {
			stopViewpagerScroll();
		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Any state other than screen-on stops auto-scroll.
		if(screenState == SCREEN_STATE_ON) {
			startViewpagerScroll();
		} else {
			stopViewpagerScroll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so the bus holds this view only
		// while it is attached.
		EventBusUtil.getInstance().getMessageEventBus().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBusUtil.getInstance().getMessageEventBus().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventMainThread(ReceiveAdEvent event) {
		// Reacts only to events for this view's ads type, and reloads in cache-only mode.
		if (getContext() != null && event.adsType == mAdsType) {
			loadData(true);
		}
	}

	private class AdsViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the outer view's list object itself, not a copy.
		 */
		private List<AdBean> mAdBeans;

		AdsViewPagerAdapter(List<AdBean> adBeans) {
			mAdBeans = adBeans;
		}

		@Override
		public int getCount() {
			return mAdBeans == null ? 0 : mAdBeans.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the inflated view itself, because instantiateItem returns the
			// view it adds.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated and bound on demand, and destroyItem removes it again.
			View item = mLayoutInflater.inflate(R.layout.adsview_item, container,false);
			bindAdViewData(item, position);
			container.addView(item);
			return item;
		}

		private void bindAdViewData(View item, int position) {
			SimpleDraweeView adImageView = (SimpleDraweeView) item.findViewById(R.id.img);
			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mLayoutInflater.getContext().getResources());

			// For ads type 5 a different drawable serves as both placeholder and failure image;
			// the image itself is focus-cropped over a flat background color.
			GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP).setBackground(
					new ColorDrawable(mLayoutInflater.getContext().getResources().getColor(R.color.eeeeee))).
					setFailureImage(mLayoutInflater.getContext().getResources().getDrawable(
							mAdsType == 5 ? R.drawable.face_banner_background : R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER).
					setPlaceholderImage(mLayoutInflater.getContext().getResources().getDrawable(
							mAdsType == 5 ? R.drawable.face_banner_background : R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER).build();
			// An out-of-range position leaves the page with no image and no click handler.
			if (position >= 0 && position < mAdBeans.size()) {
				final AdBean adBean = mAdBeans.get(position);
				// The image URL goes through getWebPPicUrl before it is parsed into a Uri.
				adImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(adBean.imageUrl)));
				adImageView.setHierarchy(hierarchy);
				adImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener field is read at click time, so the latest one set is used,
						// and after release the click does nothing.
						if (mOnAdsViewClickListener != null) {
							mOnAdsViewClickListener.onClick(adBean);
						}
					}
				});
			}
		}
	}

	/**
	 * Receives the bean of the tapped ad.
	 */
	public interface OnAdsViewClickListener {
		void onClick(AdBean bean);
	}
}
