/*
 * Shows the user's coin balance and a list of coin-earning tasks, plus a button that jumps to the
 * mall. The list loads in two chained requests: loadData runs getUserTaskStatusList and, whether
 * it succeeds or fails, then calls loadServerData, which runs syncUserTaskStatusList and decides
 * the final list and loading state. Pull-to-refresh and SynTaskEvent call loadServerData directly.
 * The balance first comes from the login account and is then overwritten by the wallet request. A
 * SignFinishEvent marks the sign-in row as done locally, without any request. Both event handlers
 * only run between the event-bus register in onPostCreate and the unregister in onRelease.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adapteritem.ScoreTaskItem;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ActivitiesHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class CoinTasksActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private ScoreTasksRecyclerAdapter mScoreTasksRecyclerAdapter;
    private TextView mScoreTextView;
    private LoadingView mLoadingView;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if(activity != null){
            Intent intent = new Intent(activity, CoinTasksActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_tasks);
        initTitleBar();
        mScoreTextView = (TextView)findViewById(R.id.score_count);
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        // A pull skips the first request; loadServerData's callbacks end the gesture with
        // setRefreshComplete or setRefreshFail.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadServerData();
            }
        });
        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        // With the animator removed, the single-row updateItem call in the SignFinishEvent handler
        // redraws that row in place, without a change animation.
        mRecyclerView.setItemAnimator(null);
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        getUIModule().setViewInertOnClickListener(R.id.exchange, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Opens the mall in MainActivity, closes the other activities through
                // ActivitiesHelper, then logs a statistics event.
                MainActivity.launchToMall(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13114));
            }
        });
        // Starts with no data; setData in the request callbacks fills it later.
        mScoreTasksRecyclerAdapter = new ScoreTasksRecyclerAdapter(null);
        mRecyclerView.setAdapter(mScoreTasksRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Shows the coin count already held on the login account at once; getUserVealth later
        // replaces it with the wallet value.
        refreshAccountInfo();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // The wallet request and the task-list request update different views, so their order does
        // not matter.
        getUserVealth();
        loadData();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mScoreTasksRecyclerAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_tasks_activity_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void refreshGodInfo(long godCount) {
        // Prints the raw count, e.g. 1250 becomes "1250".
        mScoreTextView.setText(String.valueOf(godCount));
    }

    private void refreshAccountInfo() {
        refreshGodInfo(getLoginAccount().getCoin());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SynTaskEvent event) {
        loadServerData();
    }

    private void getUserVealth() {
        // Only onNext is handled, so if the wallet request fails the account-cached count stays on
        // screen.
        UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                refreshGodInfo(result.coin);
            }
        });
    }

    private void loadData() {
        ShopController.getInstance().getUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
            @Override
            public void onNext(Controller controller, GetScoreTaskListBean result) {
                // Once getActivity() returns null, this skips all work, including the follow-up
                // request.
                if(getActivity() != null){
                    // A null or empty list leaves the current rows in place, so an empty first
                    // response cannot clear the list.
                    if(result.tasks != null && !result.tasks.isEmpty()){
                        mScoreTasksRecyclerAdapter.setData(result.tasks);
                    }
                    // This checks the adapter rather than the response, so rows already shown keep
                    // the loading view hidden.
                    if(!mScoreTasksRecyclerAdapter.isDataEmpty()){
                        mLoadingView.setLoading(false);
                    }else{
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_972));
                    }
                    // After the first request succeeds, the second request always runs and has the
                    // final say over the rows.
                    loadServerData();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if(getActivity() != null){
                    // A failed first request keeps the loading text up instead of an error,
                    // because loadServerData still decides the final state.
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    loadServerData();
                }
            }
        });
    }

    private void loadServerData() {
        ShopController.getInstance().syncUserTaskStatusList(getLoginAccount(), new Listener<GetScoreTaskListBean>() {
            @Override
            public void onNext(Controller controller, GetScoreTaskListBean result) {
                // Unlike loadData, a non-null empty list replaces the rows here and can clear
                // them; only a null list is ignored.
                if(result.tasks != null){
                    mScoreTasksRecyclerAdapter.setData(result.tasks);
                }
                if(!mScoreTasksRecyclerAdapter.isDataEmpty()){
                    mLoadingView.setLoading(false);
                }else{
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_972));
                }
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The failure view shows the error detail even when rows exist, and its retry
                // reruns only loadServerData, not loadData.
                mPullToRefreshView.setRefreshFail();
                mLoadingView.setLoadFailVisible(error.getDetail());
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        loadServerData();
                    }
                });
            }
        });
    }

    /**
     * Each row is a ScoreTaskItem; clicks are routed by the row's taskType.
     */
    private class ScoreTasksRecyclerAdapter extends CommonRcvAdapter<ScoreTaskBean> {

        protected ScoreTasksRecyclerAdapter(List<ScoreTaskBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ScoreTaskBean> onCreateItem(int itemViewType) {
            return new ScoreTaskItem() {
                @Override
                public void onClickItem(ScoreTaskBean model, int position) {
                    // task type 4: invite code task, 19: sign-in task
                    if(model.taskType == 4) {
                    	InviteCodeTaskDetailActivity.launch(getActivity(), model);
                    }else if(model.taskType == 19) {
                        SignTaskWebViewActivity.launch(getActivity());
                    }else{
                        // Any other task type opens a web page whose URL is built from the row's
                        // id, finishCount, limit and coinCount; the taskType is passed along too.
                        String url = WebUrlConfig.getCoinShopTaskDetailUrl(model.id, model.finishCount, model.limit, model.coinCount);
                        CoinTaskWebViewActivity.launch(getActivity(), model.taskType, url);
                    }
                }
            };
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignFinishEvent event) {
        // Updates only the first row with taskType 19, without a request: finishCount goes up by
        // one (e.g. 3 to 4) and todayFinish becomes 1. Only that row is redrawn. If no such row
        // exists, nothing changes.
        List<ScoreTaskBean> list = mScoreTasksRecyclerAdapter.getData();
        int count = list.size();
        ScoreTaskBean bean;
        for(int i=0; i<count; i++) {
            bean = list.get(i);
            // mark the sign-in task as done for today
            if(bean.taskType == 19) {
                bean.finishCount++;
                bean.todayFinish = 1;
                mScoreTasksRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }
}
