/*
 * Shows a paged two-column grid of themes loaded through SettingController and lets the user
 * exchange coins for a theme, download it through DownloadController and apply it with
 * SkinManager. A PageDataLoader drives paging: its first-page and next-page hooks send
 * getThemeList requests, and mDataRespListener fills or extends the adapter and decides whether
 * more pages exist. The inner adapter also receives download callbacks and matches each task to
 * list items by download URL to update progress and status. When a download completes, it renames
 * the downloaded file and applies the theme. Taps on an item's download button and the preview
 * fragment's onDownLoadTheme callback go through the same steps: a version check, then a download
 * if status is 1, otherwise an exchange, with a confirmation dialog unless consumeType is 1. The
 * adapter, loader and last controller are fields set up in initView and released in onRelease and
 * onDestroy.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.setting.adapteritem.ThemeItem;
import callara.client.android.petstar.ui.skin.ISkinChangingCallback;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.GridItemDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

public class ThemeListActivity extends PetstarActivity implements ThemePreviewFragment.OnFragmentInteractionListener {
    /**
     * Holds the ThemeBean list shown in the grid and is also registered with DownloadController as
     * the download listener.
     */
    private RecycleAdapter mAdapter;
    private PageDataLoader<GetThemeList> mPageDataLoader;
    private RecyclerView mRecyclerView;
    /**
     * The most recent theme-list request. It is cancelled before each new page request and in
     * onRelease, so at most one page request is tracked at a time.
     */
    private Controller mLastController;
    /**
     * Coin balance label. It first shows the login account's cached coins and is overwritten by
     * wallet-info and exchange results.
     */
    private TextView mTvCoinCount;

    /**
     * Sent to MyThemesActivity. onActivityResult checks only the result code, not this value.
     */
    public static final int requestCode = 0x01;

    /**
     * With a null activity nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ThemeListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        initTitleBar();
        initView();
    }

    /**
     * mRecyclerView must be assigned before initPageDataLoader, because the loader is built with
     * it. The adapter must exist before the span-size lookup that wraps it.
     */
    private void initView() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(getResources().getDrawable(R.drawable.divider_hori), getResources().getDrawable(R.drawable.divider_vertical_11)));
        //设置布局管理器
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Without an item animator, the frequent notifyItemChanged calls from download progress
        // redraw rows without the default change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page with needCache false, so the server is
                // asked again instead of reusing cached data.
                initData(false);
            }
        });

        //添加适配器
        mAdapter = new RecycleAdapter(null);
        CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mAdapter);

        // Wires the loader to the loading view and the pull-to-refresh view found above.
        initPageDataLoader(loadingView, pullToRefreshView);

        mTvCoinCount = (TextView) findViewById(R.id.tv_balance_coin);
        // Shows the balance stored on the login account until getWalletInfoRequest returns a fresh
        // value.
        mTvCoinCount.setText(String.valueOf(getLoginAccount().getCoin()));
        findViewById(R.id.btn_do_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a statistics event for this button before opening the coin task screen.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30462005));
                CoinTasksActivity.launch(getActivity());
            }
        });
    }

   private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.me_fragment_skin_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(getString(R.string.my_theme));
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30462002));
                // Opened for result; when MyThemesActivity returns RESULT_CHANGE, the list is
                // redrawn so the current-theme state matches.
                MyThemesActivity.launchForResult(ThemeListActivity.this, requestCode);
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registers the adapter for download callbacks only after creation has finished. It is
        // unregistered again in onRelease and onDestroy.
        DownloadController.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads the first page, allowing cache, only when nothing is shown and no load is in
        // progress, so returning to the screen does not reload a filled list. The wallet balance
        // is refreshed on every check.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            initData(true);
        }
        getWalletInfoRequest();
    }

    private void getWalletInfoRequest() {
        UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                super.onNext(controller, result);
                // The wallet response can arrive after the activity is gone, so views are not
                // touched then.
                if (isDestroyedActivity()) {
                    return;
                }
                // A null result leaves the displayed balance unchanged.
                if (result != null) {
                    mTvCoinCount.setText(String.valueOf(result.coin));
                }
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        //暂停下载
        for (ThemeBean themeBean : mAdapter.getData()) {
            if (!StringUtils.isEmpty(themeBean.downloadUrl)) {
                // Only tasks that DownloadController still reports for the URL are paused. A null
                // task means there is nothing to pause.
                BaseDownloadTask task = getRunningTask(themeBean.downloadUrl);
                if (task != null) {
                    task.pause();
                }
            }
        }
        DownloadController.getInstance().removeListener(mAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mAdapter);
        // Hands the adapter to releaseCommonAdapter once the activity is destroyed.
        releaseCommonAdapter(mAdapter);
    }

    private void initData(boolean isNeedCache) {
        // needCache is true from onCheckData and false from pull-to-refresh.
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // The last constructor argument is fixed when the loader is built: 5 when Wi-Fi is
        // connected, otherwise 2. It is not re-evaluated if the network changes later.
        mPageDataLoader = new PageDataLoader<GetThemeList>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetThemeList> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // 第一次加载数据
                cancelController(mLastController);
                // Cancels the previous request first, so a late response from an older request is
                // not delivered alongside the new one. pageNextNo is the cursor that onNext sets
                // from the last theme id.
                mLastController = SettingController.getInstance().getThemeList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetThemeList> listener, long pageNextNo, int pageNum, int pageSize) {
                // 下一页加载数据
                cancelController(mLastController);
                // Later pages never ask for cached data, unlike the first page.
                mLastController = SettingController.getInstance().getThemeList(getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };

        mPageDataLoader.setDepositLoadingView(loadingView);
        // All page results, errors and completion go to mDataRespListener, which fills the adapter
        // and toggles load-more.
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    /**
     * Grid adapter for themes that also implements DownloadController.DownloadListener. It finds
     * the rows of a download by comparing task URLs with ThemeBean.downloadUrl.
     */
    private class RecycleAdapter extends CommonRcvAdapter<ThemeBean> implements DownloadController.DownloadListener {
        protected RecycleAdapter(List<ThemeBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ThemeBean> onCreateItem(int itemViewType) {
            // Each item forwards its three click actions to this activity: apply the theme, open a
            // preview or start the download or exchange flow.
            return new ThemeItem() {
                @Override
                public void onClickChangeTheme(ThemeBean themeBean) {
                    changeTheme(themeBean);
                }

                @Override
                public void onClickImageTheme(ThemeBean themeBean) {
                    showDialog(themeBean);
                }

                @Override
                public void onClickDownloadTheme(ThemeBean themeBean) {
                    // Items without a download URL are ignored. If the theme's lessVersion is not
                    // enabled, only a toast is shown. Status 1 downloads directly, consumeType 1
                    // exchanges directly, and any other consumeType first asks for confirmation.
                    // For example, status 0 with consumeType 2 opens showExchangeDialog.
                    if (themeBean != null && !StringUtils.isEmpty(themeBean.downloadUrl)) {
                        if (!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                            ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                        } else if (themeBean.status == 1) {
                            updateListDownload(themeBean);
                        } else {
                            if (themeBean.consumeType != 1) {
                                //消耗积分 存储下载 对话框提示
                                showExchangeDialog(themeBean);
                            } else {
                                // 直接兑换
                                exChangeThemeRequest(themeBean);
                            }
                        }
                    }
                }
            };
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("progress  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            // Download callbacks can outlive the activity, so list items are only updated while it
            // is alive.
            if (!isDestroyedActivity()) {
                String url = task.getUrl();
                if (!StringUtils.isEmpty(url)) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ThemeBean themeBean = mAdapter.getItem(i);
                        if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                            // Divides as float before scaling so the result is not truncated to
                            // zero. For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                            themeBean.downloadProgress = (int) ((float) soFarBytes / totalBytes * 100);
                            // Every item with the same URL is marked with the in-progress status
                            // that updateListDownload also sets, and each matching row is redrawn
                            // on its own.
                            themeBean.downloadStatus = 1;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("paused :  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            if (!isDestroyedActivity()) {
                if (task != null && !StringUtils.isEmpty(task.getUrl())) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ThemeBean themeBean = mAdapter.getItem(i);
                        if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                            // Resets matching items to status 0, the same value changeTheme's
                            // onError uses, so the row no longer shows a download in progress.
                            themeBean.downloadStatus = 0;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error  ");
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            // Failed downloads reset matching items the same way as paused ones.
            e.printStackTrace();
            if (!isDestroyedActivity()) {
                if (task != null && !StringUtils.isEmpty(task.getUrl())) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ThemeBean themeBean = mAdapter.getItem(i);
                        if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                            themeBean.downloadStatus = 0;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // pending, connected, blockComplete, warn and retry only log and leave the list
            // unchanged.
            LogUtils.e("pending   soFarBytes : " + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void connected(BaseDownloadTask task, String eTag, boolean isContinue, int soFarBytes, int totalBytes) {
            LogUtils.e("connected eTag : " + eTag + " isContinue : " + isContinue + " soFarBytes" + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            LogUtils.e("blockComplete");
        }

        @Override
        public void completed(final BaseDownloadTask task) {
            LogUtils.e("completed");
            final String url = task.getUrl();
            // Without a URL, no list item can be matched, so only a failure toast is shown.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
            } else {
                if (!isDestroyedActivity()) {
                    // The file rename runs off the UI thread. The theme is then applied back on
                    // the UI thread, because changeTheme touches the adapter and views.
                    runOnAsyncThread(new Runnable() {
                        @Override
                        public void run() {
                            // Renames the file between the local-theme and temp-download locations
                            // for this URL. This must finish before changeTheme looks up
                            // getLocalThemePath for the same URL.
                            FileUtils.fileRename(getLoginAccount().getThemeStoreManager().getLocalThemeFile(url),
                                    getLoginAccount().getThemeStoreManager().getTempDownloadFile(url));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //切换皮肤
                                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                        ThemeBean themeBean = mAdapter.getItem(i);
                                        if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                                            changeTheme(themeBean);
                                            // Only the first item with this URL is applied, even
                                            // if the URL appears more than once.
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
            LogUtils.e("warn");
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            LogUtils.e("retry ");
        }
    }

    /**
     * Returns DownloadController's task for the URL. Callers treat null as meaning no task is
     * known.
     */
    public BaseDownloadTask getRunningTask(String url) {
        return DownloadController.getInstance().getRunningDownloadTask(url);
    }

    private void showDialog(ThemeBean themeBean) {
        // Opens the preview dialog. Its onBack and onDownLoadTheme callbacks come back to this
        // activity.
        ThemePreviewFragment.newInstance(themeBean).show(getSupportFragmentManager(), "fragment_preview");
    }

    @Override
    public void onBack() {
    }

    /**
     * Marks every item with the same URL as downloading, with progress 5 so a bar shows before the
     * first progress callback, and copies the caller's status into it. Then it either starts a new
     * download through ThemeStoreManager or restarts the existing task. themeBean.downloadUrl must
     * be non-null, since equals is called on it.
     */
    public void updateListDownload(ThemeBean themeBean) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            ThemeBean tempThemeBean = mAdapter.getItem(i);
            if (tempThemeBean != null && themeBean.downloadUrl.equals(tempThemeBean.downloadUrl)) {
                // 先显示为下载中
                tempThemeBean.downloadProgress = 5;
                tempThemeBean.status = themeBean.status;
                tempThemeBean.downloadStatus = 1;
                mAdapter.notifyItemChanged(i);
            }
        }
        BaseDownloadTask task = getRunningTask(themeBean.downloadUrl);
        LogUtils.e("task is running : " + (task != null ? task.isRunning() : "task is null"));
        if (task == null) {
            getLoginAccount().getThemeStoreManager().downloadTheme(themeBean.downloadUrl);
        } else {
            // An existing task that is already in use is left alone, so it is not started twice.
            if (!task.isUsing()) {
                task.start();
            }
        }
    }

    @Override
    public void onDownLoadTheme(ThemeBean themeBean) {
        if (themeBean != null && (themeBean.isDefault == 1 || !StringUtils.isEmpty(themeBean.downloadUrl)) && !SkinManager.getInstance().isCurrTheme(themeBean)) {
            if (themeBean.isDefault == 1 || getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                if (themeBean.isDefault == 1 || (themeBean.status == 1 && themeBean.downloadStatus == 3)) {
                    changeTheme(themeBean);
                } else {
                    //下载
                    if (themeBean.status == 1) {
                        //存储 下载
                        updateListDownload(themeBean);
                    } else {
                        if (themeBean.consumeType != 1) {
                            //消耗积分 存储下载 对话框提示
                            showExchangeDialog(themeBean);
                        } else {
                            // 直接兑换
                            exChangeThemeRequest(themeBean);
                        }
                    }
                }
            } else {
                ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
            }
        }
    }

    /**
     * A default theme removes any skin. Other themes need a URL and an enabled lessVersion; if the
     * version is disabled, the local file is deleted. Otherwise the skin is changed from the local
     * path, and the callbacks set the first matching item to 0/0 on error or to 100/3 on success.
     */
    private void changeTheme(final ThemeBean themeBean) {
        if (themeBean.isDefault == 1) {
            SkinManager.getInstance().removeAnySkin();
            // Redraws every item, because which theme counts as current changes for the whole
            // list.
            mAdapter.notifyDataSetChanged();
            // Announces the skin change on the common event bus so other subscribers can react.
            // The same event is posted after a downloaded skin is applied.
            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
        } else {
            if (StringUtils.isEmpty(themeBean.downloadUrl)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
            } else if (!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                //删除当前不能使用的主题
                getLoginAccount().getThemeStoreManager().delThemeFileIfExits(themeBean.downloadUrl);
            } else {
                //切换主题
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30462003));
                String skinPath = getLoginAccount().getThemeStoreManager().getLocalThemePath(themeBean.downloadUrl);
                SkinManager.getInstance().changeSkin(skinPath, themeBean.packageName, themeBean.lessVersion, themeBean.themeName, new ISkinChangingCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                        for (int i = 0; i < mAdapter.getDataCount(); i++) {
                            ThemeBean tempThemeBean = mAdapter.getItem(i);
                            if (tempThemeBean != null && !StringUtils.isEmpty(tempThemeBean.downloadUrl) && tempThemeBean.downloadUrl.equals(themeBean.downloadUrl)) {
                                tempThemeBean.downloadProgress = 0;
                                tempThemeBean.downloadStatus = 0;
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        for (int i = 0; i < mAdapter.getDataCount(); i++) {
                            ThemeBean tempThemeBean = mAdapter.getItem(i);
                            if (tempThemeBean != null && !StringUtils.isEmpty(tempThemeBean.downloadUrl) && tempThemeBean.downloadUrl.equals(themeBean.downloadUrl)) {
                                tempThemeBean.downloadProgress = 100;
                                tempThemeBean.downloadStatus = 3;
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
                    }
                });
            }
        }
    }

    /**
     * Receives page results from the loader. isLoadFirstData decides whether a page replaces the
     * list or is appended to it.
     */
    private Listener<GetThemeList> mDataRespListener = new Listener<GetThemeList>() {
        @Override
        public void onCacheComplete(Controller controller, GetThemeList result) {
            // Cached pages fill the list but do not move the paging cursor, which only advances on
            // network results in onNext.
            if (result.themes != null && !result.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.themes);
                } else {
                    mAdapter.addDatas(result.themes);
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // A cache miss switches the loader to its loading state.
            mPageDataLoader.setUILoading();
        }

        @Override
        public void onNext(Controller controller, GetThemeList result) {
            if (result.themes != null && !result.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.themes);
                } else {
                    mAdapter.addDatas(result.themes);
                }
                // the next page starts after the last theme shown (its id)
                mPageDataLoader.setPageNextNo(result.themes.get(result.themes.size() - 1).themeId);
            }

            // Load-more stays enabled while fewer items are shown than the server's count. For
            // example, count 45 with 20 shown enables it. An empty page or a full list disables
            // it.
            if (result.themes != null && !result.themes.isEmpty() && mAdapter.getDataCount() < result.count) {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    // The header and footer are refreshed only when the load-more flag actually
                    // changes.
                    mAdapter.updateHeaderAndFooter();
                }
                // A short first page is followed at once by the next one. For example, 12 items
                // with count 30 and a page size of 20 triggers loadNextPageData.
                if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else if (mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(false);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Completion can arrive after the activity is gone, in which case nothing is shown.
            if (getActivity() == null) {
                return;
            }
            // Shows the no-data view only when no page added any theme.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // A full-screen failure is shown only when the list is empty. Otherwise a toast
            // reports the error and the themes already shown stay visible.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * 兑换确认
     *
     * @param themeBean
     */
    private void showExchangeDialog(final ThemeBean themeBean) {
        // Fills the tip with the theme name and its coin cost from consumeCount.
        String exchangeTip = String.format(getString(R.string.download_theme_exchange_tip), themeBean.themeName, String.valueOf(themeBean.consumeCount));
        getDialogModule().showTwoBtnDialog(exchangeTip,
                getString(R.string.sure),
                getString(R.string.cancel),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming exchanges the theme; cancelling does nothing.
                        exChangeThemeRequest(themeBean);
                    }
                },

                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
    }

    /**
     * 兑换主题
     *
     * @param themeBean
     */
    private void exChangeThemeRequest(final ThemeBean themeBean) {
        // A progress dialog is shown on start and dismissed on success or error. On success the
        // theme is marked bought, its download starts and the balance takes the coin value
        // returned by the server. A null result only dismisses the dialog.
        SettingController.getInstance().exchangeTheme(getLoginAccount(), themeBean.themeId, new Listener<ExchangeBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(getString(R.string.data_requesting), true);
            }

            @Override
            public void onNext(Controller controller, ExchangeBean result) {
                getDialogModule().dismissDialog();
                if (result != null) {
                    themeBean.status = 1;//已购买
                    // status must be set first, because updateListDownload copies it into the
                    // matching list items.
                    updateListDownload(themeBean);
                    mTvCoinCount.setText(String.valueOf(result.coin));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(ThemeListActivity.this, error.getDetail());
                getDialogModule().dismissDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the list whenever MyThemesActivity reports a change, whatever the request code.
        if (resultCode == MyThemesActivity.RESULT_CHANGE) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
