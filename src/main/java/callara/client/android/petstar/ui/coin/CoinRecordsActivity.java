/*
 * Sets up the title bar, the pull-to-refresh list and the loading view in onCreate. It loads from
 * ShopController when onCheckData runs, and again on each pull or failure retry. Every load goes
 * through loadData, which cancels the previous request first, so only one response at a time
 * reaches the adapter and views. Success replaces the rows and chooses between the list and an
 * empty message, while failure shows the error with a retry. The request is cancelled in onRelease
 * and the adapter released in onDestroy.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExchangeHistoryBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExchangeHistoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adapteritem.ScoreOrderItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

/**
 * The account's coin records (the coin page's "account detailed"), newest first, one
 * ScoreOrderItem row each; pull to refresh reloads them.
 */
public class CoinRecordsActivity extends PetstarActivity {

    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private RecordsRecyclerAdapter mAdapter;
    /**
     * The request in flight, kept only so that it can be cancelled; every loadData call replaces
     * it.
     */
    private Controller mLastController;

    /**
     * A null activity opens nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CoinRecordsActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_records);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        // Starts with no data; the first successful load fills it.
        recyclerView.setAdapter(mAdapter = new RecordsRecyclerAdapter(null));
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // The loading state covers the list until the first result or error.
        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // The first load starts here rather than in onCreate.
        loadData();
    }

    private void loadData() {
        // Cancelling first keeps an older, slower response from overwriting a newer one.
        cancelController(mLastController);
        mLastController = ShopController.getInstance().getExchangeHistory(getLoginAccount(), new Listener<GetExchangeHistoryListBean>() {
            @Override
            public void onNext(Controller controller, GetExchangeHistoryListBean result) {
                // Replaces every row with the new records rather than appending them.
                mAdapter.setData(result.records);
                // An empty result shows the empty message in place of the list.
                if (!mAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.coin_records_empty));
                }
                // Ends the pull spinner whether or not the list was empty.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                // The error's detail text is shown in place of the list.
                mLoadingView.setLoadFailVisible(error.getDetail());
                // Set again on every failure, replacing the previous listener; tapping the fail
                // view runs loadData again.
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Keeps a pending response from reaching views once the screen is released.
        cancelController(mLastController);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /**
     * Has only one view type: onCreateItem ignores the type and makes a ScoreOrderItem for every
     * row.
     */
    private class RecordsRecyclerAdapter extends CommonRcvAdapter<ExchangeHistoryBean> {

        protected RecordsRecyclerAdapter(List<ExchangeHistoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ExchangeHistoryBean> onCreateItem(int itemViewType) {
            return new ScoreOrderItem();
        }
    }
}
