/*
 * Shows a scrolling list of games under an ad header and tracks their downloads. Two requests feed
 * it: a short featured list, shown first and collapsible behind an arrow row, and a paged list
 * fetched page by page through a PageDataLoader. Each list gets its own header bean, and the two
 * are joined into one list that is handed to GameAdapter. The adapter also listens to
 * DownloadController, so download callbacks update the status and progress of the bean whose
 * downloadUrl matches the task URL. It is registered in onPostCreate and removed again in
 * onRelease and onDestroy.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.publicview.AdsView;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.game.adapteritem.FineGameArrowItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameTypeItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private GameAdapter mGameAdapter;
    private FineGameArrowItem mFineGameArrowItem;
    private PageDataLoader<GetGamesBean> mPageDataLoader;

    /**
     * Hold the latest paged-list and featured-list requests, so a new request, or release of the
     * activity, can cancel the previous one first.
     */
    private Controller mLastGameController;
    private Controller mLastFineGameListController;

    /**
     * Paged games. Once a first page arrives, index 0 is a header bean with uiType 2, so the real
     * game count is size() - 1.
     */
    private List<GameBean> mWebGameBeanList = new ArrayList<>();
    /**
     * Featured entries as shown: a uiType 1 header bean, the visible games, and a uiType 3 arrow
     * bean when there are more than three games.
     */
    private List<GameBean> mNativeGameBeanList = new ArrayList<>();

    /**
     * Full featured list as delivered by the server. It is null until the first featured callback
     * arrives, and mNativeGameBeanList is rebuilt from it on each collapse or expand.
     */
    private List<GameBean> mAllNativeGameBeanList;
    /**
     * Assigned only when the adapter binds its head item, so every use of it checks for null
     * first.
     */
    private AdsView mAdsView;

    /**
     * Starts this activity from the given activity; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, GameActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null item animator turns off change animations, so the frequent notifyItemChanged
        // calls made during downloads redraw rows without animating them.
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads both lists without cache, resets the arrow row through
                // mFineGameArrowItem, and reloads the ads when the header is bound.
                getFineGameList(false);
                mPageDataLoader.loadFirstPageData(false);
                if (mFineGameArrowItem != null) {
                    mFineGameArrowItem.onRefresh();
                }
                if (mAdsView != null) {
                    mAdsView.refreshData();
                }
            }
        });

        // The last argument depends on connectivity: 5 when Wi-Fi is connected and 2 otherwise. It
        // is read once, when the activity is created.
        mPageDataLoader = new PageDataLoader<GetGamesBean>(mRecyclerView, null, false, 20, NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetGamesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels the previous paged request first, so only the newest request is stored
                // in mLastGameController and can be cancelled later.
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance().getGameList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetGamesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGameController);
                // Next pages are always requested without cache. pageNextNo is the cursor that
                // onNext sets from the time of the last game received.
                mLastGameController = ServicesController.getInstance().getGameList(getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        // The loader drives its own loading and pull-to-refresh views and passes results to the
        // listener below, which keeps the two lists and the adapter data in step.
        mPageDataLoader.setDelegateLoadListener(getGameListListener());
        mGameAdapter = new GameAdapter(null);
        mRecyclerView.setAdapter(mGameAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        DownloadController.getInstance().addListener(mGameAdapter);
    }

    /**
     * Builds the listener for paged results. A first page rebuilds mWebGameBeanList behind a fresh
     * header and resets the adapter to the featured entries followed by the paged ones. A later
     * page only appends, both to the list and to the adapter.
     */
    private Listener<GetGamesBean> getGameListListener() {
        return new Listener<GetGamesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetGamesBean result) {
                // Cached results update the list only; they do not move the paging cursor or
                // change load-more, which onNext alone handles.
                if (result.games != null && !result.games.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = 2;
                        mWebGameBeanList.add(typeBean);
                        mWebGameBeanList.addAll(result.games);

                        List<GameBean> allList = new ArrayList<>();
                        allList.addAll(mNativeGameBeanList);
                        allList.addAll(mWebGameBeanList);
                        mGameAdapter.setData(allList);
                    } else {
                        mWebGameBeanList.addAll(result.games);
                        mGameAdapter.addDatas(result.games);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                if (result.games != null && !result.games.isEmpty()) {
                    // Keyset paging: the time of the last game returned becomes the cursor for the
                    // next request.
                    mPageDataLoader.setPageNextNo(result.games.get(result.games.size() - 1).time);
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = 2;
                        mWebGameBeanList.add(typeBean);
                        mWebGameBeanList.addAll(result.games);
                        List<GameBean> allList = new ArrayList<>();
                        allList.addAll(mNativeGameBeanList);
                        allList.addAll(mWebGameBeanList);
                        mGameAdapter.setData(allList);
                    } else {
                        mWebGameBeanList.addAll(result.games);
                        mGameAdapter.addDatas(result.games);
                    }
                }
                // size() - 1 leaves out the header bean. Loading stops on an empty page or once
                // the loaded count reaches result.count. For example, with count 25 and a first
                // page of 20 games, the list holds 21 entries, 20 < 25, so load-more stays on.
                if (result.games == null || result.games.isEmpty() || mWebGameBeanList.size() - 1 >= result.count) {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        // The footer is shown only while load-more is enabled, so the adapter
                        // footer is refreshed whenever the flag changes.
                        mGameAdapter.updateFooter();
                    }
                } else {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mGameAdapter.updateFooter();
                    }
                    // A first page with fewer games than the page size still under count starts
                    // the next page at once. For example, 15 of 25 loaded with page size 20
                    // triggers loadNextPageData, while 20 of 25 waits for the user to scroll.
                    if (mPageDataLoader.isLoadFirstData() && mWebGameBeanList.size() - 1 < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen, the error is shown in the loader's failure view.
                // Otherwise the existing rows stay and the error appears as a toast.
                if (mGameAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (mNativeGameBeanList.isEmpty()) {
            getFineGameList(true);
        }
        if (mWebGameBeanList.isEmpty()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Requests the featured games, page 1 with up to 40 entries, cancelling any earlier request
     * first. Cached and fresh results are both stored and rendered collapsed. Errors are ignored,
     * so the previous featured entries stay on screen.
     */
    private void getFineGameList(boolean needCache) {
        cancelController(mLastFineGameListController);
        mLastFineGameListController = ServicesController.getInstance().getFineGameList(getLoginAccount(), needCache, 1, 40, new Listener<GetGamesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetGamesBean result) {
                mAllNativeGameBeanList = result.games;
                setGetFindGameList(false);
            }

            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                mAllNativeGameBeanList = result.games;
                setGetFindGameList(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {

            }
        });
    }

    /**
     * Rebuilds the featured part of the list and replaces all adapter data with featured entries
     * followed by mWebGameBeanList. It returns without change while no featured games exist. With
     * 5 games, collapsed gives header, three games and arrow (5 entries), and expanded gives
     * header, five games and arrow (7 entries).
     */
    private void setGetFindGameList(boolean isShowAll) {
        if (mAllNativeGameBeanList == null || mAllNativeGameBeanList.isEmpty()) {
            return;
        }
        mNativeGameBeanList.clear();
        GameBean typeBean = new GameBean();
        typeBean.uiType = 1;
        mNativeGameBeanList.add(typeBean);
        if (isShowAll) {
            mNativeGameBeanList.addAll(mAllNativeGameBeanList);
            // The arrow is kept when expanded, so the user can collapse again. With three or fewer
            // games there is nothing hidden and no arrow appears in either state.
            if (mAllNativeGameBeanList.size() > 3) {
                GameBean arrowBean = new GameBean();
                arrowBean.uiType = 3;
                mNativeGameBeanList.add(arrowBean);
            }
        } else {
            if (mAllNativeGameBeanList.size() > 3) {
                mNativeGameBeanList.add(mAllNativeGameBeanList.get(0));
                mNativeGameBeanList.add(mAllNativeGameBeanList.get(1));
                mNativeGameBeanList.add(mAllNativeGameBeanList.get(2));
                GameBean arrowBean = new GameBean();
                arrowBean.uiType = 3;
                mNativeGameBeanList.add(arrowBean);
            } else {
                mNativeGameBeanList.addAll(mAllNativeGameBeanList);
            }
        }
        List<GameBean> allList = new ArrayList<>();
        allList.addAll(mNativeGameBeanList);
        allList.addAll(mWebGameBeanList);
        mGameAdapter.setData(allList);
    }

    /**
     * Pauses the running download for the bean's URL, if one exists. The paused() callback then
     * sets the bean's status to 2.
     */
    private void stopDownload(GameBean bean) {
        if (bean == null || StringUtils.isEmpty(bean.downloadUrl)) {
            return;
        }
        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(bean.downloadUrl);
        if (task != null && task.isRunning()) {
            task.pause();
        }
    }

    /**
     * Starts or resumes a download. With no running task for the URL, the first adapter bean with
     * that URL is marked status 1 and redrawn, and a new download starts into a temp file. With an
     * existing task, it is started only when the task is not already in use.
     */
    private void downloadUpdateUi(GameBean bean) {
        if (bean == null || StringUtils.isEmpty(bean.downloadUrl)) {
            return;
        }
        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(bean.downloadUrl);
        if (task == null) {
            for (int i = 0;i < mGameAdapter.getDataCount();i++) {
                GameBean gameBean = mGameAdapter.getItem(i);
                if (gameBean != null && bean.downloadUrl.equals(gameBean.downloadUrl)) {
                    if (gameBean.downloadProgress == 0) {
                        gameBean.downloadProgress = 0;
                    }
                    gameBean.status = 1;
                    mGameAdapter.notifyItemChanged(i);
                    break;
                }
            }
            downloadApk(bean.downloadUrl, bean);
        } else {
            if (!task.isUsing()) {
                task.start();
            }
        }
    }

    private void downloadApk(String downloadUrl, GameBean gameBean) {
        // The target file comes from the account's game store manager. When it returns null, no
        // download starts and the row stays at status 1.
        File downloadFile = getLoginAccount().getGameStoreManager().getTempDownloadFile(downloadUrl);
        if (downloadFile != null) {
            // The GameDownloadEvent carries the bean with the download; progress is reported back
            // to this activity through the adapter listener callbacks.
            DownloadController.getInstance().download(downloadUrl,downloadFile.getAbsoluteFile(), new GameDownloadEvent(gameBean));
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_674));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRelease() {
        // Cancels both pending list requests and stops download callbacks from reaching the
        // adapter.
        super.onRelease();
        cancelController(mLastGameController);
        cancelController(mLastFineGameListController);
        DownloadController.getInstance().removeListener(mGameAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mGameAdapter);
        releaseCommonAdapter(mGameAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        startViewpagerScroll();
        // Passes the current adapter list to ServicesController.initGameBean each time the
        // activity resumes, then replaces the adapter data with the list delivered back.
        ServicesController.getInstance().initGameBean(getLoginAccount(), mGameAdapter.getData(), new Listener<List<GameBean>>() {
            @Override
            public void onNext(Controller controller, List<GameBean> result) {
                mGameAdapter.setData(result);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        stopViewpagerScroll();
    }

    private void stopViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    /**
     * Builds rows from GameBean.uiType and receives DownloadController callbacks. Download
     * callbacks find the bean by downloadUrl, change status or progress, and redraw that row.
     */
    private class GameAdapter extends CommonRcvAdapter<GameBean> implements DownloadController.DownloadListener {
        protected GameAdapter(List<GameBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, GameBean gameBean) {
            // uiType 1 and 2 (both headers) map to view type 1, uiType 3 (arrow) maps to view type
            // 2, and anything else is a game row, view type 3.
            return gameBean.uiType == 1 || gameBean.uiType == 2 ? 1 : gameBean.uiType == 3 ? 2 : 3;
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while more pages can load and the list is not empty.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasHeadView() {
            // The head row, holding the ads view, is always present, so adapter positions are
            // offset from data positions.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getContext(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.adview_item;
                }

                @Override
                public void onBindViews(View root) {
                    // This is where mAdsView is set; the refresh, resume and pause handlers do
                    // nothing with it until this head item is bound.
                    mAdsView = (AdsView) root.findViewById(R.id.ad_view);
                }

                @Override
                public void onSetViews() {
                    // Clicks on an ad are routed by openType: 1 opens the in-app web view, 2 runs
                    // redirectUrl as a command, and 3 opens an external link, with a toast when no
                    // app can handle it. Other openType values do nothing.
                    mAdsView.loadData(13, new AdsView.OnAdsViewClickListener() {
                        @Override
                        public void onClick(AdBean adBean) {
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            } else if (adBean.openType == 2) {
                                YourPetCommandHandlers yourPetCommandHandlers = new YourPetCommandHandlers(getActivity());
                                yourPetCommandHandlers.executeCommand(adBean.redirectUrl);
                            } else if (adBean.openType == 3) {
                                Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                                if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                                }
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }
            };
        }

        @Override
        public AdapterItem<GameBean> onCreateItem(int viewType) {
            AdapterItem item = null;
            if (viewType == 1) {
                item = new GameTypeItem();
            } else if (viewType == 2) {
                // The arrow item is kept in a field so that pull refresh can call onRefresh on it.
                // Its click rebuilds the featured section expanded or collapsed.
                mFineGameArrowItem = new FineGameArrowItem() {
                    @Override
                    public void onClickArrow(boolean isShowAll) {
                        setGetFindGameList(isShowAll);
                    }
                };
                item = mFineGameArrowItem;
            } else if (viewType == 3) {
                item = new GameItem() {
                    @Override
                    public void onClickItem(GameBean model, int position) {
                        GameDetailActivity.launch(getActivity(), model.id);
                    }

                    @Override
                    public boolean isShowLine() {
                        if (mAllNativeGameBeanList == null || mAllNativeGameBeanList.isEmpty()) {
                            return position != mNativeGameBeanList.size() + mWebGameBeanList.size() - 1;
                        } else if (mAllNativeGameBeanList.size() > 3 && position == mNativeGameBeanList.size() - 2) {
                            return false;
                        } else if (position == mNativeGameBeanList.size() - 1
                                || position == mNativeGameBeanList.size() + mWebGameBeanList.size() - 1){
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onClickDownloadButton(GameBean bean) {
                        // Acts on the row's status: 4 opens the installed app, 5 logs a statistics
                        // event and opens the game in the web view, 2 resumes, 1 pauses, and 3
                        // installs the local APK. Any other status logs a statistics event and
                        // starts a download.
                        if (bean.status == 4) {
                            APKUtils.openApp(getContext(), bean.packageName);
                        } else if (bean.status == 5){
                            Map<String,Object> params = new HashMap<String,Object>();
                            params.put("type","2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                    3050001, params));
                            PublicWebViewActivity.launchGame(getActivity(), bean.url, bean.icon, bean.name, bean.introduce);
                        } else if (bean.status == 2) {
                            downloadUpdateUi(bean);
                        } else if (bean.status == 1) {
                            stopDownload(bean);
                        } else if (bean.status == 3) {
                        	APKUtils.installApk(getLoginAccount().getGameStoreManager().getLocalApkFile(bean.downloadUrl), getApplicationContext());
                        } else {
                        	Map<String,Object> params = new HashMap<String,Object>();
                            params.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(
                                    3050001, params));
                            downloadUpdateUi(bean);
                        }
                    }

                    @Override
                    public void onClickProgressBar(GameBean bean) {
                        stopDownload(bean);
                    }
                };
            }
            return item;
        }

        /**
         * Updates progress in place without notifying the adapter. It walks the visible children,
         * maps each to firstVisible + i, skips positions that are not data positions, and stops at
         * the first matching bean. The bound GameItem gets updateProgress directly.
         */
        public void updateItem(String downloadUrl, int progress) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            LogUtils.e("firstVisibleItemPosition : " + firstVisibleItemPosition + " childCount : " + mRecyclerView.getChildCount());
            for (int i = 0;i < mRecyclerView.getChildCount();i++) {
                int position = (firstVisibleItemPosition + i);
                if (isDataPosition(position)) {
                    // A position past the data end means the remaining children are not data rows,
                    // so the scan ends here.
                    if (position >= mGameAdapter.getDataCount()) {
                        return;
                    }
                    GameBean gameBean = mGameAdapter.getItem(position);
                    if (gameBean != null && downloadUrl.equals(gameBean.downloadUrl)) {
                        LogUtils.e("name : " + gameBean.name);
                        gameBean.downloadProgress = progress;
                        gameBean.status = 1;
                        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                            if (((CommonRcvAdapter.RcvAdapterItem)holder).getItem() instanceof GameItem) {
                                ((GameItem)((CommonRcvAdapter.RcvAdapterItem)holder).getItem()).updateProgress(progress);
                                return;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("progress  soFarBytes" + soFarBytes +"  total : " + totalBytes);
            // Callbacks can arrive after the activity is gone, so every data-changing callback
            // first checks isDestroyedActivity.
            if (!isDestroyedActivity()) {
                String url = task.getUrl();
                if (StringUtils.isEmpty(url)) {
                    return;
                }

                for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                    GameBean gameBean = mGameAdapter.getItem(i);
                    if (gameBean != null && url.equals(gameBean.downloadUrl)) {
                        // Whole-percent progress. For example, 512 of 2048 bytes gives 25. An
                        // unknown total of 0 gives 0 instead of dividing by zero.
                        gameBean.downloadProgress = totalBytes == 0 ? 0 : (int)((float)soFarBytes /totalBytes * 100);
                        gameBean.status = 1;
                        // The bean is already updated; updateItem redraws only a visible row, so
                        // offscreen rows show the new value when they are next bound.
                        mGameAdapter.updateItem(url, gameBean.downloadProgress);
                        return;
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            
        }

        @Override
        public void completed(BaseDownloadTask task) {
            LogUtils.e("completed");
            // Marks the first bean with the finished URL as status 3 at 100%, so its button then
            // installs the APK.
            if (!isDestroyedActivity() && task != null && !StringUtils.isEmpty(task.getUrl())) {
                for (int i = 0;i < mGameAdapter.getItemCount();i++) {
                    GameBean gameBean = mGameAdapter.getItem(i);
                    if (gameBean != null && task.getUrl().equals(gameBean.downloadUrl)) {
                        gameBean.downloadProgress = 100;
                        gameBean.status = 3;
                        mGameAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A paused task returns its row to status 2, so the next tap resumes the download
            // through downloadUpdateUi.
            if (!isDestroyedActivity() && task != null && !StringUtils.isEmpty(task.getUrl())) {
                for (int i = 0;i < mGameAdapter.getItemCount();i++) {
                    GameBean gameBean = mGameAdapter.getItem(i);
                    if (gameBean != null && task.getUrl().equals(gameBean.downloadUrl)) {
                        gameBean.status = 2;
                        mGameAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error : " + e.getMessage());
            // The network toast is shown for every failed task, even when no row matches. The
            // matching row goes back to status 2 so the user can retry.
            ToastUtils.show(getApplicationContext(), getString(R.string.game_net_work_bad));
            if (!isDestroyedActivity() && task != null && !StringUtils.isEmpty(task.getUrl())) {
                for (int i = 0;i < mGameAdapter.getItemCount();i++) {
                    GameBean gameBean = mGameAdapter.getItem(i);
                    if (gameBean != null && task.getUrl().equals(gameBean.downloadUrl)) {
                        gameBean.status = 2;
                        mGameAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }
}
