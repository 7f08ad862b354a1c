/*
 * onCreate wires a four-column list, a head item and a PageDataLoader that fetches gift pages and
 * routes the results to mGiftListListener. Head data (wallet and fans rank) and the list load
 * separately. Their results land in mWalletInfo, mRankListBean and mReceiveGiftCount, which the
 * head item's getters read back whenever updateHeaderAndFooter redraws it. onCheckData starts
 * loading and pull-to-refresh repeats it without cache. mLastController tracks the single
 * gift-list request, so a new page or onRelease cancels the previous one.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftItem;
import callara.client.android.petstar.ui.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * The signed-in user's gifts: profile, wallet, top fans and the count of received gifts in the
 * head, then the received gifts four a row.
 */
public class MyGiftActivity extends PetstarActivity {

    private RecyclerView mGiftListView;
    private GiftHeadItem mGiftHeadItem;
    private MyGiftAdapter mMyGiftAdapter;
    private PageDataLoader<GiftListBean> mGiftListPageLoader;
    private UserWalletInfo mWalletInfo;
    private GiftFansRankListBean mRankListBean;
    /**
     * Taken from each gift page's giftCount, so the latest page decides the number shown in the
     * head.
     */
    private int mReceiveGiftCount;
    /**
     * The gift-list request in flight; head requests are not stored here and are never cancelled.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        // A null activity is ignored without starting anything.
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyGiftActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        // Logged every time the screen is created.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS));
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mGiftListView = (RecyclerView) findViewById(R.id.gift_list);
        // Four columns, matching the four item types of the adapter.
        mGiftListView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        final PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes both the list and the head from the network, skipping the
                // cache.
                mGiftListPageLoader.loadFirstPageData(false);
                loadHeadData(false);
            }
        });
        // The getters return the activity's fields at call time, so after updateHeaderAndFooter
        // the head shows whatever the last response stored.
        mGiftHeadItem = new GiftHeadItem(getContext(), mGiftListView) {
            @Override
            public UserWalletInfo getWalletInfo() {
                return mWalletInfo;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public int getReceiveGiftCount() {
                return mReceiveGiftCount;
            }

            @Override
            public void onClickCharmValue() {
                new CharmInfoWindow(MyGiftActivity.this).show(mGiftListView);
            }

            @Override
            public void onClickGoldAdd() {
                CoinTasksActivity.launch(getActivity());
            }

            @Override
            public void onClickDiamondAdd() {
                DiamondChargeActivity.launch(getActivity());
            }

            @Override
            public void onClickFansRank() {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_FANS_TOP));
                // Opens the fans list for the signed-in user's own uid.
                GiftFansActivity.launch(getActivity(), getLoginAccount().getUid());
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }

            @Override
            public void onClickLoadFailView() {
                // Retries only the list, from the network; head data is not reloaded here.
                mGiftListPageLoader.loadFirstPageData(false);
            }
        };
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftListView, false, 40, 4) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous gift request is cancelled first, so mLastController always holds
                // the newest one for onRelease to cancel.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), needCache, getLoginAccount().getUid(), pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always skip the cache.
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), false, getLoginAccount().getUid(), pageNum, pageSize, listener);
            }
        };
        // Hands the loader the head item, the pull view and the result listener it reports to.
        // mGiftListListener is a field initializer, so it already exists when onCreate runs.
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftHeadItem);
        mGiftListPageLoader.setDepositPullToRefreshView(pullToRefreshView);
        mGiftListPageLoader.setDelegateLoadListener(mGiftListListener);
        // Built after mGiftHeadItem, since onCreateHeadItem returns that field.
        mMyGiftAdapter = new MyGiftAdapter();
        mGiftListView.setAdapter(mMyGiftAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Head data is fetched on every check, with cache allowed.
        loadHeadData(true);
        // The list loads only when nothing is shown and no load is running, so returning to the
        // screen keeps the list already built.
        if (mMyGiftAdapter.isDataEmpty() && !mGiftListPageLoader.isLoadingData()) {
            mGiftListPageLoader.loadFirstPageData(true);
        }
    }

    private void loadHeadData(boolean needCache) {
        // Both requests route cache and network results through onNext, and each reply redraws the
        // head on its own, so the head may show wallet data before the rank arrives.
        UserController.getInstance().getWalletInfo(getLoginAccount(), needCache, new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                mMyGiftAdapter.updateHeaderAndFooter();
            }
        });
        GiftController.getInstance().userFansRank(getLoginAccount(), needCache, getLoginAccount().getUid(), new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mMyGiftAdapter.updateHeaderAndFooter();
            }
        });
    }

    private final Listener<GiftListBean> mGiftListListener = new Listener<GiftListBean>() {
        @Override
        public void onCacheComplete(Controller controller, GiftListBean result) {
            // A cached page is used only while the loader is on its first page, so cached data is
            // never appended behind later pages.
            if (result != null && mGiftListPageLoader.isLoadFirstData()) {
                show(result);
            }
        }

        @Override
        public void onNext(Controller controller, GiftListBean result) {
            if (result != null) {
                show(result);
                // More pages are allowed while the last page had gifts and fewer are shown than
                // the total: count 100 with 80 shown gives true, while 100 shown or an empty page
                // gives false.
                boolean more = result.gifts != null && !result.gifts.isEmpty() && mMyGiftAdapter.getDataCount() < result.count;
                mGiftListPageLoader.setLoadMoreEnabled(more);
            }
        }

        private void show(GiftListBean result) {
            // Every page, cached or fresh, overwrites the received count.
            mReceiveGiftCount = result.giftCount;
            List<GiftBean> gifts = result.gifts;
            // The first page replaces the data; later pages append, and a null list adds nothing.
            if (mGiftListPageLoader.isLoadFirstData()) {
                mMyGiftAdapter.setData(gifts);
            } else if (gifts != null) {
                mMyGiftAdapter.addDatas(gifts);
            }
            mMyGiftAdapter.updateHeaderAndFooter();
        }

        @Override
        public void onComplete(Controller controller) {
            // The empty message shows only when no gift is in the adapter after loading ends.
            if (mMyGiftAdapter.isDataEmpty()) {
                mGiftListPageLoader.setUINoDataVisible(getString(R.string.my_gift_empty));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown, the loader shows the fail view with the error text; otherwise
            // the list stays and a toast reports the error.
            if (mMyGiftAdapter.isDataEmpty()) {
                mGiftListPageLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops the pending gift-list request; the head requests are not touched.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mMyGiftAdapter);
    }

    /**
     * The head row is always present and is the activity's single mGiftHeadItem instance, so head
     * redraws read the activity's fields.
     */
    private class MyGiftAdapter extends CommonRcvAdapter<GiftBean> {

        MyGiftAdapter() {
            super(null);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftHeadItem;
        }

        @Override
        public int getItemType(int position, GiftBean model) {
            // The column (0 to 3) sets the cell's side padding.
            return position % 4;
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int itemViewType) {
            // Cells only display gifts: no gift is ever selected and taps do nothing.
            return new GiftItem(itemViewType) {
                @Override
                public GiftBean getSelectGiftBean() {
                    return null;
                }

                @Override
                public void onClickItem(GiftBean model, int position) {
                }
            };
        }
    }
}
