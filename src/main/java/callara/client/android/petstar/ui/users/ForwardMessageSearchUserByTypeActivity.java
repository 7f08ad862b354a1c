/*
 * Lets the user choose a recipient for a forwarded message by searching users by keyword within a
 * type given by the caller, then returns the chosen user and the message id as the result. Each
 * non-empty text edit, or a click on mSearchOrCancleView while it shows the pet_text_818 string,
 * stores the keyword in mKeyWord and asks the PageDataLoader for a first page. The loader's
 * callbacks query UserController with that keyword, and the replies pass through
 * mGetUserByUserNameBeanListener into UsersRecyclerAdapter. mLastController lets each new request
 * cancel the one before it. Event bus handlers, registered in onPostCreate and unregistered in
 * onRelease, keep the attention, nickname and note fields of listed users current.
 */
package callara.client.android.petstar.ui.users;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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

public class ForwardMessageSearchUserByTypeActivity extends PetstarActivity {

    /**
     * Intent extra key for the search type; launchForResult writes it and onCreate reads it, so
     * both sides must use this same key.
     */
    private static final String SEARCH_TYPE = "type";
    /**
     * Request code checked in onActivityResult; a result that arrives with any other code is
     * ignored.
     */
    private static final int REQUEST_CODE_CHOICE_USER = 2448;

    private EditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Handle of the newest search request; it is cancelled before each new request and on back
     * while loading, so a late reply for an older keyword does not mix into newer results.
     */
    private Controller mLastController;
    /**
     * Keyword of the current search, read by both loader callbacks for every page and by each row
     * through getKeyword; only search assigns it.
     */
    private String mKeyWord = "";
    private int mType;
    /**
     * Id of the message being forwarded, -1 when the launching intent lacks it; passed back
     * unchanged in the result.
     */
    private long mMessageModelId;
    private String mMessagePreview;

