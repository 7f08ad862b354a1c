/*
 * Shows newly joined pets' shares in a two-column grid that loads page by page and keeps like
 * state in step with the rest of the app. A PageDataLoader asks ShareController for each page, and
 * mDataRespListener puts the results into NearPetAdapter. The listener also moves the paging
 * cursor, switches load-more on or off, and forwards new share ids to the top screen. Like and
 * unlike events from the common event bus change the matching item in place. The screen registers
 * for events in onPostCreate and unregisters in onRelease, which also cancels the last request.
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
import callara.client.android.library.bean.NewComerBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetNewComerPetsBean;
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
import callara.client.android.petstar.ui.shares.adapteritem.NewComerPetItem;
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
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class NewComerPetsActivity extends PetstarActivity implements IShareLoadMore{

    private RecyclerView mRecyclerView;
    /**
     * Paging state for the grid; its pageNextNo cursor is set from the last item's time in onNext,
     * not from the page number.
     */
    private PageDataLoader<GetNewComerPetsBean> mNewPetDataLoader;//新的的加载器
    private NearPetAdapter mAdapter;
    /**
     * The request most recently started from this screen; it is cancelled before each new page
     * request and in onRelease.
     */
    private Controller mLastController;

    /**
     * Both animation sets are kept so that starting either one can cancel whichever is still
     * running.
     */
    private AnimatorSet mLikeAnimatorSet = null;//点赞的动画
    private AnimatorSet unLikeAnimatorSet = null;//取消点赞的动画

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity){
        if(activity != null){
            Intent intent =  new Intent(activity,NewComerPetsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comer_pet);
        initView();
    }

    private void initView(){
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(getResources().getDrawable(R.drawable.divider_bg),getResources().getDrawable(R.drawable.divider_vertical)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, updateItem after a like or unlike redraws the cell without a
        // change animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads the first page with needCache false, so only network
                // data is used.
                initData(false);
            }
        });
        initDataLoad(pullToRefreshView, loadingView);
        // The adapter starts with no data; setData fills it on the first cached or network result.
        mAdapter = new NearPetAdapter(null);
        CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initDataLoad(PullToRefreshView pullToRefreshView, LoadingView loadingView){
        // The last constructor argument depends on the connection: 5 on Wi-Fi and 2 otherwise.
        mNewPetDataLoader = new PageDataLoader<GetNewComerPetsBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetNewComerPetsBean> listener, boolean needCache, long pageNextNo, int pageNum,
                                               int pageSize) {
                cancelController(mLastController);
                // Only the first page may use the cache; onLoadNextPageData always passes false.
                mLastController = ShareController.getInstance().getNewComerPets(getLoginAccount(), pageNextNo, needCache, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetNewComerPetsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getNewComerPets(getLoginAccount(), pageNextNo, false, pageSize, listener);
            }
        };
        // The loader drives the pull-to-refresh and loading views itself and passes every result
        // on to mDataRespListener.
        mNewPetDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mNewPetDataLoader.setDepositLoadingView(loadingView);
        mNewPetDataLoader.setDelegateLoadListener(mDataRespListener);
    }

    /**
     * Cached and network results both replace the data on a first-page load and append on later
     * pages; only network results move the cursor or change load-more.
     */
    private Listener<GetNewComerPetsBean> mDataRespListener = new Listener<GetNewComerPetsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetNewComerPetsBean result) {
            if (result.newPets != null && !result.newPets.isEmpty()) {
                if (mNewPetDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.newPets);
                } else {
                    mAdapter.addDatas(result.newPets);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetNewComerPetsBean result) {
            if (result.newPets != null && !result.newPets.isEmpty()) {
                // The next request resumes after the last item received. For example, if the last
                // item's time is 5000, the next getNewComerPets call passes 5000 as pageNextNo.
                mNewPetDataLoader.setPageNextNo(result.newPets.get(result.newPets.size() - 1).time);
                if (mNewPetDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.newPets);
                } else {
                    mAdapter.addDatas(result.newPets);
                    // If the screen on top implements ISharePushMore, it receives the new page's
                    // share ids in grid order, so a list opened from here can grow as well.
                    Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                    if (activity != null && activity instanceof ISharePushMore) {
                        List<Long> shareIds = new ArrayList<Long>();
                        int count = result.newPets.size();
                        for (int i = 0; i < count; i++) {
                            shareIds.add(result.newPets.get(i).share.id);
                        }
                        ((ISharePushMore) activity).pushMore(shareIds);
                    }
                }
            }
            // Load-more stays on while a page brings items and the adapter holds fewer than
            // result.count. For example, with count 45, 40 shown items keep it on and 45 turn it
            // off.
            if (result.newPets != null && !result.newPets.isEmpty() && mAdapter.getDataCount() < result.count) {
                if (!mNewPetDataLoader.isLoadMoreEnabled()) {
                    mNewPetDataLoader.setLoadMoreEnabled(true);
                    // hasFootView reads isLoadMoreEnabled, so the header and footer must be
                    // refreshed each time the flag flips.
                    mAdapter.updateHeaderAndFooter();
                }
                // 加载首页数据，而且加载回来的数据量凑不够一页，再加载一次下一页
                if (mNewPetDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mNewPetDataLoader.getPageSize()) {
                    mNewPetDataLoader.loadNextPageData();
                }
            } else {
                // An empty page, or every item already shown, ends paging and hides the footer.
                if (mNewPetDataLoader.isLoadMoreEnabled()) {
                    mNewPetDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getActivity() == null) {
                return;
            }

            // The no-data message appears only when every load has finished with nothing shown.
            if (mAdapter.isDataEmpty()) {
                mNewPetDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // When the list is empty, the error replaces the screen; otherwise a toast leaves the
            // loaded items visible.
            if (mAdapter.isDataEmpty()) {
                mNewPetDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads the first page with the cache allowed, but only when nothing is shown and no load
        // is running, so repeated checks don't start duplicate requests.
        if (mAdapter.isDataEmpty() && !mNewPetDataLoader.isLoadingData()) {
            initData(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //点赞
    public void onEventMainThread(ShareLikeEvent event) {
        Account account = getLoginAccount();
        List<NewComerBean> datas = mAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            NewComerBean psb = datas.get(i);
            if (psb.share.id != event.share.id) {
                continue;
            }
            // In these handlers, isLike is 1 for liked and 2 for not liked.
            psb.share.isLike = 1;
            psb.share.likeNum += 1;
            if (psb.share.likes == null) {
                psb.share.likes = new LinkedList<>();
            }
            psb.share.likes.addFirst(account.makeUserBean());
            mAdapter.updateItem(i);
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//取消点赞
    public void onEventMainThread(ShareUnLikeEvent event){
        Account account = getLoginAccount();
        List<NewComerBean> datas = mAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            NewComerBean psb = datas.get(i);
            if (psb.share.id != event.share.id) {
                continue;
            }
            psb.share.isLike = 2;
            psb.share.likeNum -= 1;
            if (psb.share.likes == null) {
                psb.share.likes = new LinkedList<>();
            }
            UserBean me = account.makeUserBean();
            for (int j = 0; j < psb.share.likes.size(); j++) {
                if (psb.share.likes.get(j).uid == me.uid) {
                    // The inner loop breaks right after the removal, so the shifted indexes are
                    // never read.
                    psb.share.likes.remove(j);
                    break;
                }
            }
            mAdapter.updateItem(i);
            break;
        }
    }

    private void initData(boolean needCache){
        mNewPetDataLoader.loadFirstPageData(needCache);
    }

    /**
     * The new unlike set is built before the like set is cancelled, and it starts with neither old
     * animation still running.
     */
    private void showUnLikeAnim(View heartLeft, View heartRight, View like) {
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
     * Cancels both running animations, then builds a new like set for these views and starts it.
     */
    private void showLikeAnim(ImageView heart, View like) {
        if (mLikeAnimatorSet != null) {
            mLikeAnimatorSet.cancel();
        }
        if (unLikeAnimatorSet != null) {
            unLikeAnimatorSet.cancel();
        }
        mLikeAnimatorSet = SharesUtil.getLikeAnim(heart, like, null, this);
        mLikeAnimatorSet.start();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // The adapter is released only if initView created it.
            mAdapter.release();
        }
    }

    @Override
    public void loadMore(int position) {
        // Asks for the next page once position passes half the item count, and only when no load
        // is running and load-more is on. For example, with 40 items, position 21 loads and
        // position 20 does not.
        if (position > mAdapter.getItemCount() / 2 && !mNewPetDataLoader.isLoadingData() && mNewPetDataLoader.isLoadMoreEnabled()) {
            mNewPetDataLoader.loadNextPageData();
        }
    }

    /**
     * The back arrow finishes the screen.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1397));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private class NearPetAdapter extends CommonRcvAdapter<NewComerBean> {
        protected NearPetAdapter(List<NewComerBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages exist, some data is shown and a load is
            // running.
            return mNewPetDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mNewPetDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<NewComerBean> onCreateItem(int itemViewType) {
            // Each cell's callbacks act on the cell's own model and position, using the heart and
            // like views that NewComerPetItem provides.
            return new NewComerPetItem() {

                @Override
                protected void OnSingleClickShare(NewComerBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        ShareListDetailActivity.launch(getActivity(),  getShareIds(), position);
                        // 点击Share区域
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12078));
                    }
                }

                @Override
                protected void OnDoubleClickShare(NewComerBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean == null || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    SharesUtil.showLikeAnim(centerHeartLike);
                    if (!shareBean.isLike()) {
                        ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null);
                    }
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12077));
                }

                @Override
                protected void onClickUser(NewComerBean model, int position) {
                    UserBean user = model.user;
                    if (user != null) {
                        UserSpaceActivity.launch(NewComerPetsActivity.this, user.uid, user);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12075));
                    }
                }

                @Override
                protected void onClickPet(NewComerBean model, int position) {
                    // Opens the space of the user's first pet, and only when the user has at least
                    // one pet.
                    UserBean user = model.user;
                    if (user != null && user.pets != null && !user.pets.isEmpty()) {
                        PetBean pet = user.pets.get(0);
                        PetSpaceActivity.launch(NewComerPetsActivity.this, pet.id, user.uid, user);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12076));
                    }
                }

                @Override
                protected void onClickLike(NewComerBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean == null || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (shareBean.isLike()) {
                        showUnLikeAnim(heartLeft, heartRight, tvShareLike);
                        ShareController.getInstance().unlikeShare(getLoginAccount(), shareBean, null);
                    } else {
                        showLikeAnim(heart, tvShareLike);
                        ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null);
                    }
                }

                @Override
                protected void onClickContent(NewComerBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        ShareListDetailActivity.launch(getActivity(), getShareIds(), position);
                        // 点击Share区域
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12078));
                    }
                }
            };
        }

        /**
         * Builds the share ids in adapter order, so each id sits at the same index as its grid
         * position.
         */
        private long[] getShareIds() {
            List<NewComerBean> datas = mAdapter.getData();
            long[] shareIds = new long[datas.size()];
            for (int i = 0; i < shareIds.length; i++) {
                long id = datas.get(i).share.id;
                shareIds[i] = id;
            }
            return shareIds;
        }
    }
}
