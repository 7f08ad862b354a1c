/*
 * Lets the user search for users by keyword and pick one to forward a message to, handing the
 * choice back to the caller as an activity result. The launchers put the message id, the preview
 * and an optional keyword into the intent, and onCreate reads them back. onCreate also wires the
 * search box, the search/cancel button and a paged loader whose requests all search on the shared
 * mKeyWord. Results reach the adapter through mGetUserByUserNameBeanListener, and the adapter also
 * decides when the load-more footer shows. mLastController holds the latest request, which is
 * cancelled before each new request and on back while loading.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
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

public class ForwardMessageSearchUserActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private EditText mSearchEditView;
    private TextView mSearchOrCancleView;
    private RecyclerView mRecyclerView;

    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PageDataLoader<UserListBean> mSearchUsersPageDataLoader;
    private String mKeyWord = "";
    /**
     * The handle of the most recent search request. Keeping only one handle lets a new search, or
     * back, cancel the older one, so stale pages cannot land in the adapter.
     */
    private Controller mLastController;

    /**
     * Set to -1 when the intent carries no message id. It is echoed back unchanged in the result
     * intent.
     */
    private long mMessageModelId;
    private String mMessagePreview;

    /**
     * Launches without a keyword, so the screen opens with an empty box and does not search. A
     * null activity makes this a no-op.
     */
    public static void launchForResult(final Activity activity, final int requestCode, long messageModelId, String messagePreview) {
        if (activity != null) {
            Intent intent = new Intent(activity, ForwardMessageSearchUserActivity.class).putExtra("messageModelId", messageModelId).putExtra("messagePreview", messagePreview);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Adds the keyword extra, which onPostCreate uses to start a search at once.
     */
    public static void launchForResult(final Activity activity, final int requestCode, String keyWord, long messageModelId, String messagePreview) {
        if (activity != null) {
            Intent intent = new Intent(activity, ForwardMessageSearchUserActivity.class).putExtra("messageModelId", messageModelId).putExtra("messagePreview", messagePreview);
            intent.putExtra("keyWord", keyWord);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Starts through the fragment, so the result is delivered to that fragment rather than to its
     * host activity. Nothing happens if the fragment is not attached.
     */
    public static void launchForResult(final Fragment fragment, final int requestCode, long messageModelId, String messagePreview) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ForwardMessageSearchUserActivity.class).putExtra("messageModelId", messageModelId).putExtra("messagePreview", messagePreview);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        mKeyWord = getIntent().getStringExtra("keyWord");
        mMessageModelId = getIntent().getLongExtra("messageModelId", -1);
        mMessagePreview = getIntent().getStringExtra("messagePreview");

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView) findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // Item animations are turned off, so replacing the whole list on a new search shows at
        // once.
        mRecyclerView.setItemAnimator(null);

        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The button label is the only record of its mode. Empty text gives it the
            // pet_text_802 label and hides the loading view; any other text gives it the
            // pet_text_818 label.
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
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
                // The branch is picked by comparing the displayed label with pet_text_818, so both
                // resources must resolve to different text. In search mode the keyboard is hidden
                // and the trimmed text is searched.
                if (mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);

                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                } else {
                    // In the other mode, an empty box closes the screen. Otherwise clearing the
                    // text makes the watcher restore the pet_text_802 label.
                    mLoadingView.setVisibility(View.GONE);

                    String keyword = mSearchEditView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        finish();
                    }
                    mSearchEditView.setText("");
                }
            }
        });
        // The last argument is fixed once when the loader is created: 5 on Wi-Fi, 2 otherwise. It
        // is not re-evaluated if the network changes later.
        mSearchUsersPageDataLoader = new PageDataLoader<UserListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<UserListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled first, so only the newest search can call the
                // listener.
                cancelController(mLastController);
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<UserListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages use the same call with the page number the loader supplies. The fixed
                // 0 is passed as on the first page, not pageNextNo.
                mLastController = UserController.getInstance().searchUserByKeyword(getLoginAccount(), mKeyWord, 0, pageNum, pageSize, listener);
            }
        };
        mSearchUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mSearchUsersPageDataLoader.setDelegateLoadListener(mGetUserByUserNameBeanListener);

        // The adapter starts with no data. The first onNext fills it.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // An automatic search runs only for a keyword that came from the intent.
        if (!TextUtils.isEmpty(mKeyWord)) {
            mLoadingView.setVisibility(View.VISIBLE);
            search(mKeyWord);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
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
                ForwardMessageSearchUserActivity.this.onBackPressed();
            }
        });
    }


    private void search(String keyword) {
        mKeyWord = keyword;
        mSearchEditView.setText(keyword);
        mSearchEditView.setSelection(keyword.length());
        mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
        mSearchUsersPageDataLoader.loadFirstPageData(false);
    }

    private Listener<UserListBean> mGetUserByUserNameBeanListener = new Listener<UserListBean>() {

        @Override
        public void onCacheComplete(Controller controller, UserListBean result) {
            // Cached results replace the list only when they hold users, so an empty cache never
            // wipes shown results.
            if (result != null) {
                if (result.users != null && !result.users.isEmpty()) {
                    mUsersRecyclerAdapter.setData(result.users);
                }
            }
        }

        // The first page replaces the list, later pages append, and an empty first page clears old
        // results. Load-more stays on while the last page had users and the adapter holds fewer
        // than result.count. For example, with count 45, a first page of 20 gives 20 < 45, so it
        // is enabled. If that first page returned fewer than the page size, say 12 of 45, the next
        // page is fetched at once. updateHeaderAndFooter runs only when the flag actually flips.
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
                if (result.users != null && !result.users.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mSearchUsersPageDataLoader.isLoadMoreEnabled()) {
                        mSearchUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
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
            // The callback may arrive after the activity is gone, so the UI is not touched then.
            if (getActivity() == null) {
                return;
            }
            // The no-data state is shown only if the finished search left the list empty.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1251));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // When nothing is shown, the failure replaces the list area. Otherwise existing
            // results stay and the error appears only as a toast.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mSearchUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };


    @Override
    public void onBackPressed() {
        // While the loading view is visible, back acts as cancel. It cancels the request, hides
        // the view, resets the label and clears the box instead of leaving the screen.
        if (mLoadingView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            cancelController(mLastController);
            mLoadingView.setVisibility(View.GONE);
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mSearchEditView.setText("");
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new SearchUserItem() {

                @Override
                public void onClickItem(UserBean model, int position) {
                    super.onClickItem(model, position);
                    clickItem(model);
                }

                // Items read the live field, so rows bound after a new search get the new keyword.
                @Override
                public String getKeyword() {
                    return mKeyWord;
                }

                // An icon tap goes straight to the confirm dialog without the item's own click
                // handling.
                @Override
                public void onClickIcon(UserBean model) {
                    clickItem(model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer needs all three conditions: load-more is enabled, the list is not empty
            // and the loader is fetching. So it never appears under an empty list or when idle.
            return mSearchUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mSearchUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        private void clickItem(final UserBean user) {
            // The dialog title is formatted with the user's display name, and the message preview
            // is the body. Only the first button has a callback; it returns RESULT_OK with the
            // user and message id and closes. The second button passes null.
            getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1105), user.getDisplayName()), mMessagePreview, PetStringUtil.getString(R.string.pet_text_1172), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Intent result = new Intent();
                    result.putExtra("user", user);
                    result.putExtra("messageModelId", mMessageModelId);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }, null);
        }
    }
}
