/*
 * Shows the logged-in account's blocked users in a pull-to-refresh RecyclerView. A PageDataLoader
 * pages through UserController.getBlackList, and a single listener turns each response into
 * adapter rows and decides whether more pages exist. Tapping a row opens that user's space;
 * long-pressing offers one action that unblocks the user and drops the row at once. While the
 * activity is registered on the common event bus, block, unblock and follow events patch the list
 * so it matches changes made on other screens. Each new list request first cancels the one held in
 * mLastController.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.adapteritem.BlackUserItem;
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

public class MyBlackUserListActivity extends PetstarActivity {

    /**
     * A null activity is ignored. No extras are passed, so the list always comes from the login
     * account when it loads.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyBlackUserListActivity.class));
        }
    }

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;

    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    private PageDataLoader<GetBlackUserList> mBlackUsersPageDataLoader;

    /**
     * Most recent getBlackList request. It is cancelled before every page load and again in
     * onRelease.
     */
    private Controller mLastController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_user);

        mLoadingView = (LoadingView)findViewById(R.id.loadingView);

        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no animator, rows added or removed by the event handlers change instantly.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always reloads the first page with needCache false, so cached
                // results are skipped.
                loadFirstPageData(false);
            }
        });

        // The last constructor argument is fixed when the activity is created: 5 when Wi-Fi is
        // connected, 2 otherwise.
        mBlackUsersPageDataLoader = new PageDataLoader<GetBlackUserList>(
                mRecyclerView, true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetBlackUserList> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance()
                        .getBlackList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetBlackUserList> listener, long pageNextNo, int pageNum, int pageSize) {
                // Follow-up pages never request cache; only the first-page path passes needCache
                // through.
                cancelController(mLastController);
                mLastController = UserController.getInstance()
                        .getBlackList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };

        // The loader drives the pull-to-refresh and loading views itself and forwards request
        // callbacks to mGetBlackUserListListener, which fills the adapter.
        mBlackUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mBlackUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mBlackUsersPageDataLoader.setDelegateLoadListener(mGetBlackUserListListener);

        // The adapter starts with null data; rows arrive only through the listener and the event
        // handlers.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registration here is paired with unregister in onRelease, so event handlers run only
        // between these two callbacks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The pending list request is cancelled before unregistering from the event bus.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    /**
     * Sends the unblock request with no listener and removes the row immediately, without waiting
     * for the result. When the last row goes, the empty drawable and text are shown directly on
     * mLoadingView.
     */
    private void cancelBlack(int position, UserBean userBean) {
        UserController.getInstance()
                .cancelBlack(getLoginAccount(), userBean, null);
        mUsersRecyclerAdapter.removeData(position);
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataDrawable(R.drawable.default_empty_black_user);
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Data loads only while the list is empty, so returning to a filled screen keeps its rows;
        // this path allows cached results.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    public void initData() {
        loadFirstPageData(true);
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mBlackUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_931));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Shared by first-page and next-page requests; isLoadFirstData tells the two apart.
     */
    private Listener<GetBlackUserList> mGetBlackUserListListener
            = new Listener<GetBlackUserList>() {

        @Override
        public void onStart(Controller controller) {
            // The full loading state appears only when no rows are shown, so a refresh over
            // existing rows leaves them visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetBlackUserList result) {
            if (result != null) {
                // A first-page result replaces all rows, which also clears rows added by events;
                // later pages are appended.
                if (mBlackUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.blackList);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.blackList);
                }
                // More pages are assumed while the response is non-empty and the row total is
                // below the server's count. For example, with count 25 and 10 rows shown,
                // load-more turns on. An empty or null page, or reaching 25 rows, turns it off.
                if (result.blackList != null && !result.blackList.isEmpty()
                        && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(true);
                        // The footer has to be refreshed because hasFootView reads
                        // isLoadMoreEnabled.
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page produced fewer rows than the loader's page size while more
                    // rows exist, the next page is requested at once rather than waiting for a
                    // scroll.
                    if (mBlackUsersPageDataLoader.isLoadFirstData()
                            && mUsersRecyclerAdapter.getDataCount() < mBlackUsersPageDataLoader.getPageSize()) {
                        mBlackUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The empty placeholder is set only when the request finished with no rows at all.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string.pet_text_968), R.drawable.default_empty_black_user);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // An error replaces the screen only when nothing is displayed. Otherwise the rows stay
            // and the detail is shown as a toast.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(MyBlackUserListActivity.this.getContext(), error.getDetail());
            }
        }

    };

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while more pages are enabled, at least one row exists,
            // and a load is in progress, so it never sits under an empty list.
            return mBlackUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mBlackUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new BlackUserItem(){
                @Override
                public void onClickItem(UserBean userBean, int position) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onLongClickItem(final UserBean userBean, final int position) {
                    // The dialog has a single item, so index 0 is the only choice that triggers
                    // cancelBlack.
                    new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_659)).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                // The position captured when the item was bound is used as-is.
                                cancelBlack(position, userBean);
                            }
                        }
                    }).show();
                }
            };
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        // Events can arrive while the activity has no host; the list is left untouched then.
        if (getActivity() == null) {
            return;
        }
        // A user blocked elsewhere is added unless already present. addNoRepeatData is also named
        // to skip repeats.
        if (!mUsersRecyclerAdapter.contains(event.user)) {
            mUsersRecyclerAdapter.addNoRepeatData(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (getActivity() == null) {
            return;
        }
        // The first row whose uid matches is removed, and the handler returns immediately. Unlike
        // the other handlers, it does not show the empty text when the list becomes empty.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        UserBean bean;
        for (int i = 0; i < users.size(); i++) {
            bean = users.get(i);
            if (bean.uid == event.user.uid) {
                mUsersRecyclerAdapter.removeData(i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Follow events remove the matching row. Only the empty text is set afterwards, not the
        // empty drawable that cancelBlack sets.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        UserBean bean;
        for (int i = 0; i < users.size(); i++) {
            bean = users.get(i);
            if (bean.uid == event.user.uid) {
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Same as the UserAttentionEvent handler: remove by uid, then show the empty text if no
        // rows remain.
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        UserBean bean;
        for (int i = 0; i < users.size(); i++) {
            bean = users.get(i);
            if (bean.uid == event.user.uid) {
                mUsersRecyclerAdapter.removeData(i);
                break;
            }
        }
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

}
