/*
 * Shows a vertical, paged list of recommended videos tied to one news item and highlights the one
 * marked as playing. The news id comes from the fragment arguments and becomes both the query id
 * and the first highlighted id. onViewCreated builds a PageDataLoader whose first-page and
 * next-page hooks call NewsController.getNewsRecommend and route results to mGetNewsListListener,
 * which fills or extends the adapter and switches load-more on or off. Row clicks and the close
 * button are reported to the host context when it implements the listener interface.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoRecommendItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class NewsSeriesVideoListFragment extends PetstarFragment {

    /**
     * Id sent with every recommend request; set from the arguments and replaced by loadData, so
     * later page requests use the newest id.
     */
    private long mNewsId;

    /**
     * Id of the row drawn as playing; it starts equal to mNewsId and changes only on a row click,
     * not in loadData.
     */
    private long mPlayNewsId;

    private RecyclerView mRecyclerView;

    private VideoListAdapter mVideoListAdapter;

    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;

    /**
     * Latest request only; it is cancelled before each new request and on detach, so an older
     * response cannot overwrite newer data.
     */
    private Controller mGetNewsListController;

    /**
     * Non-null only while attached to a context that implements the interface; every use checks
     * for null.
     */
    private NewsSeriesVideoFragmenListener mListener;

    public interface NewsSeriesVideoFragmenListener {
        void onSeriesVideoItemClick(NewsBean newsBean);
        void onCloseFragmentClick();
    }

    /**
     * The id is stored under the "newsId" key that onCreate reads back.
     */
    public static NewsSeriesVideoListFragment getInstance(long newsId) {
        NewsSeriesVideoListFragment fragment = new NewsSeriesVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("newsId", newsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both ids keep their default of 0.
        if (bundle != null) {
            mNewsId = bundle.getLong("newsId");
            mPlayNewsId = mNewsId;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_series_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), getResources().getColor(R.color.cccccc)));
        // Starts with null data; rows arrive only through the load listener.
        mVideoListAdapter = new VideoListAdapter(null);
        mRecyclerView.setAdapter(mVideoListAdapter);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        // Must run after mRecyclerView is assigned, because the loader is built around it.
        initDataLoader(loadingView);
        view.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onCloseFragmentClick();
                }
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // loadData does nothing while the loader is null, so this relies on onViewCreated having
        // built it.
        loadData(mNewsId);
    }

    /**
     * Swaps the query id and reloads from the first page; the playing highlight is left as it was.
     */
    public void loadData(long newsId) {
        if (mNewsListDataLoader != null) {
            mNewsId = newsId;
            mNewsListDataLoader.loadFirstPageData(true);
        }
    }

    private void initDataLoader(LoadingView loadingView) {
        // Page size is 10; the last argument is 5 on Wi-Fi and 2 otherwise, checked once here and
        // not again if the network changes.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecyclerView, true, 10, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needRemoteData, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps a slow earlier request from delivering after this one.
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, pageNum, pageSize, true, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Each next-page request also records a load-more statistics event.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_LOAD_MORE));
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, pageNum, pageSize, false, listener);
            }
        };
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(loadingView);
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    /**
     * Each callback except onComplete returns early once the fragment has no activity, so no UI is
     * touched after it leaves.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {

        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }
            // Cached data is used only during a first-page load, and only a non-empty list
            // replaces the adapter contents.
            if (result != null && mNewsListDataLoader.isLoadFirstData()) {
                if (result.newsList != null && !result.newsList.isEmpty()) {
                    mVideoListAdapter.setData(result.newsList);
                }
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }
            // A null or empty result changes nothing here; onComplete then shows the no-data state
            // if the adapter is still empty.
            if (result != null && result.newsList != null && !result.newsList.isEmpty()) {
                if (mNewsListDataLoader.isLoadFirstData()) {
                    mVideoListAdapter.setData(result.newsList);
                } else {
                    mVideoListAdapter.addDatas(result.newsList);
                }

                // result.count is taken as the total available. Example: count 25 and pages of 10,
                // so after pages of 10, 10 and 5 the adapter holds 25, load-more is turned off,
                // and the footer is refreshed.
                if (mVideoListAdapter.getDataCount() >= result.count) {
                    if (mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mVideoListAdapter.updateFooter();
                    }
                } else {
                    // The flag and footer are updated only when the state actually changes, which
                    // avoids redundant footer refreshes.
                    if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        mVideoListAdapter.updateFooter();
                    }
                    // first page came back short: fetch the next one right away
                    if (mNewsListDataLoader.isLoadFirstData() && mVideoListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                        // Example: count 20 and a first page of 6 rows; 6 is below 20 and below
                        // the page size of 10, so the next page is requested at once.
                        mNewsListDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data message appears only if nothing at all was shown once loading ends.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // With an empty list the failure replaces the content area; with rows already shown
            // they stay and the error is only toasted.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroy");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NewsSeriesVideoFragmenListener) {
            mListener = (NewsSeriesVideoFragmenListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.e("onDetach");
        // Stops the pending request, releases the adapter and drops the host reference, so no
        // callback reaches a detached host.
        cancelController(mGetNewsListController);
        releaseCommonAdapter(mVideoListAdapter);
        mListener = null;
    }

    /**
     * Binds NewsBean rows and adds a load-more footer whose visibility comes from hasFootView.
     */
    private class VideoListAdapter extends CommonRcvAdapter<NewsBean> {
        protected VideoListAdapter(List<NewsBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            return new NewsVideoRecommendItem() {
                @Override
                public void onUpdateViews(NewsBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Both branches set visibility and colour because item views are reused, and a
                    // reused view would otherwise keep the previous row's state.
                    if (model.newsId == mPlayNewsId) {
                        mTvPlayingStatus.setVisibility(View.VISIBLE);
                        mTvTitle.setTextColor(getResources().getColor(R.color.c507daf));
                    } else {
                        mTvPlayingStatus.setVisibility(View.GONE);
                        mTvTitle.setTextColor(getResources().getColor(R.color.black));
                    }
                }

                @Override
                public void onClickItem(NewsBean model, int position) {
                    super.onClickItem(model, position);
                    // The highlight moves only when a host listener exists; notifyDataSetChanged
                    // rebinds every row, so the old row loses its marker and the new one gains it.
                    if (mListener != null) {
                        mListener.onSeriesVideoItemClick(model);
                        mPlayNewsId = model.newsId;
                        mVideoListAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasFootView() {
            // Example: during a next-page load with load-more on and 10 rows listed the footer
            // shows; with 0 rows, or load-more off after reaching count, it does not.
            return mNewsListDataLoader != null && mNewsListDataLoader.isLoadingData() && mNewsListDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }
    }

}
