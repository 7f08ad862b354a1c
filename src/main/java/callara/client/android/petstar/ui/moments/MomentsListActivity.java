/*
 * Lists recommended moments circles page by page in a pull-to-refresh RecyclerView and lets the
 * user open or join each one. A PageDataLoader built in onPostCreate fetches pages through
 * MomentsController, keeping only the latest request in mLastController. Every result goes to the
 * listener from getGetUserAttentionsListener, which fills the adapter and turns load-more on or
 * off. onCheckData starts the first load while the list is empty. Join, quit and post-publish
 * events from the common event bus update the matching row in place instead of reloading the list.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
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

public class MomentsListActivity extends PetstarActivity {
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private PageDataLoader<GetRecommendMomentsBean> mMomentsPageDataLoader;
    private CommonRcvAdapter<MomentsRecommendBean> mMomentsRecyclerAdapter;
    /**
     * The most recent list request. It is cancelled before each new page request and in onRelease,
     * so at most one request started here is left running.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moments_list);

        initTitleBar();

        initView();
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // Relies on initView, run from onCreate, having already set mRecyclerView,
        // mPullToRefreshView and mLoadingView. The last constructor argument is 5 on Wi-Fi and 2
        // otherwise.
        mMomentsPageDataLoader = new PageDataLoader<GetRecommendMomentsBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendMomentsBean> listener, boolean showLoading, long index, int pageIndex, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsList(getLoginAccount(), showLoading, pageIndex, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendMomentsBean> listener, long index, int pageIndex, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsList(getLoginAccount(), false, pageIndex, pageSize, listener);
            }
        };
        mMomentsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mMomentsPageDataLoader.setDepositLoadingView(mLoadingView);
        // All page results, cached or fresh, reach the delegate listener, which is the only code
        // that writes the adapter's data.
        mMomentsPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());

        // Starts with no data, so the first onCheckData sees an empty adapter and triggers the
        // first load.
        mMomentsRecyclerAdapter = new MomentsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mMomentsRecyclerAdapter);

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when nothing is shown and no load is running. Coming back to a filled list
        // keeps its rows, and a repeated check during a load does not start a second one.
        if (mMomentsRecyclerAdapter.isDataEmpty() && !mMomentsPageDataLoader.isLoadingData()) {
            mMomentsPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, once onRelease has already cancelled the request and left
        // the bus.
        releaseCommonAdapter(mMomentsRecyclerAdapter);
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mMomentsPageDataLoader.loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // Turns off item animations, so the in-place updateItem calls from the event handlers
        // redraw rows without a change animation.
        mRecyclerView.setItemAnimator(null);
    }

    private Listener<GetRecommendMomentsBean> getGetUserAttentionsListener() {
        return new Listener<GetRecommendMomentsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetRecommendMomentsBean object) {
                if (object != null) {
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.setData(object.circles);
                    } else {
                        mMomentsRecyclerAdapter.addDatas(object.circles);
                    }

                }
            }

            @Override
            public void onNext(Controller controller, GetRecommendMomentsBean object) {
                if (object != null) {
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.setData(object.circles);
                    } else {
                        mMomentsRecyclerAdapter.addDatas(object.circles);
                    }

                    // Load-more stays on while the page had rows and the list is still shorter
                    // than the server's total count. For example, with count 45 and pages of 20,
                    // 25 and then 5 rows, the third page brings the list to 45, which is not below
                    // 45, so load-more is switched off.
                    if (object.circles != null && !object.circles.isEmpty() && mMomentsRecyclerAdapter.getDataCount() < object.count) {
                        // The header and footer are refreshed only when the enabled flag actually
                        // changes.
                        if (!mMomentsPageDataLoader.isLoadMoreEnabled()) {
                            mMomentsPageDataLoader.setLoadMoreEnabled(true);
                            mMomentsRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // Fills a short first screen at once. If the first page returns 12 rows of
                        // 30 total and the page size is 20, then 12 is below 20, so the next page
                        // is requested without waiting for a scroll.
                        if (mMomentsPageDataLoader.isLoadFirstData() && mMomentsRecyclerAdapter.getDataCount() < mMomentsPageDataLoader.getPageSize()) {
                            mMomentsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mMomentsPageDataLoader.isLoadMoreEnabled()) {
                            mMomentsPageDataLoader.setLoadMoreEnabled(false);
                            mMomentsRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Shows the no-data view only if the list is still empty after the whole load. A
                // load that found no rows while older rows are shown leaves them in place.
                if (mMomentsRecyclerAdapter.isDataEmpty()) {
                    mMomentsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // A failed load with nothing on screen replaces the list with the failure view.
                // With rows already shown, it only toasts, so the existing rows stay visible.
                if (mMomentsRecyclerAdapter.isDataEmpty()) {
                    mMomentsPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_list_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private class MomentsRecyclerAdapter extends CommonRcvAdapter<MomentsRecommendBean> {

        protected MomentsRecyclerAdapter(List<MomentsRecommendBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<MomentsRecommendBean> onCreateItem(int type) {
            return new MomentsItem() {
                @Override
                public void onClickItem(MomentsRecommendBean model, int position) {
                    // Logs a statistics event and then opens the detail screen with the row's
                    // circle and post count.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021019));

                    MomentsDetailActivity.launch(MomentsListActivity.this.getActivity(), model.circle, model.postCount);
                }

                @Override
                public void onClickJoin(final MomentsRecommendBean model) {
                    // Only rows not yet joined send a join request. The list has no quit action,
                    // and the row's joined state changes only through the MomentsJoinEvent
                    // handler.
                    if (!model.isJoin()) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3021018));

                        MomentsController.getInstance().joinMoments(getLoginAccount(), model.circle, model.postCount, new Listener<Boolean>() {
                            @Override
                            public void onComplete(Controller controller) {
                                ToastUtils.show(MomentsListActivity.this.getContext(), PetStringUtil.getString(R.string.moments_join_success));
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(MomentsListActivity.this.getContext(), exception.getDetail());
                            }
                        });
                    }
                }
            };
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        if (!isDestroyedActivity()) {
            if (mMomentsRecyclerAdapter != null) {
                // Linear scan for the first row whose circle id matches the event. Only that row
                // is marked joined and redrawn, and an id not in the list changes nothing.
                List<MomentsRecommendBean> momentsList = mMomentsRecyclerAdapter.getData();
                final int size = momentsList.size();
                for (int i = 0; i < size; i++) {
                    MomentsRecommendBean momentsBean = momentsList.get(i);
                    // Join events carry the circle object, so its id is compared, while quit and
                    // post-publish events carry a bare id.
                    if (momentsBean.circle.id == event.moments.id) {
                        momentsBean.setJoin(true);
                        mMomentsRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (!isDestroyedActivity()) {
            if (mMomentsRecyclerAdapter != null) {
                List<MomentsRecommendBean> momentsList = mMomentsRecyclerAdapter.getData();
                final int size = momentsList.size();
                for (int i = 0; i < size; i++) {
                    MomentsRecommendBean momentsBean = momentsList.get(i);
                    if (momentsBean.circle.id == event.momentsId) {
                        momentsBean.setJoin(false);
                        mMomentsRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (!isDestroyedActivity()) {
            if (mMomentsRecyclerAdapter != null) {
                List<MomentsRecommendBean> momentsList = mMomentsRecyclerAdapter.getData();
                final int size = momentsList.size();
                for (int i = 0; i < size; i++) {
                    MomentsRecommendBean momentsBean = momentsList.get(i);
                    if (momentsBean.circle.id == event.momentsId) {
                        // Raises the shown post count by one locally for the circle that got a new
                        // post, without reloading the page.
                        momentsBean.postCount++;
                        mMomentsRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    }
}
