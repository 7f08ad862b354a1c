/*
 * Shows a paged, pull-to-refresh list of star users with their pets and shares, and lets the
 * viewer follow, unfollow or specially follow them. The PageDataLoader issues each page request
 * through ShareController, and the replies reach the adapter through mDataRespListener, which also
 * turns load-more on or off. mLastController holds the one request in flight, and it is cancelled
 * before each new request and in onRelease. Attention events from the common EventBus patch
 * matching rows in place. The activity registers for these events in onPostCreate and unregisters
 * in onRelease.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.StarPetBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetStarPetBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.adapteritem.StarAndPetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.ListDividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 明星看宠
 */
public class StarAndPetsActivity extends PetstarActivity {
    
    private RecyclerView mRecyclerView;
    
    private RecycleAdapter mAdapter;
    
    private PageDataLoader<GetStarPetBean> mStarPetPageDataLoader;
    
    private Controller mLastController;
    
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, StarAndPetsActivity.class);
            activity.startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_pets);
        
        initView();
    }
    
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The activity registers here so that attention changes made elsewhere, including the
        // requests sent from this list, update the rows while the activity is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }
    
    @Override
    protected void onCheckData() {
        super.onCheckData();
        
        // The list loads only when it has no rows and no request is running, so returning to a
        // filled list does not refetch it. This relies on initView having already created mAdapter
        // and the loader.
        if (mAdapter.isDataEmpty() && !mStarPetPageDataLoader.isLoadingData()) {
            initData(true);
        }
    }
    
    private void initData(boolean isNeedCache) {
        // Pass true to let the loader use cached data first; pull-to-refresh passes false.
        mStarPetPageDataLoader.loadFirstPageData(isNeedCache);
    }
    
    /*********************************** View ******************************/
    
    private void initView() {
        initTitleBar();
        
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_bg));
        
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, updateItem and notifyDataSetChanged redraw rows without the
        // default change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                // A value of -1 means no row shows the special-attention prompt. Any scroll hides
                // the prompt: if row 3 was just followed, the first scroll clears its flag,
                // redraws the list and resets the position to -1. The range check guards against
                // the list having shrunk since then.
                if (showSpecialAttentionPosition > -1 && showSpecialAttentionPosition < mAdapter.getDataCount() && mAdapter.getItem(showSpecialAttentionPosition) != null) {
                    mAdapter.getItem(showSpecialAttentionPosition).isNeedShowSpecialAttention = false;
                    mAdapter.notifyDataSetChanged();
                    showSpecialAttentionPosition = -1;
                }
            }
        });

        
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
        
        // The loader is built after mRecyclerView is assigned because the loader's constructor
        // receives it. mAdapter is created next, so it exists before any onCheckData call can
        // reach it.
        initPageDataLoader(loadingView, pullToRefreshView);
        
        
        
        mAdapter = new RecycleAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }
    
    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, and the connection is
        // checked only once, here.
        mStarPetPageDataLoader = new PageDataLoader<GetStarPetBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetStarPetBean> listener, boolean needCache, long pageNextNo,
                    int pageNum, int pageSize) {
                // Cancelling the previous controller keeps a single request in flight, so a stale
                // page cannot be merged into the adapter after a refresh.
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getStarPetsList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }
            
            @Override
            protected void onLoadNextPageData(Listener<GetStarPetBean> listener, long pageNextNo,
                    int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages always bypass the cache, and only the first page honours needCache.
                mLastController = ShareController.getInstance().getStarPetsList(getLoginAccount(),false, pageNum, pageSize, listener);
            }
        };
        
        mStarPetPageDataLoader.setDepositLoadingView(loadingView);
        // mDataRespListener is assigned in its field initializer, so it is already set when
        // onCreate reaches this line.
        mStarPetPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mStarPetPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }
    
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.star_hot_people));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    } 
    
    /*********************************** RecyclerView ******************************/
    
    private class RecycleAdapter extends CommonRcvAdapter<StarPetBean> {
        
        protected RecycleAdapter(List<StarPetBean> data) {
            super(data);
        }
        
        @Override
        public boolean hasFootView() {
            // The footer appears only while a further page is loading onto a non-empty list. An
            // empty list relies on the loader's loading view instead.
            return mStarPetPageDataLoader.isLoadMoreEnabled() && mStarPetPageDataLoader.isLoadingData() && getDataCount() > 0;
        }
        
        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
        
        @Override
        public AdapterItem<StarPetBean> onCreateItem(int itemViewType) {
            return new StarAndPetItem() {
                
                @Override
                protected void onClickSpecialAttention(StarPetBean model) {
                    // The first special-attention tap shows an explanatory dialog and records that
                    // it was shown. Later taps send the request directly.
                    if (MainUtils.getInstance().isFirstSpecialAttention(getContext())) {
                        MainUtils.getInstance().showSpecialAttentionDialog(getDialogModule(), model.user, getLoginAccount(), getApplicationContext());
                        MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(getLoginAccount(), model.user, getApplicationContext());
                    }
                }
                
                @Override
                protected void onClickUser(StarPetBean model, int position) {
                    if(model.user != null){
                        UserSpaceActivity.launch(StarAndPetsActivity.this, model.user.uid, model.user);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12057));
                    }
                }
                
                @Override
                protected void onClickPet(StarPetBean model, int position) {
                    // Only the user's first pet is opened, and a user with no pets makes the tap
                    // do nothing.
                    if(model.user != null && model.user.pets != null && !model.user.pets.isEmpty()){
                        PetSpaceActivity.launch(StarAndPetsActivity.this, model.user.pets.get(0).id, model.user.pets.get(0).uid, null);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12058));
                    }
                }
                
                @Override
                protected void onClickAttention(StarPetBean model, int position) {
                    changeAttention(model);
                }
                
                @Override
                protected void onClickContent(StarPetBean model, int position, int index) {
                    // If shares is null or index is out of range, the exception is caught and the
                    // tap does nothing.
                    try {
                        ShareBean shareBean = model.shares.get(index);
                        ShareDetailActivity.launch(getActivity(), shareBean.id, shareBean);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12060));
                    } catch (Exception e) {
                        
                    }
                    
                }
                
                // A user who is specially followed, followed or a friend is unfollowed, and the
                // statistics type is 2. Anyone else is followed only if they have pets and
                // InterceptUtils.interceptAvatar() returns false, with type 1. The statistics
                // event fires only when a request was actually sent.
                private void changeAttention(StarPetBean model) {
                    if(model.user == null){
                        return;
                    }
                    int type;
                    if (model.user.isSpecial() || model.user.isAttentionOrFriend()) {
                        //取消关注
                        MainUtils.getInstance().cancelFriendRelationRequest(getLoginAccount(), model.user, getApplicationContext());
                        type = 2;
                    } else {
                        if (model.user.pets == null || model.user.pets.isEmpty() || InterceptUtils.interceptAvatar()) return;
                        MainUtils.getInstance().addAttentionRequest(getLoginAccount(), model.user, getApplicationContext());
                        type = 1;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", type);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12059, params));
                }
            };
        }
    }
    
    /*********************************** 响应事件 ******************************/
    
    private Listener<GetStarPetBean> mDataRespListener = new Listener<GetStarPetBean>() {
        
        @Override
        public void onCacheComplete(Controller controller,
                GetStarPetBean result) {
            // Cached rows replace the list on a first-page load and are appended otherwise. An
            // empty cache leaves the adapter untouched.
            if (result.starPets != null && !result.starPets.isEmpty()) {
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.starPets);
                } else {
                    mAdapter.addDatas(result.starPets);
                }
            }
        }
        
        @Override
        public void onNext(Controller controller, GetStarPetBean result) {
            if (result.starPets != null && !result.starPets.isEmpty()) {
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.starPets);
                } else {
                    mAdapter.addDatas(result.starPets);
                }
            }
            
            // Load-more turns off once a page comes back empty or the adapter holds at least
            // result.count rows. For example, with count 30 it turns off at 30 rows and stays on
            // at 12.
            if(result.starPets == null || result.starPets.isEmpty() || mAdapter.getDataCount() >= result.count) {
                if (mStarPetPageDataLoader.isLoadMoreEnabled()) {
                    mStarPetPageDataLoader.setLoadMoreEnabled(false);
                    // The footer is refreshed only when the flag actually changes, which avoids
                    // needless rebuilds.
                    mAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mStarPetPageDataLoader.isLoadMoreEnabled()) {
                    mStarPetPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }

                // If the first page left fewer rows than a page size while more remain, the next
                // page is requested at once. For example, with a page size of 10, 6 rows out of a
                // count of 40 triggers it.
                if (mStarPetPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mStarPetPageDataLoader.getPageSize()){
                    mStarPetPageDataLoader.loadNextPageData();
                }
            }
        }
        
        @Override
        public void onComplete(Controller controller) {
            // A reply that arrives after the activity has gone must not touch its views.
            if (getActivity() == null) {
                return;
            }
            
            if (mAdapter.isDataEmpty()) {
                mStarPetPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
            
        }
        
        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows, the loader's failure view shows the error. With rows present, only a
            // toast appears and the list stays.
            if (mAdapter.isDataEmpty()) {
                mStarPetPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };
    
    /*********************************** 事件总线-关注 ******************************/
    
    private int showSpecialAttentionPosition = -1;
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Follow and unfollow events both pass the user's current state, so one method handles
        // both.
        updateAttention(event.user.uid, event.user.isAttentionOrFriend());
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        updateAttention(event.user.uid, event.user.isAttentionOrFriend());
    }
    
    /**
     * Only the first row with this uid is updated. A follow moves the special-attention prompt to
     * this row and clears it from the row that held it before. An unfollow only resets the
     * attention state.
     */
    private void updateAttention(long uid, boolean isAttention){
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            StarPetBean psb = mAdapter.getData().get(i);
            if(psb.user == null || psb.user.uid != uid){
                continue;
            }
            
            psb.user.setAttention(isAttention);
            if(isAttention){
                if (showSpecialAttentionPosition > -1 && showSpecialAttentionPosition < mAdapter.getData().size()) {
                    mAdapter.getData().get(showSpecialAttentionPosition).isNeedShowSpecialAttention = false;
                }
                psb.isNeedShowSpecialAttention = true;
                showSpecialAttentionPosition = i;
            }
            mAdapter.updateItem(i);
            break;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        // This guards against the event arriving while no activity is attached.
        if (getActivity() == null) {
            return;
        }
        updateSpecialAttention(event.user.uid, event.user.isSpecial());
    }
    
    /**
     * Only the special flag changes here, on the first row with a matching uid, and the prompt
     * position is left as it is.
     */
    private void updateSpecialAttention(long uid, boolean isAttention){
        List<StarPetBean> datas = mAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            StarPetBean pib = datas.get(i);
            if(pib.user == null || pib.user.uid != uid){
                continue;
            }
            
            pib.user.setSpecial(isAttention);
            mAdapter.updateItem(i);
            break;
        }
    }
    
    /*********************************** 释放资源 ******************************/
    @Override
    protected void onRelease() {
        // Unregistering, cancelling the pending request and dismissing any dialog here stops late
        // callbacks from reaching a released activity.
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        getDialogModule().dismissDialog();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdapter is set only once initView has run, so it is checked for null before release.
        if (mAdapter !=null) {
            mAdapter.release();
        }
    }
    
}
