/*
 * Shows a paged list of users matching a keyword, opened through launch and searchable again from
 * an edit box whose button switches between search and clear according to its own label. search()
 * stores the keyword in mKeyWord, which both page callbacks of the PageDataLoader read at request
 * time, and then asks for the first page. Each page reaches mGetUserByUserNameBeanListener, which
 * replaces or extends the adapter rows and turns load-more on or off by comparing the row count
 * with the server's total. The activity is registered on the common event bus between onPostCreate
 * and onRelease, and attention and note events then patch the matching row in place.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class SearchHttpAttentionUserActivity extends PetstarActivity {

    /**
     * Intent extra key that launch writes and onCreate reads back as the starting keyword.
     */
    private static final String KEYWORD = "keyword";

    /**
     * Its label also serves as state: the click handler searches when the text equals pet_text_818
     * and clears the box otherwise.
     */
    private TextView mSearchOrCancleView;
    private EditText mSearchEditView;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;

    /**
     * Handle of the newest page request; each page callback passes it to cancelController before
     * storing the new request's handle here.
     */
    private Controller mLastController;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    /**
     * Shared keyword of the current search, read by both page callbacks and by every row's
     * getKeyword; it can be null right after onCreate when the intent has no extra, until search()
     * normalises it.
     */
    private String mKeyWord = "";

    public static void launch(Activity activity, String keyword) {
        Intent intent = new Intent(activity, SearchHttpAttentionUserActivity.class).putExtra(KEYWORD, keyword);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // getStringExtra returns null when the extra is missing, which onPostCreate handles with
        // TextUtils.isEmpty.
        mKeyWord = getIntent().getStringExtra(KEYWORD);
        
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // The search row is hidden, yet the edit box and button below are still wired, and
        // search() still writes the keyword into the box.
        findViewById(R.id.search_layout).setVisibility(View.GONE);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, updateItem redraws a row without a change animation.
        mRecyclerView.setItemAnimator(null);
        mSearchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes input of spaces only count as empty.
                String keyword = editable.toString().trim();
                // Empty input sets the clear-style label and hides the loading view; any other
                // input sets pet_text_818, which the click handler reads as a search request.
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });
        mSearchOrCancleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {

                // The action is chosen by comparing the visible label, so both branches depend on
                // afterTextChanged and search() keeping that label current.
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                } else {
                    // Clearing the box fires afterTextChanged with empty text, which resets the
                    // label.
                    mSearchEditView.setText("");
                    mLoadingView.setVisibility(View.GONE);
                }
            }

        });
        // Pages hold 20 users; the last argument is 5 on Wi-Fi and 2 otherwise, and this is
        // decided once when the activity is created.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(this.getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNum, pageSize, listener);
            }
        };
        // The loader controls the shared loading view, and every page result is also forwarded to
        // the delegate listener that fills the adapter.
        mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // The adapter starts without data; rows arrive only through the delegate listener.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
       
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registering here pairs with the unregister in onRelease, so the bus handlers run only
        // between the two.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // An automatic first search runs only when launch supplied a non-empty keyword.
        if (!TextUtils.isEmpty(mKeyWord)) {
            mLoadingView.setVisibility(View.VISIBLE);
            search(mKeyWord);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mUsersRecyclerAdapter) {
            mUsersRecyclerAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_192));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void search(String keyword) {
        // Null becomes "" so that setSelection(keyword.length()) cannot fail; for "cat" the cursor
        // is placed at 3, after the text.
        keyword = null == keyword ? "" : keyword;
        mKeyWord = keyword;
        // setText fires afterTextChanged, which sets the search label for non-empty text; the next
        // lines then set the clear label, so after a search the button clears the box.
        mSearchEditView.setText(keyword);
        mSearchEditView.setSelection(keyword.length());
        mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
        // Goes through the loader, which calls onLoadFirstPageData; results arrive in
        // mGetUserByUserNameBeanListener.
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * Finds the row by uid, marks it as attended and redraws only that row; it stops at the first
     * match, so any duplicate uid rows stay unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean user = list.get(i);
            if (user.uid == event.user.uid) {
                user.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Same uid search as above, but clears the attention flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean user = list.get(i);
            if (user.uid == event.user.uid) {
                user.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Copies the nickname and note from the event onto the first row with the same uid and redraws
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean user = list.get(i);
            if (user.uid == event.user.uid) {
                user.nickName = event.user.nickName;
                user.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Builds one SearchUserItem for every view type: a row click opens UserMessageActivity, an
     * icon click opens UserSpaceActivity, and getKeyword hands the current mKeyWord to the row.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int viewType) {
            return new SearchUserItem() {

                @Override
                public void onClickItem(UserBean model, int position) {
                    super.onClickItem(model, position);
                    UserMessageActivity.launch(getActivity(), model);
                }

                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(UserBean model) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is enabled, the list has rows and a load is
            // running, so an empty list never shows it.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /**************************************** delegate Listener ******************************************/
    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {

        @Override
        public void onNext(Controller controller, UserListBean userListBean) {
            if (userListBean != null) {
                if (userListBean.users != null && !userListBean.users.isEmpty()) {
                    if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userListBean.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(userListBean.users);
                    }
                } else if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.clearDatas();
                }

                // The same condition also fails when the server reports a count at or below the
                // rows already shown, and load-more is then switched off.
                if (null != userListBean.users && !userListBean.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < userListBean.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }

                    // When a first page brings back fewer rows than the page size but the total is
                    // larger, for example 12 of 30, the next page is requested right away so the
                    // list fills.
                    if (mSearchUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mSearchUsersPageDataLoader.getPageSize()) {
                        mSearchUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }

            }
        }

        @Override
        public void onComplete(Controller controller) {
            // getActivity is checked before touching the UI; an empty result after completion
            // shows the no-data view with pet_text_1251.
            if (null != getActivity()) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows, the failure replaces the list view; with rows already shown, only a
            // toast appears and the loaded results stay visible.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

}
