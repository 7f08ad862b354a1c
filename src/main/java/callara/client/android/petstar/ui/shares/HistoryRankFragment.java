/*
 * Lists past days through a PageDataLoader, which owns the pull-to-refresh view, the loading view
 * and the next-page loads while scrolling. This fragment supplies the two request methods, and a
 * delegate listener that fills RanksAdapter, moves the page cursor and turns load-more on or off.
 * A "more" tap fetches the whole day with getDayRankList and opens the detail pager through
 * DayRankFragment.showShares. Paging and the whole-day fetch each keep their own controller, so
 * neither cancels the other, and onRelease cancels both.
 */
package callara.client.android.petstar.ui.shares;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.adapteritem.HistoryRankItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Past days, newest first, each with its three most liked shares; older days load while
 * scrolling. A share opens the detail pager over that day's three, "more" over the whole day.
 */
public class HistoryRankFragment extends PetstarFragment {
    /**
     * Days asked for per page; a page that comes back full means older days may follow.
     */
    private static final int PAGE_SIZE = 10;

    public static HistoryRankFragment newInstance() {
        return new HistoryRankFragment();
    }

    private RecyclerView mRecyclerView;
    private RanksAdapter mRanksAdapter;
    private PageDataLoader<HistoryRankListBean> mPageDataLoader;
    private Controller mLastController;
    /**
     * Separate from mLastController so a "more" tap does not cancel a page load, nor a page load
     * the tap.
     */
    private Controller mDayController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_rank, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the first page and skips the cache.
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // The page cursor is the date of the oldest day shown; 0 asks for the newest days.
        mPageDataLoader = new PageDataLoader<HistoryRankListBean>(mRecyclerView, false, PAGE_SIZE, 2) {
            @Override
            protected void onLoadFirstPageData(Listener<HistoryRankListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Drops any page request still running, so only the newest load can change the
                // list.
                cancelController(mLastController);
                // The first page always starts from cursor 0 (the newest days), whatever
                // pageNextNo holds.
                mLastController = ShareController.getInstance().getHistoryRankList(getLoginAccount(), 0, pageSize, needCache, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<HistoryRankListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages start from the cursor set in onNext and never use the cache.
                mLastController = ShareController.getInstance().getHistoryRankList(getLoginAccount(), pageNextNo, pageSize, false, listener);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView((LoadingView) view.findViewById(R.id.loadingView));
        mPageDataLoader.setDelegateLoadListener(new Listener<HistoryRankListBean>() {
            @Override
            public void onNext(Controller controller, HistoryRankListBean result) {
                // A detached fragment or a null result changes nothing, and the cursor stays put.
                if (getActivity() == null || result == null) {
                    return;
                }
                // The first page replaces the list, which matters on refresh, even when ranks is
                // null; later pages are appended only when they have days.
                if (mPageDataLoader.isLoadFirstData()) {
                    mRanksAdapter.setData(result.ranks);
                } else if (result.ranks != null) {
                    mRanksAdapter.addDatas(result.ranks);
                }
                // With PAGE_SIZE 10, a page of 10 days keeps load-more on and a page of 7 turns it
                // off as the end.
                boolean more = result.ranks != null && result.ranks.size() >= PAGE_SIZE;
                if (result.ranks != null && !result.ranks.isEmpty()) {
                    // The cursor becomes the date of the last day received, the oldest one, so the
                    // next page continues from there; an empty page keeps the old cursor.
                    mPageDataLoader.setPageNextNo(result.ranks.get(result.ranks.size() - 1).date);
                }
                // The footer is rebuilt only when the flag really changes, because hasFootView
                // reads that flag.
                if (more != mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(more);
                    mRanksAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() != null && mRanksAdapter.isDataEmpty()) {
                    // The no-data message appears only when nothing at all has loaded, not when a
                    // later page comes back empty.
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.share_rank_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null && mRanksAdapter.isDataEmpty()) {
                    // A failure replaces the screen only while the list is empty; when a later
                    // page fails, the rows already shown stay.
                    mPageDataLoader.setUILoadFail(error.getDetail());
                }
            }
        });
        // The adapter is created after the loader, because hasFootView reads mPageDataLoader.
        mRanksAdapter = new RanksAdapter();
        mRecyclerView.setAdapter(mRanksAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The first load allows cached pages.
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        cancelController(mDayController);
    }

    private void showWholeDay(HistoryRankBean model) {
        // A new "more" tap cancels the previous fetch, so only the latest tap opens the pager.
        cancelController(mDayController);
        mDayController = ShareController.getInstance().getDayRankList(getLoginAccount(), false, model.date, new Listener<DayRankListBean>() {
            @Override
            public void onNext(Controller controller, DayRankListBean result) {
                if (getActivity() != null && result != null && result.shares != null && !result.shares.isEmpty()) {
                    // Opens the pager at the first share of the whole day; a day with no shares
                    // opens nothing.
                    DayRankFragment.showShares(getActivity(), result.shares, 0);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // Unlike list errors, a failed whole-day fetch is shown as a toast, because
                    // the list stays on screen.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private class RanksAdapter extends CommonRcvAdapter<HistoryRankBean> {

        RanksAdapter() {
            super(null);
        }

        @Override
        public AdapterItem<HistoryRankBean> onCreateItem(int itemViewType) {
            return new HistoryRankItem() {
                @Override
                public void onClickMore(HistoryRankBean model) {
                    showWholeDay(model);
                }

                @Override
                public void onClickContent(HistoryRankBean model, int index) {
                    // The pager covers only this row's shares, and index is the position of the
                    // tapped share among them.
                    DayRankFragment.showShares(getActivity(), model.shares, index);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while more pages may come and at least one day is
            // listed.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
