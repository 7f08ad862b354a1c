/*
 * Shows one news category as a pull-to-refresh list, with a header holding a banner carousel and a
 * row of sub-category tags, and pages in more items as the user scrolls. A PageDataLoader issues
 * every request through NewsController, and the results reach mGetNewsListListener. That listener
 * merges banners, sub-categories, recommended items and news into shared lists, which the adapter
 * and head item read. Loads start from visibility changes, data checks, pulls, tag clicks, retry
 * clicks and a NewsRefreshEvent. A static timestamp kept per category and per account decides
 * whether a cached page is still fresh. The shown state is written to the saved-instance bundle
 * and read back in onCreate, before the views are built.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.event.NewsRefreshEvent;
import callara.client.android.petstar.ui.main.NewsFragment;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.publicview.AdsViewNews;
import callara.client.android.petstar.ui.publicview.NewsHorizonTagLableView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration2;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class NewsListFragment extends PetstarFragment {

    /**
     * Static, so every instance of this fragment in the process shares it. Each key is the
     * category id text followed by the account uuid: category 12 with uuid "u1" gives "12u1". Each
     * value is the wall-clock millis of the last page received for that key.
     */
    public static final Map<String , Long> LAST_UPDATE_NEWS_TIME_MAP = new HashMap<>();
    private static final String COLUMN_BEAN = "columnBean";
    private static final String KEY_NEWS = "KEY_NEWS";
    private static final String PAGE_NUM = "pageNum";
    private static final String TAG_LABEL = "tagLabel";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, which isNeedUpdate compares against the time since the last
     * update.
     */
    private static final int NEWS_UPDATE_TIME_INTERVAL = 1000 * 60 * 30; // 30 minutes
    /**
     * Holds the request in flight, so each new first-page or next-page load can cancel the
     * previous one and onRelease can cancel the last.
     */
    private Controller mGetNewsListController;
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    private PullToRefreshView mPullRefreshView;
    private RecyclerView mRecycleView;
    private NewsListAdapter mNewsListAdapter;
    /**
     * Paging cursor and page number taken from saved state. On a fresh start they stay 0 and 1,
     * and they are handed to the loader once it exists in onViewCreated.
     */
    private long mCacheNextPage = 0;
    private int mCachePageNum = 1;
    /**
     * Items asked per page. onCreate lowers it to 10 for categoryId 7, and it must be set before
     * initDataLoader reads it.
     */
    private int mPageSize = 20;
    private NewsHeadItem mNewsHeadItem;
    /**
     * The banner, news and sub-category lists are filled by restoreData and by the listener, and
     * read by the head item, the adapter and onSaveInstanceState. They are final, so they are
     * cleared and refilled in place rather than replaced.
     */
    private final List<NewsCateBannerBean> mBannerBeans = new ArrayList<>();
    private final List<NewsBean> mNewsList = new ArrayList<>();
    private final List<NewsCatesBean> mChildCateList = new ArrayList<>();
    /**
     * Top-level category from the arguments. It keys the saved-state entries and is matched
     * against refresh events.
     */
    private NewsCatesBean mNewsCatesBean;
    /**
     * Category whose news is actually requested. It starts equal to mNewsCatesBean and changes
     * when a sub-category tag is clicked.
     */
    private NewsCatesBean mCurrChildCateBean;
    private AdsViewNews mAdsView;
    private NewsHorizonTagLableView mNewsTagLableView;
    private DividerDecoration2 mDividerDecoration;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Set by a manual pull. It makes isNeedUpdate true for the next first-page request, which then
     * clears it.
     */
    private boolean isForceUpdate = false;
    /**
     * Set in onActivityCreated. It stops setUserVisibleHint, which can arrive before the views and
     * loader exist, from touching the loader or pull view too early.
     */
    private boolean isActivityCreated = false;

    /**
     * Stores the category in the arguments bundle, where onCreate reads it back.
     */
    public static NewsListFragment getInstance(NewsCatesBean newsCatesBean){
        NewsListFragment pageFragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(COLUMN_BEAN, newsCatesBean);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the category stays null, and restoreData then restores nothing.
        mNewsCatesBean = arguments != null ? (NewsCatesBean) arguments.getSerializable(COLUMN_BEAN) : null;
        // Must run before onViewCreated, because initDataLoader passes mPageSize to the loader.
        if(mNewsCatesBean != null && mNewsCatesBean.categoryId == 7) mPageSize = 10;
        LogUtils.e("onCreate  newsCate : " + (mNewsCatesBean == null ? " mNewsCatesBean is null " : mNewsCatesBean.categoryName));
        // restoreData runs first so that a saved sub-category selection wins. When none was saved,
        // or the saved entry read back as null, the list falls back to the top-level category.
        restoreData(savedInstanceState);
        if(mCurrChildCateBean == null) mCurrChildCateBean = mNewsCatesBean;
    }

    private void restoreData(@Nullable Bundle savedInstanceState){
        LogUtils.e("restoreData  chhild cate bean :  " + (mNewsCatesBean == null ? " is null " : mNewsCatesBean.categoryName));
        // Keys are KEY_NEWS plus the category id, with PAGE_NUM or TAG_LABEL appended, exactly as
        // onSaveInstanceState writes them: for category 12, "KEY_NEWS12", "KEY_NEWS12pageNum" and
        // "KEY_NEWS12tagLabel".
        if(savedInstanceState != null && mNewsCatesBean != null) {
            Serializable serializable = savedInstanceState.getSerializable(KEY_NEWS + mNewsCatesBean.categoryId);
            if (serializable != null && serializable instanceof NewsCateNewsBean) {
                NewsCateNewsBean newsBean = (NewsCateNewsBean) serializable;
                if (newsBean.newsList != null) {
                    mNewsList.clear();
                    mNewsList.addAll(newsBean.newsList);
                }
                // An empty saved banner or tag list leaves the current one untouched, while any
                // non-null saved news list replaces the current one.
                if(newsBean.banners != null && !newsBean.banners.isEmpty()){
                    mBannerBeans.clear();
                    mBannerBeans.addAll(newsBean.banners);
                }
                if (newsBean.subCategory != null && !newsBean.subCategory.isEmpty()) {
                    mChildCateList.clear();
                    mChildCateList.addAll(newsBean.subCategory);
                }
                // The saved time is the loader's next-page cursor, so a later load-more continues
                // from where the saved list ended.
                mCacheNextPage = newsBean.time;
                mCachePageNum =  savedInstanceState.getInt(KEY_NEWS + mNewsCatesBean.categoryId + PAGE_NUM, 1);
                // A missing tag-label entry yields null here, and onCreate then resets the
                // selection to the top-level category.
                mCurrChildCateBean = (NewsCatesBean) savedInstanceState.getSerializable(KEY_NEWS + mNewsCatesBean.categoryId + TAG_LABEL);
                LogUtils.e("restoreData  chhild cate bean :  " + (mCurrChildCateBean == null ? " null " : mCurrChildCateBean.categoryName));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        mPullRefreshView = (PullToRefreshView) contentView.findViewById(R.id.pull_to_refresh);
        mPullRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the force flag before the load makes isNeedUpdate true for this
                // first-page request, so a pull bypasses the freshness check.
                isForceUpdate = true;
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_PULL_TO_REFRESH));
                refreshData(true);
            }
        });

        mRecycleView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDividerDecoration = new DividerDecoration2(getContext(), ScreenUtils.dp2px(getContext(), 12));
        // When sub-category tags are already known, the divider decoration skips painting around
        // the header. The listener makes the same switch once tags arrive later.
        if(!mChildCateList.isEmpty()) mDividerDecoration.setNeedPaintHeadView(false);
        mRecycleView.addItemDecoration(mDividerDecoration);
        mRecycleView.setItemAnimator(null);

        // The parent fragment tagged "news" is cast to NewsFragment and receives this list's
        // scroll and pull events. If it is not found, those events are simply not reported.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("news");
        if(fragment != null) {
            mRecycleView.addOnScrollListener(((NewsFragment) fragment).getOnScrollerListener());
            mPullRefreshView.setOnRefreshScrollListener(((NewsFragment) fragment).getOnRefreshScrollListener());
        }

        // The loader has to exist before the head item, pull view and listener are attached to it,
        // and it takes mRecycleView, so this call stays after the recycler is set up.
        initDataLoader();

        mNewsHeadItem = new NewsHeadItem(getContext(), mRecycleView);
        mNewsListDataLoader.setDepositLoadingViewHeadItem(mNewsHeadItem);
        // A list restored from saved state shows its news without loading them.
        if (!mNewsList.isEmpty()) mNewsHeadItem.setLoading(false);
        mNewsListDataLoader.setDepositPullToRefreshView(mPullRefreshView);
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setLoadMoreEnabled(true);
        // Hands the restored cursor and page number to the loader, so paging continues after the
        // restored items.
        mNewsListDataLoader.setPageNextNo(mCacheNextPage);
        mNewsListDataLoader.setPageNextNum(mCachePageNum);

        // The adapter is built over mNewsList, and its onCreateHeadItem returns mNewsHeadItem,
        // which therefore has to be created first.
        mNewsListAdapter = new NewsListAdapter(mNewsList);
        mRecycleView.setAdapter(mNewsListAdapter);
    }

    /**
     * Scrolls only and starts no load. It does nothing before the views exist.
     */
    public void setScrollViewTop(){
        if(mRecycleView != null){
            mRecycleView.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Does nothing before the views exist or while a load is running. Otherwise it jumps to the
     * top and puts the pull view into its refreshing state.
     */
    public void refreshDataScrollTop(){
        if(mRecycleView != null && mPullRefreshView != null) {
            if(mNewsListDataLoader == null || mNewsListDataLoader.isLoadingData()) return;
            mRecycleView.getLayoutManager().scrollToPosition(0);
            mPullRefreshView.setRefreshing();
        }
    }

    /**
     * Set as the loader's delegate listener. It handles cached, first-page and next-page results
     * for the current category.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        // Number of recommended items at the head of mNewsList, taken from the latest cache or
        // first page. onNext adds it to the server's count when deciding whether more pages
        // remain.
        private int recommendListSize = 0;
        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean data) {
            // Results that arrive after the fragment has left its activity, or that carry no body,
            // are ignored.
            if(getActivity() == null || data == null) return;
            LogUtils.e("onCacheComplete ");
            if(data.banners != null && !data.banners.isEmpty()){
                mBannerBeans.clear();
                mBannerBeans.addAll(data.banners);
            }
            // Tags are taken only while the list is empty of tags and the top-level category
            // itself is shown. A sub-category's own response never refills the tag row.
            if (mChildCateList.isEmpty() && data.subCategory != null && !data.subCategory.isEmpty()
                    && mNewsCatesBean.categoryId == mCurrChildCateBean.categoryId) {
                mChildCateList.addAll(data.subCategory);
                if(mDividerDecoration != null) mDividerDecoration.setNeedPaintHeadView(false);
            }
            // The header is rebuilt only when it has banners or tags to show.
            if(!mBannerBeans.isEmpty() || !mChildCateList.isEmpty()) {
                mNewsHeadItem.onUpdateViews();
            }
            // The cached list replaces the shown one, its recommended items first.
            if (data.newsList != null && !data.newsList.isEmpty()) mNewsList.clear();
            if(data.recommendList != null && !data.recommendList.isEmpty()){
                LogUtils.e("\u6dfb\u52a0 \u5b9a\u5411\u63a8\u8350\u6570\u636e ");
                recommendListSize = data.recommendList.size();
                mNewsList.addAll(data.recommendList);
            } else recommendListSize = 0;
            if (data.newsList != null && !data.newsList.isEmpty()) {
                mNewsList.addAll(data.newsList);
                mNewsListAdapter.setData(mNewsList);
            }

        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean data) {
            if(getActivity() == null || data == null) return;
            // The response's time value becomes the cursor for the next-page request.
            mNewsListDataLoader.setPageNextNo(data.time);
            if (mNewsListDataLoader.isLoadFirstData()) {
                if (data.banners != null && !data.banners.isEmpty()) {
                    mBannerBeans.clear();
                    mBannerBeans.addAll(data.banners);
                    mNewsHeadItem.onUpdateViews();
                }
                if (mChildCateList.isEmpty() && data.subCategory != null
                        && !data.subCategory.isEmpty() && mNewsCatesBean.categoryId == mCurrChildCateBean.categoryId) {
                    mChildCateList.clear();
                    mChildCateList.addAll(data.subCategory);
                    mNewsHeadItem.onUpdateViews();
                }
                // A first page always replaces the list, recommended items first. It is pushed to
                // the adapter even when the response holds no news, so an empty response clears
                // the screen.
                mNewsList.clear();
                if (data.recommendList != null && !data.recommendList.isEmpty()) {
                    LogUtils.e("\u6dfb\u52a0 \u5b9a\u5411\u63a8\u8350\u6570\u636e ");
                    recommendListSize = data.recommendList.size();
                    mNewsList.addAll(data.recommendList);
                } else recommendListSize = 0;
                if (data.newsList != null && !data.newsList.isEmpty()) {
                    mNewsList.addAll(data.newsList);
                }
                mNewsListAdapter.setData(mNewsList);
            }else{
                // Later pages append only their news; recommended items come only with the first
                // page.
                if (data.newsList != null && !data.newsList.isEmpty()) {
                    mNewsList.addAll(data.newsList);
                    mNewsListAdapter.addDatas(data.newsList);
                }
            }
            // Load-more stops when a page comes back empty, or when the list holds the server's
            // count plus the recommended rows. With count 50 and 3 recommended items, it stops
            // once mNewsList reaches 53. The header and footer are refreshed only when the flag
            // actually changes.
            if (data.newsList == null || data.newsList.isEmpty() || mNewsList.size() >= data.count + recommendListSize) {
                if (mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(false);
                    mNewsListAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(true);
                    mNewsListAdapter.updateHeaderAndFooter();
                }
                // A short first page with more items remaining fetches the next page at once. With
                // a page size of 20 and only 8 items listed, loadNextPageData runs without waiting
                // for a scroll.
                if (mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                    mNewsListDataLoader.loadNextPageData();
                }
            }
            //最后更新新闻的时间
            saveLastNewsUpdateTime(String.valueOf(mCurrChildCateBean.categoryId), Calendar.getInstance().getTimeInMillis());
        }

        @Override
        public void onComplete(Controller controller) {
            // When a request ends with nothing listed, the no-data text is shown in the header's
            // loading area.
            if (mNewsList.isEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(getString(R.string.loading_no_data));
            }
            // Once tags exist, the header divider is switched off and the whole list is redrawn.
            // This covers tags that came in with this response.
            if(!mChildCateList.isEmpty()){
                if(mDividerDecoration != null && mDividerDecoration.isNeedPaintHeadView()){
                    mDividerDecoration.setNeedPaintHeadView(false);
                    mNewsListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            if(getActivity() == null) return;
            LogUtils.e("onError ");
            // With nothing on screen, the failure is shown in the list area through the loader,
            // and the head item's fail view retries through onClickLoadFailView. With items
            // already shown, they stay and the error detail appears as a toast.
            if (mNewsList.isEmpty()) {
                mNewsListDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
                if(!mChildCateList.isEmpty()){
                    if(mDividerDecoration != null && mDividerDecoration.isNeedPaintHeadView()){
                        mDividerDecoration.setNeedPaintHeadView(false);
                        mNewsListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private void initDataLoader(){
        // The loader receives the recycler, the page size, and as its last argument 5 on Wi-Fi or
        // 2 otherwise.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecycleView,false,mPageSize, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsCateNews(getLoginAccount(), needCache, !isNeedUpdate(), mCurrChildCateBean.categoryId, pageNextNo, pageSize, listener);
                // Cleared only after isNeedUpdate has been read for this request; swapping these
                // two lines would lose the forced update.
                isForceUpdate = false;
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_LOAD_MORE));
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsCateNews(getLoginAccount(), false, false, mCurrChildCateBean.categoryId, pageNextNo, pageSize, listener);
            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This opens the visibility-driven loading in setUserVisibleHint.
        isActivityCreated = true;
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Pairs with the unregister call in onRelease. While registered, the bus delivers
        // NewsRefreshEvent to onEventMainThread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        LogUtils.e("onCheckDate  " + (mNewsCatesBean != null ? mNewsCatesBean.categoryName : "mNewsCatesBean is null"));
        LogUtils.e("onCheckDate  isAdapter is empty  " + mNewsListAdapter.isDataEmpty());
        LogUtils.e("onCheckDate  mNewsListDataLoader  " + !mNewsListDataLoader.isLoadingData());
        LogUtils.e("onCheckDate  getUserVisibleHint  " + getUserVisibleHint());
        if(mNewsListAdapter.isDataEmpty() && !mNewsListDataLoader.isLoadingData()) {
            refreshData(true);
            LogUtils.e("onCheckDate  refreshData " + (mNewsCatesBean != null ? mNewsCatesBean.categoryName : "null"));
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.e("onDestroy : " + mCurrChildCateBean.categoryName);
        super.onDestroy();
        // The adapter is released after the superclass has finished its own teardown.
        releaseCommonAdapter(mNewsListAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.e("onDetach : " + mCurrChildCateBean.categoryName);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops event delivery, cancels the request still running and releases any share panel
        // that was built.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mGetNewsListController);
        if(mThirdSharePannel != null)mThirdSharePannel.release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e("setUserVisibleHint  " + (mNewsCatesBean == null ? " mNewsCate is null" : mNewsCatesBean.categoryName) + "  isVisible " + isVisibleToUser );
        // Once the activity exists, becoming visible either loads an empty list or, if
        // isNeedUpdate reports stale data, puts the pull view into its refreshing state. Hiding
        // the page leaves the data alone.
        if(mNewsCatesBean != null && isActivityCreated) {
            if (isVisibleToUser) {
                if (mNewsList.isEmpty()) {
                    if (!mNewsListDataLoader.isLoadingData()) {
                        refreshData(true);
                        LogUtils.e("setUserVisibleHint  refresh data " + mNewsCatesBean.categoryName);
                    }
                } else if (isNeedUpdate() && !mNewsListDataLoader.isLoadingData()) {
                    mPullRefreshView.setRefreshing();
                    LogUtils.e("setUserVisibleHint  auto refreshing " + mNewsCatesBean.categoryName);
                }
            }
        }
        // The banner carousel scrolls only while the page is visible and has banners, and stops as
        // soon as the page is hidden.
        if (isActivityCreated && mAdsView != null && !mBannerBeans.isEmpty()) {
            if(!isVisibleToUser){
                mAdsView.stopViewpagerScroll();
            }else{
                mAdsView.startViewpagerScroll();
            }
        }
    }

    public void saveLastNewsUpdateTime(String categoryId, long curtimeInMills){
        // The account uuid in the key keeps the same category's timestamp separate for each
        // signed-in account.
        LAST_UPDATE_NEWS_TIME_MAP.put(categoryId + getLoginAccount().getUuid(), curtimeInMills);
    }

    public long getLastNewsUpdateTime(String categoryId){
        // A key not yet stored gives 0. On a first visit, now minus 0 far exceeds the interval, so
        // isNeedUpdate returns true.
        return LAST_UPDATE_NEWS_TIME_MAP.containsKey(categoryId + getLoginAccount().getUuid()) ? LAST_UPDATE_NEWS_TIME_MAP.get(categoryId + getLoginAccount().getUuid()) : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the adapter's items, the banners and the tags into new lists inside a fresh bean.
        // restoreData reads the same keys back.
        NewsCateNewsBean newsBean = new NewsCateNewsBean();
        newsBean.newsList  = new ArrayList<>();
        newsBean.banners = new ArrayList<>();
        newsBean.subCategory = new ArrayList<>();
        if (mNewsListAdapter != null && !mNewsListAdapter.isDataEmpty()) newsBean.newsList.addAll(mNewsListAdapter.getData());
        if (!mBannerBeans.isEmpty()) newsBean.banners.addAll(mBannerBeans);
        if(!mChildCateList.isEmpty()) newsBean.subCategory.addAll(mChildCateList);
        // Saves the loader's cursor and next page number, which restoreData feeds back to the
        // loader through mCacheNextPage and mCachePageNum.
        newsBean.time = mNewsListDataLoader.getPageNextNo();
        outState.putSerializable(KEY_NEWS + mNewsCatesBean.categoryId, newsBean);
        outState.putInt(KEY_NEWS + mNewsCatesBean.categoryId + PAGE_NUM, mNewsListDataLoader.getPageNextNum());
        if(mCurrChildCateBean != null) {
            outState.putSerializable(KEY_NEWS + mNewsCatesBean.categoryId + TAG_LABEL, mCurrChildCateBean);
            LogUtils.e("onSaveInstanceState  tagLabel :  " + mCurrChildCateBean.categoryName + " id : " + mCurrChildCateBean.categoryId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdsView != null){
            // Auto-scroll resumes only when there is more than one banner to cycle through.
            // onPause stops it whenever the carousel view exists.
            if(mBannerBeans.size() > 1) {
                mAdsView.startViewpagerScroll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAdsView != null){
            mAdsView.stopViewpagerScroll();
        }
    }

    private void refreshData(boolean needCache){
        // needCache is passed straight to the loader's first-page load; every caller in this class
        // passes true.
        mNewsListDataLoader.loadFirstPageData(needCache);
    }

    private boolean isNeedUpdate(){
        // True when a pull forced the update or more than NEWS_UPDATE_TIME_INTERVAL separates now
        // from this account's last update of the child category. For example, a last update at
        // 1,000,000 and now at 2,900,000 differ by 1,900,000 > 1,800,000, so it returns true.
        // Math.abs also treats a clock moved back by more than the interval as stale.
        return isForceUpdate || Math.abs(Calendar.getInstance().getTimeInMillis() - getLastNewsUpdateTime(String.valueOf(mCurrChildCateBean.categoryId))) > NEWS_UPDATE_TIME_INTERVAL;
    }

    /**
     * Adapter over the shared news list. It always has the fragment's head item and shows a
     * load-more footer only on condition. Its items map to five views, each of which opens a
     * detail screen on click.
     */
    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {

        public static final int TYPE_IMAGE_TEXT = 1;
        public static final int TYPE_IMAGE_GALLERY = 2;
        public static final int TYPE_VIDEO_NEWS = 3;
        public static final int TYPE_VIDEO_TEXT = 4;

        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mNewsHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while a load is running with load-more on and at least one
            // item listed. During the first load the header's loading view is shown instead.
            return (mNewsListDataLoader != null) && mNewsListDataLoader.isLoadingData() && mNewsListDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(),mRecycleView);
        }

        // view types: 0 image text, 1 gallery, 2 video text, 3 video, 4 big image
        @Override
        public int getItemType(int position, NewsBean newsBean) {
            // Multi-image items split on showMode: the big mode gets type 4 and the rest the
            // gallery type 1. Other showTypes fall to the base class, and onCreateItem returns
            // null for any type outside 0 to 4.
            if(newsBean.showType == NewsBean.TYPE_HTML) return 0;
            else if(newsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) return newsBean.showMode == NewsBean.PIC_SHOW_MODE_BIG ? 4 : 1;
            else if(newsBean.showType == NewsBean.TYPE_VIDEO) return 2;
            else if(newsBean.showType == NewsBean.TYPE_VIDEO_BANNER) return 3;
            return super.getItemType(position, newsBean);
        }

        public void updateReadStatus(int position, boolean readStatus){
            List<NewsBean> newsBeans = getData();
            // Positions past the end of the data are ignored.
            if(newsBeans.size() > position){
                newsBeans.get(position).isRead = readStatus;
                updateItem(position);
            }
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int viewType) {
            if(viewType == 0){
                // The image-text, gallery, video-text and big-image items each record a detail
                // statistic, open their detail screen and, for an unread item, mark it read and
                // redraw the row through updateReadStateUi.
                return new NewsImageTextItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsDetailActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if(!model.isRead) updateReadStateUi(model.newsId, position);
                    }
                };
            }else if(viewType == 1){
                return new NewsGalleryItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsImageTextActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if(!model.isRead) updateReadStateUi(model.newsId, position);
                    }
                };
            }else if(viewType == 2){
                return new NewsVideoTextItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsVideoDetailActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if(!model.isRead) updateReadStateUi(model.newsId, position);
                    }
                };
            }else if(viewType == 3){
                // The banner video item opens video detail on an item or comment click, and marks
                // an unread item read only in the controller, without redrawing the row.
                return new NewsVideoItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsVideoDetailActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if(!model.isRead) NewsController.addReadedNewsNoCheck(model.newsId);
                    }

                    @Override
                    public void onClickShare( NewsBean model, int position) {
                        if(model != null)share(model);
                    }

                    @Override
                    public void onClickComment(NewsBean model, int position) {
                        NewsVideoDetailActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if(!model.isRead) NewsController.addReadedNewsNoCheck(model.newsId);
                    }

                    @Override
                    public void onClickVideo(NewsBean model, int position) {
                        // Without a network connection only a toast is shown and nothing plays.
                        if(!NetworkUtils.isNetworkAvailable(NewsListFragment.this.getContext())){
                            ToastUtils.show(NewsListFragment.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        }else {
                            // Only banner videos that carry video data play inline. The vertical
                            // position is the video view's top on screen minus the status bar
                            // height, or minus y, which is 0, when the app is full screen.
                            if(model.showType == NewsBean.TYPE_VIDEO_BANNER && model.video != null) {
                                int y = 0;
                                int[] location = new int[2];
                                videoLayout.getLocationOnScreen(location);
                                // On mobile data, until the user has agreed once, a confirmation
                                // dialog comes first. Otherwise the parent NewsFragment plays the
                                // video over the list at the measured position and size.
                                if(NetworkUtils.isMobileConnected(NewsListFragment.this.getContext()) && !NewsFragment.isPlayVideoInMobileNet){
                                    showPlayTipDialog(location[1] - (Helper.isFullScreen() ? y : ScreenUtils.getStausBarHeight(NewsListFragment.this.getContext())),videoLayout.getMeasuredWidth(), videoLayout.getMeasuredHeight(), model.title, model.newsId,  model.video);
                                }else {
                                    Fragment fragment = NewsListFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("news");
                                    if(fragment != null) ((NewsFragment) fragment).playVideo(location[1] - (Helper.isFullScreen() ? y : ScreenUtils.getStausBarHeight(NewsListFragment.this.getContext())), videoLayout.getMeasuredWidth(), videoLayout.getMeasuredHeight(), model.title, model.newsId, model.video);
                                }
                            }
                        }
                    }
                };
            }else if(viewType == 4){
                return new NewsBigImgItem() {
                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsImageTextActivity.launch(NewsListFragment.this.getActivity(), model.newsId, false);
                        if (!model.isRead) updateReadStateUi(model.newsId, position);
                    }
                };
            }
            return null;
        }
    }

    /**
     * Fills one share panel for all platforms. An empty title becomes a single space, or the
     * fallback community text where shareTo is used; an empty summary becomes that same fallback
     * text; the first image, if any, becomes the picture.
     */
    private void share(NewsBean newsBean){
        String title = "";
        if(!TextUtils.isEmpty(newsBean.title)) title = newsBean.title;
        else title = " ";
        String shareTo = "";
        if(!TextUtils.isEmpty(newsBean.title)) shareTo = newsBean.title;
        else shareTo = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        String summary = "";
        if(StringUtils.isEmpty(newsBean.summary)) summary = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        else summary = newsBean.summary;
        String imageUrl = "";
        if(newsBean.images != null && !newsBean.images.isEmpty())imageUrl = newsBean.images.get(0);
        // The builder is created once and reused, with its parameters overwritten on each share.
        // Each platform gets its own news URL tagged with its SHARE_FROM constant.
        if(mThirdShareBuilder == null){
            mThirdShareBuilder = new ThirdSharePannel.Builder((PetstarActivity) getActivity());
        }
        mThirdShareBuilder.setWeiboParams(shareTo, WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title,summary,imageUrl,WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ",shareTo,imageUrl,WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title,summary,imageUrl,WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(shareTo," ",imageUrl,WebUrlConfig.getNewsWebUrl(newsBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // Success and failure record the same share statistic.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int sharePlatForm) {
                addShareStatisticsEvent(newsBean, sharePlatForm);
            }

            @Override
            public void onShareError(int sharePlatForm) {
                addShareStatisticsEvent(newsBean, sharePlatForm);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void addShareStatisticsEvent(NewsBean newsBean, int sharePlatForm){
        int type = 0;
        // Platform indexes 0 to 4 map to statistic types 3, 1, 2, 4 and 5, so index 0 gives type
        // 3. Any other index leaves type 0, and no event is sent.
        if(sharePlatForm == 0) type = 3;
        else if(sharePlatForm == 1) type = 1;
        else if(sharePlatForm == 2) type = 2;
        else if(sharePlatForm == 3) type = 4;
        else if(sharePlatForm == 4) type = 5;
        if(type > 0){
            Map<String, Object> map = new HashMap<>();
            map.put("type", type);
            // The event name is chosen by showType, and both video kinds are counted under one
            // name. A showType matching none of these sends nothing.
            if(newsBean.showType == NewsBean.TYPE_HTML){
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SHARD_HTML, map));
            }else if(newsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT){
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SHARD_IMAGE_TEXT, map));
            }else if(newsBean.showType == NewsBean.TYPE_VIDEO || newsBean.showType == NewsBean.TYPE_VIDEO_BANNER){
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SHARD_VIDEO, map));
            }
        }
    }

    /**
     * Confirming sets NewsFragment's static flag, so later videos in any list skip the question,
     * and then plays at the position the caller measured. The stop button has no callback, so it
     * only closes the dialog.
     */
    private void showPlayTipDialog(final int y, final int width, final int height, final String title, final long newsId, final NewsVideoBean video){
        getDialogModule().showTwoButtonDialog(getString(R.string.using_mobil_net_are_u_sure), getString(R.string.continue_play), getString(R.string.stop_play), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NewsFragment.isPlayVideoInMobileNet = true;
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("news");
                if(fragment != null) ((NewsFragment) fragment).playVideo(y, width, height, title, newsId, video);
            }
        }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsRefreshEvent newsRefreshEvent) {
        if(getActivity() == null) return;
        if(newsRefreshEvent == null)return;
        // Refreshes only the fragment whose top-level category matches the event, whichever
        // sub-category tag is selected.
        if(mNewsCatesBean.categoryId == newsRefreshEvent.newsCatesBean.categoryId){
            refreshDataScrollTop();
        }
    }

    /**
     * Header row above the news items, combining the loading and fail views of
     * WithLoadingViewHeadItem with the banner carousel and tag row. It stores those two views in
     * the fragment's fields for onResume, onPause and setUserVisibleHint.
     */
    private class NewsHeadItem extends WithLoadingViewHeadItem {

        public NewsHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.adview_news_item;
        }

        @Override
        public void onBindViews(View headView) {
            super.onBindViews(headView);
            // Until this runs, mAdsView and mNewsTagLableView are null, which is why the lifecycle
            // methods check mAdsView before use.
            mAdsView = (AdsViewNews) headView.findViewById(R.id.ad_view);
            mNewsTagLableView = (NewsHorizonTagLableView) headView.findViewById(R.id.news_tag_lable_view);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();
            mNewsTagLableView.onCheckData();
            mNewsTagLableView.setOnClickTagListener(new NewsHorizonTagLableView.OnClickTagListener() {
                @Override
                public void onClickItem(int pos, NewsCatesBean tagLabel) {
                    // Picking a tag switches the requested category, empties the list, stops any
                    // video and reloads the first page with cache allowed. mNewsCatesBean is
                    // unchanged, so the listener does not replace the tag row.
                    if(tagLabel != null){
                        mCurrChildCateBean = tagLabel;
                        LogUtils.e("onClickTagItem : " + tagLabel.categoryName);
                        clearData();
                        refreshData(true);
                    }
                }
            });
        }

        @Override
        public void onClickLoadFailView() {
            refreshData(true);
        }

        @Override
        public int getLoadingViewHeight() {
            // Converts the recycler's measured height from px to dp, so the loading view fills the
            // list area.
            return ScreenUtils.px2dp(NewsListFragment.this.getContext(), mRecycleView.getMeasuredHeight());
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            // Each part hides when it has nothing to show. Banners need entries, and tags need
            // entries plus a selected category, whose id marks the chosen tag.
            if(mBannerBeans != null && !mBannerBeans.isEmpty()){
                mAdsView.setVisibility(View.VISIBLE);
                mAdsView.bindData(mBannerBeans, NewsListFragment.this.getActivity());
            }else {
                mAdsView.setVisibility(View.GONE);
            }

            if(!mChildCateList.isEmpty() && mCurrChildCateBean != null){
                mNewsTagLableView.setVisibility(View.VISIBLE);
                mNewsTagLableView.updateData(mChildCateList, mCurrChildCateBean.categoryId);
            }else {
                mNewsTagLableView.setVisibility(View.GONE);
            }
        }

        private void clearData(){
            // Empties the adapter and the shared list together, and asks the parent fragment to
            // stop any playing video, since its row is about to go.
            mNewsListAdapter.clearDatas();
            mNewsList.clear();
            Fragment fragment = NewsListFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("news");
            if(fragment != null) ((NewsFragment) fragment).stopPlayVideo(true);
        }
    }

    private void updateReadStateUi(long newsId, int position){
        // Records the read in the controller, flags the item in mNewsList and redraws the row
        // through the adapter. position must be a valid index into the data.
        NewsController.addReadedNewsNoCheck(newsId);
        mNewsList.get(position).isRead = true;
        mNewsListAdapter.updateReadStatus(position, true);
    }
}
