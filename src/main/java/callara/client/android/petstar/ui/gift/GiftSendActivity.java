/*
 * Shows another user's gift profile and lets the viewer send them a gift. The screen is a
 * four-column staggered gift list under a header holding the user's info and fan rank, plus the
 * viewer's coin and diamond balances. onCreate validates the target uid, then initView and
 * initPageLoader run in that order, because the loader and adapter need the list, header item and
 * pull-to-refresh view that initView creates. Gift pages reach GiftInfoAdapter through the
 * delegate listener, and tapping an item sets mSelectGiftBean and opens GiftSendWindow. A send is
 * checked against mWalletInfo first; on success, updateSendCount patches the gift's count, the
 * charm value and the local balances instead of reloading them.
 */
package callara.client.android.petstar.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoItem;
import callara.client.android.petstar.ui.gift.view.GiftSendWindow;
import callara.client.android.petstar.ui.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shown user's data lives in fields that the header item reads back through its getters, so a
 * refresh only has to assign the field and call onUpdateViews.
 */
public class GiftSendActivity extends PetstarActivity {
    private TextView mGoldValueView;
    private TextView mDiamondValueView;

    private RecyclerView mGiftInfoListView;
    private PullToRefreshView mPullToRefreshView;

    private GiftInfoAdapter mGiftInfoAdapter;

    /**
     * Uid of the user receiving gifts. onCreate finishes the activity when it is zero or negative,
     * so every request below can rely on it being positive.
     */
    private long mUserId;
    private UserInfoBean mUserInfoBean;
    private GiftFansRankListBean mRankListBean;
    /**
     * Viewer's balances; null until the first wallet callback, and showGiftSendDialog does nothing
     * while it is null. A successful send reduces them locally.
     */
    private UserWalletInfo mWalletInfo;
    private GiftInfoHeadItem mGiftInfoHeadItem;
    private PageDataLoader<GiftListBean> mGiftListPageLoader;
    private GiftSendWindow mSendWindow;

    /**
     * Gift chosen by tapping a list item; the send window opens with it preselected.
     */
    private GiftBean mSelectGiftBean = null;
    /**
     * Most recent gift-list request. Each new page request cancels it first, so only one list
     * request is pending, and onRelease cancels it. Wallet, user info and rank requests are not
     * tracked here.
     */
    private Controller mLastController;

