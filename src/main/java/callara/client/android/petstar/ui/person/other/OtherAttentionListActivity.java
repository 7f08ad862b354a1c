/*
 * Shows the paginated list of users followed by someone other than the logged-in user, grouped
 * under sticky headers that split rows flagged isCommon from the rest. A PageDataLoader issues
 * each page request through UserController.getUserAttentions, keeping only the latest request in
 * mLastUserAttentionController. Results go to the listener from getGetUserAttentionsListener,
 * which fills the adapter and stores mCount, mCommonCount and mCommonTotalCount; the adapter reads
 * these for its count row, header grouping and "more common" link. onCheckData loads the first
 * page only while the adapter is empty, and pull-to-refresh reloads it without cache. The activity
 * is on the event bus between onPostCreate and onRelease so that nickname and note changes refresh
 * matching rows.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adapteritem.AttentionSystemUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserStickyItem;
import callara.client.android.uilibrary.adapter.CommonStickyHeaderAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class OtherAttentionListActivity extends PetstarActivity {
    /**
     * Viewing your own uid redirects to UsersListActivity in mode 0, so this screen is only
     * started for other users.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (uid == account.getUid()) {
                UsersListActivity.launch(activity, uid, 0);
            } else {
                activity.startActivity(new Intent(activity, OtherAttentionListActivity.class).putExtra("uid", uid));
            }
        }
    }

    private StickyListHeadersListView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private Controller mLastUserAttentionController;
    private TitleBar mTitleBar;

    private long mUid;
    private int mCommonCount;
    private int mCommonTotalCount;
    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 default makes a missing extra fail the mUid > 0 check below, so the activity
        // finishes.
        mUid = getIntent().getLongExtra("uid", -1);

        // Repeats the launch-time check because the activity can be started by other intents; on
        // failure it finishes before any view, loader or adapter is created.
        if (mUid > 0 && mUid != getLoginAccount().getUid()) {
            setContentView(R.layout.activity_other_attention_user_list);
            initTitleBar();
            LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
            mRecyclerView = (StickyListHeadersListView) findViewById(R.id.users_recycler_view);
            PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadFirstPageData(false);
                }
            });

            //初始化加载数据loader
            initAttentionUsersPageDataLoader(pullToRefreshView, null, loadingView);

            // Two view types, matching the 0 (special user) and 1 (regular user) values returned
            // by getItemType.
            mUsersRecyclerAdapter = new UsersRecyclerAdapter(null, 2);
            mRecyclerView.setAdapter(mUsersRecyclerAdapter);
        } else {
            finish();
        }
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadMoreView loadMoreView, LoadingView loadingView) {
        // The last argument is 5 on Wi-Fi and 2 on other connections.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request keeps only one in flight, so an older response
                // cannot arrive after a newer one and overwrite the adapter data.
                cancelController(mLastUserAttentionController);
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, true, true, mUid, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastUserAttentionController);
                // Follow-up pages never read the cache; only the first page passes needCache
                // through.
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, true, mUid, pageNextNo, pageNum, pageSize, listener);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // onCreate passes null here, so this screen has no separate load-more view; the adapter's
        // LoadMoreFootItem plays that role.
        mAttentionUsersPageDataLoader.setDepositLoadMoreView(loadMoreView);
        mAttentionUsersPageDataLoader.setDepositLoadingView(loadingView);
        // All page results, from cache and from network, reach the listener built by
        // getGetUserAttentionsListener.
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Paired with the unregister in onRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        //数据为空时加载第一页
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            // The first load allows cache, so onCacheComplete may fill the list before onNext
            // delivers the network result.
            loadFirstPageData(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRelease() {
        super.onRelease();

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancelling the pending request stops its callbacks from touching the adapter after
        // release.
        cancelController(mLastUserAttentionController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is null when onCreate finished early because of an invalid or own uid.
        if(mUsersRecyclerAdapter != null){
            mUsersRecyclerAdapter.release();
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View view) {
                AddFriendActivity.launch(getActivity());
            }
        });
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * Rows are AttentionUserBean values; a footer and a count row are mutually exclusive because
     * they test opposite states of the loader's load-more flag.
     */
    private class UsersRecyclerAdapter extends CommonStickyHeaderAdapter<AttentionUserBean> {

        /**
         * @param data          数据
         * @param viewTypeCount 视图类型数量
         */
        protected UsersRecyclerAdapter(List<AttentionUserBean> data, int viewTypeCount) {
            super(data, viewTypeCount);
        }

        @Override
        public boolean hasFootView() {
            // The spinner footer appears only while more pages remain, at least one row exists and
            // a request is running.
            return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasCountView() {
            // The count row appears once paging is switched off, meaning every row has been
            // loaded, and the list is not empty.
            return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            return new CountItem(getContext(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    // mCount is the total reported by the latest response, not the number of rows
                    // held by the adapter.
                    count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                }
            };
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateItem(int itemViewType) {
            // Type 0 is for special users: both the icon and the row open that user's space.
            if (itemViewType == 0) {
                return new AttentionSystemUserItem() {
                    @Override
                    public void onClickIcon(AttentionUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }

                    @Override
                    public void onClickItem(AttentionUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }
                };
            } else if (itemViewType == 1) {
                return new AttentionUserItem() {
                    @Override
                    public void onClickItem(AttentionUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }

                    @Override
                    public void onClickMoreCommon() {
                        // Opens UsersListActivity in mode 3 for the user whose list is shown.
                        UsersListActivity.launch(getActivity(), mUid, 3);
                    }

                    @Override
                    public void onClickPet(AttentionUserBean model, PetBean pet, int position) {
                       // A pet click whose position is 3 opens that user's full pet list instead
                       // of a single pet's space.
                       if(position == 3){
                           OtherPetListActivity.launch(getActivity(), model.user.uid, model.user.nickName);
                       }else{
                           PetSpaceActivity.launch(getActivity(), pet.id, model.user.uid, model.user);
                       }
                    }

                    @Override
                    public boolean isShowClickMoreCommon(int position) {
                        // The link shows on the last common row only when more than 10 common
                        // entries exist; e.g. mCommonCount 10 and mCommonTotalCount 25 put it on
                        // row 9. mCommonTotalCount is set only by network results, not by cache.
                        return mCommonTotalCount > 10 && position == mCommonCount - 1;
                    }
                };
            }else {
                return null;
            }
        }

        @Override
        public int getItemType(int position, AttentionUserBean attentionUserBean) {
            // A null bean falls through to type 1.
            if(attentionUserBean != null && UserController.getInstance().isSpecialUser(attentionUserBean.user.uid)){
                return 0;
            }else{
                return 1;
            }
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateStickyHeaderItem() {
            return new AttentionUserStickyItem();
        }

        @Override
        public long getHeaderItemId(AttentionUserBean model) {
            // Header id 0 groups common rows and 1 the others; with a null model the id comes from
            // the row count instead, e.g. 12 rows and mCommonCount 5 give 1.
            long id = 0L;
            if(model != null){
                if(!model.isCommon){
                    id = 1;
                }
            }else{
                if(getDataCount() >  mCommonCount){
                    id = 1;
                }
            }

            return id;
        }
    }

    /**
     * One listener serves both first and next pages; isLoadFirstData tells them apart.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if(result != null){

                    // The cache path updates counts and rows but leaves mCommonTotalCount and the
                    // load-more state to the network result.
                    mCount = result.count;
                    mCommonCount = result.commonAttentionCount;
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.attentions);
                    } else {
                        // Later pages are appended, skipping rows already present.
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                // Skips work once the activity is gone.
                if (getActivity() != null) {
                    if(result != null){

                        mCount = result.count;
                        mCommonCount = result.commonAttentionCount;
                        mCommonTotalCount = result.commonAttentionTotalCount;
                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.setData(result.attentions);
                        } else {
                            mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                        }

                        //更新加载更多状态
                        if ((result.attentions != null && !result.attentions.isEmpty()) && mUsersRecyclerAdapter.getDataCount() < result.count) {
                            if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                                mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }

                            if (mAttentionUsersPageDataLoader.isLoadFirstData()) {//下拉刷新
                                // After a first-page load that left fewer rows than one page size
                                // (a short page or duplicates removed), the next page is requested
                                // at once.
                                if (mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()) {
                                    //加载下一页
                                    mAttentionUsersPageDataLoader.loadNextPageData();
                                }
                            }
                        } else {
                            if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                                mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {

                // The empty page is shown only when no rows were loaded at all.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_371));//空数据页面
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the error replaces the list with the fail page; otherwise the rows
                // stay and the error is only shown as a toast.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(error.getDetail());//加载失败页面
                } else {
                    ToastUtils.show(getContext(),error.getDetail());
                }
            }
        };
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    //更新用户昵称和备注
    public void onEventMainThread(UserNoteEvent event) {
        // Events arrive on the main thread; every row with the matching uid is patched in place
        // and redrawn, as the loop does not stop at the first match.
        List<AttentionUserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            AttentionUserBean au = users.get(i);
            if (au.user.uid == event.user.uid) {
                au.user.nickName = event.user.nickName;
                au.user.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }

}
