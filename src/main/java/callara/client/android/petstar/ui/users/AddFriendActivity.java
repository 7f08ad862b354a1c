/*
 * Shows a paged list of recommended users under a head row of shortcuts (search, QR scan, nearby
 * users, invite) and lets the user follow or unfollow each one. A PageDataLoader drives requests
 * to UserController.getRecommendUsers, and every response goes through mGetUserAttentionsListener.
 * That listener fills the UsersRecyclerAdapter and turns load-more on or off by comparing the
 * shown count with the server's total. onCheckData starts the first load, pull-to-refresh reloads
 * page one, and onRelease cancels the request in flight. EventBus events raised elsewhere patch
 * the follow flag, note and nickname of rows already on screen.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendHeadItem;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 消息 添加朋友
 */

public class AddFriendActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    /**
     * Holds the paging state that both the response listener and the adapter's footer read: the
     * first-page flag, the loading flag, the load-more switch and the page size.
     */
    private PageDataLoader<GetRecommendUsersBean> mUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Handle of the latest recommend-users request. Each page request cancels it before starting a
     * new one, and onRelease cancels it too, so a superseded request is dropped before its
     * replacement begins.
     */
    private Controller mLastController;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddFriendActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_invite_friend);
        initTitleBar();
        mRecyclerView = (RecyclerView) findViewById(R.id.search_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider colour is an opaque light grey. Position 0, the first row, gets no divider,
        // and every other position defers to the base class.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(),0xffcccccc) {
            @Override
            public boolean isNeedDivider(int position) {
                return position == 0 ? false : super.isNeedDivider(position);
            }
        });
        // With no item animator, the updateItem calls in the event handlers redraw a row without a
        // change animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one with needCache false, unlike the initial load
                // in onCheckData, which passes true.
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last argument is read once here, 5 on Wi-Fi and 2 otherwise, so a later network
        // change does not alter it.
        mUsersPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // First and next pages use the same request and differ only in the pageNum the
                // loader supplies. needCache and pageNextNo are not forwarded to the controller.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(),pageNum,pageSize,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(),pageNum,pageSize,listener);
            }

        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Every request callback is routed to mGetUserAttentionsListener, which is the only place
        // the adapter receives users.
        mUsersPageDataLoader.setDelegateLoadListener(mGetUserAttentionsListener);
        // The adapter starts with no data; the first page arrives after onCheckData.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // The bus is registered here and unregistered in onRelease, so the three onEventMainThread
        // handlers only fire in between.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when the list is empty and nothing is loading, so returning to a filled
        // screen does not refetch. Because cache is allowed, onCacheComplete may fill the list
        // before the network reply arrives.
        if(mUsersRecyclerAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancelling here stops a pending page reply from reaching the adapter after release.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter is only assigned at the end of onCreate.
        if(mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_617));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
               finish();
            }
        });
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AddFriendHeadItem(getContext(), mRecyclerView) {
                @Override
                public void onClickSearch() {
                    // The second argument, 2, is passed as given. Every shortcut except invite
                    // also logs its own statistics event.
                    SearchUserActivity.launch(AddFriendActivity.this.getActivity(), 2);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ADD_FRIEND_SEARCH));
                }

                @Override
                public void onClickScanQrcode() {
                    CaptureActivity.launch(AddFriendActivity.this.getActivity());
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ADD_FRIEND_QRCODE));
                }

                @Override
                public void onClickNearUsers() {
                    NearUsersActivity.launch(AddFriendActivity.this.getActivity());
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ADD_FRIEND_NEARBY));
                }

                @Override
                public void onClickInviteFriend() {
                    InviteFriendActivity.launch(AddFriendActivity.this.getActivity());
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new AddFriendItem(){
                @Override
                public void onClickAttention(callara.client.android.library.bean.UserBean model) {
                    // The follow flag is set on the row model before the request is sent. The
                    // error listener only shows a toast, so a failed request leaves the flag true.
                    // The statistics event with type 1 is logged whether or not the request
                    // succeeds.
                    model.setAttention(true);
                    UserController.getInstance().addFriend(AddFriendActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(AddFriendActivity.this.getActivity(), error.getDetail());
                        }
                    });
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("type",1);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INTEREST_FRIEND_ATTENTION,params));
                }

                @Override
                public void onClickUnAttention(callara.client.android.library.bean.UserBean model) {
                    // Mirror of the follow click: the flag is cleared up front, an error only
                    // toasts, and the event is logged with type 2.
                    model.setAttention(false);
                    UserController.getInstance().delFriend(AddFriendActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(AddFriendActivity.this.getActivity(), error.getDetail());
                        }
                    });
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("type",2);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INTEREST_FRIEND_ATTENTION,params));
                }

                @Override
                public void onClickItem(callara.client.android.library.bean.UserBean model, int position) {
                    // Opens the user's space with both the uid and the full model.
                    UserSpaceActivity.launch(AddFriendActivity.this.getActivity(),model.uid,model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while a page is loading, load-more is on and at least one user
            // is listed, so an empty or idle list has no footer.
            return mUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /**
     * Shared callback for cached and network pages. Whether to replace or append is decided by the
     * loader's isLoadFirstData.
     */
    private Listener<GetRecommendUsersBean> mGetUserAttentionsListener = new Listener<GetRecommendUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller,GetRecommendUsersBean result) {
            // For a cached page, a non-empty list replaces the data on the first page and is
            // appended otherwise. An empty list changes nothing, and the load-more state is left
            // to onNext.
            if (result.users != null && !result.users.isEmpty()) {
                if (mUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.users);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.users);
                }
            }
        }

        @Override
        public void onNext(Controller controller,GetRecommendUsersBean result) {
            if(result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                }
                // Load-more stays on while users came back and the shown count is below
                // result.count. Example: with count 45 and a first page of 20, 20 < 45, so it is
                // switched on. Once 45 are shown, or a page returns empty, the else branch
                // switches it off.
                if (result.users != null && !result.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(true);
                        // The header and footer are refreshed only when the switch actually flips,
                        // since hasFootView reads it.
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // A short first page with more users left triggers the next page at once.
                    // Example with page size 20: a first reply of 12 users and count 45 calls
                    // loadNextPageData, while a full first page of 20 does not.
                    if (mUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() <
                            mUsersPageDataLoader.getPageSize()) {
                        mUsersPageDataLoader.loadNextPageData();
                    }
                } else if (mUsersPageDataLoader.isLoadMoreEnabled()) {
                    mUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onError(Controller controller,ClientException error) {
            // Errors only show a toast; the list and the load-more state stay as they were.
            ToastUtils.show(getContext(), error.getDetail());
        }
    };

    // =============================消息事件================================////////

    /**
     * 添加好友事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Finds the first row whose uid matches, sets its follow flag and redraws only that row.
        // Users not in the list are ignored, and only the first match changes.
        List<UserBean> data = mUsersRecyclerAdapter.getData();
        int realCount = data.size();
        for (int i = 0; i < realCount; i++) {
            UserBean userBean = data.get(i);
            if (event.user.uid == userBean.uid) {
                userBean.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * 移除好友事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Mirror of the follow handler that clears the flag instead.
        List<UserBean> data = mUsersRecyclerAdapter.getData();
        int realCount = data.size();
        for (int i = 0; i < realCount; i++) {
            UserBean userBean = data.get(i);
            if (event.user.uid == userBean.uid) {
                userBean.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> data = mUsersRecyclerAdapter.getData();
        int realCount = data.size();
        for (int i = 0; i < realCount; i++) {
            UserBean userBean = data.get(i);
            if (event.user.uid == userBean.uid) {
                // Copies both note and nickname from the event's user onto the shown row before
                // redrawing it.
                userBean.note = event.user.note;
                userBean.nickName = event.user.nickName;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

}