    /**
     * Sends the viewer to MyGiftActivity when uid is their own account's uid, so this screen only
     * opens for other users. Otherwise it passes uid as the "uid" extra that onCreate reads.
     */
    public static void launch(PetstarActivity activity, long uid) {
        if(activity.getLoginAccount().getUid() == uid) {
            Intent intent = new Intent(activity, MyGiftActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, GiftSendActivity.class);
            intent.putExtra("uid", uid);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra yields 0, which the check below treats as invalid, closing the screen
        // before any view is built.
        mUserId = getIntent().getLongExtra("uid", 0);
        if(mUserId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gift);

        initTitleBar();

        // Must precede initPageLoader, which is handed mGiftInfoListView, mGiftInfoHeadItem and
        // mPullToRefreshView.
        initView();
        initPageLoader();
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // User data is refreshed on every check with cache allowed. The gift list is requested
        // only when nothing is shown and no load is running, so repeated checks neither restart a
        // load nor drop appended pages.
        loadUserInfo(true);
        if(mGiftInfoAdapter.isDataEmpty() && !mGiftListPageLoader.isLoadingData()) {
            loadGiftList(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mGiftInfoAdapter);
    }

    private void initView() {
        mGiftInfoListView = (FixedRecyclerView) findViewById(R.id.gift_info_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGoldValueView = (TextView) findViewById(R.id.gold_value);
        mDiamondValueView = (TextView) findViewById(R.id.diamond_value);

        // Four columns, matching getItemType's position % 4.
        mGiftInfoListView.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL));
        TextView goldAddView = (TextView) findViewById(R.id.gold_add);
        TextView diamondAddView = (TextView) findViewById(R.id.diamond_add);

        goldAddView.setOnClickListener(mOnClickListener);
        diamondAddView.setOnClickListener(mOnClickListener);

        // A pull bypasses cache for both the gift list and the user data.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGiftList(false);
                loadUserInfo(false);
            }
        });

        // List header. It reads mUserInfoBean and mRankListBean through the getters below, so
        // those fields must be assigned before onUpdateViews is called. The loader also uses it to
        // show loading and failure states.
        mGiftInfoHeadItem = new GiftInfoHeadItem(getContext(), mGiftInfoListView) {
            @Override
            public void onClickFansRank() {
                GiftFansActivity.launch(GiftSendActivity.this.getActivity(),mUserId);
            }

            @Override
            public UserInfoBean getUserInfo() {
                return mUserInfoBean;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public void onClickCharmValue() {
                CharmInfoWindow charmInfoWindow = new CharmInfoWindow(GiftSendActivity.this);
                charmInfoWindow.show(GiftSendActivity.this.findViewById(R.id.charm_info_parent));
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view allows cache again.
                loadGiftList(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }
        };
    }

    private void initPageLoader(){
        // Pages hold 40 gifts. The last argument is 5 on Wi-Fi and 2 otherwise, and it is decided
        // once, when the loader is built.
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftInfoListView, true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // First and next pages share mLastController, so starting either kind of load
                // aborts a pending request of the other.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().giftList(getLoginAccount(),needCache,pageNum,pageSize,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages never read cache.
                mLastController = GiftController.getInstance().giftList(getLoginAccount(),false,pageNum,pageSize,listener);
            }
        };
        mGiftListPageLoader.setDepositLoadingViewHeadItem(this.mGiftInfoHeadItem);
        // Results reach the activity through getGiftListListener, which fills the adapter and
        // toggles load-more.
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());

        mGiftListPageLoader.setDepositPullToRefreshView(this.mPullToRefreshView);

        // The adapter starts without data; the list listener supplies it through setData.
        mGiftInfoAdapter = new GiftInfoAdapter(null);

        mGiftInfoListView.setAdapter(mGiftInfoAdapter);
    }

    /**
     * Shared handler for the add buttons. It also handles send_gift, which needs a selected gift
     * and otherwise only shows a toast.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch(v.getId()) {
                case R.id.gold_add:
                    CoinTasksActivity.launch(getActivity());
                    break;
                case R.id.diamond_add:
                    DiamondChargeActivity.launch(getActivity());
                    break;
                case R.id.send_gift:
                    if(mSelectGiftBean == null) {
                        ToastUtils.show(getContext(), R.string.pet_text_2045);
                        return;
                    }
                    showGiftSendDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateUserWalletInfo(UserWalletInfo walletInfo) {
        mGoldValueView.setText(String.valueOf(walletInfo.coin));
        mDiamondValueView.setText(String.valueOf(walletInfo.diamond));
    }

    private void showGiftSendDialog() {
        // Returns silently while balances are unknown, since the cost check below reads
        // mWalletInfo. It also returns when InterceptUtils.interceptAvatar() returns true.
        if(mWalletInfo == null || InterceptUtils.interceptAvatar()) {
            return;
        }
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070016));
        // Any open window is dismissed and replaced, so mSendWindow holds at most the current
        // window, which onBackPressed can close.
        if(mSendWindow != null && mSendWindow.isShowing()) {
            mSendWindow.dismiss();
            mSendWindow = null;
        }
        mSendWindow = new GiftSendWindow(getContext());
        mSendWindow.show(getWindow().getDecorView(), mSelectGiftBean, new GiftSendWindow.OnSendGiftListener() {
            @Override
            public void onSendGift(final GiftBean selectGiftBean, final int num) {
                // Total cost is count times unit cost; for example, 3 gifts at 10 each cost 30.
                // With consumeType 2 and 25 coins held, nothing is sent and the coin dialog opens
                // instead.
                final int consume = num * selectGiftBean.consumeCount;
                // consume type 2 is coin, 3 is diamond
                if(selectGiftBean.consumeType == 2) {
                    if(consume > mWalletInfo.coin) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", 2);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070018, params));
                        showCoinAddDialog();
                        return;
                    }
                } else if(selectGiftBean.consumeType == 3){
                    if(consume > mWalletInfo.diamond) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", 3);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070018, params));
                        showDiamondAddDialog();
                        return;
                    }
                }
                // Reached when the balance covers the cost, or when consumeType is neither 2 nor
                // 3, which skips the balance check.
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3070017));
                GiftController.getInstance().sendGift(getLoginAccount(), mUserId, num, selectGiftBean.giftId, new Listener<GiftSendBean>() {
                    @Override
                    public void onNext(Controller controller, GiftSendBean result) {
                        // Balances are reduced locally by consume instead of reloading the wallet;
                        // for example, 100 diamonds and a consume of 30 leave 70 shown.
                        int coin = mWalletInfo.coin;
                        int diamond = mWalletInfo.diamond;
                        if(selectGiftBean.consumeType == 2) {
                            coin -= consume;
                        } else if(selectGiftBean.consumeType == 3) {
                            diamond -= consume;
                        }
                        // The send count and charm value come from the server response.
                        updateSendCount(result.giftId, result.hadSendCount, result.charmValue, coin, diamond);
                        // This writes a local record of the gift into the message store for the
                        // receiving user. It uses mUserInfoBean, so it is skipped when the user
                        // info has not loaded.
                        if(mUserInfoBean != null) {
                            MessagingController.getInstance().insertGiftMessageToDB(getLoginAccount(), mUserInfoBean.user, selectGiftBean, num);
                        }
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2100));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
            }
        });
    }

    /**
     * Shown when the coin cost exceeds the balance. The first callback opens CoinTasksActivity,
     * and the second button has no callback.
     */
    private void showCoinAddDialog() {
        getDialogModule().showTwoButtonDialog(
            getString(R.string.pet_text_2083),
            getString(R.string.pet_text_2085),
            getString(R.string.pet_text_136),
            getString(R.string.pet_text_802),
            new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    CoinTasksActivity.launch(getActivity());
                }
            }, null);
    }

    /**
     * Diamond counterpart of showCoinAddDialog; its first callback opens DiamondChargeActivity.
     */
    private void showDiamondAddDialog() {
        getDialogModule().showTwoButtonDialog(
            getString(R.string.pet_text_2084),
            getString(R.string.pet_text_2086),
            getString(R.string.pet_text_136),
            getString(R.string.pet_text_802),
            new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    DiamondChargeActivity.launch(getActivity());
                }
            }, null);
    }

    /**
     * Applies a successful send to in-memory state. Only the first gift with a matching giftId
     * gets the new count, and an id missing from the loaded pages changes no item. The charm value
     * is stored only when user info is loaded, the wallet takes the new balances, and the list and
     * both labels are redrawn.
     */
    private void updateSendCount(long giftId, int hasSendCount, int charmValue, int coin, int diamond) {
        for(int i = 0; i < mGiftInfoAdapter.getData().size(); i ++) {
            GiftBean giftBean = mGiftInfoAdapter.getData().get(i);
            if(giftId == giftBean.giftId) {
                giftBean.hadSendCount = hasSendCount;
                break;
            }
        }
        if(mUserInfoBean != null) {
            mUserInfoBean.charmValue = charmValue;
        }
        mWalletInfo.coin = coin;
        mWalletInfo.diamond = diamond;
        // Redraws the whole adapter rather than only the changed row.
        mGiftInfoAdapter.notifyDataSetChanged();
        updateUserWalletInfo(mWalletInfo);
    }

    private void loadGiftList(boolean isNeedCache) {
        mGiftListPageLoader.loadFirstPageData(isNeedCache);
    }

    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean result) {
                // A cached result replaces the list; a null cache leaves it as it is.
                if(result != null) {
                    mGiftInfoAdapter.setData(result.gifts);
                }
            }

            @Override
            public void onNext(Controller controller, GiftListBean result) {
                // Empty pages leave the data unchanged; a first page replaces the data and a later
                // page is appended.
                if(result.gifts != null && !result.gifts.isEmpty()) {
                    if(mGiftListPageLoader.isLoadFirstData()) {
                        mGiftInfoAdapter.setData(result.gifts);
                    } else {
                        mGiftInfoAdapter.addDatas(result.gifts);
                    }
                }

                // More gifts remain while the shown count is below the server total; for example,
                // 40 shown of 95 keeps load-more on. An empty page or reaching the total turns it
                // off. Header and footer are rebuilt only when the flag flips, because
                // onCreateFootItem reads it.
                if(result.gifts != null && !result.gifts.isEmpty() && mGiftInfoAdapter.getDataCount() < result.count) {
                    if(!mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }


                    // When the first page holds fewer items than the page size but the total says
                    // more exist, the next page is requested immediately; for example, 30 items of
                    // 95 with a size of 40.
                    if(mGiftListPageLoader.isLoadFirstData() && mGiftInfoAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                } else {
                    if(mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data text appears in the header only when nothing has loaded.
                if(mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the header shows its failure view, whose retry calls
                // loadGiftList(true). Otherwise the loaded gifts stay and a toast reports the
                // error.
                if(mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Starts three independent requests: the wallet, the target's user info and the target's fan
     * rank. Each writes its own field and refreshes the header or balance labels. The fan rank
     * request passes true for cache regardless of isNeedCache.
     */
    private void loadUserInfo(boolean isNeedCache) {
        UserController.getInstance().getWalletInfo(getLoginAccount(), isNeedCache, new Listener<UserWalletInfo>(){
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                // A null cache is ignored so an existing balance is kept; onNext assigns without
                // checking.
                if(result != null) {
                    mWalletInfo = result;
                    updateUserWalletInfo(mWalletInfo);
                }
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });

        UserController.getInstance().getUserInfo(getLoginAccount(), isNeedCache, mUserId, new Listener<UserInfoBean>(){
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
                // Unlike the wallet callback, this assigns the result without a null check before
                // the header redraws.
                mUserInfoBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
        GiftController.getInstance().userFansRank(getLoginAccount(), true, mUserId, new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * The back arrow goes through onBackPressed so an open send window is closed first; the right
     * view opens GiftRankActivity.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftSendActivity.this.onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.pet_text_2033));
        titleBar.setRightView(getString(R.string.pet_text_2034));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                GiftRankActivity.launch(getActivity());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open send window and stays on this screen; a second back leaves.
        if(mSendWindow != null && mSendWindow.isShowing()) {
            mSendWindow.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Gift grid adapter that uses mGiftInfoHeadItem as its header and picks a footer by load
     * state.
     */
    private class GiftInfoAdapter extends CommonRcvAdapter<GiftBean> {
        protected GiftInfoAdapter(List<GiftBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int itemViewType) {
            return new GiftInfoItem(itemViewType){
                @Override
                public void onClickItem(GiftBean model, int position) {
                    // Taps on a gift with no sends left and no unlimited flag are ignored.
                    if(model.getSendCount() > 0 || model.isUnLimitSend()) {
                        mSelectGiftBean = model;
                        showGiftSendDialog();
                    }
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftInfoHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // LoadMoreFootItem is used only while load-more is enabled, data exists and a load is
            // running; otherwise a GiftEmptyFootItem with flag height 64 is used.
            // updateHeaderAndFooter, called when the load-more flag changes, makes this choice run
            // again.
            if(!mGiftListPageLoader.isLoadMoreEnabled()
                    || getDataCount() <= 0
                    ||  !mGiftListPageLoader.isLoadingData() ) {
                return new GiftEmptyFootItem(getActivity(), mGiftInfoListView) {
                    @Override
                    public int getFlagHeight() {
                        return 64;
                    }};
            }
            return new LoadMoreFootItem(getActivity(), mGiftInfoListView);
        }

        @Override
        public int getItemType(int position, GiftBean giftBean) {
            // View type is position modulo 4, a value from 0 to 3; for example, position 6 gives
            // 2. GiftInfoItem receives it as itemViewType.
            return position % 4;
        }
    }
}
