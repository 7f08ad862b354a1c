/*
 * Shows the ranking of users who sent gifts to the user whose id arrives in the launch intent,
 * along with that user's total received charm value. The screen closes at once if that id is
 * missing or not positive. Pages are fetched from the gift controller through a PageDataLoader.
 * One shared listener fills the adapter, decides whether more pages may load, and switches the
 * loading view between empty and error states. Only the latest request is kept in mLastController;
 * it is cancelled before each new request and when the activity is released.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftFansRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class GiftFansActivity extends PetstarActivity {
    /**
     * Id of the user whose fans are ranked. It is read from the "userId" extra, which defaults to
     * -1, so any value of 0 or less closes the activity.
     */
    private long mUserId;

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mGiftFansRankListView;
    private GiftFansRankAdapter mGiftFansRankAdapter;
    private TextView mValueView;

    private PageDataLoader<GiftFansRankListBean> mGiftFansRankPageDataLoader;

    /**
     * Handle to the newest fansRank request. Each new page request cancels it first, so a stale
     * page cannot arrive after a newer one.
     */
    private Controller mLastController;

    public static void launch(Activity activity, long userId) {
        Intent intent = new Intent(activity, GiftFansActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_fans);
        mUserId = getIntent().getLongExtra("userId", -1);
        // Ends here before any view is set up, so the init methods below always run with a valid
        // id.
        if (mUserId <= 0) {
            finish();
            return;
        }
        // The title bar comes first because the listener's onComplete shows or hides its right
        // view. The views come before the loader because the loader is built on the list and
        // loading views.
        initTitleBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // A first load starts only when the list is empty and nothing is in flight. This avoids a
        // duplicate request if onCheckData runs again while a load is pending.
        if (mGiftFansRankAdapter.isDataEmpty() && !mGiftFansRankPageDataLoader.isLoadingData()) {
            loadData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        GiftFansActivity.this.cancelController(GiftFansActivity.this.mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mGiftFansRankAdapter);
    }

    private void loadData(boolean fromCache) {
        // With fromCache true the first page may be filled from cache via onCacheComplete.
        // Pull-to-refresh and retry pass false to force a network fetch.
        mGiftFansRankPageDataLoader.loadFirstPageData(fromCache);
    }

    private Listener<GiftFansRankListBean> getGiftFansRankListener() {
        return new Listener<GiftFansRankListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean data) {
                // Cached data replaces the list outright, without the load-more checks that onNext
                // makes.
                mValueView.setText(String.valueOf(data.sendCharmValue));
                mGiftFansRankAdapter.setData(data.ranks);
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean data) {
                mValueView.setText(String.valueOf(data.sendCharmValue));
                if (null != data.ranks && !data.ranks.isEmpty()) {
                    // A first-page result replaces the rows, so a refresh does not stack on old
                    // data. Later pages are appended.
                    if (mGiftFansRankPageDataLoader.isLoadFirstData()) {
                        mGiftFansRankAdapter.setData(data.ranks);
                    } else {
                        mGiftFansRankAdapter.addDatas(data.ranks);
                    }
                }

                // Paging stops when a page is empty or the adapter already holds data.count rows.
                // For example, with count 45 and 20-row pages, the third page brings the total to
                // 45 and turns load-more off. updateHeaderAndFooter runs only when the flag
                // actually changes.
                if (null == data.ranks || data.ranks.isEmpty() || mGiftFansRankAdapter.getDataCount() >= data.count) {
                    if (mGiftFansRankPageDataLoader.isLoadMoreEnabled()) {
                        mGiftFansRankPageDataLoader.setLoadMoreEnabled(false);
                        mGiftFansRankAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mGiftFansRankPageDataLoader.isLoadMoreEnabled()) {
                        mGiftFansRankPageDataLoader.setLoadMoreEnabled(true);
                        mGiftFansRankAdapter.updateHeaderAndFooter();
                    }
                    // If the first page filled less than a page, the next page is requested at
                    // once. For example, 12 rows against a page size of 20, with count 45,
                    // triggers loadNextPageData right away.
                    if (mGiftFansRankPageDataLoader.isLoadFirstData() && mGiftFansRankAdapter.getDataCount() < mGiftFansRankPageDataLoader.getPageSize()) {
                        mGiftFansRankPageDataLoader.loadNextPageData();
                    }
                }
            }


            @Override
            public void onComplete(Controller controller) {
                if (mGiftFansRankAdapter.isDataEmpty()) {
                    // The empty message differs depending on whether the viewer is looking at
                    // their own fans.
                    if (getLoginAccount().getUid() == mUserId) {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_2090));
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_2097));
                    }

                    // The right title-bar button, which opens GiftReceiveActivity, is hidden while
                    // there is nothing to show.
                    mTitleBar.setRightViewIsGone();
                } else {
                    mTitleBar.setRightViewIsVisible();
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // A full-screen failure view with retry appears only when no rows exist yet.
                // Otherwise a toast is shown and the loaded rows stay.
                if (mGiftFansRankAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(exception.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGiftFansRankListView = (FixedRecyclerView) findViewById(R.id.gift_fans_rank_list);
        mValueView = (TextView) findViewById(R.id.value);
        mGiftFansRankListView.setLayoutManager(new LinearLayoutManager(getContext()));

        View lineView = findViewById(R.id.my_send_line);
        View myRankLayout = findViewById(R.id.my_send_layout);
        // The "my send" row and its divider are hidden when the viewer is the ranked user. The
        // icon below always shows the logged-in account's avatar at the S100 size.
        boolean myself = mUserId == getLoginAccount().getUid();
        myRankLayout.setVisibility(myself ? View.GONE : View.VISIBLE);
        lineView.setVisibility(myself ? View.GONE : View.VISIBLE);
        SimpleDraweeView icon = (SimpleDraweeView) findViewById(R.id.icon);
        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(getLoginAccount().getAvatar())));

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleBar.setTitleView(getString(R.string.pet_text_2036));
        mTitleBar.setRightView(getString(R.string.pet_text_2050));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                GiftReceiveActivity.launch(getActivity(), mUserId);
            }
        });
    }

    private void initPageLoader() {
        // Besides the list view, the constructor receives true, 20, and a count that is 5 on Wi-Fi
        // and 2 otherwise, chosen once at creation.
        mGiftFansRankPageDataLoader = new PageDataLoader<GiftFansRankListBean>(mGiftFansRankListView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftFansRankListBean> listener, boolean fromCache, long nextNo, int offset, int limit) {
                // Both hooks pass through the loader-supplied offset and limit. Only the
                // first-page hook honours fromCache; later pages always go to the network.
                GiftFansActivity.this.cancelController(mLastController);
                mLastController = GiftController.getInstance().fansRank(getLoginAccount(), fromCache, mUserId, offset, limit, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftFansRankListBean> listener, long nextNo, int offset, int limit) {
                GiftFansActivity.this.cancelController(mLastController);
                mLastController = GiftController.getInstance().fansRank(getLoginAccount(), false, mUserId, offset, limit, listener);
            }
        };

        // The loader is given the loading view, the listener and the pull-to-refresh view, so it
        // can drive them during loads.
        mGiftFansRankPageDataLoader.setDepositLoadingView(mLoadingView);
        mGiftFansRankPageDataLoader.setDelegateLoadListener(getGiftFansRankListener());
        mGiftFansRankPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // The adapter starts with a null list. Rows arrive only through setData and addDatas in
        // the listener.
        mGiftFansRankAdapter = new GiftFansRankAdapter(null);
        mGiftFansRankListView.setAdapter(mGiftFansRankAdapter);
    }

    private class GiftFansRankAdapter extends CommonRcvAdapter<GiftFansRankBean> {

        protected GiftFansRankAdapter(List<GiftFansRankBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<GiftFansRankBean> onCreateItem(int viewType) {
            return new GiftFansRankItem() {
                @Override
                public void onClickItem(GiftFansRankBean data, int position) {
                    // The tap opens the user space of the row's user, taken from getModel() rather
                    // than the data argument.
                    UserSpaceActivity.launch(getActivity(), getModel().user.uid, getModel().user);
                }
            };
        }
    }
}
