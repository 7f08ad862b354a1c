/*
 * Shows a paged list of apps fetched with ServicesController.getAppList, with pull-to-refresh and
 * a load-more footer. initView builds a PageDataLoader whose two callbacks send requests, and
 * mLastController keeps only the newest one. Results go to the getAppsListener callbacks, which
 * fill the AppAdapter and turn paging on or off. Paging is by cursor: the next request is keyed by
 * the time field of the last app received. Tapping an app opens a summary window, and the row's
 * open action or the window's done callback starts an APK download or opens a web page for apps
 * that are not installed.
 */
package callara.client.android.petstar.ui.services.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AppBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.publicview.AppSummaryWindow;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.app.adapteritem.AppItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class AppActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private Controller mLastController;
    private CommonRcvAdapter<AppBean> mAppsRecyclerAdapter;
    private PageDataLoader<GetAppsBean> mAppsPageDataLoader;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, AppActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        initTitleBar();
        // initView creates mAppsPageDataLoader and mAppsRecyclerAdapter, which onCheckData, the
        // listener and the adapter all use without null checks.
        initView();
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // The first page, with cache, is requested only when the list is empty and no load is
        // running. In every other case, the install flags of the apps already listed are
        // rechecked.
        if (mAppsRecyclerAdapter.isDataEmpty() && !mAppsPageDataLoader.isLoadingData()) {
            mAppsPageDataLoader.loadFirstPageData(true);
        } else {
            refreshInstallStatus();
        }
    }

    private void refreshInstallStatus() {
        // Package checks run on a background thread and write isInstall straight into the
        // adapter's beans. Only notifyDataSetChanged is posted back, because RecyclerView adapters
        // must be notified on the main thread.
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                for (AppBean appBean : mAppsRecyclerAdapter.getData()) {
                    if (APKUtils.isInstall(BaseApplication.app, appBean.packageName)) {
                        appBean.isInstall = true;
                    } else {
                        appBean.isInstall = false;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAppsRecyclerAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the last app-list request sent by the loader, whichever page it was for.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mAppsRecyclerAdapter);
    }

    private Listener getAppsListener() {
        return new Listener<GetAppsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetAppsBean result) {
                if (result != null) {
                    if (mAppsPageDataLoader.isLoadFirstData()) {
                        mAppsRecyclerAdapter.setData(result.apps);
                    } else {
                        mAppsRecyclerAdapter.addDatas(result.apps);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetAppsBean result) {
                if (result != null) {
                    // The next page starts below the last app of this one.
                    if (result.apps != null && !result.apps.isEmpty()) {
                        // For example, if the last app of this page has time 5000, the next
                        // request is sent with pageNextNo 5000. An empty page leaves the cursor
                        // unchanged.
                        mAppsPageDataLoader.setPageNextNo(result.apps.get(result.apps.size() - 1).time);
                    }
                    if (mAppsPageDataLoader.isLoadFirstData()) {
                        mAppsRecyclerAdapter.setData(result.apps);
                    } else {
                        mAppsRecyclerAdapter.addDatas(result.apps);
                    }
                    // Load-more stays on while this page was non-empty and the adapter holds fewer
                    // apps than result.count. With count 45 and pages of 20, the adapter holds 40
                    // after two pages (40 < 45, so it stays on). A third page of 5 brings it to
                    // 45, so load-more is turned off.
                    if (result.apps != null && !result.apps.isEmpty() && mAppsRecyclerAdapter.getDataCount() < result.count) {
                        if (!mAppsPageDataLoader.isLoadMoreEnabled()) {
                            mAppsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer is rebuilt only when the flag actually changes, and
                            // hasFootView reads that flag.
                            mAppsRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // A short first page is followed at once by the next page. For example, 12
                        // apps with count 30 gives 12 < 20, so page two is requested without
                        // waiting for a scroll.
                        if (mAppsPageDataLoader.isLoadFirstData() && mAppsRecyclerAdapter.getDataCount() < mAppsPageDataLoader.getPageSize()) {
                            mAppsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mAppsPageDataLoader.isLoadMoreEnabled()) {
                            mAppsPageDataLoader.setLoadMoreEnabled(false);
                            mAppsRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Errors are dropped once the activity is gone. With no data the loading view
                // shows the failure; with data already listed, only a toast appears and the list
                // stays as it is.
                if (AppActivity.this.getActivity() != null) {
                    if (mAppsRecyclerAdapter.isDataEmpty()) {
                        mAppsPageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        ToastUtils.show(AppActivity.this.getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    private void initView() {
        // The same 20 is passed to every request and used in onNext's short-first-page check.
        int pageSize = 20;
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration dividerDecoration = new DividerDecoration(getContext(), getResources().getColor(R.color.cccccc));
        mRecyclerView.addItemDecoration(dividerDecoration);
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAppsPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last argument is 5 on Wi-Fi and 2 otherwise, decided once when the activity is
        // created and not updated if the network changes.
        mAppsPageDataLoader = new PageDataLoader<GetAppsBean>(mRecyclerView, false, pageSize, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetAppsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled before a new one is sent, so mLastController
                // always refers to the latest request.
                AppActivity.this.cancelController(mLastController);
                // needCache comes from the caller: true from onCheckData, false from
                // pull-to-refresh.
                mLastController = ServicesController.getInstance().getAppList(AppActivity.this.getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetAppsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                AppActivity.this.cancelController(mLastController);
                // Later pages never ask for cached data.
                mLastController = ServicesController.getInstance().getAppList(AppActivity.this.getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        mAppsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAppsPageDataLoader.setDepositLoadingView(loadingView);
        // The delegate listener receives each request's results, so getAppsListener is where the
        // adapter data actually changes.
        mAppsPageDataLoader.setDelegateLoadListener(getAppsListener());
        // The adapter starts with no data and is filled only by the listener callbacks.
        mAppsRecyclerAdapter = new AppAdapter(null);
        mRecyclerView.setAdapter(mAppsRecyclerAdapter);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_906));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                AppActivity.this.finish();
            }
        });
    }

    private class AppAdapter extends CommonRcvAdapter<AppBean> {

        protected AppAdapter(List<AppBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int itemViewType) {
            return new AppItem() {
                @Override
                public void onClickItem(AppBean model, int position) {
                    super.onClickItem(model, position);
                    AppSummaryWindow appSummaryWindow = new AppSummaryWindow(AppActivity.this.getActivity());
                    // The summary window is anchored to the title bar. Its done callback dismisses
                    // it, then acts only for a non-null app that is not installed.
                    appSummaryWindow.show(mTitleBar, model, new AppSummaryWindow.OnDoneListener() {
                        @Override
                        public void onDone(AppSummaryWindow appSummaryWindow, AppBean appBean) {
                            appSummaryWindow.dismiss();
                            if (appBean != null && !appBean.isInstall) {
                                // download type 1: fetch the apk directly, otherwise open the page
                                if (appBean.downloadType == 1) {
                                    SystemDownloadManager.downloadApkFile(AppActivity.this.getContext(), appBean.url);
                                } else {
                                    PublicWebViewActivity.launch(AppActivity.this.getActivity(), appBean.url, appBean.name);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onClickOpen(AppBean model) {
                    // Same choice as the summary window's done action, but taken directly from the
                    // row with no window shown. Installed apps or a null model do nothing.
                    if (model != null && !model.isInstall) {
                        if (model.downloadType == 1) {
                            SystemDownloadManager.downloadApkFile(AppActivity.this.getContext(), model.url);
                        } else {
                            PublicWebViewActivity.launch(AppActivity.this.getActivity(), model.url, model.name);
                        }
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, the list is non-empty and a load is
            // in progress, so an empty list never shows it.
            return mAppsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAppsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(AppActivity.this.getContext(), mRecyclerView);
        }
    }
}
