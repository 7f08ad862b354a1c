/*
 * Fills a three-column grid with the ranked shares of the day given by the "time" argument, read
 * from ShareController.getDayRankList. onPostCreate makes the first load and allows the cache;
 * pull-to-refresh and the retry button load again without it. Each load cancels the request kept
 * in mLastController, and onRelease cancels it as well. The static showShares turns a list of
 * shares into ids for ShareListDetailActivity, and HistoryRankFragment uses it too.
 */
package callara.client.android.petstar.ui.shares;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.adapteritem.GridShareItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.util.List;

/**
 * The most liked shares of one day (argument "time", 0 for today) in a grid of three; a tap opens
 * the detail pager over the day's shares.
 */
public class DayRankFragment extends PetstarFragment {

    public static DayRankFragment newInstance(long time) {
        DayRankFragment fragment = new DayRankFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        fragment.setArguments(bundle);
        return fragment;
    }

    private long mTime;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private SharesAdapter mSharesAdapter;
    /**
     * Request currently in flight; kept so the next load or onRelease can cancel it.
     */
    private Controller mLastController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_rank, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTime = getArguments().getLong("time");
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three shares per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mSharesAdapter = new SharesAdapter();
        recyclerView.setAdapter(mSharesAdapter);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The first load allows cached data, so a stored list can show before the network answers.
        loadData(true);
    }

    private void loadData(boolean needCache) {
        // Cancelling the previous request stops an older reply from arriving after a newer one and
        // replacing the grid.
        cancelController(mLastController);
        // The full-screen spinner appears only while the grid is empty; a refresh keeps the
        // current shares on screen.
        if (mSharesAdapter.isDataEmpty()) {
            mLoadingView.setLoading(true);
        }
        mLastController = ShareController.getInstance().getDayRankList(getLoginAccount(), needCache, mTime, new Listener<DayRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, DayRankListBean result) {
                // A cached result is handled exactly like a network result: both replace the whole
                // adapter list.
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, DayRankListBean result) {
                // Results that arrive after the fragment has left its activity, or that carry no
                // shares, are dropped and the grid stays as it was.
                if (getActivity() != null && result != null && result.shares != null) {
                    mLoadingView.setLoading(false);
                    mSharesAdapter.setData(result.shares);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The refresh indicator stops on completion and on error alike; the empty message
                // appears only when nothing at all was loaded.
                mPullToRefreshView.setRefreshComplete();
                if (getActivity() != null && mSharesAdapter.isDataEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.share_rank_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshComplete();
                if (getActivity() != null && mSharesAdapter.isDataEmpty()) {
                    // An error replaces the screen only when there is nothing to show; otherwise
                    // the older shares stay and the error is not shown.
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // Retry skips the cache because the previous attempt already had its
                            // chance to use it.
                            loadData(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    /**
     * Opens the detail pager over all the given shares at index.
     */
    static void showShares(android.app.Activity activity, List<ShareBean> shares, int index) {
        // Ids keep the list's order, so the index matches the pager position: tapping the third
        // cell passes index 2 together with every id of the list.
        long[] ids = new long[shares.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = shares.get(i).id;
        }
        ShareListDetailActivity.launch(activity, ids, index);
    }

    private class SharesAdapter extends CommonRcvAdapter<ShareBean> {

        SharesAdapter() {
            super(null);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            return new GridShareItem() {
                @Override
                public void onClickItem(ShareBean model, int position) {
                    // getData() is the adapter's whole list, so the pager can swipe across all of
                    // the day's shares and not only the one tapped.
                    showShares(getActivity(), getData(), position);
                }
            };
        }
    }
}
