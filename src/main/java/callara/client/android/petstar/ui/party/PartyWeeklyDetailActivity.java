/*
 * Shows one weekly issue as a scrolling list: a web-view head item holds the issue body, and under
 * it come the review rows, split into a hot block and a latest block. Loading runs in order:
 * getWeeklyDetail fetches the issue, binds the title and head, and reveals the comment bar, and
 * only then does the page loader fetch the first review page. The review listener rebuilds the
 * separator positions, which are shared with the adapter rows and with comment posting. A comment
 * bar at the bottom posts either a top-level review or a reply. Like changes arrive over the
 * common event bus and update the matching rows in place.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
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
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyWeekDetailWebViewItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class PartyWeeklyDetailActivity extends PetstarActivity implements WebDetailLoadingListener {
    private TitleBar mTitleBar;
    private ImageView mGotoTopView;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;

    private PartyWeekDetailWebViewItem mContentWebViewItem;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    private WeeklyDetailAdapter mRecyclerAdapter;
    private long mWeeklyId;

    /**
     * Adapter position of the first visible row, refreshed on every scroll; it drives the
     * back-to-top button.
     */
    private int mFirstVisiblePosition;
    /**
     * Last visible position seen while the list sat at its top. Until that has happened, the
     * threshold works out to -8, so any scroll shows the back-to-top button.
     */
    private int mLastVisiblePositionOnePage = -10;

    private Controller mLastGetDetailController;
    private Controller mLastReviewListController;
    private Controller mLastLikeController;

    /**
     * Number of hot reviews at the head of the data list. It is set only from a first page, and it
     * is subtracted when latest reviews are counted against the server total.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index whose row draws the latest-reviews separator. New comments are inserted here too,
     * so they land first among the latest reviews, just after the hot block.
     */
    private int mShowSeparationNewLinePosition = 0;
    /**
     * Data index whose row draws the hot-reviews separator: 0 when hot reviews exist, and -1
     * otherwise, which no row position can match.
     */
    private int mShowSeparationHotLinePosition = -1;
    private PartyWeekDetailBean mPartyWeekDetailBean;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Opens the detail screen for the given issue id with a slide-in transition. A null activity
     * is silently ignored.
     */
    public static void launch(Activity act, long weekId) {
        if (act != null) {
            Intent intent = new Intent(act, PartyWeeklyDetailActivity.class);
            intent.putExtra("weeklyId", weekId);
            act.startActivity(intent);
            act.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, so any id of zero or below closes the screen before a layout
        // is set.
        mWeeklyId = getIntent().getLongExtra("weeklyId", -1);
        if (mWeeklyId <= 0) {
            finish();
        } else {
            // The share module is registered before the layout is inflated. Input views are set up
            // before the list, and the comment bar starts hidden until detail data arrives.
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_party_week_detail);
            initTitleBar();
            initInputViews();
            initView();
        }
    }

    /**
     * Subscribes to the common event bus for like changes; onRelease unsubscribes.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Reloads the issue, cache allowed, only when no reviews are shown and no review page is in
     * flight. This keeps an existing list from being refetched.
     */
    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (mRecyclerAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getWeeklyDetail(true);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(getString(R.string.share));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Sharing needs the loaded issue, so taps before the first detail result do
                // nothing.
                if(mPartyWeekDetailBean != null){
                    share(mPartyWeekDetailBean);
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // 返回顶部
        mGotoTopView = (ImageView) findViewById(R.id.goto_top_icon);
        mGotoTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });

        // 下拉刷新
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWeeklyDetail(false);
            }
        });

        // 主视图
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Suppresses the divider under position 0, the head item, while there are no reviews. This
        // keeps a line from hanging below the issue body over an empty list.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc) {
            @Override
            public boolean isNeedDivider(int position) {
                if(position == 0 && mRecyclerAdapter.isDataEmpty()){
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });
        // With no item animator, inserted rows, refreshed rows and footer changes appear at once
        // without animated transitions.
        mRecyclerView.setItemAnimator(null);

        // 周刊详情Head
        mContentWebViewItem = new PartyWeekDetailWebViewItem(getContext(), mRecyclerView) {
            @Override
            public void onClickWeekUser(UserBean user) {
                if (user != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320071));
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }

            @Override
            public void onClickRelativeParty(PartyWeekDetailOtherBean relativeActivity) {
                if (relativeActivity != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320074));
                    // The openType value picks how redirectUrl opens: 1 in the in-app web view, 2
                    // as an app command, 3 as an external link. The external link opens only if
                    // some activity can handle it, and a toast is shown otherwise. Any other value
                    // does nothing beyond the statistics event.
                    if (relativeActivity.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), relativeActivity.redirectUrl, relativeActivity.title);
                    } else if (relativeActivity.openType == 2) {
                        YourPetCommandHandlers handler = new YourPetCommandHandlers(getActivity());
                        handler.executeCommand(relativeActivity.redirectUrl);
                    } else if (relativeActivity.openType == 3) {
                        Intent intent = IntentUtils.openLink(relativeActivity.redirectUrl);
                        if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                            startActivity(intent);
                        } else {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            }

            @Override
            public void onClickPastWeekly() {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320079));
                // If a past-issues screen is already in the activity stack, the stack is closed
                // back to it rather than a second one being launched. A new one is launched when
                // none is found.
                if (ActivitiesHelper.getInstance().hasActivity(PartyPastWeeklyActivity.class)) {
                    Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(PartyPastWeeklyActivity.class);
                    if (activity != null) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                    } else {
                        PartyPastWeeklyActivity.launch(getActivity());
                    }
                } else {
                    PartyPastWeeklyActivity.launch(getActivity());
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the head's failure view goes through the full detail load, with
                // the cache allowed, so reviews follow once the detail succeeds.
                getWeeklyDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        mContentWebViewItem.setLoadListener(this);

        // 回复列表
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: if a full screen at the top shows positions 0 to 6, the last-visible
                // mark becomes 6. The button then appears once the first visible position reaches
                // 8 and hides again below that.
                mFirstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if(mFirstVisiblePosition == 0){
                    mLastVisiblePositionOnePage = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }
                if(mFirstVisiblePosition >= mLastVisiblePositionOnePage + 2){
                    mGotoTopView.setVisibility(View.VISIBLE);
                }else{
                    mGotoTopView.setVisibility(View.GONE);
                }
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean isNeedCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous review request is cancelled first, so only the latest response
                // fills the list.
                cancelController(mLastReviewListController);
                mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(), isNeedCache, mWeeklyId, 1, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                // Following pages never use the cache; pageNextNo is the cursor set from the
                // previous page's last review time.
                mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mWeeklyId, 1, pageNextNo, pageSize, listener);
            }
        };
        // The loader shows its loading and failure states through the head item and ends
        // pull-to-refresh itself. Review results reach the adapter through the delegate listener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mContentWebViewItem);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        mRecyclerAdapter = new WeeklyDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the dim mask closes the keyboard and panels and consumes the event,
                // so the list below gets no touch while the bar is open.
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // 500 characters matches the length check in onInputMessage, which still rejects longer
        // text with a toast.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void getWeeklyDetail(boolean isNeedCache) {
        cancelController(mLastGetDetailController);
        // One detail request at a time: a new call cancels the one before. A cache hit binds the
        // view at once, and the network result binds again and then starts the first review page.
        mLastGetDetailController = PartyController.getInstance().getWeeklyDetail(getLoginAccount(), isNeedCache, mWeeklyId, new Listener<PartyWeekDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                if (mPartyWeekDetailBean == null) {
                    // A cache miss shows the loading state only when nothing is bound yet; a
                    // refresh with data already shown keeps its current view.
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
                // Reviews are loaded only after the issue detail succeeds, so the head is filled
                // before any review rows appear.
                mReviewsPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mPullToRefreshView.setRefreshFail();
                // With nothing bound, the failure is shown in the head item, whose retry calls
                // getWeeklyDetail again. With an issue already shown, the error is only toasted,
                // and reviews are still reloaded.
                if (mPartyWeekDetailBean == null) {
                    mContentWebViewItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                // Cached data always stands for a first page, so it replaces the list and resets
                // the separators. Example: 3 hot reviews put the hot line above row 0 and the
                // latest line above row 3.
                List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                    mHotReviewCount = result.hotReviews.size();
                    mShowSeparationHotLinePosition = 0;
                    mShowSeparationNewLinePosition = mHotReviewCount;
                    for (PartyReviewBean partyReview : result.hotReviews) {
                        partyReviewBeanList.add(partyReview);
                    }
                } else {
                    mHotReviewCount = 0;
                    mShowSeparationHotLinePosition = -1;
                    mShowSeparationNewLinePosition = 0;
                }

                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    partyReviewBeanList.addAll(result.reviewList);
                }
                mRecyclerAdapter.replaceDatas(partyReviewBeanList);
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                // Hot reviews are taken only from the first page; later pages add latest reviews
                // after the existing rows.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean partyReview : result.hotReviews) {
                            partyReviewBeanList.add(partyReview);
                        }
                    } else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                }
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    partyReviewBeanList.addAll(result.reviewList);
                    // the next page starts after the last review of this one
                    mReviewsPageDataLoader.setPageNextNo(result.reviewList.get(result.reviewList.size() - 1).reviewTime);
                }
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.replaceDatas(partyReviewBeanList);
                } else {
                    mRecyclerAdapter.addDatas(partyReviewBeanList);
                }

                // Paging goes on while this page had reviews and the latest reviews held are fewer
                // than the server count. Example: count 45, with 3 hot and 20 latest loaded, gives
                // 23 - 3 = 20 < 45, so load-more stays on. Otherwise it is turned off.
                if (result.reviewList != null && !result.reviewList.isEmpty() && ((mRecyclerAdapter.getDataCount() - mHotReviewCount) < result.count)) {
                    // The footer is refreshed only when the enabled state really flips, because
                    // hasFootView reads that flag.
                    if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mRecyclerAdapter.updateFooter();
                    }

                    // If the first page yielded fewer latest reviews than the page size, and the
                    // server says more exist, the next page is requested at once instead of
                    // waiting for a scroll.
                    if (mReviewsPageDataLoader.isLoadFirstData() && (mRecyclerAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize()) {
                        mReviewsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data tip is shown only when the final result leaves no review rows at
                // all.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With an empty list, the failure view takes over the loader area; otherwise the
                // loaded rows stay and the error is toasted.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The event-bus registration and both pending load requests are dropped here.
        // mLastLikeController is not cancelled in this method.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastGetDetailController);
        cancelController(mLastReviewListController);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void onDataLoadComplete() {
        if (mContentWebViewItem != null) {
            // Passed to the head item when the web view reports that its content has loaded, so
            // the item can refresh its own views.
            mContentWebViewItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (!isDestroyedActivity()) {
            // Every row whose id matches is updated, so a review that appears in both the hot
            // block and the latest block changes in both places.
            for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
                PartyReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.id == event.reviewId) {
                    bean.setLike(event.isLike);
                    // The count moves by one in the direction of the new state and is clamped at
                    // 0, so an unlike on a zero count stays at 0.
                    bean.likeCount = event.isLike ? (bean.likeCount + 1) : (bean.likeCount - 1);
                    bean.likeCount = bean.likeCount < 0 ? 0 : bean.likeCount;
                    // Adapter positions are offset by one because the head item holds position 0.
                    int notifyItem = mRecyclerAdapter.hasHeadView() ? (i + 1) : i;
                    updateLikeView(bean, notifyItem);
                }
            }
        }
    }

    private void updateLikeView(PartyReviewBean bean, final int notifyItem) {
        // Only an on-screen row is patched directly. findViewByPosition returns null for rows that
        // are not laid out, and those keep only the bean change made by the caller.
        View view = mRecyclerView.getLayoutManager().findViewByPosition(notifyItem);
        if (view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(bean.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation mirrors the slide-in used by launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // The comment bar handles back first, for example by closing its keyboard or panels; the
        // screen closes only when the bar did not consume the key.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The head's web view is destroyed, and the head released, before the activity's own
        // teardown; the adapter is released after it.
        if (mContentWebViewItem != null && mContentWebViewItem.getWebView() != null) {
            mContentWebViewItem.getWebView().onDestroy();
        }
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }

        super.onDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    /**
     * Builds share parameters for each target from the issue title, content and icon. Each link is
     * the issue's htmlUrl tagged with its target through WebUrlConfig.getShareFromUrl. The builder
     * is kept across calls, but a new panel is built and shown each time.
     */
    private void share(PartyWeekDetailBean partyBean) {
        String title = partyBean.title;
        String content = partyBean.content;
        String imageUrl = partyBean.icon;

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        // One target gets a single space as its title and another uses the content as its title
        // with a space as its text; all others use title and content as given.
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int platId) {
                // A successful share and a failed share record the same statistics event.
                addShareStatisticsEvent(platId);
            }

            @Override
            public void onShareError(int platId) {
                addShareStatisticsEvent(platId);
            }
        });

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void addShareStatisticsEvent(int platId) {
        // Maps the share panel's platform id to the statistics type: 0 gives 3, 1 gives 1, 2 gives
        // 2, 3 gives 4, 4 gives 5. Any other id leaves type at 0, and then no event is sent.
        int type = 0;
        if (platId == 0) {
            type = 3;
        } else if (platId == 1) {
            type = 1;
        } else if (platId == 2) {
            type = 2;
        } else if (platId == 3) {
            type = 4;
        } else if (platId == 4) {
            type = 5;
        }
        if (type > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", type);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320070, statisticsParamsMap));
        }
    }

    /**
     * Review list adapter. Its head item is always the issue web-view item, and review rows follow
     * from adapter position 1.
     */
    private class WeeklyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {
        protected WeeklyDetailAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mContentWebViewItem;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer exists only while paging is enabled and at least one review is
            // shown, so an empty list never shows a footer alone.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            return new PartyReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    // position is the row's index in the data list, matched against the separator
                    // indexes set by the review listener.
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public void onClickContent(final PartyReviewBean model) {
                    if (model.user != null) {
                        // Switches the bar to reply mode for this review by installing a listener
                        // that carries it, then clears the text and shows the reply hint with the
                        // reviewer's nickname.
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model, position + 1));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // Long press offers one option, and choosing index 0 copies the review's text
                    // to the clipboard.
                    new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                            }
                        }
                    }).show();
                }

                @Override
                public void onClickReply(final PartyReviewBean model) {
                    // The reply action runs only when InterceptUtils.interceptAvatar() returns
                    // false, and only for reviews that carry a user.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (model.user != null) {
                            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model, position + 1));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickLike(final PartyReviewBean model) {
                    if (!InterceptUtils.interceptAvatar()) {
                        // Only the last like request is tracked, so a quick second tap cancels the
                        // first before the opposite call starts. The visible state changes later,
                        // through PartyReviewLikeChangeEvent, not here.
                        cancelController(mLastLikeController);
                        if (model.isLike()) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320076, params));
                            mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getActivity(), error.getDetail());
                                }
                            });
                        } else {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320076, params));
                            mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getActivity(), error.getDetail());
                                }
                            });
                        }
                    }
                }

                @Override
                public void onClickUser(PartyReviewBean model, UserBean user) {
                    if (!InterceptUtils.interceptAvatar()) {
                        onClickToSpace(user);
                    }
                }
            };
        }

        private void onClickToSpace(UserBean mUserBean) {
            if (mUserBean != null) {
                // Users that UserController marks as special open the special space screen; all
                // others open the normal user space.
                if (UserController.getInstance().isSpecialUser(mUserBean.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), mUserBean.uid, mUserBean);
                } else {
                    UserSpaceActivity.launch(getActivity(), mUserBean.uid, mUserBean);
                }
            }
        }
    }

    /**
     * Listener for the comment bar's show and send events. With a review it sends replies to that
     * review; without one it sends top-level reviews. The bar goes back to the no-argument form
     * after each send and on each hide.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private PartyReviewBean partyReviewBean;

        public CustomCommentInputBarChangeListener(PartyReviewBean partyReviewBean, int position) {
            this.partyReviewBean = partyReviewBean;
        }

        public CustomCommentInputBarChangeListener() {
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Showing the bar makes the mask visible and fades it in from 0.15 to full opacity
                // so it dims the list.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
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
                // Hiding the bar drops any reply target and text, so the next open starts a
                // top-level review. The mask fades out and is set to GONE only when the fade ends.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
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
            // Blank or whitespace-only text is ignored without feedback, and text over 500
            // characters gets a toast instead of a request.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (!(msg.length() > 500)) {
                    // A target review with a positive id means a reply; the statistics type is 2
                    // when the target has a user and 1 otherwise.
                    if (partyReviewBean != null && partyReviewBean.id > 0) {
                        if (partyReviewBean.user != null) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320077, params));
                        } else {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(30320077, params));
                        }
                        PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, partyReviewBean.id, partyReviewBean.user.uid, msg.toString(), new Listener<ReviewPartyBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewPartyBean result) {
                                // The reply row is built locally from the server id and cell plus
                                // the sent text, tagged type 2 with atUser set to the replied-to
                                // user. It is inserted at the head of the latest block.
                                PartyReviewBean bean = new PartyReviewBean();
                                bean.id = result.id;
                                bean.user = getLoginAccount().makeUserBean();
                                bean.atUser = partyReviewBean.user;
                                bean.content = msg.toString();
                                bean.reviewTime = System.currentTimeMillis();
                                bean.type = 2;
                                bean.cell = result.cell;
                                bean.replyList = new ArrayList<>();

                                mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, bean);
                                mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                // Clears the loader's loading state after the insert; the 500 ms
                                // delayed scroll then brings the new row, one below its data index
                                // because of the head, into view.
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
                        // Top-level review: the text sent has spaces filtered by
                        // StringUtils.filterSpace, while the local row keeps the text as typed,
                        // tagged type 1.
                        PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewPartyBean result) {
                                PartyReviewBean bean = new PartyReviewBean();
                                bean.id = result.id;
                                bean.user = getLoginAccount().makeUserBean();
                                bean.content = msg.toString();
                                bean.reviewTime = System.currentTimeMillis();
                                bean.type = 1;
                                bean.cell = result.cell;
                                bean.replyList = new ArrayList<>();

                                mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, bean);
                                mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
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
                    }
                    // The bar is reset to top-level mode right after sending, without waiting for
                    // the result. A failed send only shows a toast, and the typed text is already
                    // gone.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                }
            }
        }
    }
}
