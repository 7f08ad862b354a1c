/*
 * Shows one news item chosen by id: a header item renders the article, its keywords and
 * recommended news, and a RecyclerView below lists hot reviews and then paged latest reviews, with
 * a bottom bar for collecting, jumping to the reviews and opening a comment input bar. Control
 * runs in a fixed chain: onCreate reads the id and builds the views, onPostCreate registers for
 * events and requests the detail, the header's load-complete callback starts recommendations and
 * hot reviews, and the end of the hot-review request (success or error) starts the first page of
 * latest reviews. The adapter's data is kept as hot marker plus hot reviews, then a latest marker,
 * then latest reviews. mHotReviewBeanList is shared across these steps and its size is the offset
 * where the latest section begins. Posting a review adds it locally, and like changes arrive
 * through the event bus.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsDetailHeadItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Implements WebDetailLoadingListener so that the header item can report, through
 * onDataLoadComplete, when the article content has finished loading; everything below the article
 * waits for that call.
 */
public class NewsDetailActivity extends NewsBaseActivity implements WebDetailLoadingListener {


    /**
     * Read from the "newsId" extra, where -1 is the default; any value of 0 or less closes the
     * page in onCreate. It also serves as the activity key that launch compares against.
     */
    private long mNewsId;
    /**
     * Mirrors the collect icon. setCollected flips it as soon as a request is sent, and its error
     * callbacks turn it back through setCollectedView.
     */
    private boolean mCollected;
    /**
     * The review count shown on the comment button; a successful post shows this value plus one.
     */
    private int mReviewNum;
    /**
     * When true, opening a recommended news item or a keyword search also finishes this page.
     */
    private boolean isLaunchFromRecommend = false;

    private FixedRecyclerView mRecyclerView;
    private NewsDetailHeadItem mNewsDetailHeadItem;
    private NewsDetailAdapter mRecyclerAdapter;
    private View mBottomLayout;
    private ImageView mCollectedView;
    private TextView mCommentView;
    /**
     * Tap target in the bottom bar that opens the comment input bar.
     */
    private View mInputView;
    /**
     * Overlay faded in while the input bar is open; any touch on it closes the bar.
     */
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Null until the detail arrives from cache or network; share, image clicks and the
     * loading-view height all check it before use.
     */
    private NewsDetailInfoBean mNewsDetailInfoBean;
    /**
     * Each of these controllers holds the latest request of its kind, so the next request of the
     * same kind, or onRelease, can cancel it first.
     */
    private Controller mRecommendNewsListController;
    private Controller mHotReviewController;
    private Controller mLastGetDetailController;
    private Controller mLastReviewListController;
    private Controller mLastReviewController;
    private Controller mLastLikeController;
    private Controller mLastCollectController;
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;

    /**
     * Holds the hot marker row followed by up to five hot reviews, or nothing when there are none.
     * Its size is used to find where the latest marker and latest reviews start in the adapter
     * data.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<>();

    /**
     * Receives input bar events in one of two modes: type 1 posts a new review on the news item,
     * and type 2 replies to an existing review, carrying its author as the at-user and its id as
     * the target review.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private int mReviewType;
        long mAtUserId = 0;
        long mToReviewId = 0;
        private NewsReviewBean mNewsReviewBean;
        /**
         * Adapter position of the review being replied to, already offset by one for the header
         * row by the callers; it stays 0 in type 1 mode.
         */
        private int mSelectPosition;

        /**
         * Type 1 mode: at-user and target review stay 0 and there is no review bean, so posts go
         * to the news item itself.
         */
        public CustomCommentInputBarChangeListener() {
            mReviewType = 1;
        }

