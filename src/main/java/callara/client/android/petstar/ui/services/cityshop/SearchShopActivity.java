/*
 * Shows shop search results for the city and location passed in by launch, paging them into a
 * RecyclerView as the user types. Each text change or search tap stores the keyword and asks the
 * PageDataLoader for a first page. The loader's callbacks cancel the previous request and call
 * CityServiceController.searchBusiness with that keyword and the stored city and coordinates.
 * Results arrive in mListener, which replaces or appends the adapter's rows and switches load-more
 * on or off, and the adapter shows its footer only while more pages are loading.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchShopActivity extends PetstarActivity{
    private static final String LOCATION_LATITUDE = "latitude";
    private static final String LOCATION_LONGITUDE = "longitude";
    private static final String CITY_ID = "cityid";

    private long mLatitude;
    private long mLongitude;
    private int mCityId;
    /**
     * Both loader callbacks read this field, so search must set it before starting a load; it
     * stays empty until the user searches.
     */
    private String mKeyWord = "";


    private PageDataLoader<BusinessListBean> mShopsPageDataLoader;
    private Controller mSearchController;
    private MyAdapter mSearchShopAdapter;
    /**
     * Receives every page delegated from mShopsPageDataLoader and applies it to
     * mSearchShopAdapter, so the adapter must exist before any load runs.
     */
    private Listener<BusinessListBean> mListener = new Listener<BusinessListBean>() {
        @Override
        public void onNext(Controller controller, BusinessListBean result) {
            if (result != null) {
                if (result.businessList != null && !result.businessList.isEmpty()) {
                    // A first page replaces the rows, so a new keyword drops the old results;
                    // later pages append.
                    if (mShopsPageDataLoader.isLoadFirstData()) {
                        mSearchShopAdapter.setData(result.businessList);
                    } else {
                        mSearchShopAdapter.addDatas(result.businessList);
                    }
                } else if (mShopsPageDataLoader.isLoadFirstData()) {
                    mSearchShopAdapter.setData(new ArrayList<BusinessBean>());
                }
                // More pages are expected only while this page had rows and the total shown is
                // below the server's count; for example, count 50 with 20 rows shown keeps
                // load-more on, while an empty page or 50 of 50 turns it off.
                if (result.businessList != null && !(result.businessList.isEmpty()) && mSearchShopAdapter.getDataCount() < result.count) {
                    if (!mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(true);
                        // Footer visibility depends on the load-more flag, so the adapter is told
                        // to refresh it whenever the flag changes.
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }

                    // If the first page filled fewer rows than the page size while more remain,
                    // the next page is fetched at once; for example, 12 rows against a page size
                    // of 20 and a count of 50 triggers loadNextPageData.
                    if (mShopsPageDataLoader.isLoadFirstData() && mSearchShopAdapter.getDataCount() < mShopsPageDataLoader.getPageSize()) {
                        mShopsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mShopsPageDataLoader.isLoadMoreEnabled()) {
                        mShopsPageDataLoader.setLoadMoreEnabled(false);
                        mSearchShopAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data message is set only when no rows are shown at all, and only if the
            // activity is still available.
            if (getActivity() != null && mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_418));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With an empty list, the failure goes into the loader's failure display; with rows
            // already visible, it becomes a toast so the results stay on screen.
            if (mSearchShopAdapter.isDataEmpty()) {
                mShopsPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };
    private TextView mSearchOrCancleView;
    private EditText mSearchEditView;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;

    /**
     * Coordinates travel as long extras and are read back as longs in onCreate, where any missing
     * extra falls back to 0.
     */
    public static void launch(Activity activity, int cityId, long latitude, long longitude) {
        Intent intent = new Intent(activity, SearchShopActivity.class);
        intent.putExtra(LOCATION_LATITUDE, latitude);
        intent.putExtra(LOCATION_LONGITUDE, longitude);
        intent.putExtra(CITY_ID, cityId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCityId = getIntent().getIntExtra(CITY_ID, 0);
        mLatitude = getIntent().getLongExtra(LOCATION_LATITUDE, 0);
        mLongitude = getIntent().getLongExtra(LOCATION_LONGITUDE, 0);
        setContentView(R.layout.activity_shop_search);
        initTitleBar();
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mSearchEditView = (EditText)findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView)findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        mRecyclerView.setItemAnimator(null);
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs on every edit, so each typed character starts a new first-page search
                // with the trimmed text.
                String keyword = editable.toString().trim();
                // Clearing the box resets the button label and hides the loading view but starts
                // no search, so the previous rows stay in the adapter.
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    search(keyword);
                }

            }
        });

        mSearchOrCancleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The button searches only when its label matches the pet_text_818 string; with
                // any other label it closes the screen.
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                } else {
                    finish();
                }
            }
        });
        // Any scroll that leaves the idle state hides the keyboard so the list can be browsed.
        mShopsPageDataLoader = new PageDataLoader<BusinessListBean>(mRecyclerView, new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                }
            }
        }, false,20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<BusinessListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous controller is cancelled before a new search replaces it, so
                // mSearchController holds only the latest request; both callbacks send the same
                // query and differ only in the page number the loader passes.
                cancelController(mSearchController);
                mSearchController = CityServiceController.getInstance().searchBusiness(getLoginAccount(), false, mCityId, mLatitude, mLongitude, pageNum, pageSize, mKeyWord, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<BusinessListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mSearchController);
                mSearchController = CityServiceController.getInstance().searchBusiness(getLoginAccount(), false, mCityId, mLatitude, mLongitude, pageNum, pageSize, mKeyWord, listener);
            }
        };
        mShopsPageDataLoader.setDepositLoadingView(mLoadingView);
        // Loader results are forwarded to mListener, which owns every adapter update.
        mShopsPageDataLoader.setDelegateLoadListener(mListener);
        // The adapter starts with no data; rows come only from mListener.
        mSearchShopAdapter = new MyAdapter(null);
        mRecyclerView.setAdapter(mSearchShopAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * The keyword is stored first because the loader's callbacks read mKeyWord when they build the
     * request.
     */
    private void search(String keyword) {
        mKeyWord = keyword;
        mShopsPageDataLoader.loadFirstPageData(false);
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        // This keeps the keyboard from staying up after the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mSearchShopAdapter != null) {
            mSearchShopAdapter.release();
        }
    }

    private class MyAdapter extends CommonRcvAdapter<BusinessBean> {
        protected MyAdapter(List<BusinessBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<BusinessBean> onCreateItem(int itemViewType) {
            // Each row opens the shop detail screen with the shop's id and bean.
            return new CityShopItem() {
                @Override
                public void onClickItem(BusinessBean model, int position) {
                    ShopDetailActivity.launch(getActivity(), model.id, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only when load-more is on, at least one row is present and
            // a load is running, so an empty first search shows no footer.
            return mShopsPageDataLoader.isLoadMoreEnabled() && (getDataCount() > 0) && mShopsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
