/*
 * Loads one page of PAGE_SIZE ranks in onPostCreate, on a pull, on a fail-view click, or when the
 * head switches between month and total. showRank splits each response: the first three go into
 * mFirstThree, a list the head item reads directly, and the rest become the adapter rows. The head
 * item is created by the adapter and kept in mHeadItem, which may still be null while a load
 * starts, so every use checks it.
 */
package callara.client.android.petstar.ui.gift.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * The top ten of the charm (argument "type" 1) or pride (2) ranking, of this month (top type 1)
 * or of all time (2): the first three in the head, the others as rows.
 */
public class GiftRankFragment extends PetstarFragment {
    /**
     * Only page 1 is ever requested, so at most this many ranks are asked for.
     */
    private static final int PAGE_SIZE = 10;

    private boolean isCharm;
    /**
     * Starts at 1 and changes only through switchTopType.
     */
    private int mTopType = 1;
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private GiftRankHeadItem mHeadItem;
    private RankAdapter mRankAdapter;
    private GiftRankListBean mRankListBean;
    /**
     * Cleared and refilled in place, never replaced, because the head item reads this same list
     * through getFirstThreeRankBean.
     */
    private final List<GiftRankBean> mFirstThree = new ArrayList<GiftRankBean>();
    private Controller mLastController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_rank, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing "type" key mean charm; any value other than 1 means
        // pride.
        isCharm = getArguments() == null || getArguments().getInt("type", 1) == 1;
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the network without cache.
                loadData(false);
            }
        });
        mRankAdapter = new RankAdapter();
        mRecyclerView.setAdapter(mRankAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The first load allows cached data.
        loadData(true);
    }

    public void gotoListTop() {
        // Does nothing before the view exists.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void switchTopType(int topType) {
        // Tapping the tab already shown does nothing. Otherwise the old ranking is wiped and the
        // head redrawn empty before the new one loads, with cache allowed.
        if (mTopType != topType) {
            mTopType = topType;
            mRankListBean = null;
            mFirstThree.clear();
            mRankAdapter.setData(null);
            mRankAdapter.updateHeaderAndFooter();
            loadData(true);
        }
    }

    private void loadData(boolean needCache) {
        // Cancels the previous request first, so a tab switch during a load keeps only the newest
        // one.
        cancelController(mLastController);
        // The loading state shows only when nothing at all is displayed; a refresh over shown data
        // keeps that data visible.
        if (mRankAdapter.isDataEmpty() && mFirstThree.isEmpty() && mHeadItem != null) {
            mHeadItem.setLoading(true);
        }
        Listener<GiftRankListBean> listener = new Listener<GiftRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftRankListBean result) {
                // Cached and network results both replace what is shown, so the network reply
                // overwrites the cached one.
                showRank(result);
            }

            @Override
            public void onNext(Controller controller, GiftRankListBean result) {
                showRank(result);
            }

            @Override
            public void onComplete(Controller controller) {
                mPullToRefreshView.setRefreshComplete();
                // The activity check skips head updates once the fragment is detached; with no top
                // three, the empty text shows.
                if (getActivity() != null && mHeadItem != null) {
                    mHeadItem.setLoading(false);
                    if (mFirstThree.isEmpty()) {
                        mHeadItem.setNoDataView(PetStringUtil.getString(R.string.gift_rank_empty));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshComplete();
                // A failure over shown data is silent and keeps the old ranking.
                if (getActivity() != null && mHeadItem != null && mFirstThree.isEmpty()) {
                    mHeadItem.setLoadedFailed(error.getDetail());
                }
            }
        };
        // Both calls ask for page 1 of the current top type.
        mLastController = isCharm
                ? GiftController.getInstance().charmRank(getLoginAccount(), needCache, mTopType, 1, PAGE_SIZE, listener)
                : GiftController.getInstance().prideRank(getLoginAccount(), needCache, mTopType, 1, PAGE_SIZE, listener);
    }

    private void showRank(GiftRankListBean result) {
        // A null result leaves the previous ranking as it is.
        if (getActivity() == null || result == null) {
            return;
        }
        // Kept for the head, which reads the whole list bean through getRankListBean.
        mRankListBean = result;
        mFirstThree.clear();
        List<GiftRankBean> others = new ArrayList<GiftRankBean>();
        if (result.ranks != null) {
            // Ten ranks give three head entries and seven rows; two ranks give two head entries
            // and no rows.
            for (int i = 0; i < result.ranks.size(); i++) {
                (i < 3 ? mFirstThree : others).add(result.ranks.get(i));
            }
        }
        if (mHeadItem != null) {
            // Clears the loading state as soon as any result, cached or fresh, arrives.
            mHeadItem.setLoading(false);
        }
        mRankAdapter.setData(others);
        mRankAdapter.updateHeaderAndFooter();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels only the last tracked request.
        cancelController(mLastController);
    }

    private class RankAdapter extends CommonRcvAdapter<GiftRankBean> {

        RankAdapter() {
            super(null);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Sets mHeadItem as a side effect; until the adapter creates the head, loadData and
            // the listener skip it.
            mHeadItem = new GiftRankHeadItem(getContext(), mRecyclerView) {
                @Override
                public boolean isCharm() {
                    return isCharm;
                }

                @Override
                public List<GiftRankBean> getFirstThreeRankBean() {
                    return mFirstThree;
                }

                @Override
                public GiftRankListBean getRankListBean() {
                    return mRankListBean;
                }

                @Override
                public void onClickFirstThree(int i) {
                    // Slots without a rank or without a user ignore the tap.
                    if (i < mFirstThree.size() && mFirstThree.get(i).user != null) {
                        UserSpaceActivity.launch(getActivity(), mFirstThree.get(i).user.uid, mFirstThree.get(i).user);
                    }
                }

                @Override
                public void onClickMonthTop() {
                    switchTopType(1);
                }

                @Override
                public void onClickTotalTop() {
                    switchTopType(2);
                }

                @Override
                public void onClickLoadFailView() {
                    loadData(false);
                }

                @Override
                public int topType() {
                    return mTopType;
                }
            };
            return mHeadItem;
        }

        @Override
        public AdapterItem<GiftRankBean> onCreateItem(int itemViewType) {
            // Rows open the ranked user's space; a rank without a user ignores the tap.
            return new GiftRankItem() {
                @Override
                public boolean isCharm() {
                    return isCharm;
                }

                @Override
                public void onClickItem(GiftRankBean model, int position) {
                    if (model.user != null) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }
                }
            };
        }
    }
}