    /**
     * Launches through the fragment so that the fragment's onActivityResult receives the chosen
     * user; does nothing when the fragment is null or not attached to an activity.
     */
    public static void launchForResult(Fragment fragment, int requestCode, int type, long messageModelId,
            String messagePreview) {
        if (fragment == null || fragment.getActivity() == null) {
            return ;
        }
        Intent intent = new Intent(fragment.getActivity(), ForwardMessageSearchUserByTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, type);
        intent.putExtra("messageModelId", messageModelId);
        intent.putExtra("messagePreview", messagePreview);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        // Defaults to 0 when the extra is absent; passed unchanged to every searchUserByKeyword
        // call.
        mType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        mMessageModelId = getIntent().getLongExtra("messageModelId", -1);
        mMessagePreview = getIntent().getStringExtra("messagePreview");
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, the single-row refreshes from updateItem are not animated.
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
                // Trimmed first, so text made only of spaces counts as empty: it hides the loading
                // view and starts no search.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    // Every edit that leaves a non-empty keyword starts a new first-page search,
                    // and the loader callbacks cancel the request still pending.
                    search(keyword);
                }
            }
        });
        mSearchOrCancleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                // The label decides the action: when it reads the pet_text_818 string the click
                // searches with the current text and hides the keyboard; otherwise it clears the
                // field.
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string
                        .pet_text_818))) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
                } else {
                    /*如果已经没有内容，再次点击取消输入，则退出Activity*/
                    String keyword = mSearchEditView.getText().toString().trim();
                    // A click while the field is already empty closes the screen; the lines below
                    // still run and clear the field.
                    if (TextUtils.isEmpty(keyword)) {
                        finish();
                    }
                    mSearchEditView.setText("");
                    mLoadingView.setVisibility(View.GONE);
                }

            }
        });

        // Pages hold 20 users; the last argument is 5 when Wi-Fi is connected and 2 otherwise,
        // read once at creation. Both overrides send the same query and differ only in the page
        // number the loader passes.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils
                .isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(callara.client.android.library.controller.core.Listener<UserListBean>
                    listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means only the newest request can deliver results to the
                // listener.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord,
                        mType, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(callara.client.android.library.controller.core.Listener<UserListBean>
                    listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord,
                        mType, pageNum, pageSize, listener);
            }
        };

        // The loader shows its loading, no-data and failure states through mLoadingView, and
        // forwards each reply to mGetUserByUserNameBeanListener, which fills the adapter.
        mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);
        // The adapter starts without a data list; rows appear only once the listener sets data.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registration happens after onCreate has built the adapter, which every event handler
        // reads.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Pairs with the registration in onPostCreate, so no events reach this screen after
        // release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a user chosen on a screen opened with REQUEST_CODE_CHOICE_USER back to this
        // screen's caller, using the same "user" and "messageModelId" keys as clickItem, so the
        // caller reads one result format. Without a user in the data, the screen stays open.
        if (requestCode == REQUEST_CODE_CHOICE_USER && resultCode == RESULT_OK && data != null) {
            UserBean user = (UserBean) data.getSerializableExtra("user");
            long messageModelId = data.getLongExtra("messageModelId", -1);
            if (user != null) {
                Intent intent = new Intent();
                intent.putExtra("user", user);
                intent.putExtra("messageModelId", messageModelId);
                setResult(RESULT_OK, intent);
                finish();
            }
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
                onBackPressed();
            }
        });
    }

    /**
     * Receives every page reply from the loader; it replaces or appends rows and decides whether
     * more pages may be loaded.
     */
    private callara.client.android.library.controller.core.Listener<UserListBean>
            mGetUserByUserNameBeanListener = new callara.client.android.library.controller.core.Listener<UserListBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserListBean result) {
                // A cached reply replaces the rows only when it holds users, and always switches
                // load-more off, so a cached page never leads to further page loads.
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
                        // The first page replaces the list; later pages are appended.
                        if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.setData(result.users);
                        } else {
                            mUsersRecyclerAdapter.addDatas(result.users);
                        }
                    } else if (mSearchUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(new ArrayList<UserBean>());
                    }

                    // Paging stops when a page is empty or the adapter holds at least the server's
                    // total count. Example with count 45 and page size 20: pages of 20, 20 and 5
                    // give 20, 40 and 45 rows, and only the third reaches 45 >= 45 and turns
                    // load-more off.
                    if (result.users == null || result.users.isEmpty() || (mUsersRecyclerAdapter.getDataCount()
                            >= result.count)) {
                        // The footer is refreshed only when the flag actually changes, since
                        // hasFootView reads it.
                        if (mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                            mSearchUsersPageDataLoader.setLoadMoreEnabled(false);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                            mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // A short first page that still leaves users to fetch triggers the next
                        // page at once. Example: 12 users of a count of 30 with page size 20; 12 <
                        // 30 keeps load-more on, and 12 < 20 loads page two without any scrolling.
                        if (mSearchUsersPageDataLoader.isLoadFirstData() && (mUsersRecyclerAdapter.getDataCount()
                                < mSearchUsersPageDataLoader.getPageSize())) {
                            mSearchUsersPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The activity check skips results that arrive after the screen has gone; the
                // no-data view appears only when no row was loaded.
                if (getActivity() != null) {
                    if (mUsersRecyclerAdapter.isDataEmpty()) {
                        mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The failure view replaces the list only when there are no rows; otherwise the
                // rows stay and a toast shows the error detail.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
    };

    /**
     * The keyword is stored before loading because the loader callbacks read mKeyWord rather than
     * taking it as an argument.
     */
    private void search(String keyword) {
        mKeyWord = keyword;
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    /**
     * While the loading view is visible, back cancels the request and clears the field instead of
     * leaving; clearing the field runs afterTextChanged with an empty keyword. A back press with
     * the loading view hidden leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mLoadingView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            cancelController(mLastController);
            mLoadingView.setVisibility(View.GONE);
            mSearchEditView.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<UserBean> list = mUsersRecyclerAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            UserBean temp = list.get(i);
            if (temp.uid == event.user.uid) {
                temp.setAttention(true);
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
            UserBean temp = list.get(i);
            if (temp.uid == event.user.uid) {
                temp.setAttention(false);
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
            UserBean temp = list.get(i);
            if (temp.uid == event.user.uid) {
                temp.nickName = event.user.nickName;
                temp.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Rows are SearchUserItem views; a click on the row or on its icon opens the same forward
     * confirmation, and the footer is a LoadMoreFootItem.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new SearchUserItem() {
                @Override
                public void onClickItem(final UserBean model, int position) {
                    // The base item's click handling runs before the forward dialog opens.
                    super.onClickItem(model, position);
                    clickItem(model);
                }

                @Override
                public String getKeyword() {
                    // Rows read the live keyword, so they reflect whichever search filled the
                    // list.
                    return mKeyWord;
                }

                @Override
                public void onClickIcon(final UserBean model) {
                    clickItem(model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row exists and a page
            // request is in flight; an empty list is left to the loader's own views.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader
                    .isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * Asks for confirmation with the user's display name formatted into the pet_text_1105
         * string and the message preview as the body. The given callback returns the user and
         * mMessageModelId under the same keys onActivityResult relays, then closes the screen; the
         * final argument is null.
         */
        private void clickItem(final UserBean user) {
            getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1105),
                    user.getDisplayName()), mMessagePreview,
                    PetStringUtil.getString(R.string.pet_text_1172), PetStringUtil.getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent();
                            intent.putExtra("user", user);
                            intent.putExtra("messageModelId", mMessageModelId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, null);
        }
    }
}
