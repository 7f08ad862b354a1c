/*
 * Shows a paged list of adoption posts and keeps the filter state (city, province, coordinates,
 * breed, race, gender, sort type) in activity fields that both loader callbacks read when they
 * build each list request. On the first empty check, initData picks a starting city from the saved
 * filter location or the login account, loads the first page, then asks the location module for a
 * fresh position. onGetClientLocation and onGetClientLocationError either offer a city switch or
 * quietly fill in missing coordinates. Results from the city picker and the filter screen rewrite
 * the same fields and reload. The shared listener fills the adapter, and event bus events
 * registered in onPostCreate edit or remove rows until onRelease unregisters.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.http.bean.GetAdoptListBean;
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
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptItem;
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

public class AdoptPetActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    /**
     * Request codes tell the two result sources apart in onActivityResult: the city picker and the
     * filter screen.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 12289;
    private static final int REQUEST_CODE_FILTER_ADOPT = 12290;
    private RecyclerView mRecyclerView;
    private PageDataLoader<GetAdoptListBean> mGetPetListPageDataLoader;
    private AdoptListAdapter mAdoptAdapter;
    /**
     * The one list request in flight; each new load cancels it first, so a slower earlier page
     * cannot land on top of a newer filter.
     */
    private Controller mLastController;
    /**
     * Coordinates sent with every list request; 0/0 means none are known yet, which
     * onGetClientLocation checks before filling them in silently.
     */
    private long mLat = 0l;
    private long mLng = 0l;
    /**
     * 0 means no city is chosen; it is then paired with the fallback city name string.
     */
    private int mCityId = 0;
    private String mCityName = "";
    private String mProvinceName = "";
    private TextView mCityTextView;
    /**
     * Sort type starts at 1, the same default the filter result falls back to when its extra is
     * missing.
     */
    private int mSortType = 1;
    private int mPetGender = 0;
    private long mBreedId = 0;
    private long mRaceId = 0;
    private PetBreedBean mPetBreedBean;
    /**
     * Location chosen through setAddressInfo, the city picker or the filter screen; it is handed
     * back to both screens and supplies the province id for requests (0 while null).
     */
    private ClientLocation mChooseClientLocation;
    /**
     * Device location last seen; distances are shown on rows only while its city id equals
     * mCityId.
     */
    private ClientLocation mLastClientLocation;
    /**
     * Set once by initData, so later empty checks just reload instead of repeating the location
     * setup.
     */
    private boolean mIsInitData = false;
    /**
     * True when a saved filter location was restored; location errors are then ignored and
     * initClientLocation leaves the fields alone.
     */
    private boolean mIsHasLastFillterLocation = false;
    public static void launch(Activity activity) {
        // A null activity makes this a no-op.
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPetActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout and any load, because initData calls getLocationModule()
        // and this class overrides its location callbacks.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_adopt_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Paired with the unregister in onRelease; the @Subscribe methods below only fire between
        // the two.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        ServicesStatistics.addStatisticEvent(14039);
        // Seeds the device location from the store, so rows can show distances before a fresh fix
        // arrives.
        mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_263));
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
                ServicesStatistics.addStatisticEvent(14024);
                // The current filter state goes to the filter screen so it opens pre-filled; its
                // answer comes back under REQUEST_CODE_FILTER_ADOPT.
                AdoptPetFillterActivity.launch(AdoptPetActivity.this, REQUEST_CODE_FILTER_ADOPT, mChooseClientLocation, mPetBreedBean, mPetGender, mSortType);
            }
        });
    }

    private void initView() {
        final LinearLayout mPublicAdoptTextView = (LinearLayout) findViewById(R.id.publish_adopt_layout);
        final TextView publishText = (TextView) findViewById(R.id.publish_adopt_text);
        publishText.setText(PetStringUtil.getString(R.string.pet_text_1118));
        mPublicAdoptTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(14023);
                // A true return from interceptAvatar stops the click here, before the pet check.
                if (InterceptUtils.interceptAvatar()){
                    return;
                }
                // An account with at least one pet goes to choosing a pet; with none, a dialog's
                // positive button leads to adding a pet in publish mode instead.
                if (getLoginAccount().getPets().size() > 0) {
                    AdoptPetChoiceActivity.launch(getActivity());
                } else {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_258), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                            AddPetActivity.launchToPublicAdopt(getActivity());
                        }
                    }, null);
                }

            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // Without an item animator, the updateItem and removeData calls from the event handlers
        // redraw rows without change animations.
        mRecyclerView.setItemAnimator(null);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull to refresh always reloads without the cache.
                loadFirstPageData(false);
            }
        });
        // While the list scrolls, the publish button slides 300 px down out of the way, and it
        // slides back up when scrolling ends.
        mGetPetListPageDataLoader = new PageDataLoader<GetAdoptListBean>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {

            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mPublicAdoptTextView, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mPublicAdoptTextView, "translationY", 300, 0).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetAdoptListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps a single request alive; the province id is 0 when no
                // location has been chosen yet.
                cancelController(mLastController);
                mLastController = AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(),
                        needCache, mCityId, mCityName, (mChooseClientLocation==null ? 0 : mChooseClientLocation.provinceId), mProvinceName, mBreedId, mRaceId, mPetGender, mSortType, mLat, mLng, pageNum, pageSize, pageNextNo, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetAdoptListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Next pages never use the cache (needCache is false) but otherwise send the same
                // filter fields as the first page.
                cancelController(mLastController);
                mLastController = AdoptMateController.getInstance().getAdoptPetsList(getLoginAccount(),
                        false, mCityId, mCityName, (mChooseClientLocation==null ? 0 : mChooseClientLocation.provinceId), mProvinceName, mBreedId, mRaceId, mPetGender, mSortType, mLat, mLng, pageNum, pageSize, pageNextNo, listener);
            }
        };
        // The loader drives the refresh spinner and the loading view itself; the delegate listener
        // from getListener moves results into the adapter.
        mGetPetListPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGetPetListPageDataLoader.setDepositLoadingView(loadingView);
        mGetPetListPageDataLoader.setDelegateLoadListener(getListener());
        // The adapter starts with no data, so the first onCheckData sees it as empty and starts
        // initData.
        mAdoptAdapter = new AdoptListAdapter(null);
        mRecyclerView.setAdapter(mAdoptAdapter);
        mCityTextView = (TextView) findViewById(R.id.city_tv);
        RelativeLayout mChangeAdressLy = (RelativeLayout) findViewById(R.id.head_view);
        mChangeAdressLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The picked city comes back under REQUEST_CODE_CHOICE_CITY.
                EditLocationActivity.launch(getActivity(), mChooseClientLocation, false, REQUEST_CODE_CHOICE_CITY);
            }
        });
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Work is done only while the list is empty: the first time through it runs the full
        // location setup, and after that it simply reloads with the cache.
        if (mAdoptAdapter.isDataEmpty()) {
            if (mIsInitData){
                loadFirstPageData(true);
            } else {
                initData();
            }
        }
    }

    private void initData() {
        mIsInitData = true;
        // A saved filter location for this account wins: the list loads from it at once, and the
        // location lookup that follows can only offer a switch or refresh the device location.
        // Without one, the account city is used, and the lookup differs only in its first
        // argument.
        ClientLocation lastFilterLocation = AdoptMatePreferencesStore.getAdoptLastFillterLocation(getLoginAccount());
        if (lastFilterLocation != null) {
            setAddressInfo(lastFilterLocation);
            mIsHasLastFillterLocation = true;
            loadFirstPageData(true);
            getLocationModule().getClientLocation(false, true, false);
        } else {
            initClientLocation();
            getLocationModule().getClientLocation(true, true, false);
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        // The label formats province and city whenever the city name is non-empty. The fallback
        // name set by initClientLocation is non-empty too, so it is formatted with an empty
        // province rather than showing the other string.
        mCityTextView.setText(!TextUtils.isEmpty(mCityName) ? String.format(PetStringUtil.getString(R.string.pet_text_701), mProvinceName, mCityName) : PetStringUtil.getString(R.string.pet_text_366));
        mGetPetListPageDataLoader.loadFirstPageData(isNeedCache);
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isCache) {
        // With a different city (for example current 10 and located 12) the user is asked before
        // anything changes. With the same city and coordinates still 0/0, as after starting from
        // the account city, the location is applied and the list reloads without a dialog.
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
        // The error path falls back to the last stored location, but only when no saved filter
        // location was restored; otherwise the restored filter stands.
        if (!mIsHasLastFillterLocation) {
            final ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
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
    }

    private void showChangeDialog(final ClientLocation clientLocation) {
        // The format string receives province and city twice.
        getDialogModule().showTwoButtonDialog(null, String.format(getString(R.string.pet_text_447), clientLocation.provinceName, clientLocation.cityName, clientLocation.provinceName, clientLocation.cityName),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button applies the new location and reloads; with no
                        // negative callback, the current city stays.
                        setAddressInfo(clientLocation);
                        loadFirstPageData(false);
                    }
                }, null);
    }

    /**
     * The whole location object is kept as well as its fields, so requests can read its province
     * id.
     */
    private void setAddressInfo(final ClientLocation clientLocation){
        mLat = clientLocation.getLat();
        mLng = clientLocation.getLng();
        mCityId = clientLocation.cityId;
        mProvinceName = clientLocation.provinceName;
        mCityName = clientLocation.cityName;
        mChooseClientLocation = clientLocation;
    }

    private void initClientLocation() {
        if (!mIsHasLastFillterLocation) {
            // An account city id above 0 gives that city with an empty province; otherwise the
            // city id is 0 with the fallback name. The coordinates stay as they are, which is 0/0
            // on the first run.
            if (getLoginAccount().getCityId() > 0) {
                mCityId = getLoginAccount().getCityId();
                mCityName = getLoginAccount().getCityName();
                mProvinceName = "";
            } else {
                mCityId = 0;
                mProvinceName = "";
                mCityName = PetStringUtil.getString(R.string.pet_text_304);
            }
            loadFirstPageData(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with a non-OK code or null data are ignored and cause no reload.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                if (clientLocation != null) {
                    mChooseClientLocation = clientLocation;
                    mCityId = clientLocation.cityId;
                    mProvinceName = clientLocation.provinceName;
                    mCityName = clientLocation.cityName;
                    ClientLocation mClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    // Device coordinates replace the picked city's coordinates when a stored
                    // location exists and either sort type is 2 or the device is in the picked
                    // city. For example, picking city 7 while the device is in city 7 sends the
                    // device position; picking city 7 from city 3 with sort 1 sends city 7's own
                    // coordinates.
                    if (mClientLocation != null && (mSortType == 2 || (mClientLocation.cityId == mCityId))) {
                        mLat = mClientLocation.getLat();
                        mLng = mClientLocation.getLng();
                        mLastClientLocation = clientLocation;
                    }  else {
                        mLat = clientLocation.getLat();
                        mLng = clientLocation.getLng();
                    }
                } else {
                    // A null location clears the city and coordinates and uses the fallback city
                    // name.
                    mLat = 0l;
                    mLng = 0l;
                    mCityId = 0;
                    mCityName = PetStringUtil.getString(R.string.pet_text_304);
                    mProvinceName = "";
                }
                loadFirstPageData(false);
            }
        } else if (requestCode == REQUEST_CODE_FILTER_ADOPT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The defaults match the field defaults, so missing extras read as "no change" for
                // gender and sort.
                int petGender = data.getIntExtra("petGender", 0);
                int sortType = data.getIntExtra("sortType", 1);
                // The chosen location and breed are stored even if nothing else changes, so the
                // next launch of the filter screen shows them.
                mChooseClientLocation = (ClientLocation) data.getSerializableExtra("locationClient");
                mPetBreedBean = (PetBreedBean) data.getSerializableExtra("petBreed");
                // The locals default to 0, so a null location or breed compares as no city, no
                // coordinates or no breed filter.
                long breedId = 0l;
                long raceId = 0l;
                int cityId = 0;
                long lat = 0l;
                long lng = 0l;
                if (mChooseClientLocation != null) {
                    cityId = mChooseClientLocation.cityId;
                    lat = mChooseClientLocation.getLat();
                    lng = mChooseClientLocation.getLng();
                }
                if (mPetBreedBean != null) {
                    breedId = mPetBreedBean.id;
                    raceId = mPetBreedBean.raceId;
                }
                // A reload happens only if some value differs. Confirming the filter screen
                // unchanged (same breed, city, gender, sort and coordinates) triggers no request.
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
                        mProvinceName = "";
                        mCityName = PetStringUtil.getString(R.string.pet_text_304);
                    }
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    // The same device-coordinate rule as the city picker result is applied after
                    // the fields are updated, so the device position can replace the chosen
                    // location's coordinates.
                    if (clientLocation != null && (mSortType == 2 || (clientLocation.cityId == mCityId))) {
                        mLat = clientLocation.getLat();
                        mLng = clientLocation.getLng();
                        mLastClientLocation = clientLocation;
                    }
                    loadFirstPageData(false);
                }
            }
        }
    }

    private Listener<GetAdoptListBean> getListener() {
        // One listener serves both first and next page loads; isLoadFirstData decides whether
        // results replace the rows or are appended to them.
        return new Listener<GetAdoptListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetAdoptListBean result) {
                // Results arriving after the activity is gone are dropped.
                if (getActivity() != null) {
                    if (result != null) {
                        if (mGetPetListPageDataLoader.isLoadFirstData()) {
                            mAdoptAdapter.setData(result.adopts);
                        } else {
                            mAdoptAdapter.addDatas(result.adopts);
                        }
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetAdoptListBean result) {
                if (getActivity() != null) {
                    if (result != null) {
                        if (mGetPetListPageDataLoader.isLoadFirstData()) {
                            mAdoptAdapter.setData(result.adopts);
                        } else {
                            mAdoptAdapter.addDatas(result.adopts);
                        }
                        // More pages exist while the last page was non-empty and the adapter holds
                        // fewer rows than the reported total. For example, with a total of 45 and
                        // 20 rows loaded, load-more is turned on. The footer is refreshed only
                        // when this state actually flips.
                        if(result.adopts != null && !result.adopts.isEmpty() && mAdoptAdapter.getDataCount() < result.count){
                            if(!mGetPetListPageDataLoader.isLoadMoreEnabled()){
                                mGetPetListPageDataLoader.setLoadMoreEnabled(true);
                                mAdoptAdapter.updateHeaderAndFooter();
                            }
                            // A first page shorter than the page size but below the total (say 8
                            // rows of 45 with page size 20) immediately fetches the next page, so
                            // the list does not start too short to scroll.
                            if (mGetPetListPageDataLoader.isLoadFirstData() && mAdoptAdapter.getDataCount() < mGetPetListPageDataLoader.getPageSize()) {
                                mGetPetListPageDataLoader.loadNextPageData();
                            }
                        }else{
                            // An empty page, or reaching the total, turns load-more off.
                            if(mGetPetListPageDataLoader.isLoadMoreEnabled()){
                                mGetPetListPageDataLoader.setLoadMoreEnabled(false);
                                mAdoptAdapter.updateHeaderAndFooter();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view appears only if the adapter is still empty once loading ends.
                if (mAdoptAdapter.isDataEmpty()) {
                    mGetPetListPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_187));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An empty list shows the failure inside the loader view; a list with rows keeps
                // them and shows only a toast.
                if (mAdoptAdapter.isDataEmpty()) {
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
        // Cancels any pending request and unregisters from the event bus, mirroring the setup in
        // onPostCreate.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView created the adapter.
        if (mAdoptAdapter != null) {
            mAdoptAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptPublishCompleteEvent event) {
        String content = PetStringUtil.getString(R.string.pet_text_1330);
        // The positive button opens the user's own poster list.
        getDialogModule().showTwoButtonDialog(null, content, PetStringUtil.getString(R.string.pet_text_495), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                MyPosterListActivity.launch(getActivity());
            }
        }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        if (event != null) {
            // The row whose adopt id matches is removed; an unknown id changes nothing.
            mAdoptAdapter.deleteData(event.adoptId);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        if (event != null) {
            mAdoptAdapter.deleteData(event.adoptId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        if (event != null) {
            // type 3 removes the entry from the list, other types only change its status
            if(event.type == 3){
                mAdoptAdapter.deleteData(event.adoptId);
            }else{
                // Passes the event type on to notifyChange, which turns it into a status value.
                mAdoptAdapter.notifyChange(event.adoptId, event.type);
            }
        }
    }

    /**
     * Inner class, so it reads the loader state and the location fields of the activity directly.
     */
    private class AdoptListAdapter extends CommonRcvAdapter<AdoptInfoBean> {
        protected AdoptListAdapter(List<AdoptInfoBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer is shown only while load-more is enabled, rows exist and a load is
            // running.
            return mGetPetListPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetPetListPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<AdoptInfoBean> onCreateItem(int itemViewType) {
            return new AdoptItem(){
                @Override
                public void onClickItem(AdoptInfoBean model, int position) {
                    // Opens the detail page for this row's adopt id.
                    AdoptDetailActivity.launch(getActivity(),model.adoptInfo.id);
                }

                @Override
                public void showDistance(AdoptInfoBean model, int position){
                    // The distance is shown only when the device location is known and lies in the
                    // filtered city, because distances from another city's position would not fit
                    // the list.
                    if (mLastClientLocation != null && mLastClientLocation.cityId == mCityId) {
                        distance.setVisibility(View.VISIBLE);
                        distance.setText(LocationUtils.covertSelfDistance(model.distance));
                    } else {
                        distance.setVisibility(View.GONE);
                    }
                }
            };
        }

        public void deleteData(long adoptId) {
            // Scans for the first row with this id; i counts the rows passed, so a match in the
            // third row gives index 2. The scan stops at the first match, so with duplicates only
            // one is touched; an empty list is a no-op.
            boolean isDelete = false;
            List<AdoptInfoBean> petList = getData();
            if (!petList.isEmpty()) {
                int i = 0;
                for (Iterator<AdoptInfoBean> it = petList.iterator(); it.hasNext(); ) {
                    AdoptInfoBean bean = it.next();
                    if (adoptId == bean.adoptInfo.id) {
                        it.remove();
                        isDelete = true;
                        break;
                    }
                    i++;
                }
                // removeData runs only after a match, with the index found during the scan.
                if (isDelete) {
                    mAdoptAdapter.removeData(i);
                }
            }
        }

        public void notifyChange(long adoptId, long type) {
            // Same scan as deleteData: the first row with this id gets its status rewritten in
            // place, and updateItem redraws it at the index counted during the scan.
            boolean isNotify = false;
            List<AdoptInfoBean> petList = getData();
            if (!petList.isEmpty()) {
                int i = 0;
                for (Iterator<AdoptInfoBean> it = petList.iterator(); it.hasNext(); ) {
                    AdoptInfoBean bean = it.next();
                    if (adoptId == bean.adoptInfo.id) {
                        // type 1 maps to status 2, any other type to status 4
                        bean.adoptInfo.status = type == 1 ? 2 : 4;
                        isNotify = true;
                        break;
                    }
                    i++;
                }
                // With no matching id, no status changes and nothing is redrawn.
                if (isNotify) {
                    mAdoptAdapter.updateItem(i);
                }
            }
        }
    }
}
