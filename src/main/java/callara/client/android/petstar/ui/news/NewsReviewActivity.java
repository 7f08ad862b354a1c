/*
 * Shows the reviews of one news item, given by the "newsId" extra, in a single list: hot reviews
 * first, then the newest reviews loaded page by page. Loading is chained: getHotReviewList fills
 * mHotReviewBeanList, and its completion or error starts the paged load, whose delegate listener
 * mReviewListener merges the hot rows, a marker row and the newest page into NewsReviewAdapter.
 * Marker rows are NewsReviewBean objects with only a tag set; the adapter shows them as section
 * headers. CommentInputBar posts reviews and replies, and its listener object is swapped to switch
 * between the two. Like changes arrive as NewsLikeChangeEvent on the common event bus, which is
 * registered in onPostCreate and unregistered in onRelease.
 */
package callara.client.android.petstar.ui.news;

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

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Loads hot and newest reviews for one news item, posts reviews and replies through the comment
 * bar, and patches like counts from bus events.
 */
public class NewsReviewActivity extends NewsBaseActivity {

    private RecyclerView mRecyclerView;
    private NewsReviewAdapter mRecyclerAdapter;
    private LoadingView mLoadingView;
    /**
     * Paged loader for the newest reviews; it is created in onCreate and started only from
     * loadLatestReview, after the hot list request ends.
     */
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Each Controller field holds the last request of one kind, so a new request of that kind can
     * cancel the previous one first.
     */
    private Controller mLastReviewListController;
    private Controller mLastReviewController;
    private Controller mLastLikeController;
    private Controller mHotReviewController;
    private long mNewsId;
    /**
     * Holds either nothing or a tag-11 marker row followed by the hot reviews. Both listeners read
     * it to build the list and to compute row offsets, so its size is the offset where the newest
     * section starts.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<NewsReviewBean>();

    /**
     * Does nothing when activity is null; otherwise starts this screen with the news id and a
     * slide-in transition.
     */
    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsReviewActivity.class);
            intent.putExtra("newsId", newsId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, so the check below closes the screen when no valid id (zero or
        // less) was passed.
        mNewsId = this.getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            this.finish();
        } else {
            setContentView(R.layout.activity_news_reviews);
            initTitleBar();
            mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pull_to_refresh);
            // A pull reloads the hot list, and that reload starts the newest list again from the
            // first page.
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getHotReviewList();
                }
            });
            mRecyclerView = (RecyclerView) this.findViewById(R.id.list_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(null);
            mRecyclerAdapter = new NewsReviewAdapter(null);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            // While the user drags the list, the swipe-back layout is told not to intercept
            // touches, so a sideways drag is not taken as a swipe-back. Any other state lets it
            // intercept again.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getSwipeBackLayout().requestDisallowInterceptTouchEvent(false);
                    }
                }
            });
            mLoadingView = (LoadingView) this.findViewById(R.id.loadingView);

            mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
            mCommentInputBar.listenKeyBoard();
            // Matches the 500-character check in onInputMessage.
            mCommentInputBar.setMaxLength(500);
            mCommentInputBar.requestInputFocus();
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
            // Stops the bar's parent from intercepting touches meant for the input bar.
            mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);
            mInputMaskView = findViewById(R.id.input_mask);
            // The mask covers the list while input is shown; a touch on it hides the bar and is
            // consumed by returning true, so it never reaches the list underneath.
            mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCommentInputBar.hideAll();
                    return true;
                }
            });
            initNewsLatestReviewDataLoad();
        }
    }

    /**
     * Builds the loader with a page size of 20; the last argument is 5 on Wi-Fi and 2 otherwise.
     * Both page callbacks cancel the previous list request, so only one newest-review request is
     * active at a time.
     */
    private void initNewsLatestReviewDataLoad() {
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener,
                                               boolean needCache, long pageNextNo, int pageNum,
                                               int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewestReviewList(
                        getLoginAccount(), needCache, mNewsId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener,
                                              long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                // Later pages never use the cache; the cursor in pageNextNo is set by
                // mReviewListener.onNext from the previous page.
                mLastReviewListController = NewsController.getInstance().getNewestReviewList(
                        getLoginAccount(), false, mNewsId, pageNextNo, pageSize, listener);
            }
        };
        // Page results reach mReviewListener through this delegate, which builds the adapter data.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registers for NewsLikeChangeEvent before the first load, so like changes during loading
        // are not missed.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData();
    }

    /**
     * Receives each newest-review page and merges it with mHotReviewBeanList. For a first page the
     * list becomes hot rows, then a tag-10 marker, then the page. A later page is appended as is.
     */
    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean result) {
            super.onCacheComplete(controller, result);
            // Cached data replaces the list only for a first-page load that has cached reviews. An
            // empty cache leaves the current rows until the network result arrives.
            if (mLatestReviewDataLoader.isLoadFirstData() && result.reviews != null && !result.reviews.isEmpty()) {
                mRecyclerAdapter.clearDatas();

                // The marker is put at the head of the returned list itself, so it lands between
                // the hot rows and the newest reviews.
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = 10;
                result.reviews.add(0, newsReviewBean);

                List<NewsReviewBean> reviewBeanList = new ArrayList<NewsReviewBean>();
                reviewBeanList.addAll(mHotReviewBeanList);
                reviewBeanList.addAll(result.reviews);
                mRecyclerAdapter.addDatas(reviewBeanList);
            }
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean result) {
            // the next page starts after the oldest review shown
            if (result.reviews != null && !result.reviews.isEmpty()) {
                // The cursor is the reviewTime of the last element as returned. It is read before
                // this method inserts the marker at index 0.
                mLatestReviewDataLoader.setPageNextNo(result.reviews.get(result.reviews.size() - 1).reviewTime);
            }
            super.onNext(controller, result);
            // Clears the first-load spinner and any pull-to-refresh state, whether or not the page
            // held reviews.
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            mPullToRefreshView.setRefreshComplete();

            if (result.reviews != null && !result.reviews.isEmpty()) {
                if (mLatestReviewDataLoader.isLoadFirstData()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 10;
                    result.reviews.add(0, newsReviewBean);

                    List<NewsReviewBean> reviewBeanList = new ArrayList<NewsReviewBean>();
                    reviewBeanList.addAll(mHotReviewBeanList);
                    reviewBeanList.addAll(result.reviews);
                    // setData replaces the whole list, which also drops rows added from the cache
                    // or by insertLatestReview.
                    mRecyclerAdapter.setData(reviewBeanList);
                } else {
                    mRecyclerAdapter.addDatas(result.reviews);
                }
            }

            // Runs even for an empty page, so load-more is turned off once the shown newest
            // reviews reach the total count.
            updateLoadMoreEnable(result.count);
            mRecyclerAdapter.updateFooter();
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // Nothing at all to show, neither hot nor newest rows: shows the empty view, and
            // tapping it reloads from the hot list.
            if (mRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(getString(R.string.pet_text_926));
                mLoadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                    @Override
                    public void onClickNoData() {
                        getHotReviewList();
                    }
                });
            }
        }

        // Counts newest reviews shown by removing the hot rows and the one tag-10 marker from the
        // adapter size. With 5 hot reviews the hot list holds 6 rows, so 27 adapter rows give 27 -
        // 6 - 1 = 20. A total of 20 then disables load-more.
        private void updateLoadMoreEnable(int count) {
            int latestReviewCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            if (latestReviewCount >= count) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            mPullToRefreshView.setRefreshFail();
            // A failure with an empty list shows the fail view, whose tap reloads from the hot
            // list. With rows already shown, only a toast with the error detail appears.
            if (mRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        getHotReviewList();
                    }
                });
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_67));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initData() {
        getHotReviewList();
    }

    /**
     * Asks for page 1 of hot reviews, 5 per page, with cache allowed, after cancelling any earlier
     * hot request. Completion and error both go on to the newest list, so a hot list failure only
     * leaves that section out.
     */
    private void getHotReviewList() {
        cancelController(mHotReviewController);
        mHotReviewController = NewsController.getInstance().getHotReviewList(getLoginAccount(), true, mNewsId, 1, 5, new Listener<NewsReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsReviewListBean result) {
                super.onCacheComplete(controller, result);
                // Cleared on each cache result, so an empty cache removes stale hot rows.
                mHotReviewBeanList.clear();
                if (result != null && result.reviews != null && !result.reviews.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;
                    mHotReviewBeanList.add(newsReviewBean);
                    mHotReviewBeanList.addAll(result.reviews);
                }
            }

            @Override
            public void onNext(Controller controller, NewsReviewListBean result) {
                super.onNext(controller, result);
                // An empty or null network result keeps whatever the cache put in the list; only a
                // non-empty one replaces it.
                if (result != null && result.reviews != null && !result.reviews.isEmpty()) {
                    mHotReviewBeanList.clear();
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;
                    mHotReviewBeanList.add(newsReviewBean);
                    mHotReviewBeanList.addAll(result.reviews);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // The newest list is loaded only after the hot list is final, because its first
                // page is merged with mHotReviewBeanList.
                loadLatestReview();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
                loadLatestReview();
            }
        });
    }

    /**
     * Starts the newest list from its first page; true here asks the loader to use the cache.
     */
    private void loadLatestReview() {
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels the outstanding list, like and hot requests so their callbacks do not touch this
        // screen after release.
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mHotReviewController);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out transition on every close, including the early finish in onCreate.
        getActivity().overridePendingTransition(R.anim.none_activity,
                R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // The comment bar gets the back key first; the screen closes only when the bar does not
        // use it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Cancels any pending like request, then sends unlike for a liked review and like otherwise,
     * logging a statistics event with type "2" or "1". The row is left unchanged here; rows change
     * in onEventMainThread when a NewsLikeChangeEvent arrives.
     */
    private void setLike(NewsReviewBean mNewsReviewBean) {
        if (mNewsReviewBean != null) {
            cancelController(mLastLikeController);
            boolean isLiked = mNewsReviewBean.isLiked();
            if (isLiked) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", "2");
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mNewsReviewBean.reviewId, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                });
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", "1");
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mNewsReviewBean.reviewId, new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getActivity(), error.getDetail());
                    }
                });
            }
        }
    }

    /**
     * Updates every row whose reviewId matches, so a review shown in both the hot and newest
     * sections is updated in both places. The count goes up or down by one and is floored at 0: a
     * count of 0 with an unlike gives -1, stored as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final NewsLikeChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        } else {
            NewsReviewBean bean;
            for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
                bean = mRecyclerAdapter.getData().get(i);
                if (bean.reviewId == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                    bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                    // Data index i is shifted by one for notifyItemChanged when the adapter has a
                    // head view.
                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
                }
            }
        }
    }

    /**
     * Chooses the view type from the model's tag: a hot or latest tag constant gives a header row,
     * any other non-null model a review row, and a null model uses the base type.
     */
    private class NewsReviewAdapter extends CommonRcvAdapter<NewsReviewBean> {
        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsReviewAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NewsReviewBean model) {
            if (model == null) {
                return super.getItemType(position, model);
            } else if (model.tag == NewsReviewBean.TAG_HOT_REVIEW || model.tag == NewsReviewBean.TAG_LATEST_REVIEW) {
                return LAYOUT_TAG;
            } else {
                return LAYOUT_REVIEW;
            }
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int itemViewType) {
            if (itemViewType == LAYOUT_TAG) {
                return new NewsTagItem() {
                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        // The newest-section header hides its headLine view when there is no hot
                        // section above it.
                        if (model != null && model.tag == NewsReviewBean.TAG_LATEST_REVIEW) {
                            if (mHotReviewBeanList.isEmpty()) {
                                headLine.setVisibility(View.GONE);
                            }
                        }
                    }
                };
            } else {
                return new NewsReviewItem() {

                    @Override
                    public void onBindViews(View view) {
                        super.onBindViews(view);
                        rootView.setBackgroundResource(R.color.ffffff);
                    }

                    @Override
                    public void onClickReply(int position, NewsReviewBean newsReviewBean) {
                        if (newsReviewBean != null && newsReviewBean.user != null) {
                            // Replying swaps in a listener bound to this review, so the next send
                            // is a reply to it with its author as the at-user. The hint shows that
                            // author's nickname.
                            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(newsReviewBean, position + 1));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_186) + newsReviewBean.user.nickName + ":");
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickAtUser(long uid, UserBean atUser) {
                        // Opens the user's space only when InterceptUtils.interceptAvatar()
                        // returns false; onClickLike uses the same check.
                        if (!InterceptUtils.interceptAvatar()) {
                            UserSpaceActivity.launch(NewsReviewActivity.this.getActivity(), uid, atUser);
                        }
                    }

                    @Override
                    public void onLongClickContent(String content) {
                        // Shows a dialog with one item; choosing index 0 copies the item's model
                        // content to the clipboard.
                        new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(BaseApplication.app, model.content);
                                        }
                                    }
                                }).show();
                    }

                    @Override
                    public void onClickReceiveBtn(NewsReviewBean reviewBean, int position) {
                        if (reviewBean != null && reviewBean.user != null) {
                            // Same flow as onClickReply, with a hint built from the receive_format
                            // string and the author's nickname.
                            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(reviewBean, position + 1));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil
                                    .getString(R.string.receive_format), reviewBean.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickLike(NewsReviewBean reviewBean) {
                        if (!InterceptUtils.interceptAvatar()) {
                            setLike(reviewBean);
                        }
                    }
                };
            }
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer is shown only while a page is loading, load-more is on and the
            // list already has rows.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

    }

    /**
     * Holds the target of the next post. The no-argument form posts a review of the news with type
     * 1 and zero ids. The other form posts type 2 with the replied review's id and author as the
     * at-user.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private int mReviewType;
        long mAtUserId = 0L;
        private NewsReviewBean mNewsReviewBean;
        long mToReviewId = 0L;
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener() {
            mReviewType = 1;
        }

        /**
         * Expects newsReviewBean.user to be non-null; both callers check this before building the
         * listener.
         */
        public CustomCommentInputBarChangeListener(NewsReviewBean newsReviewBean, int position) {
            this.mSelectPosition = position;
            mReviewType = 2;
            mAtUserId = newsReviewBean.user.uid;
            mToReviewId = newsReviewBean.reviewId;
            mNewsReviewBean = newsReviewBean;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(mInputMaskView);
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
                // Hiding the bar drops any reply target: the text, the default hint and a fresh
                // review listener are restored before the fade starts.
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
                        getSwipeBackLayout().setIgnoreTouchView(null);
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
            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Input that is empty or only whitespace is ignored. The length check uses the
            // untrimmed text, so surrounding spaces count toward the 500 limit.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if (mNewsReviewBean != null) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.
                                newCommonStatistics(CommonStatistics.NEWS_REPTY));
                    } else {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.
                                newCommonStatistics(CommonStatistics.NEWS_REVIEW));
                    }
                    // Only one post request is kept; a new send cancels the previous one still in
                    // flight.
                    cancelController(mLastReviewController);
                    mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mToReviewId, mReviewType, mAtUserId,
                            msg.toString(), new Listener<ReviewNewsBean>() {
                                @Override
                                public void onNext(Controller controller, ReviewNewsBean result) {
                                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_830));
                                    // On success a local row is built from the server's reviewId,
                                    // toReviewId and floor plus the current account and local
                                    // time. It is inserted without reloading the list.
                                    NewsReviewBean bean = new NewsReviewBean();
                                    bean.reviewId = result.reviewId;
                                    bean.toReviewId = result.toReviewId;
                                    bean.user = getLoginAccount().makeUserBean();
                                    if (mNewsReviewBean != null) {
                                        bean.atUser = mNewsReviewBean.user;
                                    }
                                    bean.content = msg.toString();
                                    bean.reviewTime = System.currentTimeMillis();
                                    bean.floor = result.floor;
                                    insertLatestReview(bean);
                                    // When the list had failed to load, a successful post reloads
                                    // everything through the hot list, and a no-data view is
                                    // hidden.
                                    if (mLoadingView.isLoadFail()) {
                                        getHotReviewList();
                                    }
                                    if (mLoadingView.isNoData()) {
                                        mLoadingView.setNoDataVisible(false);
                                    }
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getActivity(), error.getDetail());
                                }
                            });
                    // Runs right after the request starts, not after it ends, so the bar goes back
                    // to plain review mode. The request callbacks still read this listener
                    // object's mNewsReviewBean.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                }
            }
        }

        /**
         * Adds a just-posted review at the top of the newest section. If the adapter is empty or
         * holds only hot rows, there is no tag-10 marker yet, so one is appended with the review.
         * Otherwise the review goes right after the marker. Example: 5 hot reviews make 6 hot
         * rows, the marker sits at 6 and the review is inserted at 7.
         */
        private void insertLatestReview(NewsReviewBean bean) {
            if (mRecyclerAdapter != null && bean != null) {
                if (mRecyclerAdapter.isDataEmpty() || mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size()) {
                    List<NewsReviewBean> reviewBeanList = new ArrayList<NewsReviewBean>();
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 10;
                    reviewBeanList.add(newsReviewBean);
                    reviewBeanList.add(bean);
                    mRecyclerAdapter.addDatas(reviewBeanList);
                } else {
                    int firstLatestReviewPosition = mHotReviewBeanList.size() + 1;
                    mRecyclerAdapter.insertData(firstLatestReviewPosition, bean);
                }
                // Scrolls to the top of the list after either kind of insert.
                mRecyclerView.scrollToPosition(0);
            }
        }
    }
}
