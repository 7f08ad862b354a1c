/*
 * Shows a paged, pull-to-refresh list of nearby users and reloads it when a client location
 * arrives. A PageDataLoader drives the paging. Its two overrides send getNearUsers requests
 * through ServicesController, and results go to the delegate listener built in
 * getGetNearUserListsListener. That listener fills NearUsersAdapter, replacing rows on a
 * first-page load and appending them otherwise. It also switches load-more on or off, and the
 * adapter reads that flag to decide whether to show its footer. The list loads once with cache in
 * onPostCreate, then again without cache on each location result or manual refresh.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.adapteritem.NearUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class NearUsersActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    /**
     * Holds the paging state that the listener and adapter query (isLoadFirstData,
     * isLoadMoreEnabled, isLoadingData, getPageSize), and drives the pull-to-refresh and loading
     * views attached in onCreate.
     */
    private PageDataLoader<NearUserListBean> mUsersPageDataLoader;
    private NearUsersAdapter mUsersRecyclerAdapter;

    /**
     * Most recent request handle; it is passed to cancelController before every new request and in
     * onRelease, so at most one tracked request remains.
     */
    private Controller mLastController;

    /**
     * Starts this screen from the given activity; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NearUsersActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers LocationModule, which getLocationModule later returns for the location
        // requests in onPostCreate and onGPSChangeEnable.
        registerModule(LocationModule.class);

        setContentView(R.layout.activity_near_users);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // Item animations are turned off, so setData and addDatas redraw rows without animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull reloads the first page and skips the cache.
                initData(false);
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise. The two hooks below only issue
        // requests; results go to the delegate listener set further down.
        mUsersPageDataLoader = new PageDataLoader<NearUserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NearUserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // needCache is forwarded only for the first page; pageNextNo is unused, and paging
                // goes by pageNum and pageSize.
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearUserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always bypass the cache.
                mLastController = ServicesController.getInstance().getNearUsers(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mUsersPageDataLoader.setDepositLoadingView(loadingView);
        mUsersPageDataLoader.setDelegateLoadListener(getGetNearUserListsListener());

        // Starts with no data; rows arrive only through the delegate listener.
        mUsersRecyclerAdapter = new NearUsersAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The first load may use the cache so rows can show before a location is known; a location
        // result then triggers a fresh load through onGetClientLocation.
        initData(true);

        getLocationModule().getClientLocation(true, false, false);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // Every location result, cached or not, reloads the first page without cache; isCache is
        // ignored here.
        initData(false);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A toast is shown only when no earlier location is stored; otherwise nothing is shown and
        // the current list is kept.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        /**
         * 当前未开启GPS
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable is passed to runOnUiThread together with 500. The positive action
                // opens the GPS settings intent when an activity can handle it; otherwise it
                // closes the dialog and shows a long toast.
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent GPSIntent = IntentUtils.openGPS();
                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                            startActivity(GPSIntent);
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                        }
                    }
                }, null);
            }
        }, 500);
    }

    @Override
    public void onGPSChangeEnable() {
        // Once GPS is enabled, a new location is requested; the first flag is false here, whereas
        // onPostCreate passes true.
        getLocationModule().getClientLocation(false, false, false);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the outstanding request tracked in mLastController.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUsersRecyclerAdapter != null) {
            // Lets the adapter release its own resources when the screen is destroyed.
            mUsersRecyclerAdapter.release();
        }
    }

    /**
     * Always a first-page load; isNeedCache is true only for the initial call from onPostCreate.
     */
    private void initData(boolean isNeedCache) {
        mUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * 获取附近用户列表回调
     */
    private Listener<NearUserListBean> getGetNearUserListsListener() {
        return new Listener<NearUserListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NearUserListBean result) {
                // Cached rows are applied only when non-empty, replacing the list during a
                // first-page load and appending otherwise. The load-more state is left to onNext.
                if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.nearUsers);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.nearUsers);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, NearUserListBean result) {
                if (result != null) {
                    if (result.nearUsers != null && !result.nearUsers.isEmpty()) {
                        if (mUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.setData(result.nearUsers);
                        } else {
                            mUsersRecyclerAdapter.addDatas(result.nearUsers);
                        }
                    }

                    // Load-more is turned off when a page is empty or the adapter already holds
                    // result.count rows. For example, with count 45, 40 rows keeps it on and 45
                    // rows turns it off. updateHeaderAndFooter runs only when the flag actually
                    // changes.
                    if (result.nearUsers == null || result.nearUsers.isEmpty() || mUsersRecyclerAdapter.getDataCount() >= result.count) {
                        if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                            mUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }

                        // If the first page came back smaller than the page size while more rows
                        // remain, the next page is fetched at once. For example, with page size
                        // 20, 12 rows loaded and count 30, loadNextPageData is called.
                        if (mUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                            mUsersPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after a request ends; the no-data view appears only when nothing at all is
                // loaded, so an empty later page keeps the existing rows.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the failure replaces the list with the fail view; with rows
                // already shown, the error is only a toast and the loaded data stays.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Each row's callbacks open the pet space for a tapped pet, that user's pet list for "more
     * pets", and the user space for the row itself.
     */
    private class NearUsersAdapter extends CommonRcvAdapter<NearUserBean> {

        protected NearUsersAdapter(List<NearUserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NearUserBean> onCreateItem(int itemViewType) {
            return new NearUserItem() {
                @Override
                public void onClickPet(NearUserBean model, PetBean petBean) {
                    PetSpaceActivity.launch(getActivity(), petBean.id, model.uid, model);
                }

                @Override
                public void onClickMorePet(NearUserBean model) {
                    OtherPetListActivity.launch(getActivity(), model.uid, model.nickName);
                }

                @Override
                public void onClickItem(NearUserBean model, int position) {
                    UserSpaceActivity.launch(NearUsersActivity.this, model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row exists and a load is
            // in progress, so an empty or idle list has no footer.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_416));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The back arrow simply closes the screen.
                finish();
            }
        });
    }
}
