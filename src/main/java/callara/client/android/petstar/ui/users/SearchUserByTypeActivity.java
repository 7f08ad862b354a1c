/*
 * Shows a user search screen whose search type and row-click action come from the launch intent,
 * and lists the results in pages. Every non-empty, trimmed change to the edit box calls search,
 * which stores the keyword and asks the PageDataLoader for page one. The loader's callbacks call
 * UserController.searchUserByKeyword and keep only the newest request in mLastController. Results
 * flow back through mGetUserByUserNameBeanListener, which replaces or appends adapter rows and
 * turns load-more on or off. Event-bus handlers, registered in onPostCreate and unregistered in
 * onRelease, refresh matching rows when follow state, nickname or note changes elsewhere.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.users.adapteritem.SearchUserItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class SearchUserByTypeActivity extends PetstarActivity {

    /**
     * With any value other than these two, a row click runs only the base item's onClickItem and
     * opens nothing.
     */
    public static final int CLICK_ITEM_ACTION_CHAT = 1;//点击跳转消息
    public static final int CLICK_ITEM_ACTION_SPACE = 2;//点击跳转用户空间

    /**
     * Intent extra keys written by launch and read back in onCreate.
     */
    private static final String SEARCH_TYPE = "type";
    private static final String CLICK_ITEM_ACTION = "click_action";

    private LoadingView mLoadingView;

    private EditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private RecyclerView mRecyclerView;

    /**
     * Installed as the loader's delegate listener in onCreate, so it receives the cache, page,
     * completion and error callbacks for every search request.
     */
    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {
        @Override
        public void onCacheComplete(Controller controller, UserListBean result) {
            // A non-empty cached result replaces the rows, and load-more is switched off here
            // until onNext decides again from fresh data.
            if (result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    mUsersRecyclerAdapter.setData(result.users);
                }
                if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                    mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onNext(Controller controller, UserListBean result) {
            if (result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                } else if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(new ArrayList<UserBean>());
                }

                // Load-more stays on only while the last page had rows and the adapter holds fewer
                // than result.count; e.g. count 45: after 20 rows it is enabled, and after 45 rows
                // it is disabled.
                if (result.users != null && !result.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page filled less than a page but more results exist, the next
                    // page is requested at once; e.g. 12 rows against a page size of 20 with count
                    // 30 triggers loadNextPageData.
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    // No rows came back or everything is loaded, so the load-more footer is
                    // removed.
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The null check skips the no-data view once the activity is gone.
            if (getActivity() != null && mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown, the loader's failure view is used; otherwise a toast reports the
            // error and the existing rows stay.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };
    /**
     * Starts empty, not null, because the footer span and getKeyword read it before any search.
     */
    private String mKeyWord = "";
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    /**
     * Holds the request in flight so that it can be cancelled before the next one starts or on
     * back press.
     */
    private Controller mLastController;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private int mType;
    private int mClickItemAction;

    /**
     * A null context is ignored and nothing is launched.
     */
    public static void launch(Activity context, int searchType, int action) {
        if (context != null) {
            Intent intent = new Intent(context, SearchUserByTypeActivity.class).putExtra(SEARCH_TYPE, searchType);
            intent.putExtra(CLICK_ITEM_ACTION, action);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // Defaults to 0 when the extra is missing and is passed unchanged into every search
        // request.
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        // Missing action defaults to opening the user space.
        mClickItemAction = getIntent().getIntExtra(CLICK_ITEM_ACTION, CLICK_ITEM_ACTION_SPACE);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        // Without an animator, rows refreshed by updateItem are redrawn without change animations.
        mRecyclerView.setItemAnimator(null);
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching is live: each edit starts a new request with no delay, and an emptied
                // box resets the button text and hides the loading view.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    search(keyword);
                }
            }
        });
        mSearchOrCancleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The button runs a search only when its text equals the title string; otherwise
                // it cancels: an empty box closes the screen, and a non-empty one is cleared,
                // which fires afterTextChanged with empty text.
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                } else {
                    String keyword = mSearchEditView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        finish();
                    }
                    mSearchEditView.setText("");
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
        // Both callbacks build the same request from the current mKeyWord and mType and differ
        // only in the page number the loader supplies.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView,
                true,
                20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long dayidx, int pageNum, int pageSize) {
                // Cancelling first stops a slower reply for an older keyword from overwriting the
                // newer results.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long dayidx, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, mType, pageNum, pageSize, listener);
            }
        };
        // The loader shows loading and failure states through mLoadingView and passes its results
        // on to the delegate listener above.
        mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
        // The adapter starts with no data; the first onNext or cache callback fills it.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Hides the keyboard so it does not stay open after the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Routing the title back button through onBackPressed makes it follow the same
                // two-step cancel-then-leave logic.
                SearchUserByTypeActivity.this.onBackPressed();
            }
        });
    }

    /**
     * mKeyWord must be set before loadFirstPageData, because the loader callbacks read it to build
     * the request, and the footer is refreshed so it shows the new keyword.
     */
    private void search(String keyword) {
        mKeyWord = keyword;
        mUsersRecyclerAdapter.updateHeaderAndFooter();
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    @Override
    public void onBackPressed() {
        // A visible loading view means a search is active: the first back cancels the request and
        // clears the box, and only a later back leaves the screen.
        if (mLoadingView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            cancelController(mLastController);
            mLoadingView.setVisibility(View.GONE);
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mSearchEditView.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // A linear scan by uid updates only the first matching row and then stops.
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean item = list.get(i);
            if (item.uid == event.user.uid) {
                item.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean item = list.get(i);
            if (item.uid == event.user.uid) {
                item.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean item = list.get(i);
            if (item.uid == event.user.uid) {
                // Only the nickname and note are copied from the event's user; the other fields
                // keep their search values.
                item.nickName = event.user.nickName;
                item.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            // Each row reads the live keyword through getKeyword, so it always reflects the
            // current search rather than the search that created it.
            return new SearchUserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    super.onClickItem(model, position);
                    if (mClickItemAction == CLICK_ITEM_ACTION_SPACE) {
                        UserSpaceActivity.launch(getActivity(), model.uid, model);
                    } else if (mClickItemAction == CLICK_ITEM_ACTION_CHAT) {
                        UserMessageActivity.launch(getActivity(), model);
                    }
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean model) {
                    // Tapping the icon always opens the user space, whatever the click action is.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer is always present; onCreateFootItem chooses which kind to build.
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A loading footer is used while more pages exist and rows are shown; otherwise the
            // footer opens SearchUserActivity with the current keyword and click action.
            if (mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0) {
                return new LoadMoreFootItem(getContext(), mRecyclerView);
            } else {
                return new AdapterFootItem(getContext(), mRecyclerView) {
                    private TextView footTextView;
                    @Override
                    public int getLayoutResId() {
                        return R.layout.search_user_list_item_foot;
                    }

                    @Override
                    public void onBindViews(View root) {
                        footTextView = (TextView) root.findViewById(R.id.search_in_yourpet);
                    }

                    @Override
                    public void onSetViews() {
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClickNotFast(View v) {
                                SearchUserActivity.launch(getActivity(), mKeyWord, mClickItemAction);
                            }
                        });
                    }

                    @Override
                    public void onUpdateViews() {
                        String footText = PetStringUtil.getString(R.string.pet_text_343);
                        SpannableString span = new SpannableString(footText + mKeyWord);
                        // Only the keyword after the prefix is coloured; e.g. a 5-character prefix
                        // and the keyword "cat" colour characters 5 to 8.
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#507daf")), footText.length(), footText.length() + mKeyWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        footTextView.setText(span);
                    }
                };
            }
        }
    }
}
