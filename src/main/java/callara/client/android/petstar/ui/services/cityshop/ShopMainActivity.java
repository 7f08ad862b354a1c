/*
 * Shows a three-column grid of shop categories for one city and opens a shop list or a search for
 * that city. On the first data check it takes the last saved address, or else the account's city,
 * loads the categories with the cache first, and asks the location module for a new fix. A fix in
 * another city makes the user choose whether to switch, and a result from the city picker replaces
 * the city. City id, names and coordinates sit in fields that every load, search and category
 * click reads, and loadData keeps one outstanding request, which is cancelled on release.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.store.local.sharepre.utils.CityServicePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.person.me.EditLocationActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.ShopCategoryItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopMainActivity extends PetstarActivity {
    /**
     * Request code for EditLocationActivity; onActivityResult acts only on results that carry this
     * code and RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 12290;
    private TypeAdapter mTypeAdapter;
    private TitleBar mTitleBar;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;

    private String mCityName = "";
    private String mProvinceName = "";
    private ClientLocation mChoiceClientLocation;
    /**
     * Zero means no city is known; onGetClientLocationError shows a toast when it is still zero
     * after the fallbacks.
     */
    private int mCityId;
    /**
     * Coordinates stay 0 until a location supplies them; the location callbacks treat lat and lng
     * both 0 as having no position, and only then adopt a fix from the same city without asking.
     */
    private long mLat = 0;
    private long mLng = 0;

    private Controller mLastGetTypesController;
    /**
     * Set once by initData, so later onCheckData calls with an empty list reload from the cache
     * instead of choosing the location again.
     */
    private boolean mIsInitData = false;
    /**
     * True only when the location came from the saved address; it stops location errors from
     * replacing the user's own choice.
     */
    private boolean isInitLastChoiceAddress = false;

    private final List<CityCategoryBean> mTypeList = new ArrayList<>();

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopMainActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_service_type);
        initTitleBar();

        // Reads mCityId, mLat and mLng at click time, so the search uses whatever city the last
        // load used.
        getUIModule().setViewInertOnClickListener(R.id.search_view, new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                SearchShopActivity.launch(getActivity(), mCityId, mLat, mLng);
                ServicesStatistics.addStatisticEvent(10088);
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh skips the cache and asks for new data.
                loadData(false);
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, replacing the whole list in setData redraws the grid without item
        // animations.
        recyclerView.setItemAnimator(null);
        // Starts empty; the load callbacks fill it through setData.
        mTypeAdapter = new TypeAdapter(null);
        recyclerView.setAdapter(mTypeAdapter);
    }


    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Acts only while no categories are shown, so a check after a successful load does
        // nothing.
        if (mTypeList.isEmpty()) {
            if (mIsInitData) {
                loadData(true);
            } else {
                initData();
            }
        }
    }

    private void initData() {
        mIsInitData = true;
        // A saved address wins over the account's city; the location request after loadData can
        // still offer to change it.
        ClientLocation mClientLocation = CityServicePreferencesStore.getLastChoiceAddress(getLoginAccount());
        if (mClientLocation != null) {
            setClientLocation(mClientLocation);
            isInitLastChoiceAddress = true;
            loadData(true);
            getLocationModule().getClientLocation(false, true, false, true);
        } else {
            initClientLocation();
            loadData(true);
            getLocationModule().getClientLocation(false, true, false, true);
        }
    }

    private void initClientLocation() {
        if (!isInitLastChoiceAddress) {
            // A city id of 0 or below becomes 0 and the display name falls back to a string
            // resource, while the province still comes from the account's city name.
            mCityId = getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0;
            mCityName = getLoginAccount().getCityId() > 0 ? getCityName(getLoginAccount().getCityName(), 1) : PetStringUtil.getString(R.string.pet_text_304);
            mProvinceName = getCityName(getLoginAccount().getCityName(), 0);
        }
    }

    /**
     * The one place where a full location is adopted; it also keeps the location so the city
     * picker opens on the current choice.
     */
    private void setClientLocation(ClientLocation clientLocation) {
        mCityId = clientLocation.cityId;
        mCityName = clientLocation.cityName;
        mProvinceName = clientLocation.provinceName;
        mLat = clientLocation.getLat();
        mLng = clientLocation.getLng();
        mChoiceClientLocation = clientLocation;
    }

    private void showChangeAddressDialog(final ClientLocation clientLocation) {
        // The format gets province and city twice, matching the argument order of the string
        // resource; only the confirm callback is given, so dismissing keeps the current city.
        getDialogModule().showTwoButtonDialog(null,
                String.format(getString(R.string.pet_text_447),
                        clientLocation.provinceName, clientLocation.cityName,
                        clientLocation.provinceName, clientLocation.cityName),
                PetStringUtil.getString(R.string.pet_text_136),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming adopts the located city and reloads without the cache.
                        setClientLocation(clientLocation);
                        loadData(false);
                    }
                }, null);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        if (clientLocation != null) {
            // For example, with city 10 shown and a fix in city 20, the user is asked; with a fix
            // in city 10 and no coordinates yet, its coordinates are taken silently; otherwise
            // nothing changes.
            if (mCityId != clientLocation.cityId) {
                showChangeAddressDialog(clientLocation);
            } else if (mLat == 0 && mLng == 0) {
                setClientLocation(clientLocation);
                loadData(false);
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Skipped when the user's saved address is in use. Otherwise the last stored location is
        // tried with the same city rules as a successful fix.
        if (!isInitLastChoiceAddress) {
            ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
            if (clientLocation != null) {
                if (mCityId != clientLocation.cityId) {
                    showChangeAddressDialog(clientLocation);
                } else if (mLat == 0 && mLng == 0) {
                    setClientLocation(clientLocation);
                    loadData(false);
                }
            }
            if (mCityId == 0) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    @Override
    public void onGPSChangeEnable() {
        // Turning GPS on asks for a fix again, so the city check in onGetClientLocation runs once
        // more.
        getLocationModule().getClientLocation(false, true, false, true);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Drops the outstanding category request so its callbacks do not update views of a
        // released screen.
        cancelController(mLastGetTypesController);
    }

    private void loadData(boolean needCache) {
        // The title's right view shows the city name and opens the city picker when clicked.
        mTitleBar.setRightView(mCityName);
        // Only the newest request is kept; a load started while another is running cancels the
        // older one first.
        cancelController(mLastGetTypesController);
        mLastGetTypesController = CityServiceController.getInstance().getCategoryList(getLoginAccount(),
                mCityId, mCityName, mProvinceName, mLat, mLng,
                needCache, new Listener<CityCategoryListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, CityCategoryListBean result) {
                        // Cached categories fill the grid at once; the loading view is left as it
                        // is until the network result arrives.
                        mTypeList.clear();
                        mTypeList.addAll(result.categoryList);
                        mTypeAdapter.setData(mTypeList);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // With no cache the full loading state is shown until onNext or onError.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, CityCategoryListBean result) {
                        // The network result replaces the cached list, ends any pull to refresh,
                        // and shows the empty state when the server returns no categories.
                        mTypeList.clear();
                        mTypeList.addAll(result.categoryList);
                        mTypeAdapter.setData(mTypeList);
                        mPullToRefreshView.setRefreshComplete();
                        if (mTypeList.isEmpty()) {
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                        } else {
                            mLoadingView.setLoading(false);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (mPullToRefreshView.isRefreshing()) {
                            mPullToRefreshView.setRefreshFail();
                        }
                        // With nothing shown, a failure view with retry replaces the grid; retry
                        // goes through onCheckData, which reloads with the cache because
                        // initialisation is done. If categories are already shown they stay and
                        // the error is only a toast.
                        if (mTypeList.isEmpty()) {
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    onCheckData();
                                }
                            });
                        } else {
                            mLoadingView.setLoading(false);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1193));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                EditLocationActivity.launch(getActivity(), mChoiceClientLocation, REQUEST_CODE_CHOICE_CITY);
            }
        });
    }

    //type=0获取省  type=1获取城市
    private String getCityName(String mCityName, int type) {
        String mFinalCityName;
        // Null or empty input gives an empty string.
        if (mCityName == null || (mCityName != null && mCityName.isEmpty())) {
            mFinalCityName = "";
        } else {
            mFinalCityName = mCityName.trim();
            // Splits on a single space: "Guangdong Shenzhen" gives "Guangdong" for type 0 and
            // "Shenzhen" for type 1, while a one-word name such as "Beijing" is returned trimmed
            // for either type.
            String[] content = mFinalCityName.split(" ");
            if (content.length > 1 && content[type] != null) {
                mFinalCityName = content[type];
            }
        }
        return mFinalCityName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            if (clientLocation == null) {
                return;
            }
            // A picked place without positive coordinates takes those of the last stored location;
            // if none is stored, the previous mLat and mLng stay.
            if (clientLocation == null || clientLocation.getLat() <= 0 || clientLocation.getLng() <= 0) {
                ClientLocation mClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                if (mClientLocation != null) {
                    mLat = mClientLocation.getLat();
                    mLng = mClientLocation.getLng();
                }
            } else {
                mLat = clientLocation.getLat();
                mLng = clientLocation.getLng();
            }
            // City id and names always come from the picked location, even when its coordinates
            // were replaced, and the reload skips the cache.
            mChoiceClientLocation = clientLocation;
            // A missing extra returns early above, so clientLocation is not null here.
            mCityId = clientLocation.cityId;
            mCityName = clientLocation.cityName;
            mProvinceName = clientLocation.provinceName;
            loadData(false);
        }
    }

    /**
     * Adapter that gets its list from the load callbacks and makes one category item per entry.
     */
    private class TypeAdapter extends CommonRcvAdapter<CityCategoryBean> {

        protected TypeAdapter(List<CityCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<CityCategoryBean> onCreateItem(int itemViewType) {
            return new ShopCategoryItem(ShopMainActivity.this.getContext()) {

                @Override
                public void onClickItem(CityCategoryBean model, int position) {
                    // Opens the list for the clicked category with the city and coordinates in use
                    // at click time, then records a statistics event with the category id cast to
                    // int.
                    ShopListActivity.launch(ShopMainActivity.this.getActivity(), model.id, model.name, mCityId, mLat, mLng);
                    ServicesStatistics.addStatisticEvent(10074, "type", (int) model.id);
                }
            };
        }

    }
}
