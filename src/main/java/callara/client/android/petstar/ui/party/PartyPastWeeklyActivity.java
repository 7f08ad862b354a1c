/*
 * Shows the list of past weeklies and opens a weekly's detail when one is tapped. onCreate wires
 * the title bar, pull-to-refresh and an initially empty adapter, and onCheckData starts the first
 * load with the cache allowed. getPastWeeklyList keeps one request at a time in mLastController
 * and clears it again on completion or error. The LoadingView shows loading, no-data or failure
 * states only while the adapter holds nothing; otherwise pull-to-refresh and a toast report
 * progress and failure.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.adapteritem.PartyPastWeeklyItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * The weeklies published so far, newest first, each a cover and a title; a tap opens that weekly.
 */
public class PartyPastWeeklyActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private PastWeeklyAdapter mPastWeeklyAdapter;
    /**
     * The request in flight, null once it has completed or failed; onCheckData reads it to avoid
     * starting a second load.
     */
    private Controller mLastController;

    /**
     * A null activity does nothing; the slide-in here is paired with the slide-out in finish.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyPastWeeklyActivity.class));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_past_weekly);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.party_past_weekly_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks for fresh data, skipping the cache.
                getPastWeeklyList(false);
            }
        });
        // Starts with no data, so isDataEmpty is true until the first result arrives.
        mPastWeeklyAdapter = new PastWeeklyAdapter(null);
        mRecyclerView.setAdapter(mPastWeeklyAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only while nothing is shown and no request runs, so coming back to a filled list
        // does not fetch it again.
        if (mPastWeeklyAdapter.isDataEmpty() && mLastController == null) {
            getPastWeeklyList(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // A request still running when the activity is released is cancelled here.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mPastWeeklyAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs the slide-out with the slide-in used by launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    /**
     * With isNeedCache true the cached list can arrive first through onCacheComplete, and it is
     * handled exactly like a network result.
     */
    private void getPastWeeklyList(boolean isNeedCache) {
        // Any earlier request is cancelled first, so only the newest request's callbacks update
        // the list.
        cancelController(mLastController);
        if (mPastWeeklyAdapter.isDataEmpty()) {
            // The spinner is used only on an empty list; over shown weeklies the pull-to-refresh
            // header is the indicator.
            mLoadingView.setLoading(true);
        }
        mLastController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(), isNeedCache, new Listener<PartyPastWeeklyListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PartyPastWeeklyListBean result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, PartyPastWeeklyListBean result) {
                // A null result or list leaves the current view as it is; if the list is still
                // empty, onComplete then shows the no-data text.
                if (result != null && result.weeklys != null) {
                    mLoadingView.setLoading(false);
                    mPastWeeklyAdapter.setData(result.weeklys);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Clearing this lets onCheckData load again later.
                mLastController = null;
                mPullToRefreshView.setRefreshComplete();
                if (mPastWeeklyAdapter.isDataEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.party_past_weekly_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLastController = null;
                mPullToRefreshView.setRefreshFail();
                // With nothing shown the failure view offers a retry; shown weeklies stay with a toast.
                if (mPastWeeklyAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // The retry goes to the network, not the cache.
                            getPastWeeklyList(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private class PastWeeklyAdapter extends CommonRcvAdapter<PartyPastWeeklyBean> {

        protected PastWeeklyAdapter(List<PartyPastWeeklyBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PartyPastWeeklyBean> onCreateItem(int itemViewType) {
            return new PartyPastWeeklyItem() {
                @Override
                public void onClickItem(PartyPastWeeklyBean model, int position) {
                    // The tapped weekly's id picks which weekly the detail screen opens.
                    PartyWeeklyDetailActivity.launch(getActivity(), model.id);
                }
            };
        }
    }
}
