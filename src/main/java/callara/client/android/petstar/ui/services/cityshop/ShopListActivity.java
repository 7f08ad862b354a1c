/*
 * Lists the businesses of one category in a city, paged from CityServiceController through a
 * PageDataLoader into a RecyclerView. launch passes category, name, city and coordinates as
 * extras, and onCreate finishes when the category id is negative or absent. Both loader hooks
 * cancel the last request and issue getBusinessList, and results go to the listener from
 * getListener, which fills ShopAdapter and turns load-more on or off. The title bar's right button
 * opens ShopLocationActivity with the shops loaded so far, and tapping a row opens
 * ShopDetailActivity.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.CityShopItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class ShopListActivity extends PetstarActivity {
    private final static String CATEGORY_ID = "categoryId";
    private final static String CATEGORY_NAME = "categoryName";
    private final static String LOCATION_LONGITUDE = "longitude";
    private final static String LOCATION_LATITUDE = "latitude";
    private final static String CITY_ID = "cityid";

    private long mCategoryId;
    private String mCategoryName;
    /**
     * Coordinates are held as long, as launch receives them, and default to 0 when the extras are
     * absent.
     */
    private long mLongitude;
    private long mLatitude;
    private int mCityId;

    private RecyclerView mRecyclerView;

    private ShopAdapter mShopAdapter;
    private PageDataLoader<BusinessListBean> mGetShopsPageDataLoader;
    /**
     * Only the latest request is tracked; it is cancelled before each new page request and in
     * onRelease.
     */
    private Controller mLastController;

    public static void launch(Activity activity, long categoryId, String categoryName, int cityId, long latitude, long longitude) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopListActivity.class);
            intent.putExtra(CATEGORY_ID, categoryId);
            intent.putExtra(CATEGORY_NAME, categoryName);
            intent.putExtra(LOCATION_LATITUDE, latitude);
            intent.putExtra(LOCATION_LONGITUDE, longitude);
            intent.putExtra(CITY_ID, cityId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        mCityId = getIntent().getIntExtra(CITY_ID, 0);
        mLatitude = getIntent().getLongExtra(LOCATION_LATITUDE, 0);
        mLongitude = getIntent().getLongExtra(LOCATION_LONGITUDE, 0);
        // The -1 default marks a missing category id; any negative value ends the activity. City
        // id falls back to 0 instead.
        mCategoryId = getIntent().getLongExtra(CATEGORY_ID, -1);
        mCategoryName = getIntent().getStringExtra(CATEGORY_NAME);

        if (mCategoryId < 0) {
            finish();
        } else {
            initTitleBar();

            LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
            mRecyclerView.setItemAnimator(null);

            PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads page one without cache, unlike onCheckData, which
                    // allows cached data.
                    loadFirstPageData(false);
                }
            });

            // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, fixed when the
            // loader is created.
            mGetShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Cancelling first keeps a slower earlier request from delivering after the
                    // new one.
                    cancelController(mLastController);
                    mLastController = CityServiceController.getInstance().getBusinessList(getLoginAccount(), mCategoryId, mCityId, mLatitude, mLongitude, pageNum, pageSize, needCache, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<BusinessListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    // Later pages never read from cache.
                    mLastController = CityServiceController.getInstance().getBusinessList(getLoginAccount(), mCategoryId, mCityId, mLatitude, mLongitude, pageNum, pageSize, false, listener);
                }
            };
            mGetShopsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
            mGetShopsPageDataLoader.setDepositLoadingView(loadingView);
            mGetShopsPageDataLoader.setDelegateLoadListener(getListener());

            // The adapter starts empty; the listener fills it as pages arrive.
            mShopAdapter = new ShopAdapter(null);
            mRecyclerView.setAdapter(mShopAdapter);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

        // 标题栏返回按钮
        titleBar.setLeftViewIsBack();

        // 设置标题
        titleBar.setTitleView(TextUtils.isEmpty(mCategoryName) ? PetStringUtil.getString(R.string.pet_text_1329) : mCategoryName);

        // 返回按钮监听器
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightView(R.drawable.selector_ic_location);

        // 地图按钮监听器
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // With data loaded, the map is centred on the first shop's coordinates; otherwise
                // the overload without a centre is used. The locals shadow the long fields of the
                // same names.
                if (mShopAdapter.getDataCount() > 0) {
                    double mLatitude, mLongitude;
                    List<BusinessBean> shopList = mShopAdapter.getData();
                    mLatitude = shopList.get(0).getLat();
                    mLongitude = shopList.get(0).getLng();
                    ShopLocationActivity.launch(getActivity(), shopList, mLatitude, mLongitude, mCategoryId, mCityId);
                } else {
                    List<BusinessBean> shopList = mShopAdapter.getData();
                    ShopLocationActivity.launch(getActivity(), shopList, mCategoryId, mCityId);
                }
            }
        });
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only while the adapter is empty, so a list already loaded is kept rather than
        // fetched again.
        if (mShopAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShopAdapter != null) {
            mShopAdapter.release();
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mGetShopsPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private Listener<BusinessListBean> getListener() {
        return new Listener<BusinessListBean>() {
            @Override
            public void onCacheComplete(Controller controller, BusinessListBean result) {
                // Cached results are applied like network ones: they replace the data for page one
                // and are appended for later pages.
                if (result != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(result.businessList);
                    } else {
                        mShopAdapter.addDatas(result.businessList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, BusinessListBean result) {
                if (result != null) {
                    if (mGetShopsPageDataLoader.isLoadFirstData()) {
                        mShopAdapter.setData(result.businessList);
                    } else {
                        mShopAdapter.addDatas(result.businessList);
                    }

                    // Load-more turns off when a page is null or empty or the loaded count reaches
                    // the server's total; for example, with count 45, pages of 20, 20 and 5 give
                    // 45 ≥ 45. The footer is refreshed only when the flag actually changes.
                    if (result.businessList == null || result.businessList.isEmpty() || mShopAdapter.getDataCount() >= result.count) {
                        if (mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(false);
                            mShopAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mGetShopsPageDataLoader.isLoadMoreEnabled()) {
                            mGetShopsPageDataLoader.setLoadMoreEnabled(true);
                            mShopAdapter.updateHeaderAndFooter();
                        }

                        // A first page shorter than the page size but still below the total
                        // triggers the next page at once; for example, 12 rows with count 30 gives
                        // 12 < 20, so page two loads.
                        if (mGetShopsPageDataLoader.isLoadFirstData() && mShopAdapter.getDataCount() < mGetShopsPageDataLoader.getPageSize()) {
                            mGetShopsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // After completion, an empty adapter shows the no-data message in place of the
                // list.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_879));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the failure view replaces the list; with rows, a toast keeps the
                // loaded list visible.
                if (mShopAdapter.isDataEmpty()) {
                    mGetShopsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private class ShopAdapter extends CommonRcvAdapter<BusinessBean> {
        protected ShopAdapter(List<BusinessBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row is loaded, and a
            // request is in progress.
            return mGetShopsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && (mGetShopsPageDataLoader.isLoadingData());
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<BusinessBean> onCreateItem(int itemViewType) {
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessBean model, int position) {
                    // The row's id and the bean itself are both passed to the detail screen.
                    ShopDetailActivity.launch(getActivity(), model.id, model);
                }
            };
        }
    }
}
