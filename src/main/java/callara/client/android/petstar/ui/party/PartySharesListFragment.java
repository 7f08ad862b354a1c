/*
 * Loads an activity's shares page by page through a PageDataLoader. The loader's first-page and
 * next-page callbacks call ShareController with the current mPartyId and mType, keeping one
 * request in mLastController. Results go through mGetPartySharesListener, which refreshes the
 * head's PartyBean, replaces or appends shares, and turns load-more on or off from the page
 * length. PartyDetailItem serves both as the adapter's head and as the loader's loading view, so
 * loading, no-data and failure states show under the head. onViewCreated builds the loader and the
 * head, and onPostCreate then creates the adapter and registers for events. After that, loading
 * starts either at once (autoInitData) or when the host calls initData. Publish and delete events
 * keep the grid in step with shares changed elsewhere.
 */
package callara.client.android.petstar.ui.party;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyDetailItem;
import callara.client.android.petstar.ui.shares.ShareListDetailActivity;
import callara.client.android.petstar.ui.shares.adapteritem.GridShareItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The shares published into a photo and video activity, in a grid of three under the activity's
 * head (its body, banners and the newest / most liked tabs). The activity comes with the first
 * page and is handed to the host; a share opens the detail pager over the shares loaded.
 */
public class PartySharesListFragment extends PetstarFragment {

    /**
     * Passed as mType to getPartyShares; a published share is inserted live only in this order.
     */
    public static final int TYPE_NEW_SHARES = 1;
    public static final int TYPE_HOT_SHARES = 2;

    public interface OnPartyShareListFragmentListener {
        /**
         * The activity as the share list brought it, null when it brought none.
         */
        void onGetPartyBean(PartyBean partyBean);

        /**
         * Called once when the list leaves the idle state; onScrollEnd is called once when it
         * returns to idle.
         */
        void onScrolling();

        void onScrollEnd();
    }

    /**
     * party may be null; it shows in the head until the list brings the activity.
     */
    public static PartySharesListFragment newInstance(long partyId, PartyBean party, boolean autoInitData) {
        // These arguments are read back in onViewCreated and onPostCreate.
        PartySharesListFragment fragment = new PartySharesListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("partyId", partyId);
        bundle.putSerializable("party", party);
        bundle.putBoolean("autoInitData", autoInitData);
        fragment.setArguments(bundle);
        return fragment;
    }

