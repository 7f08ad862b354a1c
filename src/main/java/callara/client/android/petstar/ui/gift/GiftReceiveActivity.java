/*
 * Shows a paged list of gifts received by one user, with pull-to-refresh, a loading, empty and
 * failure view, and a tap-through from each row to a user's profile. launch passes the user id,
 * and onCreate checks it before building anything. Views come first, then the title bar, then the
 * page loader and adapter, because the loader is constructed with the list view and the loading
 * view. The loader asks GiftController for each page, and the delegate listener fills the adapter
 * and switches load-more by comparing the row count with the total the server reports.
 * mLastController holds the one request in flight; it is cancelled before each new request and on
 * release.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftReceiveItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class GiftReceiveActivity extends PetstarActivity {
    /**
     * The id must be positive, or the activity closes as soon as it is created.
     */
    public static void launch(Activity activity, long userId) {
        Intent intent = new Intent(activity, GiftReceiveActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    private long mUserId;

    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mGiftReceiveListView;
    private GiftReceiveAdapter mAdapter;

    private PageDataLoader<GiftReceiveListBean> mPageLoader;
    private Controller mLastController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so it takes the same path as an invalid id.
        mUserId = this.getIntent().getLongExtra("userId", 0);
        if (mUserId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_gift_receive);
            initView();
            initTitleBar();
            initPageLoader();
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads with the cache allowed only when no rows are shown and no request is running, so
        // returning to the screen neither repeats a request nor replaces rows already shown.
        if (mAdapter.isDataEmpty() && !mPageLoader.isLoadingData()) {
            loadData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the pending request so its callbacks do not reach views that have been released.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private void loadData(boolean needCache) {
        mPageLoader.loadFirstPageData(needCache);
    }

    private Listener<GiftReceiveListBean> getGiftReceiveListener() {
        return new Listener<GiftReceiveListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftReceiveListBean result) {
                if (result != null) {
                    // Cached rows are shown first; a fresh first page in onNext then replaces them
                    // through setData.
                    mAdapter.setData(result.receives);
                }
            }

            @Override
            public void onNext(Controller controller, GiftReceiveListBean result) {
                if (result != null) {
                    if (result.receives != null && !result.receives.isEmpty()) {
                        // A first-page result replaces all rows, as after a refresh, and later
                        // pages are appended.
                        if (mPageLoader.isLoadFirstData()) {
                            mAdapter.setData(result.receives);
                        } else {
                            mAdapter.addDatas(result.receives);
                        }
                    }

                    // Turns load-more off when a page comes back empty or the adapter already
                    // holds the server's total. With a total of 45 and pages of 20, it stays on
                    // after 20 and 40 rows and goes off at 45. The header and footer are redrawn
                    // only when the flag actually changes.
                    if (result.receives == null || result.receives.isEmpty() || mAdapter.getDataCount() >= result.count) {
                        if (mPageLoader.isLoadMoreEnabled()) {
                            mPageLoader.setLoadMoreEnabled(false);
                            mAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mPageLoader.isLoadMoreEnabled()) {
                            mPageLoader.setLoadMoreEnabled(true);
                            mAdapter.updateHeaderAndFooter();
                        }

                        // If the first page is short but the total says more rows exist, the next
                        // page is fetched at once to fill the screen. For example, with a page
                        // size of 20, a first page of 12 rows and a total of 50, page two is
                        // requested straight away.
                        if (mPageLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageLoader.getPageSize()) {
                            mPageLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty state appears only when the request finishes with no rows at all.
                if (mAdapter.isDataEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the full failure view is shown and its retry skips the cache. When
                // rows are already shown, a toast reports the error and keeps them visible.
                if (mAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGiftReceiveListView = (FixedRecyclerView) findViewById(R.id.gift_receive_list);
        mGiftReceiveListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh always skips the cache so it fetches fresh data.
                loadData(false);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.pet_text_2050));
    }

    private void initPageLoader() {
        // The Wi-Fi state is read once, here, so a later change of network does not change the
        // value passed to the loader.
        mPageLoader = new PageDataLoader<GiftReceiveListBean>(mGiftReceiveListView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftReceiveListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first leaves at most one request open, so a late response cannot mix
                // its rows into a newer load.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().receives(getLoginAccount(), needCache, mUserId, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftReceiveListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Pages after the first never use the cache.
                mLastController = GiftController.getInstance().receives(getLoginAccount(), false, mUserId, pageNum, pageSize, listener);
            }
        };
        mPageLoader.setDepositLoadingView(mLoadingView);
        mPageLoader.setDelegateLoadListener(getGiftReceiveListener());
        mPageLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // The adapter starts empty, and its rows come only from the listener callbacks above.
        mAdapter = new GiftReceiveAdapter(null);
        mGiftReceiveListView.setAdapter(mAdapter);
    }

    private class GiftReceiveAdapter extends CommonRcvAdapter<GiftReceiveBean> {
        protected GiftReceiveAdapter(List<GiftReceiveBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftReceiveBean> onCreateItem(int itemViewType) {
            return new GiftReceiveItem() {
                @Override
                public void onClickUserName() {
                    // Opens the profile of the row's user, passing both the uid and the user bean.
                    UserSpaceActivity.launch(getActivity(), getModel().user.uid, getModel().user);
                }
            };
        }
    }
}
