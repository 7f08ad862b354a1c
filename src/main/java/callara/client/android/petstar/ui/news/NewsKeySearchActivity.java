/*
 * Lists news articles that match a search keyword, page by page. launch brings back an open
 * instance for the same keyword or starts a new one. A PageDataLoader asks
 * NewsController.getSearchNews for each page, and mGetNewsListListener puts the results into
 * NewsListAdapter and switches load-more on or off. The adapter maps each NewsBean to one of four
 * item views. Clicking an item marks it read, opens the matching detail screen and finishes this
 * one. Loading starts in onPostCreate, after initView has built the loader.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class NewsKeySearchActivity extends PetstarActivity {
    private RecyclerView mNewsRecycleView;
    private NewsListAdapter mNewsListAdapter;
    private Controller mGetNewsListController;
    /**
     * Never null after onCreate (empty when the intent has no keyword); it also serves as the
     * activity key that launch compares against.
     */
    private String mSearchString = "";
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;

    /**
     * Does nothing for a null activity or an empty keyword. If an open instance already has this
     * keyword as its key, it goes to ActivitiesHelper.closeToTarget and returns without starting
     * another. For example, with searches "cat" and then "dog" open, launching "cat" goes back to
     * the first.
     */
    public static void launch(Activity from, String keyword) {
        if (from != null && !StringUtils.isEmpty(keyword)) {
            List<Activity> currentlyStartActivityList = ActivitiesHelper.getInstance().getTargetActivity(NewsKeySearchActivity.class);
            if (currentlyStartActivityList != null) {
                for (Activity a : currentlyStartActivityList) {
                    // The cast relies on getTargetActivity returning instances of the class it was
                    // given.
                    NewsKeySearchActivity newsKeySearchActivity = (NewsKeySearchActivity) a;
                    if (newsKeySearchActivity.getActivityKey().equals(keyword)) {
                        ActivitiesHelper.getInstance().closeToTarget(a);
                        return;
                    }
                }
            }
            Intent intent = new Intent(from, NewsKeySearchActivity.class);
            intent.putExtra("keyword", keyword);
            from.startActivity(intent);
            from.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_key_search);
        mSearchString = getIntent().getStringExtra("keyword");
        if (mSearchString == null) {
            mSearchString = "";
        }
        initView();
    }

    private void initView() {
        initTitleBar();
        LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Starts with no data; the load listener fills it.
        mNewsListAdapter = new NewsListAdapter(null);
        mNewsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mNewsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mNewsRecycleView.setHasFixedSize(true);
        mNewsRecycleView.setAdapter(mNewsListAdapter);
        initDataLoad(mLoadingView);
    }

    private void initDataLoad(LoadingView mLoadingView) {
        // Page size is 20. The last argument is 5 on Wi-Fi and 2 otherwise, checked once when the
        // loader is built.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mNewsRecycleView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean cacheData, long pageNextNo, int pageNum, int pageSize) {
                // Both page handlers cancel the previous request first, so only the latest one
                // delivers into the listener. They page by pageNum and ignore pageNextNo.
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageNum, pageSize, listener);
            }
        };
        // Results go to mGetNewsListListener, which decides from the total count whether more
        // pages exist.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(mLoadingView);
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        searchData();
    }

    private void searchData() {
        // The first page loads once, right after creation.
        mNewsListDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The keyword doubles as the screen title.
        titleBar.setTitleView(mSearchString);
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public String getActivityKey() {
        return mSearchString;
    }

    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {
        public static final int TYPE_IMAGE_TEXT = 1;
        public static final int TYPE_IMAGE_GALLERY = 2;
        public static final int TYPE_VIDEO_TEXT = 4;

        protected NewsListAdapter(List<NewsBean> datas) {
            super(datas);
        }

        /**
         * The footer exists only while more pages may follow, and never on an empty list.
         */
        @Override
        public boolean hasFootView() {
            return getDataCount() > 0 && mNewsListDataLoader.isLoadMoreEnabled();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer spinner shows only while a later page is loading; the first load uses the
            // loading view.
            return new LoadMoreFootItem(getContext(), mNewsRecycleView) {
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    if (mNewsListDataLoader.isLoadingData() && !mNewsListDataLoader.isLoadFirstData()) {
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        // view types: 0 image text, 1 gallery, 2 video text, 4 big image
        @Override
        public int getItemType(int position, NewsBean newsBean) {
            if (newsBean.showType == NewsBean.TYPE_HTML) {
                return 0;
            } else if (newsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                // Multi-image news splits by show mode: big mode gets the big-image item, any
                // other mode the gallery item. Video and video-banner share one type, and other
                // types fall back to super.
                if (newsBean.showMode == NewsBean.PIC_SHOW_MODE_BIG) {
                    return 4;
                } else {
                    return 1;
                }
            } else if (newsBean.showType == NewsBean.TYPE_VIDEO || newsBean.showType == NewsBean.TYPE_VIDEO_BANNER) {
                return 2;
            } else {
                return super.getItemType(position, newsBean);
            }
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int viewType) {
            // Each branch overrides the layout and click of one view type returned by getItemType;
            // getItemType can also fall back to super, and onCreateItem has no branch for that.
            if (viewType == 0) {
                return new NewsImageTextItem() {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.item_news_pic_text_search;
                    }

                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Every click handler marks the news as read, opens its detail screen with
                        // true, then finishes the search screen.
                        NewsController.addReadedNews(model.newsId);
                        NewsDetailActivity.launch(getActivity(), model.newsId, true);
                        finish();
                    }
                };
            } else if (viewType == 1) {
                return new NewsGalleryItem() {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.item_news_pic_gallery_search;
                    }

                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, true);
                        finish();
                    }
                };
            } else if (viewType == 2) {
                return new NewsVideoTextItem() {
                    @Override
                    public int getLayoutResId() {
                        // Video items reuse the same search layout as image-text items.
                        return R.layout.item_news_pic_text_search;
                    }

                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsVideoDetailActivity.launch(getActivity(), model.newsId, true);
                        finish();
                    }
                };
            } else if (viewType == 4) {
                return new NewsBigImgItem() {
                    @Override
                    public void onUpdateViews(NewsBean newsBean, int position) {
                        super.onUpdateViews(newsBean, position);
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Only the big-image item also records a NEWS_DETAIL statistics event.
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, true);
                        finish();
                    }
                };
            }
            return null;
        }
    }

    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        @Override
        public void onNext(Controller controller, NewsCateNewsBean newsCateNewsBean) {
            // Results that arrive after the activity is gone, or null results, are dropped.
            if (getActivity() == null || newsCateNewsBean == null) {
                return;
            }

            if (newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty()) {
                // The first page replaces the list, so a reload does not duplicate items; later
                // pages append.
                if (mNewsListDataLoader.isLoadFirstData()) {
                    mNewsListAdapter.setData(newsCateNewsBean.newsList);
                } else {
                    mNewsListAdapter.addDatas(newsCateNewsBean.newsList);
                }
            }

            // More pages remain while a page is non-empty and fewer items are shown than the
            // server count. For example, with count 45 and pages of 20, after two pages 40 < 45
            // keeps load-more on; after the third, 45 is not < 45, so it turns off. An empty page
            // also turns it off.
            if (newsCateNewsBean.newsList != null && !newsCateNewsBean.newsList.isEmpty() && mNewsListAdapter.getDataCount() < newsCateNewsBean.count) {
                if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(true);
                    // The footer depends on the load-more flag through hasFootView, so it is
                    // refreshed whenever the flag changes.
                    mNewsListAdapter.updateHeaderAndFooter();
                }
                // If the first page holds fewer items than a page yet the count says more exist,
                // the next page is fetched at once. For example, 15 of 30 with page size 20
                // triggers it.
                if (mNewsListDataLoader.isLoadFirstData() && mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                    mNewsListDataLoader.loadNextPageData();
                }
            } else {
                if (mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(false);
                    mNewsListAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // When nothing was loaded, the screen shows the no-results message instead of an empty
            // list.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.searched_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getActivity() == null) {
                return;
            }

            // With an empty list the whole screen shows the failure state; otherwise a toast is
            // shown and the items already loaded stay.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };
}
