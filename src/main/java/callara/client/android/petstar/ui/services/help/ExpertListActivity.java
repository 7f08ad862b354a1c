/*
 * Shows a paged list of experts for one category, passed in as a type and a name. A PageDataLoader
 * drives paging through onLoadFirstPageData and onLoadNextPageData. Both issue a getExpertList
 * request and keep the returned Controller in mLastController, so a newer request cancels the
 * older one. The loader also owns the pull-to-refresh and loading views. It forwards results to
 * the listener built by getExpertListListener, which fills the adapter and turns load-more on or
 * off. Tapping an expert opens ExpertSpaceActivity with that expert's uid.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class ExpertListActivity extends PetstarActivity {

    private static final String CATEGORY_TYPE = "category_type";
    private static final String CATEGORY_NAME = "category_name";

    private PageDataLoader<ExpertListBean> mExpertsPageDataLoader;
    private ExpertAdapter mExpertsAdapter;

    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private Controller mLastController;

    private int mCategoryType;
    private String mCategoryName;

    /**
     * Does nothing when activity is null. categoryType must not be 0, because onCreate treats 0 as
     * a missing category.
     */
    public static void launch(Activity activity, int categoryType, String categoryName) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertListActivity.class)
                    .putExtra(CATEGORY_TYPE, categoryType)
                    .putExtra(CATEGORY_NAME, categoryName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mCategoryType = intent.getIntExtra(CATEGORY_TYPE, 0);
        mCategoryName = intent.getStringExtra(CATEGORY_NAME);
        // A missing or zero category type finishes the activity before any view or loader is
        // built. This is why onDestroy checks the adapter for null.
        if (mCategoryType == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_expert);

            initTitleBar();

            mLoadingView = (LoadingView) findViewById(R.id.loadingView);

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
            recyclerView.setItemAnimator(null);

            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads the first page and skips the cache.
                    mExpertsPageDataLoader.loadFirstPageData(false);
                }
            });

            // More pages are preloaded on Wi-Fi (5) than on other networks (2).
            int preloadPageSize = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
            mExpertsPageDataLoader = new PageDataLoader<ExpertListBean>(recyclerView, false, 20, preloadPageSize) {
                @Override
                protected void onLoadFirstPageData(Listener<ExpertListBean> listener, boolean useCache, long pageNextNo, int pageNum, int pageSize) {
                    // The previous request is cancelled before each new one. A first-page reload
                    // then cannot race a pending next-page request, since only one controller is
                    // kept in mLastController.
                    cancelController(mLastController);
                    mLastController = ExpertHelpController.getInstance()
                            .getExpertList(getLoginAccount(), mCategoryType, pageNum, pageSize, useCache, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<ExpertListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    mLastController = ExpertHelpController.getInstance()
                            .getExpertList(getLoginAccount(), mCategoryType, pageNum, pageSize, false, listener);
                }
            };
            mExpertsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mExpertsPageDataLoader.setDepositLoadingView(mLoadingView);
            // The delegate listener gets the results that the loader requests and updates the
            // adapter from them.
            mExpertsPageDataLoader.setDelegateLoadListener(getExpertListListener());

            mExpertsAdapter = new ExpertAdapter(null);
            recyclerView.setAdapter(mExpertsAdapter);
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();

        // The isLoadingData check keeps this hook from starting a second first-page load while one
        // is already running.
        if (mExpertsAdapter.isDataEmpty() && !mExpertsPageDataLoader.isLoadingData()) {
            mExpertsPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels the request still in flight when the activity is released.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExpertsAdapter != null) {
            mExpertsAdapter.release();
        }
    }

    /**
     * Uses isLoadFirstData to decide whether a non-empty result replaces the adapter data (first
     * page) or is appended (later pages). The same rule applies to cached and network results.
     */
    private Listener<ExpertListBean> getExpertListListener() {
        return new Listener<ExpertListBean>() {
            @Override
            public void onCacheComplete(Controller controller, ExpertListBean result) {
                // Empty or null expert lists are ignored here, so a cached empty page never clears
                // rows already shown.
                if (result.expertList != null && !result.expertList.isEmpty()) {
                    if (mExpertsPageDataLoader.isLoadFirstData()) {
                        mExpertsAdapter.setData(result.expertList);
                    } else {
                        mExpertsAdapter.addDatas(result.expertList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, ExpertListBean result) {
                if (result != null) {
                    if (result.expertList != null && !result.expertList.isEmpty()) {
                        if (mExpertsPageDataLoader.isLoadFirstData()) {
                            mExpertsAdapter.setData(result.expertList);
                        } else {
                            mExpertsAdapter.addDatas(result.expertList);
                        }
                    }

                    // Load-more stays on only while this page had items and the adapter holds
                    // fewer rows than the total in result.count. For example, 20 rows shown out of
                    // a count of 45 keeps it on, while 45 of 45 or an empty page turns it off.
                    if (result.expertList != null && !result.expertList.isEmpty() && mExpertsAdapter.getDataCount() < result.count) {
                        if (!mExpertsPageDataLoader.isLoadMoreEnabled()) {
                            mExpertsPageDataLoader.setLoadMoreEnabled(true);
                            // The header and footer are rebuilt only when the load-more flag
                            // actually changes, so the footer row matches the flag.
                            mExpertsAdapter.updateHeaderAndFooter();
                        }
                        if (mExpertsPageDataLoader.isLoadFirstData()) {
                            // A short first page triggers an immediate second request. With a page
                            // size of 20, a first page of 8 rows and a count of 45,
                            // loadNextPageData runs right away.
                            if (mExpertsAdapter.getDataCount() < mExpertsPageDataLoader.getPageSize()) {
                                mExpertsPageDataLoader.loadNextPageData();
                            }
                        }
                    } else {
                        if (mExpertsPageDataLoader.isLoadMoreEnabled()) {
                            mExpertsPageDataLoader.setLoadMoreEnabled(false);
                            mExpertsAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mExpertsAdapter.isDataEmpty()) {
                    // Runs after the request ends. The no-data view appears only if neither cached
                    // nor network results added any rows.
                    mExpertsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_600));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A load error with nothing shown switches the loader UI to its failed state.
                // Otherwise a toast keeps the current list visible.
                if (mExpertsAdapter.isDataEmpty()) {
                    mExpertsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_753));

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private class ExpertAdapter extends CommonRcvAdapter<ExpertBean> {

        protected ExpertAdapter(List<ExpertBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ExpertBean> onCreateItem(int itemViewType) {
            return new ExpertItem() {
                @Override
                public void onClickItem(ExpertBean model, int position) {
                    // Opens the detail screen with the uid only. That screen then shows nothing
                    // until its own detail request returns.
                    ExpertSpaceActivity.launch(getActivity(), model.uid);
                }
            };
        }
    }
}
