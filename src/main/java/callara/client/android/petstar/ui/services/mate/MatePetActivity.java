/*
 * Shows a paged, pull-to-refresh list of mate listings filtered by city, coordinates, breed, race,
 * gender and sort type. The activity's filter fields are shared state: the PageDataLoader subclass
 * reads them each time it asks AdoptMateController for a page. Every path that changes them ends
 * in loadFirstPageData, which refreshes the city header and reloads. Those paths are the stored
 * filter location on the first check, the location module callbacks, and the city picker or filter
 * screen results. One listener fills MateListAdapter, toggles load-more and shows the empty or
 * failure state, while EventBus events prompt after publishing or drop deleted rows.
 */
package callara.client.android.petstar.ui.services.mate;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.utils.AdoptMatePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.person.me.MyPosterListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.adopt.AdoptPetFillterActivity;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MatePetActivity extends PetstarActivity {

	/**
	 * Request codes that tell apart the city picker and filter screen results in onActivityResult.
	 */
	private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;
	private static final int REQUEST_CODE_FILTER_MATE = 0x3002;

	private TitleBar mTitleBar;
	private RecyclerView mRecyclerView;
	private PageDataLoader<GetMateListBean> mGetPetListPageDataLoader;
	private MateListAdapter mMateAdapter;
	private TextView mCityTextView;
	/**
	 * Location currently used as the filter; its provinceId goes into every page request, or 0
	 * when null, and it is handed to the filter and city screens.
	 */
	private ClientLocation mChooseClientLocation;
	/**
	 * Latest known device location, used by showDistance: distances appear only when its cityId
	 * equals mCityId.
	 */
	private ClientLocation mLastClientLocation;
	private PetBreedBean mPetBreedBean;
	/**
	 * Coordinates sent with each request; 0/0 means none yet, which lets onGetClientLocation adopt
	 * a same-city fix without asking.
	 */
	private long mLat = 0;
	private long mLng = 0;
	/**
	 * 0 means no city filter and is paired with the pet_text_304 name.
	 */
	private int mCityId = 0;
	private String mCityName = "";
	private String mProvinceName = "";
	/**
	 * Starts at 1; when it is 2, result handling takes coordinates from the last device location
	 * even if its city differs from the chosen one.
	 */
	private int mSortType = 1;
	private int mPetGender = 0;
	private long mBreedId = 0;
	private long mRaceId = 0;
	/**
	 * Makes initData run once; later empty checks only reload the first page from cache.
	 */
	private boolean mIsInitData = false;
	/**
	 * The request in flight, cancelled before each new page request and on release so an older
	 * response cannot fill the list.
	 */
	private Controller mLastController;
	/**
	 * Set when a stored filter location was applied; the location error fallback is then skipped.
	 */
	private boolean mIsHasLastFillterLocation = false;

	/**
	 * A null source activity is ignored.
	 */
	public static void launch(Activity sourceActivity) {
		if (sourceActivity != null) {
			Intent intent = new Intent(sourceActivity, MatePetActivity.class);
			sourceActivity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering LocationModule is what makes getLocationModule and the onGetClientLocation
		// callbacks available later.
		registerModule(LocationModule.class);
		setContentView(R.layout.activity_adopt_list);
		initTitleBar();
		initView();
	}

	@Override
	protected void onPostCreate() {
		super.onPostCreate();
		// Paired with unregister in onRelease; the two onEventMainThread handlers receive events
		// only in between.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
		ServicesStatistics.addStatisticEvent(14040);
		// Seeds the last location so showDistance can decide before any fresh fix arrives.
		mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_782));
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));

		mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				finish();
			}
		});

		mTitleBar.setRightViewOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				ServicesStatistics.addStatisticEvent(14037);

				// Passes the current filter values; the chosen ones come back under
				// REQUEST_CODE_FILTER_MATE.
				AdoptPetFillterActivity.launch(MatePetActivity.this, REQUEST_CODE_FILTER_MATE, mChooseClientLocation, mPetBreedBean, mPetGender,
						mSortType);
			}
		});
	}

	private void initView() {
		final LinearLayout publicAdoptTextView = (LinearLayout) findViewById(R.id.publish_adopt_layout);
		TextView textView = (TextView) findViewById(R.id.publish_adopt_text);
		textView.setText(PetStringUtil.getString(R.string.pet_text_622));
		publicAdoptTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNotFast(View v) {
				ServicesStatistics.addStatisticEvent(14033);
				// Nothing happens when interceptAvatar returns true; with at least one pet the
				// user picks one, otherwise a dialog offers to add a pet first.
				if (!InterceptUtils.interceptAvatar()) {
					if (getLoginAccount().getPets().size() > 0) {
						// 判断是否有宠物，再进行选择
						MatePetChoiceActivity.launch(getActivity());
					} else {

						// 没有宠物就进行添加
						// 提示用户先添加宠物再来发布配对
						getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1122), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false,
								new MaterialDialog.SingleButtonCallback() {

									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										AddPetActivity.launchToPublicMate(getActivity());
									}
								}, null);
					}
				}
			}
		});

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
		mRecyclerView.setItemAnimator(null);
		final LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
		PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFirstPageData(false);
			}
		});
		// The scroll listener slides the publish button 300 px down while the list scrolls and
		// back when scrolling ends.
		mGetPetListPageDataLoader = new PageDataLoader<GetMateListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
			@Override
			public void onScrolling() {
				ObjectAnimator.ofFloat(publicAdoptTextView, "translationY", 0, 300).start();
			}

			@Override
			public void onScrollEnd() {
				ObjectAnimator.ofFloat(publicAdoptTextView, "translationY", 300, 0).start();
			}
		}, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
			@Override
			protected void onLoadFirstPageData(Listener<GetMateListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastController);
				mLastController = AdoptMateController.getInstance().getMatePetsList(getLoginAccount(), needCache, mCityId, mCityName, mChooseClientLocation==null? 0 : mChooseClientLocation.provinceId, mProvinceName, mBreedId,
						mRaceId, mPetGender, mSortType, mLat, mLng, pageNum, pageSize, pageNextNo, listener);
			}

			@Override
			protected void onLoadNextPageData(Listener<GetMateListBean> listener, long pageNextNo, int pageNum, int pageSize) {
				cancelController(mLastController);
				mLastController = AdoptMateController.getInstance().getMatePetsList(getLoginAccount(), false, mCityId, mCityName, mChooseClientLocation==null? 0 : mChooseClientLocation.provinceId, mProvinceName, mBreedId, mRaceId,
						mPetGender, mSortType, mLat, mLng, pageNum, pageSize, pageNextNo, listener);
			}
		};
		// The loader drives the pull-to-refresh and loading views and forwards every result to the
		// listener from getListener.
		mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
		mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
		mGetPetListPageDataLoader.setDelegateLoadListener(getListener());

		// Starts with no data; the first page replaces it through setData.
		mMateAdapter = new MateListAdapter(null);
		mRecyclerView.setAdapter(mMateAdapter);
		mCityTextView = (TextView) findViewById(R.id.city_tv);
		RelativeLayout changeAdressLy = (RelativeLayout) findViewById(R.id.head_view);
		changeAdressLy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClickNotFast(View v) {
				// The picked city returns under REQUEST_CODE_CHOICE_CITY.
				EditLocationActivity.launch(getActivity(), mChooseClientLocation, false, REQUEST_CODE_CHOICE_CITY);
			}
		});
	}

	@Override
	protected void onCheckData() {
		super.onCheckData();
		if (mMateAdapter.isDataEmpty()) {
			if (mIsInitData) {
				loadFirstPageData(true);
			} else {
				initData();
			}
		}
	}

	/**
	 * With a stored filter location it applies it, loads at once with cache, then asks for a fresh
	 * location; without one it falls back to the account city and asks for location with a
	 * different first flag.
	 */
	private void initData() {
		mIsInitData = true;
		ClientLocation clientLocation = AdoptMatePreferencesStore.getMateLastFillterLocation(getLoginAccount());
		if (clientLocation != null) {
			setAddressInfo(clientLocation);
			mIsHasLastFillterLocation = true;
			loadFirstPageData(true);
			getLocationModule().getClientLocation(false, true, false);
		} else {
			initClientLocation();
			getLocationModule().getClientLocation(true, true, false);
		}
	}

	/**
	 * The header shows province and city when a city name exists, else a fallback text; after
	 * initClientLocation the province part is empty. The loader is then started.
	 */
	private void loadFirstPageData(boolean isNeedCache) {
		String title = "";
		if (!TextUtils.isEmpty(mCityName)) {
			title = String.format(PetStringUtil.getString(R.string.pet_text_701), mProvinceName, mCityName);
		} else {
			title = PetStringUtil.getString(R.string.pet_text_366);
		}
		mCityTextView.setText(title);
		mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
	}

	@Override
	public void onGetClientLocation(final ClientLocation clientLocation, boolean isCache) {
		if (clientLocation != null) {
			mLastClientLocation = clientLocation;
			if (mCityId != clientLocation.cityId) {
				showChangeDialog(clientLocation);
			} else if (mLat == 0 && mLng == 0) {
				setAddressInfo(clientLocation);
				loadFirstPageData(false);
			}
		}
	}

	@Override
	public void onGetClientLocationError(ClientException e) {
		if (!mIsHasLastFillterLocation) {
			final ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
			if (clientLocation != null) {
				mLastClientLocation = clientLocation;
				if (mCityId != clientLocation.cityId) {
					showChangeDialog(clientLocation);
				} else if (mLat == 0 && mLng == 0) {
					// 若返回失败并且是之前没有查过或查询到的经纬度,显示当前用户定位的城市
					setAddressInfo(clientLocation);
					loadFirstPageData(false);
				}
			}
		}
	}

	/**
	 * Confirming applies the location and reloads; the negative callback is null, so declining
	 * keeps the current filter.
	 */
	private void showChangeDialog(final ClientLocation clientLocation) {
		getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.provinceName, clientLocation.cityName, clientLocation.provinceName, clientLocation.cityName), PetStringUtil.getString(R.string.pet_text_136),
				PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						setAddressInfo(clientLocation);
						loadFirstPageData(false);
					}
				}, null);
	}

	/**
	 * Copies every location field but does not reload; each caller reloads itself.
	 */
	private void setAddressInfo(final ClientLocation clientLocation) {
		mLat = clientLocation.getLat();
		mLng = clientLocation.getLng();
		mCityId = clientLocation.cityId;
		mProvinceName = clientLocation.provinceName;
		mCityName = clientLocation.cityName;
		mChooseClientLocation = clientLocation;
	}

	/**
	 * Uses the account's city when its id is positive, otherwise no city filter, and loads the
	 * first page from cache.
	 */
	private void initClientLocation() {
		if (!mIsHasLastFillterLocation) {
			if (getLoginAccount().getCityId() > 0) {
				mCityId = getLoginAccount().getCityId();
				mCityName = getLoginAccount().getCityName();
				mProvinceName = "";
			} else {
				mCityId = 0;
				mCityName = PetStringUtil.getString(R.string.pet_text_304);
				mProvinceName = "";
			}
			loadFirstPageData(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored entirely, so no reload happens.
		if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
			if (data != null) {
				final ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
				if (clientLocation != null) {
					mChooseClientLocation = clientLocation;
					mCityId = clientLocation.cityId;
					mProvinceName = clientLocation.provinceName;
					mCityName = clientLocation.cityName;
					ClientLocation mClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
					// Coordinates come from the last device location when it exists and the sort
					// type is 2 or it lies in the picked city; otherwise the picked location's own
					// coordinates are used.
					if (mClientLocation != null && (mSortType == 2 || mClientLocation.cityId == mCityId)) {
						mLat = mClientLocation.getLat();
						mLng = mClientLocation.getLng();
						mLastClientLocation = clientLocation;
					} else {
						mLat = clientLocation.getLat();
						mLng = clientLocation.getLng();
					}

				} else {
					// A missing location clears the city filter and coordinates.
					mLat = 0;
					mLng = 0;
					mCityId = 0;
					mCityName = PetStringUtil.getString(R.string.pet_text_304);
					mProvinceName = "";
				}
				loadFirstPageData(false);
			}
		} else if (requestCode == REQUEST_CODE_FILTER_MATE && resultCode == RESULT_OK) {
			if (data != null) {
				// Missing extras fall back to gender 0 and sort type 1, and a missing location or
				// breed maps to ids and coordinates of 0.
				int petGender = data.getIntExtra("petGender", 0);
				int sortType = data.getIntExtra("sortType", 1);

				// The chosen location and breed are stored before the comparison below, even when
				// nothing else changed.
				mChooseClientLocation = (ClientLocation) data.getSerializableExtra("locationClient");
				mPetBreedBean = (PetBreedBean) data.getSerializableExtra("petBreed");
				long breedId = 0;
				long raceId = 0;
				int cityId = 0;
				long lat = 0;
				long lng = 0;
				if (mChooseClientLocation != null) {
					cityId = mChooseClientLocation.cityId;
					lat = mChooseClientLocation.getLat();
					lng = mChooseClientLocation.getLng();
				}
				if (mPetBreedBean != null) {
					breedId = mPetBreedBean.id;
					raceId = mPetBreedBean.raceId;
				}

				// Reloads only if some filter value differs; returning the same gender, sort,
				// breed and location sends no request.
				if (mBreedId != breedId || mRaceId != raceId || mCityId != cityId || mPetGender != petGender || mSortType != sortType || mLat != lat || mLng != lng) {

					mBreedId = breedId;
					mRaceId = raceId;
					mPetGender = petGender;
					mSortType = sortType;
					mCityId = cityId;
					mLat = lat;
					mLng = lng;
					if (mChooseClientLocation != null) {
						mProvinceName = mChooseClientLocation.provinceName;
						mCityName = mChooseClientLocation.cityName;
					} else {
						mCityName = PetStringUtil.getString(R.string.pet_text_304);
						mProvinceName = "";
					}

					// Same coordinate rule as the city result: the device location overrides when
					// the sort type is 2 or the cities match, and it becomes the last location so
					// distances show.
					ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
					if (clientLocation != null && (mSortType == 2 || clientLocation.cityId == mCityId)) {
						mLat = clientLocation.getLat();
						mLng = clientLocation.getLng();
						mLastClientLocation = clientLocation;
					}
					loadFirstPageData(false);
				}
			}
		}
	}

	private Listener<GetMateListBean> getListener() {
		return new Listener<GetMateListBean>() {
			@Override
			public void onCacheComplete(Controller controller, GetMateListBean result) {
				if (mGetPetListPageDataLoader.isLoadFirstData()) {
					mMateAdapter.setData(result.mates);
				} else {
					mMateAdapter.addDatas(result.mates);
				}
			}

			@Override
			public void onNext(Controller controller, GetMateListBean result) {
				// A null result is ignored and leaves load-more state unchanged.
				if (result != null) {
					if (mGetPetListPageDataLoader.isLoadFirstData()) {
						mMateAdapter.setData(result.mates);
					} else {
						mMateAdapter.addDatas(result.mates);
					}
					// More rows exist when this page was non-empty and the adapter holds fewer
					// rows than the reported total; the footer is refreshed only when the flag
					// actually flips.
					if (result.mates != null && !result.mates.isEmpty() && mMateAdapter.getDataCount() < (result.count)) {
						if (!mGetPetListPageDataLoader.isLoadMoreEnabled()) {
							mGetPetListPageDataLoader.setLoadMoreEnabled(true);
							mMateAdapter.updateHeaderAndFooter();
						}
						// Example: page size 20, first page 8 rows, total 30, so the next page is
						// fetched at once to fill the screen.
						if (mGetPetListPageDataLoader.isLoadFirstData() && mMateAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
							mGetPetListPageDataLoader.loadNextPageData();
						}
					} else {
						// An empty page or a full count disables load-more.
						if (mGetPetListPageDataLoader.isLoadMoreEnabled()) {
							mGetPetListPageDataLoader.setLoadMoreEnabled(false);
							mMateAdapter.updateHeaderAndFooter();
						}
					}
				}
			}

			@Override
			public void onComplete(Controller controller) {
				// The no-data view appears only if the list is still empty after loading ends.
				if (mMateAdapter.isDataEmpty()) {
					mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1175));
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				// With no rows the loader shows a failure view; with rows already shown a toast is
				// used so they stay visible.
				if (mMateAdapter.isDataEmpty()) {
					mGetPetListPageDataLoader.setUILoadFail(error.getDetail());
				} else {
					ToastUtils.show(getContext(), error.getDetail());
				}
			}
		};
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		// Cancels the pending request before unregistering so no response or event arrives after
		// release.
		cancelController(mLastController);
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMateAdapter != null) {
			mMateAdapter.release();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MatePublishCompleteEvent event) {
		getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_435), PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				MyPosterListActivity.launch(getActivity());
			}
		}, null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MateDeleteEvent event) {
		// Removes the matching row from the list.
		if (event != null) {
			mMateAdapter.deleteData(event.mateId);
		}
	}

	/**
	 * Adapter over MateInfoBean whose footer and distance display depend on the outer loader and
	 * location fields.
	 */
	private class MateListAdapter extends CommonRcvAdapter<MateInfoBean> {

		protected MateListAdapter(List<MateInfoBean> data) {
			super(data);
		}

		@Override
		public boolean hasFootView() {
			// The footer shows only while a load-more is running on a non-empty list.
			return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData();
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getContext(), mRecyclerView);
		}

		@Override
		public AdapterItem<MateInfoBean> onCreateItem(int itemViewType) {
			return new MateItem() {
				@Override
				public void onClickItem(MateInfoBean model, int position) {
					// Opens the detail screen by the nested mateInfo id.
					MateDetailActivity.launch(getActivity(), model.mateInfo.id);
				}

				@Override
				public void showDistance(MateInfoBean model, int position) {
					// Distance appears only when the last device location is in the filtered city;
					// otherwise it is hidden.
					if (mLastClientLocation != null && mLastClientLocation.cityId == mCityId) {
						distance.setVisibility(View.VISIBLE);
						distance.setText(LocationUtils.covertSelfDistance(model.distance));
					} else {
						distance.setVisibility(View.GONE);
					}

				}
			};
		}

		/**
		 * Only the first row whose mateInfo id matches is affected, because the loop breaks on it.
		 * i counts the rows before the match, so a match at position 2 passes 2 to removeData; an
		 * empty list or no match changes nothing.
		 */
		public void deleteData(long adoptId) {
			boolean isDelete = false;
			List<MateInfoBean> petList = getData();
			if (!petList.isEmpty()) {
				Iterator<MateInfoBean> iterator = petList.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					MateInfoBean bean = iterator.next();
					if (adoptId == bean.mateInfo.id) {
						iterator.remove();
						isDelete = true;
						break;
					}
					i++;
				}
				if (isDelete) {
					mMateAdapter.removeData(i);
				}
			}
		}
	}

}
