/*
 * Shows one vote party: a header row with the party and its vote options, and below it a paged
 * list of reviews with replies, likes, sharing and a comment bar. Loading is chained: onCheckData
 * or pull-to-refresh calls getPartyDetail_3_0, its network result refreshes the header and comment
 * bar and then calls loadFirstPageData, and that loads reviews only once the user has voted or the
 * party has ended. The review listener puts hot reviews ahead of ordinary ones and records where
 * the separator rows fall, which new reviews, footers and like updates rely on. Votes, comments
 * and replies change the local beans and rows directly instead of reloading the detail.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.events.PartyVoteCompleteEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyVoteDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class PartyDetailVoteAcivity extends PetstarActivity {

    private FixedRecyclerView mRecyclerView;

    private ImageView mGotoTopView;

    private PullToRefreshView mPullToRefreshView;

    private PartyVoteDetailItem mAdapterHeadItem;

    private PartyDetailAdapter mReviewAdapter;

    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;

    private CommentInputBar mCommentInputBar;

    private View mInputMaskView;

    /**
     * Set from the layout manager on every scroll; read only by the same scroll listener.
     */
    private int mFirstVisiblePosition;

    /**
     * Last visible row while row 0 is on screen, used as the height of one screen. Example: rows 0
     * to 5 fit at the top, so the back-to-top icon appears once the first visible row is 7 or
     * more. The -10 start gives a threshold of -8, so if a scroll arrives before the top was ever
     * seen, the icon shows.
     */
    private int mLastVisiblePositionOnePage = -10;

    /**
     * Number of hot reviews at the front of the adapter data; it is subtracted from the data count
     * so that only ordinary rows are compared with the server's count and with the page size.
     */
    private int mHotReviewCount = 0;

    /**
     * Data index of the row that shows the "new" separator and where freshly posted reviews are
     * inserted: the hot count when hot reviews exist, 0 when none exist, and -1 before any review
     * page has arrived.
     */
    private int mShowSeparationNewLinePosition = -1;

    /**
     * 0 when hot reviews exist, so the first row carries the hot separator; -1 otherwise, which
     * matches no row.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * Read from the "partyId" extra in onCreate; every request on this screen is made for it.
     */
    private long mPartyId;

    /**
     * Rebuilt by each share and released in onRelease.
     */
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Created on the first share and reused afterwards; its parameters are overwritten on every
     * share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Latest detail from cache or network. It stays null until the first result arrives, so the
     * header, voting, sharing, liking and replying all check it first. The header reads it through
     * getPartyDetailBean rather than holding a copy.
     */
    private PartyDetailBean mPartyDetailBean;

    /**
     * Each stored controller is cancelled before it is reassigned and again in onRelease, so at
     * most one request of each stored kind is pending. Review and reply posts are not stored.
     */
    private Controller mGetReviewController;

    private Controller mLastLikeController;

    private Controller mLastSupportController;

    private Controller mGetPartyDetailController;

    /**
     * Does nothing for a null activity. The slide-in transition here pairs with the slide-out that
     * finish applies.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            Intent intent = new Intent(activity, PartyDetailVoteAcivity.class);
            intent.putExtra("partyId", partyId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so a missing id and any non-positive id close the screen
        // before any view or loader exists.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
        } else {
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_party_vote_detail);
            initTitleBar();
            initInputViews();
            // initView runs last because it creates the loader and adapter that onCheckData and
            // the listeners read.
            initView();
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // When no reviews are shown and no page is loading, restarts the whole chain from the
        // detail, allowing cache. The detail callback then decides whether to fetch reviews.
        if (mReviewAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getPartyDetail_3_0(true);
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and unregistered in onRelease, so like-change events are received only
        // between those two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out mirrors launch and also runs for the early finish in onCreate.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Cancelling every pending request stops late callbacks from touching views after release.
        cancelController(mGetReviewController);
        cancelController(mLastSupportController);
        cancelController(mLastLikeController);
        cancelController(mGetPartyDetailController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released after super.onDestroy, once onRelease has already cancelled the
        // requests that could still feed it.
        releaseCommonAdapter(mReviewAdapter);
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first. The activity closes only when onBackKeyDown returns
        // false.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the list while the input bar is open. A touch on it closes the bar and
        // returns true, so the touch never reaches the list underneath.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The same 500 limit is checked again in onInputMessage before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The no-argument listener has no target, so the next send posts a new top-level review.
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        // Hidden at start; showCommentInputBar shows it only once the detail says the user voted
        // and the party is still running.
        hideCommentInputBar();
    }

    private void initView() {
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row 0 is the header; with no reviews it stands alone and gets no divider.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0 && mReviewAdapter.isDataEmpty()) {
                    return false;
                } else {
                    return super.isNeedDivider(position);
                }
            }
        });
        mRecyclerView.setItemAnimator(null);
        mGotoTopView = (ImageView) findViewById(R.id.goto_top_icon);
        mGotoTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull fetches the detail without cache. Its onNext then reloads the first
                // review page without cache as well.
                getPartyDetail_3_0(false);
            }
        });

        // The header reads mPartyDetailBean on every onUpdateViews, so assigning the field and
        // calling onUpdateViews is enough to refresh it. Tapping an option votes with that
        // option's id and its position in the list; the fail view retries the detail with cache.
        mAdapterHeadItem = new PartyVoteDetailItem(getContext(), mRecyclerView) {
            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyDetailBean;
            }

            @Override
            public void onClickItem(PartyDetailItemBean voteBean, int position) {
                if (voteBean != null) {
                    support(voteBean.id, position);
                }
            }

            @Override
            public Activity getCurrentActivity() {
                return getActivity();
            }

            @Override
            public void onClickLoadFailView() {
                getPartyDetail_3_0(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recomputed on each scroll; the last visible position is refreshed only while row
                // 0 is visible, so it keeps the height of the first screen.
                mFirstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (mFirstVisiblePosition == 0) {
                    mLastVisiblePositionOnePage = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }

                // Show the "back to top" button once the list has been scrolled past the first screen
                if (mFirstVisiblePosition >= (mLastVisiblePositionOnePage + 2)) {
                    mGotoTopView.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopView.setVisibility(View.GONE);
                }
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Cancels any older review request first, so a stale page cannot arrive after the
                // new first page; needCache and pageNextNo come from the loader.
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), needCache, mPartyId, 4, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Later pages never use cache; pageNextNo is the review time set by the listener
                // from the previous page.
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId, 4, pageNextNo, pageSize, listener);
            }
        };
        // The loader drives the header's loading, fail and no-data states and the pull-to-refresh
        // indicator; the delegate listener below merges results into the adapter.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());

        // Starts with no data; the header row is present from the start because hasHeadView always
        // returns true.
        mReviewAdapter = new PartyDetailAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    /**
     * Fetches the party detail and, on a network result, triggers the review load, so it is the
     * single entry point for both initial load and refresh.
     */
    private void getPartyDetail_3_0(boolean isNeedCache) {
        cancelController(mGetPartyDetailController);
        mGetPartyDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), isNeedCache, mPartyId, new Listener<PartyDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // A cache miss shows the loading state only when nothing is displayed yet; during
                // a refresh the current screen stays.
                if(mPartyDetailBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyDetailBean result) {
                // A cached detail updates the header and comment bar but loads no reviews; that
                // waits for the network result in onNext.
                mPartyDetailBean = result;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyDetailBean result) {
                mPartyDetailBean = result;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
                // Passes the same cache flag on, so the first load tries cached reviews and a pull
                // refresh does not.
                loadFirstPageData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Ends the pull indicator first. With no detail yet, the header shows the error
                // with its retry view; otherwise the old detail stays, a toast shows the error and
                // reviews are reloaded with cache directly, without the voted-or-ended check in
                // loadFirstPageData.
                mPullToRefreshView.setRefreshFail();
                if(mPartyDetailBean == null) {
                    mAdapterHeadItem.setLoadedFailed(error.getDetail());
                }else{
                    ToastUtils.show(getContext(), error.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    /**
     * Records a statistics event with the chosen id as its type, then sends the vote. On success
     * the local detail is changed in place instead of being fetched again.
     */
    private void support(long choiceItemId, int position){
        Map<String, Object> params = new HashMap<>();
        params.put("type", String.valueOf((int) choiceItemId));
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020086, params));
        cancelController(mLastSupportController);
        mLastSupportController = PartyController.getInstance().support(getLoginAccount(), mPartyId, choiceItemId, new Listener<Boolean>(){
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                // Marks the chosen option and adds one to its count at the position the header
                // reported, so the header shows the vote at once.
                mPartyDetailBean.supported = (int)choiceItemId;
                mPartyDetailBean.items.get(position).count++;
                mReviewsPageDataLoader.setUILoading(false);
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_vote_success));
                // Announces the vote on the common bus with the party and option ids, then, 500 ms
                // later, goes through loadFirstPageData with cache.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(mPartyId, choiceItemId));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFirstPageData(true);
                    }
                },500);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // Errors without detail text are not shown.
                if(error != null && !StringUtils.isEmpty(error.getDetail())) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    // Reviews are only shown after the user has voted or the party has ended
    private void loadFirstPageData(final boolean isNeedCache) {
        // Uses runOnUiThread with a delay: 200 ms before loading, 300 ms before the tip. The tip
        // branch also ends the pull-to-refresh, because no review request will run to end it.
        if(mPartyDetailBean != null && (mPartyDetailBean.isSupported() || mPartyDetailBean.isPartyEnd())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                }
            },200);
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshView.setRefreshComplete();
                    mReviewsPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string.party_vote_no_supported_tip), R.drawable.no_attend_tip_icon);
                }
            },300);
        }
    }

    /**
     * The cache and network callbacks build the same order, hot reviews then ordinary ones, so
     * separator positions line up with data indices.
     */
    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                // A cached result always replaces the whole list and leaves paging and load-more
                // untouched.
                if (null != result) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
                    if(result.hotReviews != null && !result.hotReviews.isEmpty()){
                        mHotReviewCount = result.hotReviews.size();
                        // Example: 3 hot reviews put the hot separator on row 0 and the new
                        // separator on row 3, which is the first ordinary review.
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean partyReview : result.hotReviews) {
                            partyReviewBeanList.add(partyReview);
                        }
                    }else{
                        // Without hot reviews no row matches -1, and the new separator sits on row
                        // 0.
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                    if(result.reviewList != null && !result.reviewList.isEmpty()){
                        partyReviewBeanList.addAll(result.reviewList);
                    }
                    mReviewAdapter.replaceDatas(partyReviewBeanList);
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                if (null != result) {
                    List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
                    // Only the first page resets the hot section; later pages are appended and
                    // keep the earlier hot count.
                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        if(result.hotReviews != null && !result.hotReviews.isEmpty()){
                            mHotReviewCount = result.hotReviews.size();
                            mShowSeparationHotLinePosition = 0;
                            mShowSeparationNewLinePosition = mHotReviewCount;
                            for (PartyReviewBean partyReview : result.hotReviews) {
                                partyReviewBeanList.add(partyReview);
                            }
                        }else{
                            mHotReviewCount = 0;
                            mShowSeparationHotLinePosition = -1;
                            mShowSeparationNewLinePosition = 0;
                        }
                    }
                    if(result.reviewList != null && !result.reviewList.isEmpty()){
                        partyReviewBeanList.addAll(result.reviewList);
                        // the next page starts after the last review of this one
                        mReviewsPageDataLoader.setPageNextNo(result.reviewList.get(result.reviewList.size() - 1).reviewTime);
                    }
                    if (mReviewsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.replaceDatas(partyReviewBeanList);
                    } else {
                        mReviewAdapter.addDatas(partyReviewBeanList);
                    }
                    // More pages stay enabled while this page was non-empty and fewer ordinary
                    // rows are loaded than result.count. Example: count 45, 3 hot, 20 ordinary
                    // loaded gives 23 - 3 = 20, under 45, so load-more stays on. The footer is
                    // refreshed only when the flag changes.
                    if (result.reviewList != null && !result.reviewList.isEmpty() && ((mReviewAdapter.getDataCount()- mHotReviewCount) < result.count)) {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewAdapter.updateFooter();
                        }
                        // A short first page is topped up at once. Example: page size 20 and a
                        // first page of 8 ordinary reviews with count 30 starts the next page
                        // without waiting for a scroll.
                        if (mReviewsPageDataLoader.isLoadFirstData() && (mReviewAdapter.getDataCount()-mHotReviewCount) < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page or a complete list turns load-more off, which also hides
                        // the footer.
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after a page load; with nothing in the adapter the header shows the
                // no-reviews tip.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // When rows are already shown they stay, and only a toast reports the error.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Called after every detail update and after a vote; the bar shows only with a detail present,
     * the party not ended and the user's vote recorded.
     */
    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd() && mPartyDetailBean.isSupported()) {
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.requestInputFocus();
            } else {
                hideCommentInputBar();
            }
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            // hideAll runs before GONE, the same call the mask touch uses.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
        titleBar.setRightView(PetStringUtil.getString(R.string.share));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is ignored until a detail has loaded.
                if (mPartyDetailBean != null) {
                    share(mPartyDetailBean);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (!isDestroyedActivity() && mReviewAdapter != null) {
            for (int i = 0; i < mReviewAdapter.getData().size(); i++) {
                PartyReviewBean bean = mReviewAdapter.getData().get(i);
                if (bean.id == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeCount = (event.isLike) ? (bean.likeCount + 1) : (bean.likeCount - 1);
                    // Clamped so an unlike on a count of 0 leaves 0 instead of -1.
                    bean.likeCount = (bean.likeCount < 0) ? 0 : bean.likeCount;
                    updateLikeView(bean, mReviewAdapter.hasHeadView() ? (i + 1) : i);
                }
            }
        }
    }

    /**
     * Patches only a row that is currently laid out. When findViewByPosition returns null the view
     * is skipped, but the bean already holds the new state for its next binding.
     */
    private void updateLikeView(PartyReviewBean bean, int notifyItem) {
        View view = mRecyclerView.getLayoutManager().findViewByPosition(notifyItem);
        if (view == null) {
            return;
        }
        TextView likeView = (TextView) view.findViewById(R.id.like);
        if (likeView != null) {
            likeView.setSelected(bean.isLike());
            likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
        }
    }

    /**
     * Builds the parameters for every platform on each call, each link tagged with its own source
     * constant, then shows a new panel. Completion and error both log the same share statistic.
     */
    private void share(PartyDetailBean partyBean) {
        String imageUrl = partyBean.icon;
        String title = partyBean.title;
        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title + "," + content, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community), imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title + "," + content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content + "——" + PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community), imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title + "," + content, " ", imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    // Maps the share panel position to the statistics share type
    private void addShareStatisticsEvent(int position) {
        // Panel positions 0 to 4 give types 3, 1, 2, 4 and 5; for example position 0 logs type 3.
        // Any other position leaves 0, and nothing is logged.
        int shareType = 0;
        if (position == 0) {
            shareType = 3;
        } else if (position == 1) {
            shareType = 1;
        } else if (position == 2) {
            shareType = 2;
        } else if (position == 3) {
            shareType = 4;
        } else if (position == 4) {
            shareType = 5;
        }
        if (shareType > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<>();
            statisticsParamsMap.put("type", shareType);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020096, statisticsParamsMap));
        }
    }

    /**
     * Holds the review and optional reply that the next send answers. A listener with neither
     * posts a new review. onClickReview and onClickReply install targeted instances, and sending
     * or hiding the bar puts back a fresh untargeted one.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private PartyReviewBean partyReviewBean;
        private PartyReviewReplyBean partyReviewReplyBean;

        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, PartyReviewReplyBean replyBean, int statisticsType) {
            partyReviewBean = reviewBean;
            partyReviewReplyBean = replyBean;
        }

        public CustomCommentInputBarChangeListener() {
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Showing fades the mask in from 0.15 and makes it visible when the animation starts.
            // Hiding fades it to 0 and sets it GONE at the end, so it stops catching touches.
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            } else {
                // Hiding clears the text, the hint and any reply target, so the next input is a
                // new review again.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored. Over 500 characters it returns early with
            // a toast, leaving the text in the bar.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }
                // A missing target, or one with a non-positive id, means a new top-level review.
                if (partyReviewBean == null || partyReviewBean.id <= 0) {
                    // New top-level review
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020101, params));
                    // The server receives the text after StringUtils.filterSpace; the local row
                    // below keeps msg as typed.
                    PartyController.getInstance().review(getLoginAccount(), mPartyId, 4, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewPartyBean result) {
                            // Builds the row locally from the returned id and cell, the current
                            // user and the current time, so it appears without reloading reviews.
                            PartyReviewBean bean = new PartyReviewBean();
                            bean.id = result.id;
                            bean.user = getLoginAccount().makeUserBean();
                            bean.content = msg.toString();
                            bean.reviewTime = System.currentTimeMillis();
                            bean.type = 1;
                            bean.cell = result.cell;
                            bean.replyList = new ArrayList<>();
                            // Before any reviews have loaded the position is -1; inserting at 0
                            // puts the review first.
                            if (mShowSeparationNewLinePosition < 0) {
                                mShowSeparationNewLinePosition = 0;
                            }
                            // Inserted at the start of the ordinary section, right after any hot
                            // reviews. The +1 in updateItem and in the scroll skips the header
                            // row.
                            mReviewAdapter.insertData(mShowSeparationNewLinePosition, bean);
                            mReviewAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                            mReviewsPageDataLoader.setUILoading(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                }
                            }, 500);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                } else {
                    // Reply to a review (type 1) or to another reply (type 2)
                    int type = 1;
                    // Answering a reply sends type 2 with that reply's id and its author's uid;
                    // answering a review sends type 1 with both left at 0.
                    long atUid = 0;
                    long replyId = 0;
                    if (partyReviewReplyBean != null && partyReviewReplyBean.id > 0) {
                        type = 2;
                        replyId = partyReviewReplyBean.id;
                        atUid = partyReviewReplyBean.user.uid;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020101, params));
                    // Copied into a final local so the anonymous listener can read it.
                    final int finalType = type;
                    // Unlike new reviews, replies send msg without filtering spaces.
                    PartyController.getInstance().reply(getLoginAccount(), mPartyId, 4, partyReviewBean.id, type, atUid, replyId, msg.toString(), new Listener<IdBean>() {
                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            // Finds the review by id in the current data, since rows may have
                            // shifted since the tap, appends the reply locally and redraws the
                            // whole list.
                            for (PartyReviewBean bean : mReviewAdapter.getData()) {
                                if (bean.id == partyReviewBean.id) {
                                    addReplyParty(bean, result.id, finalType, msg);
                                    break;
                                }
                            }
                            mReviewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
                // The reset runs as soon as the request is sent, not on success, so the bar is
                // cleared and untargeted even if the request later fails.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            }
        }

        /**
         * Creates the reply list when it is null. The addressee is the replied-to reply's author
         * for type 2, otherwise the review's author; replyCount goes up by one alongside the list.
         */
        private void addReplyParty(PartyReviewBean review, long id, int type, CharSequence msg) {
            List<PartyReviewReplyBean> list = review.replyList;
            if (list == null) {
                list = new ArrayList<>();
            }
            PartyReviewReplyBean bean = new PartyReviewReplyBean();
            bean.id = id;
            bean.user = getLoginAccount().makeUserBean();
            bean.atUser = type == 2 ? partyReviewReplyBean.user : review.user;
            bean.content = msg.toString();
            bean.replyTime = System.currentTimeMillis();
            list.add(bean);
            review.replyCount++;
            review.replyList = list;
        }
    }

    /**
     * The header row is always present, so data index i sits at adapter position i + 1, the offset
     * the like and insert code applies.
     */
    public class PartyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected PartyDetailAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdapterHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one review exists and the
            // loader is busy. Example: 20 reviews with more enabled but no request running shows
            // no footer.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && (getDataCount() > 0) && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * Each row draws the hot or new separator when its position equals the index stored by the
         * review listener.
         */
        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            return new PartyLayerReviewItem() {

                @Override
                public boolean isShowSeparationHotLine() {
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public boolean isShowDebateIcon() {
                    return false;
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(PartyReviewReplyBean reply, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                @Override
                public void onClickLike(PartyReviewBean model) {
                    // Nothing happens when InterceptUtils.interceptAvatar() returns true. Likes
                    // are allowed only while the party runs. Success callbacks do nothing here;
                    // rows change only through onEventMainThread when a like-change event arrives.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                            cancelController(mLastLikeController);
                            if (model.isLike()) {
                                mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, 3, model.id, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getActivity(), error.getDetail());

                                    }
                                });
                            } else {
                                mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, 3, model.id, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getActivity(), error.getDetail());
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        }
                    }
                }

                @Override
                public void onClickReply(PartyReviewBean model, PartyReviewReplyBean reply) {
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        // Targets both the review and the reply being answered, and puts the reply
                        // author's nickname in the hint.
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model, reply, 2));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), reply.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public void onLongClickReply(PartyReviewBean model, final PartyReviewReplyBean reply) {
                    // The dialog has one item; index 0 copies the reply text.
                    new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            if (i == 0) {
                                Helper.setPrimaryClip(getContext(), reply.content);
                            }
                        }
                    }).show();
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // Any selection copies the review text; the list has one item.
                    new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            Helper.setPrimaryClip(getContext(), model.content);
                        }
                    }).show();
                }

                @Override
                public void onClickMore(PartyReviewBean model) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020102));
                    // The last argument is true when the detail is missing or the party has ended.
                    PartyLayerReviewDetailActivity.launch(getActivity(), 4, mPartyId, model.id, mPartyDetailBean == null || mPartyDetailBean.isPartyEnd());
                }

                @Override
                public void onClickReview(PartyReviewBean model) {
                    if (mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd()) {
                        // Targets the review with no reply, so the send goes out as a type 1 reply
                        // to the review's author.
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model, null, 3));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }
            };
        }

        /**
         * A null user is ignored; users that UserController marks special open
         * SpecialSpaceActivity, and all others open UserSpaceActivity.
         */
        private void onClickToSpace(UserBean user) {
            if (null != user) {
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }
}
