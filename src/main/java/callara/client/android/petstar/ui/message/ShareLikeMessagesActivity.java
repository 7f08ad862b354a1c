/*
 * Shows a paged list of users who liked the logged-in user's shares. Pages are fetched through
 * ShareController from inside a PageDataLoader, and each response goes to one delegate listener
 * that fills LikesListAdapter, moves the page cursor forward and turns load-more on or off. The
 * first load happens in onCheckData, with cache allowed, and pull-to-refresh reloads the first
 * page without cache. The activity is registered on the common event bus between onPostCreate and
 * onRelease, so a UserNoteEvent can update a shown user's nickname and note in place.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeMultiMessageItem;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeSingleMessageItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class ShareLikeMessagesActivity extends PetstarActivity {
    
    /**
     * The single request in flight; every page request cancels it before starting another, so a
     * late reply from an older request cannot mix into the list, and onRelease cancels it as well.
     */
    private Controller mLastController;
    
    private PageDataLoader<GetLikeUsersBean> mSharesPageDataLoader;
    
    private RecyclerView mRecyclerView;
    private LikesListAdapter mLikeAdapter;
    
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, ShareLikeMessagesActivity.class));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_user_share_likes);
        
        initTitleBar();
        
        LoadingView loadingView = (LoadingView)findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.likes_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        //删除RecyclerView的所有默认动画
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSharesPageDataLoader.loadFirstPageData(false);
            }
        });
        // The page size is 20, and the last argument is picked by whether Wi-Fi is connected when
        // the activity is created.
        mSharesPageDataLoader = new PageDataLoader<GetLikeUsersBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetLikeUsersBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                cancelController(mLastController);
                // Only the first page passes needCache through, so the call from onCheckData with
                // true can deliver a cached page to onCacheComplete ahead of the network result.
                mLastController = ShareController.getInstance().userLikesMessage(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLikeUsersBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mLastController);
                // Later pages always skip the cache and are keyed by the cursor that onNext stores
                // with setPageNextNo.
                mLastController = ShareController.getInstance().userLikesMessage(getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        mSharesPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mSharesPageDataLoader.setDepositLoadingView(loadingView);
        // All page results, whether from cache or network, first page or later, go to this one
        // listener.
        mSharesPageDataLoader.setDelegateLoadListener(getGetLikeUsersBeanListener());
        // The adapter starts with no data and is filled only by the listener once pages arrive.
        mLikeAdapter = new LikesListAdapter(null);
        mRecyclerView.setAdapter(mLikeAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when nothing is shown and no request is running, so going back to a filled
        // list does not fetch it again and an active load is not doubled.
        if(mLikeAdapter.isDataEmpty() && !mSharesPageDataLoader.isLoadingData()) {
            mSharesPageDataLoader.loadFirstPageData(true);
        }
    }
    
    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancelling here keeps a reply from reaching the adapter after the activity has let go of
        // its views.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLikeAdapter != null) {
            mLikeAdapter.release();
        }
    }
    
    private Listener<GetLikeUsersBean> getGetLikeUsersBeanListener() {
        return new Listener<GetLikeUsersBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetLikeUsersBean result) {
                // Cached results only fill rows; the cursor and the load-more state are left to
                // onNext, which follows with the network result.
                if(result.likes != null && !result.likes.isEmpty()) {
                    // The first page replaces whatever rows are there, and later pages are
                    // appended.
                    if(mSharesPageDataLoader.isLoadFirstData()) {
                        mLikeAdapter.setData(result.likes);
                    }else {
                        mLikeAdapter.addDatas(result.likes);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetLikeUsersBean result) {
                if(result != null) {
                    if(result.likes != null && !result.likes.isEmpty()) {
                        if(mSharesPageDataLoader.isLoadFirstData()) {
                            mLikeAdapter.setData(result.likes);
                        }else {
                            mLikeAdapter.addDatas(result.likes);
                        }
                        // the next page starts after the time of the last like seen
                        mSharesPageDataLoader.setPageNextNo(result.likes.get(result.likes.size() - 1).createTime);
                    }
                    // Load-more stays on only while the page was non-empty and the adapter holds
                    // fewer rows than result.count; for example, count 45 with 20 rows keeps it
                    // on, while an empty page or 45 of 45 rows turns it off.
                    if(result.likes != null && !result.likes.isEmpty() 
                            && mLikeAdapter.getDataCount() < result.count) {
                        if(!mSharesPageDataLoader.isLoadMoreEnabled()) {
                            mSharesPageDataLoader.setLoadMoreEnabled(true);
                            // hasFootView reads isLoadMoreEnabled, so the footer has to be
                            // refreshed whenever the flag flips.
                            mLikeAdapter.updateHeaderAndFooter();
                        }
                        // If the first page filled less than a full page but the server reports
                        // more, the next page is requested at once; for example, 12 rows, count 30
                        // and page size 20 call loadNextPageData right away.
                        if(mSharesPageDataLoader.isLoadFirstData()
                                && mLikeAdapter.getDataCount() < mSharesPageDataLoader.getPageSize()) {
                            mSharesPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if(mSharesPageDataLoader.isLoadMoreEnabled()) {
                            mSharesPageDataLoader.setLoadMoreEnabled(false);
                            mLikeAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view appears only if the list is still empty once the request ends.
                if(mLikeAdapter.isDataEmpty()) {
                    mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_733));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the failure replaces the list area; with rows already shown, they
                // are kept and the error only appears as a toast.
                if(mLikeAdapter.isDataEmpty()) {
                    mSharesPageDataLoader.setUILoadFail(error.getDetail());
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }
    
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_966));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // A linear scan that stops at the first row whose user uid matches the event, so only that
        // row is updated and redrawn.
        List<LikeUserBean> likeUserBeans = mLikeAdapter.getData();
        int count = likeUserBeans.size();
        for(int i = 0; i < count; i++){
            LikeUserBean likeUserBean = likeUserBeans.get(i);
            if(likeUserBean.user != null && likeUserBean.user.uid == event.user.uid){
                likeUserBean.user.nickName = event.user.nickName;
                likeUserBean.user.note = event.user.note;
                mLikeAdapter.updateItem(i);
                break;
            }
        }
    }
    
    private class LikesListAdapter extends CommonRcvAdapter<LikeUserBean>{

        protected LikesListAdapter(List<LikeUserBean> datas) {
            super(datas);
        }

        @Override
        public int getItemType(int position, LikeUserBean likeUserBean) {
            // Type 0 is a like on exactly one share and type 1 on several; null or empty share
            // lists fall back to the base type.
            if(likeUserBean.shares != null && likeUserBean.shares.size() == 1){
                return 0;
            }else if(likeUserBean.shares != null && likeUserBean.shares.size() > 1){
                return 1;
            }
            return super.getItemType(position, likeUserBean);
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            if(viewType == 0){
                return new ShareLikeSingleMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean model) {
                        // The avatar and the whole row both open the liker's user space, while a
                        // share thumbnail opens that share's detail by id.
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }

                    @Override
                    public void onClickShare(LikeUserBean model, ShareBean shareBean) {
                        ShareDetailActivity.launch(getActivity(), shareBean.id);
                    }

                    @Override
                    public void onClickItem(LikeUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }
                };
            }else if(viewType == 1){
                // Same click routing as the single-share row, only the row layout is different.
                return new ShareLikeMultiMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean model) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }

                    @Override
                    public void onClickShare(LikeUserBean model, ShareBean shareBean) {
                        ShareDetailActivity.launch(getActivity(), shareBean.id);
                    }

                    @Override
                    public void onClickItem(LikeUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }
                };
            }
            return null;
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while more pages are possible, at least one row exists
            // and a request is running.
            return mSharesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer is given the RecyclerView this activity set up in onCreate.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
