/*
 * Shows the user's own themes in a two-column grid, loaded page by page through a PageDataLoader
 * that asks SettingController for the list. Items can be previewed, downloaded and applied.
 * Downloads go through the theme store manager, and the adapter also listens to
 * DownloadController. Each download event finds the ThemeBean items with the same URL, updates
 * their downloadProgress and downloadStatus (1 while downloading, 0 after pause or error, 3 once
 * applied) and refreshes their rows. A finished download is renamed off the UI thread and then
 * applied through SkinManager, which posts a SkinChangeEvent. The skin path read at start is
 * compared on leaving, so the caller gets RESULT_CHANGE when the active theme differs.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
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

public class MyThemesActivity extends PetstarActivity implements ThemePreviewFragment.OnFragmentInteractionListener {

    private RecyclerView mRecyclerView;
    private RecycleAdapter mAdapter;
    /**
     * SkinManager's plugin path as it was when the screen was built; both back handlers compare it
     * with the current path to decide whether to report RESULT_CHANGE.
     */
    private String mCurrThemePath;

    /**
     * Created in initPageDataLoader with a page size of 20; it drives the first-page and next-page
     * requests and the loading, no-data and pull-to-refresh views.
     */
    private PageDataLoader<GetThemeList> mPageDataLoader;

    /**
     * The list request most recently issued; each new request cancels it first, so only one list
     * request from this screen is pending at a time.
     */
    private Controller mLastController;

    /**
     * A null activity starts nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyThemesActivity.class));
        }
    }

    /**
     * The caller receives RESULT_CHANGE in onActivityResult when a different theme was applied
     * here.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MyThemesActivity.class), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_theme);
        initTitleBar();
        initView();
    }

    private void initView() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(getResources().getDrawable(R.drawable.divider_hori),
                getResources().getDrawable(R.drawable.divider_vertical_11)));
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw rows without the default change animation.
        mRecyclerView.setItemAnimator(null);
        final PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always reloads the first page without cache.
                initData(false);
            }
        });
        // The adapter starts with no data; the response listener fills it once pages arrive.
        mAdapter = new RecycleAdapter(null);
        final CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mAdapter,
                gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mAdapter);
        initPageDataLoader(loadingView, pullToRefreshView);
        // Read after the views are set up and before any theme can be changed on this screen, so
        // it holds the theme active on entry.
        mCurrThemePath = SkinManager.getInstance().getCurPluginPath();
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();

        titleBar.setTitleView(getString(R.string.my_theme));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Same check as onBackPressed, so leaving by the title bar and by the back key
                // report a change the same way.
                if (!mCurrThemePath.equals(SkinManager.getInstance().getCurPluginPath())) {
                    setResult(RESULT_CHANGE);
                }
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The adapter receives download callbacks from here on; it is removed again in both
        // onRelease and onDestroy.
        DownloadController.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads, with cache allowed, only when the list is empty and no request is running, so
        // returning to a filled screen does not reload it.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            initData(true);
        }
    }

    @Override
    public void onBackPressed() {
        // When the theme changed, the screen finishes with RESULT_CHANGE instead of the default
        // back handling.
        if (!mCurrThemePath.equals(SkinManager.getInstance().getCurPluginPath())) {
            setResult(RESULT_CHANGE);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        DownloadController.getInstance().removeListener(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mAdapter);
        releaseCommonAdapter(mAdapter);
    }

    private void initData(boolean isNeedCache) {
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // Constructor values are the recycler view, true, a page size of 20, and 5 when Wi-Fi is
        // connected or 2 otherwise.
        mPageDataLoader = new PageDataLoader<GetThemeList>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext())?5:2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetThemeList> respListener, boolean needCache, long nextIndex, int pageIndex, int pageSize) {
                cancelController(mLastController);
                mLastController = SettingController.getInstance().getMyThemeList(getLoginAccount(), needCache, nextIndex, pageSize, respListener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetThemeList> respListener, long nextIndex, int pageIndex, int pageSize) {
                cancelController(mLastController);
                mLastController = SettingController.getInstance().getMyThemeList(getLoginAccount(), false, nextIndex, pageSize, respListener);
            }
        };
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    private Listener<GetThemeList> mDataRespListener = new Listener<GetThemeList>() {

        @Override
        public void onCacheComplete(Controller controller, GetThemeList result) {
            super.onCacheComplete(controller, result);
            if (result.themes != null && ! result.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.themes);
                } else {
                    mAdapter.addDatas(result.themes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetThemeList result) {
            super.onNext(controller, result);
            if (result.themes != null && ! result.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.themes);
                } else {
                    mAdapter.addDatas(result.themes);
                }
            }
            // Load-more is turned off when a page is empty or the adapter already holds at least
            // result.count items. For example, with count 25 a first page of 20 keeps it on, and a
            // second page of 5 reaches 25 and turns it off.
            if (result.themes == null || result.themes.isEmpty() || mAdapter.getDataCount()  >= result.count) {
                // The header and footer are redrawn only when the flag actually flips, not on
                // every page.
                if (mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }
                // A short first page chains straight into the next one. For example, a first page
                // of 12 items with count 30 gives 12 < 20, so page two is requested without
                // waiting for a scroll.
                if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // The no-data view is shown only after all responses complete with nothing in the
            // list, and only while the activity is still attached.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            // A failure with an empty list replaces the screen with the error detail; with items
            // already shown it only toasts, so the list stays visible.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }

    };

    /**
     * Applies a theme. A default theme removes any skin. Any other theme needs a downloadUrl and a
     * supported lessVersion, and is loaded from its local path. Both paths refresh the list and
     * post a SkinChangeEvent so other screens can restyle.
     */
    private void changeTheme(final ThemeBean themeBean) {
        if (themeBean.isDefault == 1) {
            SkinManager.getInstance().removeAnySkin();
            mAdapter.notifyDataSetChanged();
            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
        } else {

            if (StringUtils.isEmpty(themeBean.downloadUrl)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }

            // A theme whose version is no longer supported is not applied, and its downloaded file
            // is deleted, so it must be fetched again.
            if (!this.getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                ToastUtils.show(this.getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                this.getLoginAccount().getThemeStoreManager().delThemeFileIfExits(themeBean.downloadUrl);
                return;
            }

            final String skinPath = this.getLoginAccount().getThemeStoreManager().getLocalThemePath(themeBean.downloadUrl);

            SkinManager.getInstance().changeSkin(skinPath, themeBean.packageName, themeBean.lessVersion, themeBean.themeName, new ISkinChangingCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                }

                @Override
                public void onComplete() {
                    // Only the first item with the applied URL is marked; progress 100 and status
                    // 3 let later taps apply it directly without downloading.
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ThemeBean tempThemeBean = mAdapter.getItem(i);
                        if (tempThemeBean != null) {
                            if (!StringUtils.isEmpty(tempThemeBean.downloadUrl) && tempThemeBean.downloadUrl.equals(themeBean.downloadUrl)) {
                                tempThemeBean.downloadProgress = 100;
                                tempThemeBean.downloadStatus = 3;
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                    EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
                }
            });
        }
    }

    /**
     * The preview fragment reports back through onDownLoadTheme and onBack.
     */
    private void showDialog(ThemeBean themeBean) {
        ThemePreviewFragment newFragment = ThemePreviewFragment.newInstance(themeBean);
        newFragment.show(getSupportFragmentManager(), "fragment_preview");
    }

    @Override
    public void onDownLoadTheme(final ThemeBean themeBean) {
        // This check also means any bean reaching updateListDownload from here has a non-empty
        // downloadUrl, which the equals call there needs.
        if (themeBean == null || (themeBean.isDefault != 1 && StringUtils.isEmpty(themeBean.downloadUrl))
                || SkinManager.getInstance().isCurrTheme(themeBean)) {
            return;
        }
        if (themeBean.isDefault != 1 && !this.getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
            ToastUtils.show(this.getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
            return;
        }

        if (themeBean.isDefault == 1 || themeBean.downloadStatus == 3) {
            changeTheme(themeBean);
            return;
        }

        if (themeBean.status == 1) {
            updateListDownload(themeBean);
        }
    }

    /**
     * Marks every item with this URL as downloading at 5 percent before the first progress event
     * arrives, then either starts a new download or reuses a task DownloadController already
     * holds.
     */
    public void updateListDownload(ThemeBean themeBean) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            ThemeBean tempThemeBean = mAdapter.getItem(i);
            if (tempThemeBean != null && themeBean.downloadUrl.equals(tempThemeBean.downloadUrl)) {
                tempThemeBean.downloadProgress = 5;
                tempThemeBean.downloadStatus = 1;
                mAdapter.notifyItemChanged(i);
            }
        }
        final BaseDownloadTask task = getRunningTask(themeBean.downloadUrl);
        LogUtils.e("task is running : " + (task != null?task.isRunning():"task is null"));
        // With no task for the URL, the store manager starts the download; an existing task is
        // started again only when it is not in use, so a running download is not duplicated.
        if (task == null) {
            this.getLoginAccount().getThemeStoreManager().downloadTheme(themeBean.downloadUrl);
        } else {
            if (!task.isUsing()) {
                task.start();
            }
        }
    }

    public BaseDownloadTask getRunningTask(String url) {
        return DownloadController.getInstance().getRunningDownloadTask(url);
    }

    @Override
    public void onBack() {

    }

    /**
     * Result code sent to the caller when the active theme differs from the one on entry.
     */
    public static final int RESULT_CHANGE = 1011;

    /**
     * Serves the grid and also receives DownloadController events; each event finds items by
     * comparing the task URL with downloadUrl.
     */
    private class RecycleAdapter extends CommonRcvAdapter<ThemeBean> implements DownloadController.DownloadListener {

        protected RecycleAdapter(List<ThemeBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ThemeBean> onCreateItem(int itemViewType) {
            return new ThemeItem() {
                @Override
                public void onClickChangeTheme(ThemeBean themeBean) {
                    changeTheme(themeBean);
                }

                @Override
                public void onClickImageTheme(ThemeBean themeBean) {
                    showDialog(themeBean);
                }

                // Unlike onDownLoadTheme, this skips the current-theme and status checks and only
                // requires a URL and a supported version before downloading.
                @Override
                public void onClickDownloadTheme(final ThemeBean themeBean) {
                    if (themeBean == null || StringUtils.isEmpty(themeBean.downloadUrl)) {
                        return;
                    }
                    if (themeBean.isDefault != 1 && !getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                        ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                        return;
                    }
                    updateListDownload(themeBean);
                }
            };
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("pending   soFarBytes : " + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            LogUtils.e("connected eTag : " + etag + " isContinue : " + isContinue + " soFarBytes" + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("progress  soFarBytes" + soFarBytes + "  total : " + totalBytes );

            // Events can still arrive after the screen is gone, so they are dropped once the
            // activity is destroyed.
            if (isDestroyedActivity()) {
                return;
            }
            final String url = task.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean themeBean = mAdapter.getItem(i);
                if (themeBean != null) {
                    if (url.equals(themeBean.downloadUrl)) {
                        // Float division keeps the fraction. For example, 300 of 1200 bytes gives
                        // 0.25 × 100 = 25. A totalBytes of 0 gives a float infinity or NaN, which
                        // the int cast turns into Integer.MAX_VALUE or 0.
                        themeBean.downloadProgress = (int) ((float)soFarBytes/totalBytes*100);
                        themeBean.downloadStatus = 1;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            LogUtils.e("blockComplete");
        }

        @Override
        public void completed(BaseDownloadTask task) {
            final String url = task.getUrl();
            // A task without a URL cannot be matched to an item, so it ends with the failure
            // toast.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }
            if (isDestroyedActivity()) {
                return;
            }
            // The rename runs off the UI thread, and the theme is applied on the UI thread only
            // after it returns, so changeTheme reads the final local file.
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.fileRename(getLoginAccount().getThemeStoreManager().getLocalThemeFile(url),//file with download completed
                            getLoginAccount().getThemeStoreManager().getTempDownloadFile(url));//file with download progress
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                ThemeBean themeBean = mAdapter.getItem(i);
                                if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                                    // The first matching item is applied as soon as its download
                                    // completes; its downloadStatus becomes 3 when SkinManager
                                    // reports success.
                                    changeTheme(themeBean);
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("paused :  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            if (isDestroyedActivity()) {
                return;
            }
            final String url = task.getUrl();
            if (StringUtils.isEmpty(url)) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean themeBean = mAdapter.getItem(i);
                if (themeBean != null) {
                    if (url.equals(themeBean.downloadUrl)) {
                        // A pause resets the status to 0 but keeps the last progress value.
                        themeBean.downloadStatus = 0;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error  ");
            // The toast and stack trace come before the null and destroyed checks, so the error is
            // always reported even when no item can be updated.
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            e.printStackTrace();
            if (task == null || StringUtils.isEmpty(task.getUrl()) || isDestroyedActivity()) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean themeBean = mAdapter.getItem(i);
                if (themeBean != null) {
                    if (task.getUrl().equals(themeBean.downloadUrl)) {
                        // A failed item goes back to status 0, so tapping download starts it again
                        // through updateListDownload.
                        themeBean.downloadStatus = 0;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            LogUtils.e("retry ");
        }

        @Override
        public void warn(BaseDownloadTask warn) {
            LogUtils.e("warn");
        }
    }
}
