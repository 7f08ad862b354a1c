/*
 * Shows the paged list returned by ShareController.getLikeUsers for one user id, with each row
 * opening that user's space or the first share in its record. onCreate resolves the id from the
 * intent and builds the list and a PageDataLoader, which owns pull-to-refresh, the loading view
 * and the load-more footer and calls back into one shared listener. That listener fills or appends
 * to the adapter, moves the paging cursor forward and turns load-more on or off. The first page is
 * requested from onCheckData, not onCreate. Each request cancels the one before it through
 * mLastController. Note events update names and notes of rows already shown.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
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
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.users.adapteritem.LikeUserItem;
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

public class LikeUserListActivity extends PetstarActivity {

    /**
     * Set from the "uid" extra, or from the bean's uid when a bean was passed; onComplete compares
     * it with the logged-in uid to pick the empty-list text.
     */
    private long mUserId;

    private UserBean mUserBean;

    private RecyclerView mRecyclerView;

    private PageDataLoader<GetLikeUsersBean> mSharesPageDataLoader;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    /**
     * Request in flight; every page request cancels it before starting another, so at most one
     * response from this screen reaches the listener at a time, and onRelease cancels it too.
     */
    private Controller mLastController;
    /**
     * 点赞用户列表
     */
    private Listener<GetLikeUsersBean> mGetLikeUsersListener = new Listener<GetLikeUsersBean>() {

        // Cached data replaces the list when the first page is loading and is appended otherwise;
        // a null or empty likes list changes nothing. The paging cursor and load-more state are
        // set only in onNext.
        @Override
        public void onCacheComplete(Controller controller, GetLikeUsersBean result) {
            if (result.likes == null || result.likes.isEmpty()) {
                return;
            }
            if (mSharesPageDataLoader.isLoadFirstData()) {
                mUsersRecyclerAdapter.setData(result.likes);
            } else {
                mUsersRecyclerAdapter.addDatas(result.likes);
            }
        }

        // Does nothing for a null result. Later pages go through addNoRepeatDatas, while the cache
        // path above uses addDatas.
        @Override
        public void onNext(Controller controller, GetLikeUsersBean result) {
            if (result != null) {
                if (result.likes != null && !result.likes.isEmpty()) {
                    if (mSharesPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.likes);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.likes);
                    }
                    // the next page starts after the time of the last like seen
                    mSharesPageDataLoader.setPageNextNo(result.likes.get(result.likes.size() - 1).createTime);
                }
                // Load-more stays on only while the page was non-empty and fewer items are shown
                // than result.count. With count 45 and 20 shown it stays on; with 45 of 45 shown,
                // or an empty page, it is turned off. The footer is refreshed only when the flag
                // actually changes.
                if (result.likes != null && !result.likes.isEmpty()
                        && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mSharesPageDataLoader.isLoadMoreEnabled()) {
                        mSharesPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // A short first page with more to come loads the next page right away. For
                    // example, 12 items shown, page size 20 and count 45 starts a second request.
                    if (mSharesPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSharesPageDataLoader.getPageSize()) {
                        mSharesPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mSharesPageDataLoader.isLoadMoreEnabled()) {
                        mSharesPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }


        // Runs after a load finishes. If nothing was loaded, the empty text depends on whether the
        // listed user is the logged-in account. The getActivity check skips this once the screen
        // is gone.
        @Override
        public void onComplete(Controller controller) {
            if (getActivity() != null && mUsersRecyclerAdapter.isDataEmpty()) {
                if (getLoginAccount().getUid() == mUserId) {
                    mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_28));
                } else {
                    mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_852));
                }
            }
        }

        // With no rows yet, the error goes into the loader's fail view. Otherwise it is shown as a
        // toast, and the rows already loaded stay in place.
        @Override
        public void onError(Controller controller, ClientException error) {
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSharesPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Opens the list by user id alone.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LikeUserListActivity.class).putExtra("uid", uid));
        }
    }

    /**
     * Opens the list with a full user bean; onCreate takes the id from its uid.
     */
    public static void launch(Activity activity, UserBean user) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LikeUserListActivity.class).putExtra("user", user));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing id, so an intent with neither extra fails the check below.
        mUserId = getIntent().getLongExtra("uid", -1);
        mUserBean = (UserBean)getIntent().getSerializableExtra("user");
        // A bean overrides any "uid" extra.
        if (mUserBean != null) {
            mUserId = mUserBean.uid;
        }

        // The screen closes before any layout is inflated unless a positive id or a bean was
        // supplied, so the fields set below stay null in that case.
        if (mUserId <= 0 && mUserBean == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_like_users);

        /*
         * 标题栏部分
         */
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // Without an item animator, updateItem calls redraw rows with no change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the first page without cache, unlike the first load in
                // onCheckData.
                mSharesPageDataLoader.loadFirstPageData(false);
            }
        });

        /*
         * 点赞用户分页加载
         */
        mSharesPageDataLoader = new PageDataLoader<GetLikeUsersBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetLikeUsersBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                // The first-page request passes needCache through: true from onCheckData, false
                // from pull-to-refresh.
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getLikeUsers(getLoginAccount(), needCache, mUserId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLikeUsersBean> listener, long pageNextNo,
                    int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages never ask for cache and start at the cursor onNext took from the last
                // createTime.
                mLastController = ShareController.getInstance().getLikeUsers(getLoginAccount(), false, mUserId, pageNextNo, pageSize, listener);
            }

        };
        // The views and delegate listener are wired before the adapter exists. This works because
        // loads begin later, in onCheckData.
        mSharesPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mSharesPageDataLoader.setDepositLoadingView(loadingView);
        mSharesPageDataLoader.setDelegateLoadListener(mGetLikeUsersListener);

        // The adapter starts with no data; rows arrive through setData or the add methods in the
        // listener.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and unregistered in onRelease, so note events reach only a live screen.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when the list is empty and no load is running, so returning to a filled
        // screen keeps its rows.
        if (mUsersRecyclerAdapter.isDataEmpty() && !mSharesPageDataLoader.isLoadingData()) {
            mSharesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the pending request so that its result does not arrive after release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter can be null when onCreate finished early for missing input.
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_966));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewIsGone();
    }

    /**
     * Checks every row and updates each one whose user uid matches. One user with several rows
     * gets the new nickname and note on all of them. The handler runs on the main thread because
     * it changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserNoteEvent event) {
        /*
         * 更新备注名称
         */
        List<LikeUserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            LikeUserBean sb = list.get(i);
            if (sb.user != null && sb.user.uid == event.user.uid) {
                sb.user.nickName = event.user.nickName;
                sb.user.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<LikeUserBean> {

        protected UsersRecyclerAdapter(List<LikeUserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<LikeUserBean> onCreateItem(int itemViewType) {
            return new LikeUserItem() {
                @Override
                public void onClickIcon(LikeUserBean model) {
                    // Opens the space of the user in this row, passing both the uid and the bean.
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickItem(LikeUserBean model, int position) {
                    // Opens only the first share in the row's list. A null model, null share list,
                    // empty list or null first share does nothing.
                    if (model != null && model.shares != null && !model.shares.isEmpty()) {
                        ShareBean share = model.shares.get(0);
                        if (share != null) {
                            ShareDetailActivity.launch(getActivity(), share.id);
                        }
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer is shown only while load-more is on, at least one row exists and a load
            // is running. It is hidden whenever any of these is false.
            return mSharesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