        /**
         * Type 2 mode. newsReviewBean and its user must be non-null; both callers check this
         * before constructing.
         */
        public CustomCommentInputBarChangeListener(NewsReviewBean newsReviewBean, int position) {
            mSelectPosition = position;
            this.mReviewType = 2;
            this.mAtUserId = newsReviewBean.user.uid;
            this.mToReviewId = newsReviewBean.reviewId;
            this.mNewsReviewBean = newsReviewBean;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {

            if (isShow) {
                // Only replies scroll, bringing the review being answered into view while the
                // keyboard is up.
                if (mSelectPosition >= 0) {
                    if (mReviewType == 2) {
                        mRecyclerView.scrollToPosition(mSelectPosition);
                    }
                }
                // Fades the mask in from 0.15 to full alpha. The mask is made visible and excluded
                // from swipe-back touch handling as soon as the fade starts, so it blocks the list
                // straight away.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15F, 1F);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        getSwipeBackLayout().setIgnoreTouchView(mInputMaskView);
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
            } else {
                // On close the bar is reset and given a fresh type 1 listener, so the next time it
                // is opened from the bottom bar it posts a new review and not a reply to the last
                // target.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);

                // Fades the mask out; it is set GONE and released from swipe-back handling only
                // when the fade ends, so the fade stays visible and the mask keeps catching
                // touches until then.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1, 0);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getSwipeBackLayout().setIgnoreTouchView(null);
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
            }
            // Swipe-back is turned off while the input bar is shown and turned back on once it
            // hides.
            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Input that is empty or only whitespace is ignored. The 500 limit is checked against
            // the untrimmed text, so a message of 501 characters counting leading spaces is
            // refused with a toast and nothing is sent.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // Any review request still pending from an earlier post is cancelled before
                    // the new one is sent.
                    cancelController(mLastReviewController);
                    mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId,mToReviewId, mReviewType, mAtUserId,
                            msg.toString(), new Listener<ReviewNewsBean>() {
                                @Override
                                public void onNext(Controller controller, ReviewNewsBean result) {
                                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_830));
                                    // Builds the new review locally from the server's id, target
                                    // id and floor plus the logged-in user, so it appears in the
                                    // list at once without reloading; atUser is set only in reply
                                    // mode.
                                    NewsReviewBean bean = new NewsReviewBean();
                                    bean.reviewId = result.reviewId;
                                    bean.toReviewId = result.toReviewId;
                                    bean.user = getLoginAccount().makeUserBean();
                                    if (mNewsReviewBean != null) {
                                        bean.atUser = mNewsReviewBean.user;
                                    }
                                    bean.content = msg.toString();
                                    // The time comes from the device clock, not from the server
                                    // response.
                                    bean.reviewTime = System.currentTimeMillis();
                                    bean.floor = result.floor;

                                    insertLatestReview(bean);

                                    // Raises the shown count by one from the stored mReviewNum,
                                    // for replies as well as new reviews.
                                    setCommentView(mReviewNum + 1);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getActivity(), error.getDetail());
                                }
                            });
                    // The bar is reset as soon as the request is sent, without waiting for its
                    // result. The callback above still reads this listener's own fields, so the
                    // reply target it needs is kept even though the bar now holds a new type 1
                    // listener.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                }
            }
        }
    }

    /**
     * Does nothing when activity is null. If a NewsDetailActivity for the same id is already open,
     * the stack is closed back down to it and no new page starts; otherwise a new page is started
     * with the id and recommend flag as extras.
     */
    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            List<Activity> targetActivities = ActivitiesHelper.getInstance().getTargetActivity(NewsDetailActivity.class);
            if (targetActivities != null) {
                for (Activity targetActivity : targetActivities) {
                    final NewsDetailActivity mActivity = (NewsDetailActivity) targetActivity;
                    // getActivityKey returns the page's news id as a string, so this compares ids
                    // in string form.
                    if (mActivity.getActivityKey().equals(String.valueOf(newsId))) {
                        ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                        return;
                    }
                }
            }
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("isLaunchFromRecommend", isLaunchFromRecommend);
            activity.startActivity(intent);
            // Slides the new page in while the caller stays in place; finish plays the mirror
            // animation.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mNewsId = this.getIntent().getLongExtra("newsId", -1);
        isLaunchFromRecommend = this.getIntent().getBooleanExtra("isLaunchFromRecommend", false);
        // A missing extra gives -1, so both a missing and a non-positive id finish the page before
        // any view is set up.
        if (this.mNewsId <= 0) {
            this.finish();
        } else {
            this.setContentView(R.layout.activity_news_detail);
            initTitleBar();
            this.getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
            mRecyclerView = (FixedRecyclerView) this.findViewById(R.id.list_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Item animations are turned off, so replacing, appending and inserting rows updates
            // the list without animation.
            mRecyclerView.setItemAnimator(null);
            mNewsDetailHeadItem = new NewsDetailHeadItem(getContext(), mRecyclerView) {
                @Override
                public void onClickLoadFailView() {
                    getNewsDetailRequest();
                }

                @Override
                public int getLoadingViewHeight() {
                    // Before the detail exists the loading view fills the list's measured height,
                    // converted from px to dp; once the detail is loaded the height is 300.
                    return mNewsDetailInfoBean == null ? ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight()) : 300;
                }

                @Override
                public void onClickRecommendNews(NewsBean newsBean) {
                    if (newsBean != null) {
                        NewsController.addReadedNews(newsBean.newsId);
                        // Show type 1 opens another detail page, 3 or 4 opens the video page and
                        // 2 opens the image-text page. Any other type opens nothing, but the
                        // statistics event is still sent.
                        if (newsBean.showType == NewsBean.TYPE_HTML) {
                            NewsDetailActivity.launch(getActivity(), newsBean.newsId, true);
                        } else if (newsBean.showType == NewsBean.TYPE_VIDEO_BANNER || newsBean.showType == NewsBean.TYPE_VIDEO) {
                            NewsVideoDetailActivity.launch(getActivity(), newsBean.newsId, true);
                        } else if (newsBean.showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                            NewsImageTextActivity.launch(getActivity(), newsBean.newsId, true);
                        }
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_CLICK_RECOMMEND));
                        // When this page was itself opened from a recommendation it closes after
                        // opening the next one, whatever the show type was.
                        if (isLaunchFromRecommend) {
                            NewsDetailActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onClickImage(NewsDetailInfoBean newsDetailInfoBean, String url) {
                    // Checks and passes the activity's own detail field; the parameter handed in
                    // is not used.
                    if (mNewsDetailInfoBean != null) {
                        NewsImageDisplayActivity.launch(NewsDetailActivity.this, mNewsDetailInfoBean, url);
                    }

                }

                @Override
                public void onClickKeyword(String keyWord) {
                    if (!StringUtils.isEmpty(keyWord)) {
                        NewsKeySearchActivity.launch(getActivity(), keyWord);
                        if (isLaunchFromRecommend) {
                            NewsDetailActivity.this.finish();
                        }
                    }
                }
            };
            // Connects the header's content loading to onDataLoadComplete, which starts the
            // recommendation and review requests.
            mNewsDetailHeadItem.setLoadListener(this);
            mBottomLayout = this.findViewById(R.id.bottom_layout);
            mCollectedView = (ImageView) this.findViewById(R.id.news_collected);
            mCommentView = (TextView) this.findViewById(R.id.news_comment);
            mInputView = this.findViewById(R.id.input_view);
            mCommentInputBar = (CommentInputBar) this.findViewById(R.id.input_bar);
            // The bar starts hidden with a 500 character limit, matching the check in
            // onInputMessage, and a type 1 listener.
            mCommentInputBar.setVisibility(View.GONE);
            mCommentInputBar.listenKeyBoard();
            mCommentInputBar.setMaxLength(500);
            mCommentInputBar.requestInputFocus();
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
            mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);
            mInputMaskView = findViewById(R.id.input_mask);
            // Returns true to consume every touch on the mask, so while the input bar is open the
            // list underneath gets no touches and any tap closes the bar.
            mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mCommentInputBar.hideAll();
                    return true;
                }
            });
            setListener();
            // The loader is created before the adapter; the adapter starts with no data, so at
            // first only the header row with the article is shown.
            initNewsLatestReviewDataLoad();
            mRecyclerAdapter = new NewsDetailAdapter(null);
            mRecyclerView.setAdapter(mRecyclerAdapter);
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registration here pairs with the unregister in onRelease; while registered,
        // NewsLikeChangeEvent posts reach onEventMainThread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData();
    }

    private void initNewsLatestReviewDataLoad() {
        // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise. Both page methods
        // cancel the previous review list request so only one page request is in flight.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewestReviewList(getLoginAccount(), needCache, NewsDetailActivity.this.mNewsId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                LogUtils.e("pageNextNo : " + pageNextNo + " pageNum : " + pageNum);
                // Later pages never ask for cached data; the first page passes needCache on.
                mLastReviewListController = NewsController.getInstance().getNewestReviewList(getLoginAccount(), false, NewsDetailActivity.this.mNewsId, pageNextNo, pageSize, listener);
            }
        };
        // Loader results are passed on to mReviewListener, which builds the rows.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean result) {
            if (mLatestReviewDataLoader.isLoadFirstData() && result.reviews != null && !result.reviews.isEmpty()) {
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = 10;   // 10代表最新评论
                List<NewsReviewBean> list = new ArrayList<>();
                list.addAll(mHotReviewBeanList);
                list.add(newsReviewBean);
                list.addAll(result.reviews);
                mRecyclerAdapter.replaceDatas(list);
                updateLoadMoreEnable(result.count);
                mRecyclerAdapter.updateFooter();
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // A failed cache read only keeps the header in its loading state while the network
            // request runs.
            mNewsDetailHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean result) {
            // the next page starts after the oldest review shown
            if (result.reviews != null && !result.reviews.isEmpty()) {
                // The cursor is the reviewTime of the last review in the page, so the next request
                // continues from that time.
                mLatestReviewDataLoader.setPageNextNo(result.reviews.get(result.reviews.size() - 1).reviewTime);
            }
            mNewsDetailHeadItem.setLoading(false);
            if (result.reviews != null && !result.reviews.isEmpty()) {
                // The first page replaces all data so the hot rows stay at the top ahead of the
                // latest marker; later pages are appended after what is already shown.
                if (mLatestReviewDataLoader.isLoadFirstData()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 10;   // 10代表最新评论
                    List<NewsReviewBean> list = new ArrayList<>();
                    list.addAll(mHotReviewBeanList);
                    list.add(newsReviewBean);
                    list.addAll(result.reviews);
                    mRecyclerAdapter.replaceDatas(list);
                } else {
                    mRecyclerAdapter.addDatas(result.reviews);
                }
            }
            // Runs even when a page is empty, so an empty page can still turn load-more off.
            updateLoadMoreEnable(result.count);
            mRecyclerAdapter.updateFooter();
        }

        private void updateLoadMoreEnable(int count) {
            // Counts latest reviews by taking away the hot rows and one marker row. Example: 4 hot
            // rows (marker plus 3) and 25 items gives 25 - 4 - 1 = 20; with a server count of 20,
            // load-more is turned off.
            int latestReviewCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            if (latestReviewCount >= count) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data view appears only when the adapter holds no rows at all, hot or latest.
            if (mRecyclerAdapter.isDataEmpty()) {
                mNewsDetailHeadItem.setNoDataView(PetStringUtil.getString(R.string.pet_text_926));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown the header shows the failure; once rows exist a toast is used so
            // the list stays in place.
            if (mRecyclerAdapter.isDataEmpty()) {
                mNewsDetailHeadItem.setLoadedFailed(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Keeps the number and the button text in step; the post callback adds one to the stored
     * value.
     */
    private void setCommentView(int num) {
        this.mReviewNum = num;
        mCommentView.setText(String.valueOf(num));
    }

    /**
     * Updates only the flag and the icon; no request is sent from here.
     */
    private void setCollectedView(boolean isCollected) {
        this.mCollected = isCollected;
        mCollectedView.setBackgroundResource(isCollected ? R.drawable.news_detail_collected : R.drawable.news_detail_nucollected);
    }

    private void setListener() {
        mInputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The input bar opens only when InterceptUtils.interceptAvatar() returns false;
                // the bottom bar is hidden while it is open.
                if (!InterceptUtils.interceptAvatar()) {
                    mCommentInputBar.showInputKeyBoard();
                    mBottomLayout.setVisibility(View.GONE);
                    mCommentInputBar.setVisibility(View.VISIBLE);
                }
            }
        });

        mCollectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                setCollected();
            }
        });
        mCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // 统计点击评论按钮
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_COUNT));
                // Each tap alternates: with isJumpToReview true the list jumps to position 1, the
                // first row after the header, and the next tap returns to position 0. The flag
                // starts true, so the first tap goes to the reviews.
                if (isJumpToReview) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 1);
                } else {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }

                isJumpToReview = !isJumpToReview;
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) this.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_629));
        mTitleBar.setRightView(getString(R.string.share));
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Share does nothing until the detail has loaded.
                if (mNewsDetailInfoBean != null) {
                    share(mNewsDetailInfoBean);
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

    private void initData() {
        getNewsDetailRequest();
    }

    /**
     * Also used by the header's retry on a failed load. Cache results are bound first and network
     * results then overwrite them; the failure view appears only when no detail has been bound
     * yet, otherwise a toast is shown.
     */
    private void getNewsDetailRequest() {
        cancelController(mLastGetDetailController);
        mLastGetDetailController = NewsController.getInstance().getNewsInfo(getLoginAccount(), true, mNewsId, new Listener<NewsDetailInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsDetailInfoBean result) {
                mNewsDetailInfoBean = result;
                mNewsDetailHeadItem.bindNewsDetailData(mNewsDetailInfoBean);
                setCommentView(mNewsDetailInfoBean.reviewNum);
                setCollectedView(mNewsDetailInfoBean.isCollected());
            }

            @Override
            public void onCacheFail(Controller controller) {
                mNewsDetailHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, final NewsDetailInfoBean result) {
                mNewsDetailInfoBean = result;
                setCommentView(mNewsDetailInfoBean.reviewNum);
                setCollectedView(mNewsDetailInfoBean.isCollected());
                mNewsDetailHeadItem.bindNewsDetailData(mNewsDetailInfoBean);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (mNewsDetailInfoBean == null) {
                    mNewsDetailHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * Requests page 1 with 5 hot reviews, allowing cache. Cache and network results both rebuild
     * mHotReviewBeanList as a hot marker row plus the reviews, and only when there are reviews is
     * the adapter replaced by that list.
     */
    private void getHotReviewList() {
        cancelController(mHotReviewController);
        mHotReviewController = NewsController.getInstance().getHotReviewList(getLoginAccount(), true, mNewsId, 1, 5, new Listener<NewsReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, NewsReviewListBean result) {
                mNewsDetailHeadItem.setLoading(false);
                mHotReviewBeanList.clear();
                if (result != null && result.reviews != null && !result.reviews.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;   // 11代表热门评论
                    mHotReviewBeanList.add(newsReviewBean);

                    mHotReviewBeanList.addAll(result.reviews);

                    // 显示热门评论
                    mRecyclerAdapter.replaceDatas(mHotReviewBeanList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mNewsDetailHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, final NewsReviewListBean result) {
                mNewsDetailHeadItem.setLoading(false);
                mHotReviewBeanList.clear();
                if (result != null && result.reviews != null && !result.reviews.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = 11;   // 11代表热门评论
                    mHotReviewBeanList.add(newsReviewBean);

                    mHotReviewBeanList.addAll(result.reviews);

                    // 显示热门评论
                    mRecyclerAdapter.replaceDatas(mHotReviewBeanList);

                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Latest reviews load after the hot request ends, so their first page can be
                // placed after the hot rows.
                loadLatestReview();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
                // An error still starts the latest review load, so the list does not depend on hot
                // reviews succeeding.
                loadLatestReview();
            }
        });
    }

    private void loadLatestReview() {
        // Asks for the first page with cache allowed; mReviewListener receives the results.
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    private void getRecommendNewsList() {
        cancelController(mRecommendNewsListController);
        // Asks for page 1 with 3 recommended items, allowing cache; empty or null results leave
        // the header unchanged.
        mRecommendNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(), mNewsId, 1, 3, true, new Listener<NewsCateNewsBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsCateNewsBean result) {
                if (result != null && result.newsList != null && !result.newsList.isEmpty() && mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.bindNewsRecommendData(result.newsList);
                }
            }

            @Override
            public void onNext(Controller controller, NewsCateNewsBean result) {
                if (result != null && result.newsList != null && !result.newsList.isEmpty() && mNewsDetailHeadItem != null) {
                    mNewsDetailHeadItem.bindNewsRecommendData(result.newsList);
                }
            }
        });
    }

    /**
     * Rows are the header item holding the article, then the review data, then an optional
     * load-more footer. Rows whose tag matches TAG_HOT_REVIEW or TAG_LATEST_REVIEW use the marker
     * layout, and all other rows use the review layout.
     */
    private class NewsDetailAdapter extends CommonRcvAdapter<NewsReviewBean> {

        public static final int LAYOUT_TAG = 11;  // 用于区分类型

        public static final int LAYOUT_REVIEW = 12;

        protected NewsDetailAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            // The footer is shown only while load-more is on, some data exists and a page is being
            // loaded.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public int getItemType(int position, NewsReviewBean newsReviewBean) {
            if (newsReviewBean.tag == NewsReviewBean.TAG_HOT_REVIEW || newsReviewBean.tag == NewsReviewBean.TAG_LATEST_REVIEW) {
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
                        // The base update runs first, so hiding the headline below overrides
                        // whatever the base set.
                        super.onUpdateViews(model, position);
                        // 没有热门评论时不显示这条标题
                        if (model != null && model.tag == NewsReviewBean.TAG_LATEST_REVIEW && mHotReviewBeanList.isEmpty()) {
                            headLine.setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                return new NewsReviewItem() {
                    @Override
                    public void onClickReply(int position,NewsReviewBean newsReviewBean) {

                        if (newsReviewBean != null && newsReviewBean.user != null) {
                            // Gives the input bar a type 2 listener aimed at this review.
                            // position+1 applies the same header offset that onEventMainThread
                            // uses for notifyItemChanged.
                            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(newsReviewBean,position+1));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_186) + newsReviewBean.user.nickName + ":");
                            mCommentInputBar.showInputKeyBoard();
                            mBottomLayout.setVisibility(View.GONE);
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickAtUser(long uid, UserBean atUser) {
                        if (!InterceptUtils.interceptAvatar()) {
                            UserSpaceActivity.launch(getActivity(), uid, atUser);
                        }
                    }

                    @Override
                    public void onLongClickContent(String content) {
                        // One-item menu: choosing item 0 copies the bound model's content to the
                        // clipboard.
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
                    public void onClickReceiveBtn(NewsReviewBean reviewBean,int position) {
                        if (reviewBean != null && reviewBean.user != null) {
                            // Opens the reply bar in the same way as onClickReply.
                            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(reviewBean,position+1));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_186) + reviewBean.user.nickName + ":");
                            mCommentInputBar.showInputKeyBoard();
                            mBottomLayout.setVisibility(View.GONE);
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onClickLike(NewsReviewBean reviewBean) {
                        // Liking goes ahead only when InterceptUtils.interceptAvatar() returns
                        // false.
                        if (!InterceptUtils.interceptAvatar()) {
                            setLike(reviewBean);
                        }
                    }
                };
            }
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mNewsDetailHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }


        /**
         * Sends like or unlike depending on the review's current state, and records statistic type
         * "1" for like or "2" for unlike before the request is sent. No bean is changed here; the
         * shown like state changes in onEventMainThread when a NewsLikeChangeEvent arrives.
         */
        private void setLike(final NewsReviewBean mNewsReviewBean) {
            if (mNewsReviewBean != null) {
                cancelController(mLastLikeController);
                // 喜欢、取消喜欢
                boolean isLiked = mNewsReviewBean.isLiked();
                if (isLiked) {
                    Map<String, Object> params = new HashMap<>();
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
                    Map<String, Object> params = new HashMap<>();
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
    }


    /**
     * The icon flips right away, before the server answers. On error the icon and the mCollected
     * flag are turned back. 4 is the collect type passed for news.
     */
    private void setCollected() {
        cancelController(this.mLastCollectController);
        if (mCollected) {
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    setCollectedView(!mCollected);
                }
            });
        } else {
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 4, mNewsId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    setCollectedView(!mCollected);
                }
            });
        }
        // Flipped after the request has been started. The statistics below read the new value.
        mCollected = !mCollected;
        setCollectedView(mCollected);

        Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
        // Type is 1 after collecting and 2 after cancelling; mode is always 1.
        statisticsParamsMap.put("type", mCollected ? 1 : 2);
        statisticsParamsMap.put("mode", 1);
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_COLLECDED, statisticsParamsMap));
    }

    @Override
    public void onDataLoadComplete() {

        // Binds the keywords through the two-argument runOnUiThread with 500, and when the
        // runnable runs it skips binding if the activity has been destroyed.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedActivity()) {
                    // 绑定关键字数据
                    mNewsDetailHeadItem.bindKeywordData(mNewsDetailInfoBean.keywordList);
                }
            }
        }, 500);

        // The recommendation and hot review requests start only after the article content has
        // loaded.
        getRecommendNewsList();

        getHotReviewList();
    }

    private void insertLatestReview(NewsReviewBean bean) {
        if (mRecyclerAdapter != null && bean != null) {
            // When no latest section exists yet, either no data or only hot rows, a new latest
            // marker row and the review are appended and the header's loading state is cleared.
            if (mRecyclerAdapter.isDataEmpty() || mRecyclerAdapter.getDataCount() == mHotReviewBeanList.size()) {
                List<NewsReviewBean> list = new ArrayList<>();
                NewsReviewBean newsReviewBean = new NewsReviewBean();
                newsReviewBean.tag = 10;   // 10代表最新评论
                list.add(newsReviewBean);
                list.add(bean);
                mNewsDetailHeadItem.setLoading(false);
                mRecyclerAdapter.addDatas(list);
            } else {
                // Otherwise the review goes just below the latest marker, newest first. Example: 4
                // hot rows take indexes 0 to 3, the marker is at 4, and the review is inserted at
                // 5.
                int firstLatestReviewPosition = mHotReviewBeanList.size() + 1;
                mRecyclerAdapter.insertData(firstLatestReviewPosition, bean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if (!isDestroyedActivity()) {
            // Every row with a matching reviewId is updated. The count moves by one and is held at
            // 0 or above, so unliking at 0 gives -1, which becomes 0. The redraw position adds one
            // for the header row.
            for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
                NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.reviewId == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                    bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
                }
            }
        }
    }

    /**
     * Uses the summary as the share text, or a default text when it is empty. The builder is
     * created once and reused; each call sets every platform's parameters again with the news URL
     * built for that platform, and builds and shows a new panel.
     */
    private void share(NewsDetailInfoBean newsDetailInfoBean){
        String title = newsDetailInfoBean.title;
        String content;
        if(StringUtils.isEmpty(newsDetailInfoBean.summary)){
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }else{
            content = newsDetailInfoBean.summary;
        }
        String imageUrl = newsDetailInfoBean.icon;

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder((PetstarActivity) getActivity());
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ",title, imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getNewsWebUrl(newsDetailInfoBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                // Completed and failed shares are both recorded in the same way.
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

    private void addShareStatisticsEvent(int position){
        // Maps panel position 0 to 3, 1 to 1, 2 to 2, 3 to 4 and 4 to 5; any other position leaves
        // 0 and nothing is sent.
        int shareType = 0;
        if(position == 0){
            shareType = 3;
        }else if(position == 1){
            shareType = 1;
        }else if(position == 2){
            shareType = 2;
        }else if(position == 3){
            shareType = 4;
        }else if(position == 4){
            shareType = 5;
        }
        if(shareType > 0){
            Map<String, Object> statisticsParamsMap = new HashMap<>();
            statisticsParamsMap.put("type", shareType);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SHARD_HTML, statisticsParamsMap));
        }
    }

    @Override
    public void onBackPressed() {
        // When the input bar's onBackKeyDown returns true, back stops there and the page stays
        // open.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getActivityKey() {
        // Compared by launch to find an open page for the same news id.
        return String.valueOf(mNewsId);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out that mirrors the slide-in used by launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Unregisters the subscriber registered in onPostCreate, then cancels the review list,
        // like, collect and hot review requests and releases the header item.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
        cancelController(mLastCollectController);
        cancelController(mHotReviewController);
        if (mNewsDetailHeadItem != null) {
            mNewsDetailHeadItem.release();
        }
    }

    /**
     * Drives the comment button toggle: true means the next tap jumps to the reviews, false means
     * it returns to the top.
     */
    boolean isJumpToReview = true;
}