    private long mPartyId;
    private PartyBean mPartyBean;
    /**
     * The list opens on the newest shares.
     */
    private int mType = TYPE_NEW_SHARES;

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private PartyDetailItem mPartyDetailItem;
    private PartySharesAdapter mPartySharesAdapter;
    private PageDataLoader<GetPartyShareListBean> mPageDataLoader;
    private Controller mLastController;
    private OnPartyShareListFragmentListener mOnPartyShareListFragmentListener;
    /**
     * Set only by initData; onCheckData reloads an empty list only after this has been set.
     */
    private boolean isInitData = false;
    /**
     * Tracks whether onScrolling has been reported without a matching onScrollEnd, so each is sent
     * only once per scroll.
     */
    private boolean isScrolling = false;

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    public void setOnPartyShareListFragmentListener(OnPartyShareListFragmentListener listener) {
        mOnPartyShareListFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_party_shares_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPartyId = getArguments().getLong("partyId");
        mPartyBean = (PartyBean) getArguments().getSerializable("party");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // The head and the load-more foot take a whole row; shares take a third each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with the head at position 0, that position gets all 3 spans, while each
                // share position gets 1, so shares sit three to a row.
                return mPartySharesAdapter.isDataPosition(position) ? 1 : 3;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });

        // getPartyBean reads mPartyBean each time, so calling onUpdateViews after setPartyBean
        // shows the newest activity.
        mPartyDetailItem = new PartyDetailItem(getContext(), mRecyclerView) {
            @Override
            public android.app.Activity getActivity() {
                return PartySharesListFragment.this.getActivity();
            }

            @Override
            public PartyBean getPartyBean() {
                return mPartyBean;
            }

            @Override
            public boolean onClickOrderByTime() {
                // Returns whether the switch was accepted; changeType refuses while a page is
                // loading.
                return changeType(TYPE_NEW_SHARES);
            }

            @Override
            public boolean onClickOrderByLikeNum() {
                return changeType(TYPE_HOT_SHARES);
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying after a failure goes to the network, not the cache.
                refreshData(false);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };

        // The loader also tells the host when a scroll starts and ends, once each.
        mPageDataLoader = new PageDataLoader<GetPartyShareListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnPartyShareListFragmentListener == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
                    isScrolling = false;
                    mOnPartyShareListFragmentListener.onScrollEnd();
                } else if (newState != RecyclerView.SCROLL_STATE_IDLE && !isScrolling) {
                    isScrolling = true;
                    mOnPartyShareListFragmentListener.onScrolling();
                }
            }
        }, false, 21, NetworkUtils.isWifiConnected(getContext()) ? 6 : 3) {
            // needCache comes from refreshData, and the previous request is cancelled so a
            // first-page load supersedes any page still loading.
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyShareListBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getPartyShares(getLoginAccount(), needCache, mPartyId, mType,
                        pageNextNo, pageNum, pageSize, listener);
            }

            // Later pages never come from the cache and continue from the pageNextNo set in
            // onNext.
            @Override
            protected void onLoadNextPageData(Listener<GetPartyShareListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getPartyShares(getLoginAccount(), false, mPartyId, mType,
                        pageNextNo, pageNum, pageSize, listener);
            }
        };
        // The head item also carries the loader's loading, no-data and failure views, and the pull
        // view carries the refresh state.
        mPageDataLoader.setDepositLoadingViewHeadItem(mPartyDetailItem);
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // Every result reaches the fragment through mGetPartySharesListener.
        mPageDataLoader.setDelegateLoadListener(mGetPartySharesListener);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The span lookup, the listener and the event handlers all use mPartySharesAdapter, which
        // exists only from here on; onCheckData checks it for null for that reason.
        mPartySharesAdapter = new PartySharesAdapter(null);
        mRecyclerView.setAdapter(mPartySharesAdapter);
        // Shows the activity passed in the arguments, possibly null, until the list brings its
        // own.
        mPartyDetailItem.onUpdateViews();
        if (getArguments().getBoolean("autoInitData")) {
            initData();
        }
        // Registered here and unregistered in onRelease, so the event handlers run only between
        // the two.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Example: if the first load failed and the fragment is shown again, an empty, initialised
        // and idle list reloads with the cache allowed.
        if (mPartySharesAdapter != null && mPartySharesAdapter.isDataEmpty() && isInitData && !mPageDataLoader.isLoadingData()) {
            refreshData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels the running page request; the share panel, if one was built, is released too.
        cancelController(mLastController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mPartySharesAdapter);
    }

    /**
     * Only the first call loads, and it may show the cached first page.
     */
    public void initData() {
        // Later calls do nothing, so the host may call this every time the fragment is shown.
        if (!isInitData) {
            isInitData = true;
            refreshData(true);
        }
    }

    public void gotoListTop() {
        if (mRecyclerView != null) {
            // Far down the list jumps, near the top it scrolls.
            if (((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 15) {
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Shares the activity to the outside platforms; nothing until the activity is known.
     */
    public void shareParty() {
        // The share builder needs a PetstarActivity, and the activity's icon, title and id supply
        // every parameter.
        if (mPartyBean == null || !(getActivity() instanceof PetstarActivity)) {
            return;
        }
        String imageUrl = mPartyBean.icon;
        String title = mPartyBean.title;
        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        // The builder is made once and reused; each call overwrites all five platforms' parameters
        // with the current activity.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder((PetstarActivity) getActivity());
        }
        mThirdShareBuilder.setWeiboParams(title + "," + content, WebUrlConfig.getPartyWebUrl_3_0(mPartyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(mPartyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title + "," + content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(mPartyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(mPartyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title + "," + content, " ", imageUrl, WebUrlConfig.getPartyWebUrl_3_0(mPartyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // A new panel is built from the builder on every call.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void refreshData(boolean isNeedCache) {
        // The first page replaces the list; isNeedCache lets a cached page show first.
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Switches between the newest and the most liked shares; refused while a page is loading, so
     * the tab shown always matches the shares shown.
     */
    private boolean changeType(int type) {
        // Returning false tells the head item that the tab change was refused.
        if (mPageDataLoader.isLoadingData()) {
            return false;
        }
        if (type != mType) {
            mType = type;
            // The old order's shares are cleared before loading, so the head shows loading instead
            // of shares in the wrong order.
            mPartySharesAdapter.clearDatas();
            mPageDataLoader.setUILoading();
            refreshData(true);
        }
        return true;
    }

    private Listener<GetPartyShareListBean> mGetPartySharesListener = new Listener<GetPartyShareListBean>() {

        // No cached page exists; an empty list then shows the loading state while the network
        // request runs.
        @Override
        public void onCacheFail(Controller controller) {
            if (getActivity() != null && mPartySharesAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onCacheComplete(Controller controller, GetPartyShareListBean result) {
            // A cached page sets the head and the shares but does not call onGetPartyBean; only
            // the network result in onNext tells the host.
            if (getActivity() != null && result != null) {
                setPartyBean(result.activity);
                mPartySharesAdapter.setData(result.shares);
                mPageDataLoader.setUILoading(false);
            }
        }

        @Override
        public void onNext(Controller controller, GetPartyShareListBean result) {
            if (getActivity() == null || result == null) {
                return;
            }
            // A first-page result replaces the list and updates the host, while a next-page result
            // is appended.
            if (mPageDataLoader.isLoadFirstData()) {
                setPartyBean(result.activity);
                if (mOnPartyShareListFragmentListener != null) {
                    mOnPartyShareListFragmentListener.onGetPartyBean(result.activity);
                }
                mPartySharesAdapter.setData(result.shares);
            } else {
                mPartySharesAdapter.addDatas(result.shares);
            }
            mPageDataLoader.setUILoading(false);
            // The newest shares page on from the time of the last one; a short page is the last.
            if (result.shares != null && result.shares.size() >= mPageDataLoader.getPageSize()) {
                mPageDataLoader.setPageNextNo(result.shares.get(result.shares.size() - 1).createTime);
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    // Refreshing is needed because hasFootView reads isLoadMoreEnabled, and the
                    // footer would otherwise keep its old state.
                    mPartySharesAdapter.updateFooter();
                }
            } else if (mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(false);
                mPartySharesAdapter.updateFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data text appears only when the whole load ends with no shares at all.
            if (getActivity() != null && mPartySharesAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_shares_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // On an empty list the failure view offers a retry through onClickLoadFailView; over
            // shown shares only a toast appears.
            if (getActivity() != null) {
                if (mPartySharesAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    };

    /**
     * A null activity keeps the one already shown.
     */
    private void setPartyBean(PartyBean partyBean) {
        if (partyBean != null) {
            mPartyBean = partyBean;
            mPartyDetailItem.onUpdateViews();
        }
    }

    /**
     * A share just published into this activity goes first among the newest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // Only shares of this activity count, only on the newest tab, and never twice.
        if (getActivity() != null && event.share != null && event.share.activity != null && event.share.activity.id == mPartyId
                && mType == TYPE_NEW_SHARES && !mPartySharesAdapter.contains(event.share)) {
            mPartySharesAdapter.insertData(0, event.share);
            // Inserting into an empty list clears any no-data state left from the last load.
            mPageDataLoader.setUILoading(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        if (getActivity() != null && event.share != null) {
            // Shares are matched by id, and only the first match is removed.
            List<ShareBean> shares = mPartySharesAdapter.getData();
            for (int i = 0; i < shares.size(); i++) {
                if (shares.get(i).id == event.share.id) {
                    mPartySharesAdapter.removeData(i);
                    return;
                }
            }
        }
    }

    private class PartySharesAdapter extends CommonRcvAdapter<ShareBean> {

        protected PartySharesAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPartyDetailItem;
        }

        @Override
        public boolean hasFootView() {
            // The load-more foot appears only when more pages remain and at least one share is
            // shown, so an empty list shows only the head.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            return new GridShareItem() {
                @Override
                public void onClickItem(ShareBean model, int position) {
                    // The detail pager gets the ids of all loaded shares, in list order, and opens
                    // at the tapped item's position.
                    List<ShareBean> shares = getData();
                    long[] shareIds = new long[shares.size()];
                    for (int i = 0; i < shareIds.length; i++) {
                        shareIds[i] = shares.get(i).id;
                    }
                    ShareListDetailActivity.launch(getActivity(), shareIds, position);
                }
            };
        }
    }
}
