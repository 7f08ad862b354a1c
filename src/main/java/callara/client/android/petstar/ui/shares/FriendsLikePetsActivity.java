/*
 * Shows a two-column, paged grid of shares that the user's friends liked, with pull-to-refresh and
 * load-more. A PageDataLoader asks ShareController for each page and passes every result to one
 * shared listener, which fills the inner adapter and switches load-more on or off. Each new page
 * request cancels the previous one held in mLastController. ShareLikeEvent and ShareUnLikeEvent
 * from the common EventBus patch the matching item in place. Item clicks open detail, user or pet
 * screens, or send like/unlike requests with animations. The bus is registered in onPostCreate and
 * unregistered in onRelease.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FriendLikePetBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetFriendsLikePetsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.adapteritem.FriendLikePetItem;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.GridItemDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 好友喜欢的宠物
 */

public class FriendsLikePetsActivity extends PetstarActivity implements IShareLoadMore {
    private RecyclerView mRecyclerView;
    private FriendsLikePetAdapter mFriendsAdapter;
    /**
     * The running like and unlike animations are kept so that starting either one can cancel both
     * before it plays.
     */
    private AnimatorSet mLikeAnimatorSet = null;
    private AnimatorSet unLikeAnimatorSet = null;
    private PageDataLoader<GetFriendsLikePetsBean> mFriendLikePageDataLoader;
    /**
     * Handle of the latest page request; it is cancelled before the next request and again in
     * onRelease.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        // Does nothing when given a null activity.
        if (activity != null) {
            Intent intent = new Intent(activity, FriendsLikePetsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_pet);
        initView();
    }

    private void initView() {
        initTitleBar();
        LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(getResources().getDrawable(R.drawable.divider_bg),
                getResources().getDrawable(R.drawable.divider_vertical)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, updateItem calls from the like events redraw the row in place
        // without the default change animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from the first page with needCache false, so it skips cached
                // data.
                mFriendLikePageDataLoader.loadFirstPageData(false);
            }
        });
        // The page size is 20. The last argument is chosen once at creation: 5 on Wi-Fi, otherwise
        // 2. It is not re-evaluated if the network changes later.
        mFriendLikePageDataLoader = new PageDataLoader<GetFriendsLikePetsBean>(mRecyclerView, true, 20
                , NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetFriendsLikePetsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling here keeps a stale page from an older request from arriving after a
                // refresh starts.
                if (mLastController != null) {
                    mLastController.cancelController();
                }
                // pageNextNo is ignored; the server is paged only by pageNum and pageSize.
                mLastController = ShareController.getInstance().getFriendsLikePets(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetFriendsLikePetsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                if (mLastController != null) {
                    mLastController.cancelController();
                }
                // Later pages always skip the cache.
                mLastController = ShareController.getInstance().getFriendsLikePets(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mFriendLikePageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendLikePageDataLoader.setDepositLoadingView(loadingView);
        // mDateResponseListener is a field initializer, so it is already non-null when initView
        // runs from onCreate.
        mFriendLikePageDataLoader.setDelegateLoadListener(mDateResponseListener);
        // The adapter starts with null data; the first result fills it through setData.
        mFriendsAdapter = new FriendsLikePetAdapter(null);
        CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mFriendsAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mFriendsAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when nothing is shown and no load is running. This way, returning to the
        // screen neither reloads visible data nor starts a duplicate request.
        if (mFriendsAdapter.isDataEmpty() && !mFriendLikePageDataLoader.isLoadingData()) {
            initData();
        }
    }

    /**
     * Finds the first loaded item with the same share id and marks it liked (isLike 1; the unlike
     * handler writes 2). It then adds one to likeNum, puts the current user at the front of the
     * likes list, and redraws only that row. The break means only one matching item is changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        Account account = getLoginAccount();
        List<FriendLikePetBean> datas = mFriendsAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            FriendLikePetBean psb = datas.get(i);
            if (psb.share.id != event.share.id) {
                continue;
            }
            psb.share.isLike = 1;
            psb.share.likeNum++;
            //更新赞列表,将自己添加进赞列表的第一条
            if (psb.share.likes == null) {
                psb.share.likes = new LinkedList<>();
            }
            psb.share.likes.addFirst(account.makeUserBean());
            mFriendsAdapter.updateItem(i);
            break;
        }
    }

    /**
     * Mirrors the like handler. It marks the share unliked, subtracts one from likeNum, and
     * removes only the first likes entry whose uid equals the current user's uid. If likes is
     * null, only the flag and count change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        Account account = getLoginAccount();
        List<FriendLikePetBean> datas = mFriendsAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            FriendLikePetBean psb = datas.get(i);
            if (psb.share.id != event.share.id) {
                continue;
            }
            psb.share.isLike = 2;
            psb.share.likeNum--;
            if (psb.share.likes != null) {
                UserBean me = account.makeUserBean();
                for (Iterator<UserBean> it = psb.share.likes.iterator(); it.hasNext(); ) {
                    if (it.next().uid == me.uid) {
                        it.remove();
                        break;
                    }
                }
            }
            mFriendsAdapter.updateItem(i);
            break;
        }
    }

    /**
     * Serves both first-page and next-page loads. isLoadFirstData decides whether a result
     * replaces the grid or is appended.
     */
    private Listener mDateResponseListener = new Listener<GetFriendsLikePetsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetFriendsLikePetsBean result) {
            // Cached data is shown the same way as network data. A null or empty cache leaves the
            // adapter untouched, and load-more state is not changed here.
            if (result.friendsLikes != null && !result.friendsLikes.isEmpty()) {
                if (mFriendLikePageDataLoader.isLoadFirstData()) {
                    mFriendsAdapter.setData(result.friendsLikes);
                } else {
                    mFriendsAdapter.addDatas(result.friendsLikes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetFriendsLikePetsBean result) {
            if (result.friendsLikes != null && !result.friendsLikes.isEmpty()) {
                if (mFriendLikePageDataLoader.isLoadFirstData()) {
                    mFriendsAdapter.setData(result.friendsLikes);
                } else {
                    mFriendsAdapter.addDatas(result.friendsLikes);
                    // Only for appended pages: if the activity on top implements ISharePushMore,
                    // it receives the new share ids in page order.
                    Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                    if (activity != null && activity instanceof ISharePushMore) {
                        List<Long> shareIds = new ArrayList<>();
                        int count = result.friendsLikes.size();
                        for(int i = 0; i < count; i++) {
                            shareIds.add(result.friendsLikes.get(i).share.id);
                        }
                        ((ISharePushMore) activity).pushMore(shareIds);
                    }
                }
            }
            // Load-more stays enabled while the page was non-empty and fewer items are shown than
            // the server's total count. For example, with count 45: after the first page, 20 < 45
            // keeps it on. After the third page, 45 is not < 45, so it is turned off. An empty
            // page also turns it off.
            if (result.friendsLikes != null && !result.friendsLikes.isEmpty() && mFriendsAdapter.getDataCount() < result.count) {
                if (!mFriendLikePageDataLoader.isLoadMoreEnabled()) {
                    mFriendLikePageDataLoader.setLoadMoreEnabled(true);
                    // The footer depends on isLoadMoreEnabled (see hasFootView), so it is
                    // refreshed whenever that flag flips.
                    mFriendsAdapter.updateHeaderAndFooter();
                }
                if (mFriendLikePageDataLoader.isLoadFirstData()) {
                    // If the first page came back short but more items exist, the next page is
                    // fetched at once. For example, 12 of 45 with page size 20 triggers it.
                    if (mFriendsAdapter.getDataCount() < mFriendLikePageDataLoader.getPageSize()) {
                        mFriendLikePageDataLoader.loadNextPageData();
                    }
                }
            } else {
                if (mFriendLikePageDataLoader.isLoadMoreEnabled()) {
                    mFriendLikePageDataLoader.setLoadMoreEnabled(false);
                    mFriendsAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Skips the UI update once the screen has no activity.
            if (getActivity() == null) {
                return;
            }
            // The no-data view appears only when no page, cached or fresh, added anything.
            if (mFriendsAdapter.isDataEmpty()) {
                mFriendLikePageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_866));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // When nothing is shown, the failure replaces the grid; otherwise a toast reports it
            // and the loaded items stay.
            if (mFriendsAdapter.isDataEmpty()) {
                mFriendLikePageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    private void initData() {
        // The first load allows the cache, so onCacheComplete may fill the grid before the network
        // answers.
        mFriendLikePageDataLoader.loadFirstPageData(true);
    }

    /**
     * 取消赞动画
     *
     * @param heartLeft  左边的红心
     * @param heartRight 右边的红心
     * @param like       赞的view
     */
    private void showUnLikeAnim(View heartLeft, View heartRight, View like) {
        // A new animator set is built on each call; both the previous unlike and any running like
        // animation are cancelled before it starts.
        if (unLikeAnimatorSet != null) {
            unLikeAnimatorSet.cancel();
        }
        unLikeAnimatorSet = SharesUtil.getUnLikeAnim(heartLeft, heartRight, like, null);
        if (mLikeAnimatorSet != null) {
            mLikeAnimatorSet.cancel();
        }
        unLikeAnimatorSet.start();
    }

    /**
     * 赞动画
     *
     * @param heart 红心
     * @param like  赞view
     */
    private void showLikeAnim(ImageView heart, View like) {
        if (mLikeAnimatorSet != null) {
            mLikeAnimatorSet.cancel();
        }
        if (unLikeAnimatorSet != null) {
            unLikeAnimatorSet.cancel();
        }
        // Both animations are cancelled first, so only one like or unlike animation plays at a
        // time.
        mLikeAnimatorSet = SharesUtil.getLikeAnim(heart, like, null, this);
        mLikeAnimatorSet.start();
    }

    private class FriendsLikePetAdapter extends CommonRcvAdapter<FriendLikePetBean> {
        protected FriendsLikePetAdapter(List<FriendLikePetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<FriendLikePetBean> onCreateItem(int itemViewType) {
            // Each created item gets its own click handlers; position is the item's adapter
            // position.
            return new FriendLikePetItem() {
                @Override
                protected void OnSingleClickShare(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        // Passes the ids of every loaded share plus the tapped position, so the
                        // detail screen shows the same list starting at that item.
                        ShareListDetailActivity.launch(FriendsLikePetsActivity.this.getActivity(), FriendsLikePetAdapter.this.getShareIds(), position);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12083));
                    }
                }

                @Override
                protected void OnDoubleClickShare(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        // When InterceptUtils.interceptAvatar() returns true, the double tap does
                        // nothing.
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        // A double tap never unlikes. The centre heart plays even on an
                        // already-liked share, but a request is sent only when it is not yet
                        // liked. The item itself changes only when a ShareLikeEvent arrives.
                        SharesUtil.showLikeAnim(centerHeartLike);
                        if (!shareBean.isLike()) {
                            ShareController.getInstance().likeShare(FriendsLikePetsActivity.this.getLoginAccount(), shareBean, null);
                        }
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12082));
                    }
                }

                @Override
                protected void onClickUser(FriendLikePetBean model, int position) {
                    UserBean user = model.user;
                    if (user != null) {
                        UserSpaceActivity.launch(FriendsLikePetsActivity.this, user.uid, user);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12080));
                    }
                }

                @Override
                protected void onClickPet(FriendLikePetBean model, int position) {
                    UserBean user = model.user;
                    if (user != null) {
                        // Opens the user's first pet only.
                        PetBean pet = user.pets.get(0);
                        if (pet != null) {
                            PetSpaceActivity.launch(FriendsLikePetsActivity.this, pet.id, pet.uid, user);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12081));
                        }
                    }
                }

                @Override
                protected void onClickLike(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        // Toggles the like: a liked share plays the two-heart unlike animation and
                        // sends unlikeShare; otherwise it plays the like animation and sends
                        // likeShare. Neither request gets a listener, and the counts change only
                        // through the bus events.
                        if (shareBean.isLike()) {
                            FriendsLikePetsActivity.this.showUnLikeAnim(heartLeft, heartRight, tvShareLike);
                            ShareController.getInstance().unlikeShare(FriendsLikePetsActivity.this.getLoginAccount(), shareBean, null);
                        } else {
                            FriendsLikePetsActivity.this.showLikeAnim(heart, tvShareLike);
                            ShareController.getInstance().likeShare(FriendsLikePetsActivity.this.getLoginAccount(), shareBean, null);
                        }
                    }
                }

                @Override
                protected void onClickContent(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        ShareListDetailActivity.launch(FriendsLikePetsActivity.this.getActivity(), FriendsLikePetAdapter.this.getShareIds(), position);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12083));
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while load-more is enabled, at least one item is
            // loaded and a request is running.
            return mFriendLikePageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFriendLikePageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(FriendsLikePetsActivity.this.getContext(), FriendsLikePetsActivity.this.mRecyclerView);
        }

        /**
         * Reads mFriendsAdapter, which is this same adapter, and copies the share ids in display
         * order for the detail screen.
         */
        private long[] getShareIds() {
            List<FriendLikePetBean> datas = mFriendsAdapter.getData();
            long[] shareIds = new long[datas.size()];
            for (int i = 0; i < shareIds.length; i++) {
                long id = datas.get(i).share.id;
                shareIds[i] = id;
            }
            return shareIds;
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_979));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The back arrow just finishes the screen.
                finish();
            }
        });
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        // The pending page request is cancelled before unregistering, so no result is delivered
        // after release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run when initView never created the adapter.
        if (mFriendsAdapter != null) {
            mFriendsAdapter.release();
        }
    }

    @Override
    public void loadMore(int position) {
        // Fetches the next page once the bound position passes half of getItemCount. For example,
        // with 40 items position 21 triggers it. It does so only when no load is running and
        // load-more is enabled.
        if (position > mFriendsAdapter.getItemCount() / 2 && !mFriendLikePageDataLoader.isLoadingData() && mFriendLikePageDataLoader.isLoadMoreEnabled()) {
            mFriendLikePageDataLoader.loadNextPageData();
        }
    }
}
