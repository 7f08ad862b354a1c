/*
 * Shows one adoption listing: an image carousel, a pet-info block, a review count and a paged list
 * of reviews in one RecyclerView, with a comment input bar and a bottom bar that opens a chat with
 * the poster. onCheckData starts initData, which loads the listing detail; the first detail result
 * in turn starts getAdoptReviewList, which pages reviews using the server's time value as a
 * cursor. The adapter reads the activity's fields (mGetAdoptDetailBean, mAdoptReviewList,
 * mReviewNum) directly, so every change to those fields is followed by a notify call on the
 * matching rows. EventBus events registered in onPostCreate keep the review list, status and user
 * names in step with changes made elsewhere, and onRelease cancels pending requests and
 * unregisters.
 */
package callara.client.android.petstar.ui.services.adopt;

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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.ScrollImageView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Rows are laid out at fixed positions: 0 is the image carousel, 1 the pet-info view, 2 the review
 * count, and 3 onward one row per entry of mAdoptReviewList. Every review index i therefore maps
 * to adapter position i + 3, and the activity code relies on that offset throughout.
 */
public class AdoptDetailActivity extends PetstarActivity {
    /**
     * Intent extra key for the listing id; onCreate reads it with a default of 0 and closes at
     * once when the value is not positive.
     */
    private static final String ADAOT_ID = "adopt_id";

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private TextView mBottomLayout;
    private LoadMoreView mLoadMoreView;
    private RecyclerViewAttacher mLoadMoreAttacher;
    private CommentInputBar mCommentInputBar;
    /**
     * Author of the review to reply to, passed by launchToCommentUser. It is cleared after the
     * matching review is found on the first page, so later page loads do not reopen the reply box.
     */
    private UserBean mCommentUserBean;
    /**
     * Review id to reply to, read with a default of -1; the auto-reply paths in onCreate and in
     * the first-page review load only run when it is positive or matches a loaded review.
     */
    private long mJumpReviewId;
    /**
     * 48dp in pixels, used as bottom padding on the list while the bottom chat bar is showing so
     * the last row is not hidden under it.
     */
    private int mDp_48;
    /**
     * Assigned by PetImgViewHolder when the image row is first created, so it stays null until
     * that row has been built and onResume and onPause check it before use.
     */
    private ScrollImageView mScrollImageView;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Created with the activity because onCreate attaches it before any data exists; its row count
     * then depends only on mAdoptReviewList.
     */
    private final AdoptDetailAdapter mRecyclerAdapter = new AdoptDetailAdapter();
    private View mInputMaskView;
    /**
     * Each request slot holds the last started request of its kind; a new request cancels the
     * previous one first, so only one of each kind is ever in flight.
     */
    private Controller mLastAdoptDetailController;
    private Controller mLastReviewListController;
    private Controller mLastReviewController;
    private Controller mLastCollectContreller;
    private Controller mLastDeleteController;
    private Controller mLastUpdateStatusController;

    /**
     * 是否在加载
     */
    private boolean isLoading;
    /**
     * Total review count as reported by the server, shown in row 2; it is incremented for each
     * locally posted review and decremented on delete events, so it can differ from
     * mAdoptReviewList.size() while paging.
     */
    private int mReviewNum;
    private long mAdoptId;
    /**
     * Null until the first cached or network detail result arrives; onCheckData, the retry view
     * and the menu and share actions all branch on this.
     */
    private GetAdoptDetailBean mGetAdoptDetailBean;
    /**
     * Set once the first cached detail result has started a review load, so later cache callbacks
     * do not start another.
     */
    private boolean mIsGetAdoptReviewList;
    /**
     * Paging cursor: 0 or 1 means the first page, and after every successful page it is set to the
     * result's time value. Pull-to-refresh and the detail-update event reset it to 0.
     */
    private long mPageNextNo;
    /**
     * Reviews in display order; server pages are appended and reviews posted from this screen are
     * appended with isLocal set.
     */
    public final List<AdoptMateReviewBean> mAdoptReviewList = new ArrayList<>();

    /**
     * 每页显示的数量
     */
    private int mPageSize = 20;

    /**
     * Opens the detail screen for the given listing id with a slide-in animation; finish plays the
     * matching slide-out.
     */
    public static void launch(Activity activity, long id) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class).putExtra(ADAOT_ID, id));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Like launch, but also passes a review author and review id so the screen opens in reply mode
     * for that review once it is loaded.
     */
    public static void launchToCommentUser(Activity activity, long id, UserBean commentUser, long reviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class).putExtra(ADAOT_ID, id).putExtra(
                    "commentUser", commentUser).putExtra("reviewId", reviewId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bail out before setContentView when no valid id was passed, since every request below
        // needs mAdoptId.
        mAdoptId = getIntent().getLongExtra(ADAOT_ID, 0);
        if (mAdoptId <= 0) {
            finish();
            return;
        }
        mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
        mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_adopt_detail);
        initTitleBar();
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        // The item animator is removed, so the many notifyItemChanged calls in this class redraw
        // rows in place without change animations.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mBottomLayout = (TextView) findViewById(R.id.bottom_layout);
        mBottomLayout.setText(PetStringUtil.getString(R.string.pet_text_309));
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The input bar starts hidden and is shown only by hideBottonLayout, which swaps it in for
        // the bottom chat bar.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        // The bar is limited to 200 characters here, while onInputMessage separately rejects
        // messages longer than 500.
        mCommentInputBar.setMaxLength(200);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        // Asks the input bar's parent not to take over touch events, so the list's pull-to-refresh
        // cannot claim gestures that start on the bar.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);
        mDp_48 = ScreenUtils.dp2px(getActivity(), 48);
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the list while the input is open; any touch on it closes the keyboard
        // and panels and is consumed so it does not reach the list below.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        // Opens a chat with the listing's poster, or shows a toast when the detail has not loaded
        // yet; the statistic is recorded either way.
        mBottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(14028);
                if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
                    UserMessageActivity.launch(getActivity(), mGetAdoptDetailBean.adoptInfo.user);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                }
            }
        });
        // A single LoadMoreView instance is shared with the adapter's footer holder and starts
        // hidden in its no-more state.
        mLoadMoreView = new LoadMoreView(getContext());
        mLoadMoreView.noMoreText();
        mLoadMoreView.setVisibility(View.GONE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh resets the cursor so the next review load counts as the first page, and
        // passes false so data is fetched fresh rather than from cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageNextNo = 0;
                initData(false);
            }
        });
        // Mugen calls onLoadMore as the list nears its end and skips the call while isLoading is
        // true, which getAdoptReviewList sets at request start and clears on success or error.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreReviewData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Starts loading the next page sooner on Wi-Fi: 5 rows from the end instead of 2.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
        mLoadMoreAttacher.start();
        // While the list scrolls the bottom chat bar slides 300 pixels down out of view, and it
        // slides back when scrolling stops.
        mLoadMoreAttacher.setOnScrollListener(ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0).start();
            }
        }, null));
        // In reply mode the keyboard is opened right away, deferred with a delay argument of 300
        // so the layout exists first; the reply target itself is set later, when the first review
        // page arrives.
        if (mCommentUserBean != null && mJumpReviewId > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!InterceptUtils.interceptAvatar()) {
                        if (mCommentInputBar != null) {
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Called by Mugen for the next page; passes false so the page comes from the network and not
     * from cache.
     */
    private void loadMoreReviewData() {
        getAdoptReviewList(false);
    }

    /**
     * The chat bar is only for visitors: it shows when the viewer is not the poster and the input
     * bar is hidden, adding 48dp of bottom padding; otherwise it hides and removes the padding.
     * Nothing changes while the detail is still null.
     */
    private void setButtonLayoutVisible() {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (mGetAdoptDetailBean.adoptInfo.user.uid != getLoginAccount().getUid() && mCommentInputBar
                    .getVisibility() == View.GONE) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setPadding(0, 0, 0, mDp_48);
            } else {
                mBottomLayout.setVisibility(View.GONE);
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Swaps the chat bar for the input bar; the padding goes to 0 because the two never show
     * together.
     */
    private void hideBottonLayout() {
        mBottomLayout.setVisibility(View.GONE);
        mCommentInputBar.setVisibility(View.VISIBLE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Subscribing here and unsubscribing in onRelease pairs the registration with the
        // activity's own lifecycle hooks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * needCecle is passed on as the cache flag of the review request. The detail itself is always
     * requested with cache enabled, so a cached copy can fill the screen before the network answer
     * arrives.
     */
    private void initData(final boolean needCecle) {
        cancelController(mLastAdoptDetailController);
        mLastAdoptDetailController = AdoptMateController.getInstance().getAdoptDetail(getLoginAccount(), true,
                mAdoptId, new Listener<GetAdoptDetailBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetAdoptDetailBean result) {
                        super.onCacheComplete(controller, result);
                        mGetAdoptDetailBean = result;
                        // Refreshes only rows 0 and 1, the image and pet-info rows that read the
                        // detail bean.
                        mRecyclerAdapter.notifyItemRangeChanged(0, 2);
                        setButtonLayoutVisible();
                        // The first cached detail starts the review load; the flag stops a second
                        // start when the cache callback fires again.
                        if (!mIsGetAdoptReviewList) {
                            getAdoptReviewList(needCecle);
                            mIsGetAdoptReviewList = true;
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // No cached copy is available, so a loading message stays up until onNext
                        // or onError.
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, GetAdoptDetailBean result) {
                        super.onNext(controller, result);
                        mLoadingView.setLoading(false);
                        mGetAdoptDetailBean = result;
                        mRecyclerAdapter.notifyItemRangeChanged(0, 2);
                        // The network detail starts a review load when none has started yet, or
                        // always when needCecle is false, as on refresh. For example,
                        // pull-to-refresh calls initData(false), so the reviews reload even though
                        // the flag is already set.
                        if (!mIsGetAdoptReviewList || !needCecle) {
                            getAdoptReviewList(needCecle);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        mPullToRefreshView.setRefreshFail();
                        // For this error code the server's message is shown and the screen closes
                        // instead of offering a retry.
                        if (error.getCode() == 6431) {
                            ToastUtils.show(getActivity(), error.getDetail());
                            finish();
                        } else {
                            // With nothing on screen yet, a full-screen failure view with a retry
                            // is shown; if an older detail is already displayed, only a toast is
                            // shown so the content stays visible.
                            if (mGetAdoptDetailBean == null) {
                                mLoadingView.setLoadFailVisible(error.getDetail());
                                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                    @Override
                                    public void onClickFailView() {
                                        // Retry repeats the request with the same cache flag as
                                        // the first attempt.
                                        initData(needCecle);
                                    }
                                });
                            } else {
                                ToastUtils.show(getActivity(), error.getDetail());
                            }
                        }
                    }
                });
    }

    /**
     * Requests one page of mPageSize reviews starting at mPageNextNo. Any earlier page request
     * still running is cancelled first, so a refresh overrides a pending load-more.
     */
    private void getAdoptReviewList(boolean needCache) {
        cancelController(mLastReviewListController);
        mLastReviewListController = AdoptMateController.getInstance().getAdoptReviewList(getLoginAccount(), needCache,
                mAdoptId, mPageNextNo, mPageSize, new Listener<AdoptMateReviewListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        if (getContext() != null) {
                            isLoading = true;
                            // On the first page the footer stays hidden so the pull-to-refresh
                            // indicator is the only loading sign; later pages show the footer with
                            // its loading text.
                            if (mPageNextNo <= 1) {
                                mLoadMoreView.setVisibility(View.GONE);
                            } else {
                                mLoadMoreView.setVisibility(View.VISIBLE);
                                mLoadMoreView.loadMoreText();
                            }
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, AdoptMateReviewListBean result) {
                        super.onCacheComplete(controller, result);
                        // A cached result always replaces the whole list, since the cache only
                        // ever stands for the first page.
                        mAdoptReviewList.clear();
                        mAdoptReviewList.addAll(result.reviews);
                        mReviewNum = result.count;
                        // Refreshes everything from the count row down. With 5 reviews the item
                        // count is 8, so rows 2 to 7 are redrawn; with no reviews the count is 2
                        // and the range is empty.
                        mRecyclerAdapter.notifyItemRangeChanged(2, mRecyclerAdapter.getItemCount() - 2);
                    }

                    @Override
                    public void onNext(Controller controller, AdoptMateReviewListBean result) {
                        super.onNext(controller, result);
                        // A first page replaces the list. A later page first drops every review
                        // posted locally on this screen, leaving only server-returned entries
                        // before the new page is appended.
                        if (mPageNextNo <= 1) {
                            mAdoptReviewList.clear();
                        } else {
                            Iterator<AdoptMateReviewBean> adoptReviewBeanIterator = mAdoptReviewList.iterator();
                            while (adoptReviewBeanIterator.hasNext()) {
                                if (adoptReviewBeanIterator.next().isLocal) {
                                    adoptReviewBeanIterator.remove();
                                }
                            }
                        }
                        mAdoptReviewList.addAll(result.reviews);
                        mReviewNum = result.count;
                        mRecyclerAdapter.notifyItemRangeChanged(2, mRecyclerAdapter.getItemCount() - 2);
                        setButtonLayoutVisible();
                        // Load-more is turned off once the list holds at least the server's total
                        // or a page comes back empty. For example, with a total of 45 and 20 per
                        // page, 40 loaded keeps it on and the third page, reaching 45, turns it
                        // off.
                        if (result.reviews != null && !result.reviews.isEmpty()) {
                            if (mAdoptReviewList.size() >= result.count) {
                                //最后一页
                                mLoadMoreAttacher.setLoadMoreEnabled(false);
                            } else {
                                mLoadMoreAttacher.setLoadMoreEnabled(true);
                                mLoadMoreAttacher.start();
                            }
                        } else {
                            mLoadMoreAttacher.setLoadMoreEnabled(false);
                        }
                        // Reply mode from launchToCommentUser is finished here, on a first page,
                        // unless the target author is the viewer. The review with mJumpReviewId is
                        // searched for among the loaded reviews.
                        if (mPageNextNo <= 1 && mCommentUserBean != null && mCommentUserBean.uid != getLoginAccount()
                                .getUid()) {
                            AdoptMateReviewBean commentReviewBean = null;
                            int position = -1;
                            for (int i = 0; i < mAdoptReviewList.size(); i++) {
                                AdoptMateReviewBean detailBean = mAdoptReviewList.get(i);
                                if (detailBean.reviewId == mJumpReviewId) {
                                    commentReviewBean = detailBean;
                                    position = i;
                                    break;
                                }
                            }
                            // The bar switches to a reply to that review with its author's name in
                            // the hint. mCommentUserBean is cleared so this runs only once; if the
                            // review is not on the first page, nothing changes and the next
                            // first-page load tries again.
                            if (commentReviewBean != null) {
                                mCommentInputBar.setCommentInputBarListener(
                                        new CustomCommentInputBarChangeListener(commentReviewBean, position));
                                mCommentInputBar.setInputEditTextHint(
                                        String.format(PetStringUtil.getString(R.string.receive_format),
                                                mCommentUserBean.nickName));
                                mCommentInputBar.showInputKeyBoard();
                                mCommentUserBean = null;
                                hideBottonLayout();
                            }
                        }
                        mPullToRefreshView.setRefreshComplete();
                        mLoadMoreView.noMoreText();
                        // The server's time value becomes the cursor for the next page; the screen
                        // treats any value above 1 as a follow-up page.
                        mPageNextNo = result.time;
                        isLoading = false;
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        mPullToRefreshView.setRefreshFail();
                        ToastUtils.show(getContext(), error.getDetail());
                        mLoadMoreView.noMoreText();
                        isLoading = false;
                        // Load-more is enabled again after an error so that scrolling to the end
                        // retries the failed page.
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                    }
                });
    }

    /**
     * Flips the collect state at once and redraws the pet-info row, then sends the matching
     * request; on error the old state is put back and the row redrawn, so the screen always ends
     * up matching the server. It reads mGetAdoptDetailBean without a null check, so it relies on
     * being reached only from the pet-info row.
     */
    private void setCollected() {
        cancelController(mLastCollectContreller);
        if (mGetAdoptDetailBean.isCollect()) {
            mGetAdoptDetailBean.setCollect(false);
            mRecyclerAdapter.notifyItemChanged(1);
            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 2, mAdoptId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                            mGetAdoptDetailBean.setCollect(true);
                            mRecyclerAdapter.notifyItemChanged(1);
                        }
                    });
        } else {
            mGetAdoptDetailBean.setCollect(true);
            mRecyclerAdapter.notifyItemChanged(1);
            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 2, mAdoptId,
                    new Listener<Boolean>() {

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                            mGetAdoptDetailBean.setCollect(false);
                            mRecyclerAdapter.notifyItemChanged(1);
                        }
                    });
        }
    }

    /**
     * Back closes the screen; the right-hand icon opens the listing's action menu.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                showActionMenu();
            }
        });
    }

    /**
     * Shows nothing until the detail has loaded. The poster gets a menu built from the listing
     * status, and anyone else gets a single report entry.
     */
    private void showActionMenu() {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            final AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
            if (getLoginAccount().getUid() == mGetAdoptDetailBean.adoptInfo.user.uid) {
                ActionSheet.Builder actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager());
                // Button order depends on status: 1 and 3 give edit and delete; 2 and 4 give a
                // status-change button first, then edit and delete. Any other status shows only
                // the cancel button.
                if (adoptDetailBean.status == 1 || adoptDetailBean.status == 3) {
                    actionSheet.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_531), PetStringUtil
                            .getString(R.string.pet_text_48));
                } else if (adoptDetailBean.status == 2) {
                    actionSheet.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1011),
                            PetStringUtil.getString(R.string.pet_text_531),
                            PetStringUtil.getString(R.string.pet_text_48));
                } else if (adoptDetailBean.status == 4) {
                    actionSheet.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1181),
                            PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string
                                    .pet_text_48));
                }
                actionSheet.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Indices follow the same order as the titles chosen above, so both places
                        // must change together. For status 2, index 0 sends update type 2; for
                        // status 4, index 0 sends type 1.
                        if (adoptDetailBean.status == 1 || adoptDetailBean.status == 3) {
                            if (index == 0) {
                                //编辑
                                AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                            } else if (index == 1) {
                                //删除
                                deleteAdopt(adoptDetailBean);
                            }
                        } else if (adoptDetailBean.status == 2) {
                            if (index == 0) {
                                adoptUpdateStatus(adoptDetailBean, 2);
                            } else if (index == 1) {
                                //编辑
                                AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                            } else if (index == 2) {
                                //删除
                                deleteAdopt(adoptDetailBean);
                            }
                        } else if (adoptDetailBean.status == 4) {
                            if (index == 0) {
                                adoptUpdateStatus(adoptDetailBean, 1);
                            } else if (index == 1) {
                                //编辑
                                AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                            } else if (index == 2) {
                                //删除
                                deleteAdopt(adoptDetailBean);
                            }
                        }
                    }
                }).show();
            } else {
                ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil
                        .getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string
                        .pet_text_742)).setCancelableOnTouchOutside(true).setListener(new ActionSheet
                        .ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // Reports this listing, passing its id and the category value 5 to
                            // ReportActivity.
                            ReportActivity.launch(getActivity(), adoptDetailBean.id, 5);
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Sends a status change of the given type and only shows a toast on success; the local status
     * and the pet-info row change only in the AdoptUpdateStatusEvent handler.
     */
    private void adoptUpdateStatus(AdoptDetailBean adoptDetailBean, int type) {
        cancelController(mLastUpdateStatusController);
        mLastUpdateStatusController = AdoptMateController.getInstance().adoptUpdateStatus(getLoginAccount(),
                adoptDetailBean.id, type,
                new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_87));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                });
    }

    /**
     * Deletion goes through the same status-update call with type 3, and on success the screen
     * closes because the listing is gone.
     */
    private void deleteAdopt(AdoptDetailBean adoptDetailBean) {
        cancelController(mLastDeleteController);
        mLastDeleteController = AdoptMateController.getInstance().adoptUpdateStatus(getLoginAccount(),
                adoptDetailBean.id, 3,
                new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_1156));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                });
    }

    /**
     * Builds share text from the loaded detail: the title combines the pet's age with
     * "name(breed)", for example "Mimi(Corgi)"; the body is the introduction in quotation marks or
     * a default text. Each platform receives its own web URL tagged with its SHARE_FROM value.
     */
    private void share() {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            String petNameStr = mGetAdoptDetailBean.adoptInfo.pet.name + "(" + mGetAdoptDetailBean.adoptInfo.pet.breed
                    .name
                    + ")";
            String title = String.format(PetStringUtil.getString(R.string.third_share_adopt_content), TimeUtils
                    .getPetAge(mGetAdoptDetailBean.adoptInfo.pet.birthday), petNameStr);
            String content = TextUtils.isEmpty(mGetAdoptDetailBean.adoptInfo.introduce) ? PetStringUtil.getString(R
                    .string.pet_text_687)
                    : "“" + mGetAdoptDetailBean.adoptInfo.introduce + "”";
            // Stays empty when the listing has no images; otherwise the first image is used as the
            // share icon.
            String iconUrl = "";
            if (mGetAdoptDetailBean.adoptInfo != null && mGetAdoptDetailBean.adoptInfo.imageUrls != null && !
                    mGetAdoptDetailBean.adoptInfo.imageUrls
                            .isEmpty()) {
                iconUrl = mGetAdoptDetailBean.adoptInfo.imageUrls.get(0);
            }
            // The builder is created once and reused, and its parameters are overwritten on each
            // share so they always reflect the current detail.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user
                    .uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WEIBO), iconUrl);
            mThirdShareBuilder.setQQParams(title, content, iconUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean
                    .adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title, iconUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean
                    .adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, iconUrl, WebUrlConfig.getAdoptWebUrl
                            (mGetAdoptDetailBean.adoptInfo.user
                                    .uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT),
                    4);
            mThirdShareBuilder.setWechatMomentsParams(title, " ", iconUrl, WebUrlConfig.getAdoptWebUrl
                            (mGetAdoptDetailBean.adoptInfo.user
                                    .uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                    4);
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    /**
     * The carousel auto-scrolls only while the screen is in the foreground; onPause stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mScrollImageView != null) {
            mScrollImageView.startViewpagerScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScrollImageView != null) {
            mScrollImageView.stopViewpagerScroll();
        }
    }

    /**
     * Loads only while no detail is held, so returning to the screen does not reload data that is
     * already shown; true lets cached reviews come up first.
     */
    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (mGetAdoptDetailBean == null) {
            initData(true);
        }
    }

    /**
     * Every exit path, including delete and the error code above, goes through here and gets the
     * slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    /**
     * Cancels the listing, review-page, collect, delete and status requests so their callbacks do
     * not touch released views, then unregisters from the event bus and releases the share panel.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastAdoptDetailController);
        cancelController(mLastReviewListController);
        cancelController(mLastCollectContreller);
        cancelController(mLastDeleteController);
        cancelController(mLastUpdateStatusController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    /**
     * Builds its rows from activity fields rather than its own data set; headers and the footer
     * are not counted by getItemCount, so only the fixed rows and the reviews appear.
     */
    private class AdoptDetailAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object,
            AdoptMateReviewBean, Object> {
        final static int TYPE_IMG = 1;
        final static int TYPE_PET_INFO = 2;
        final static int TYPE_REVIEW_NUM = 3;
        final static int TYPE_REVIEW = 4;

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            // Picks the holder by view type; type -1, which getItemViewType returns past the last
            // review, gets a blank placeholder view.
            return i == TYPE_IMG ? new PetImgViewHolder(getLayoutInflater().inflate(R
                            .layout.adopt_img_view,
                    mRecyclerView,
                    false)) :
                    i == TYPE_PET_INFO ? new PetInfoViewHolder(new AdoptPetInfoView(getActivity())) :
                            i == TYPE_REVIEW_NUM ? new ReviewNumViewHolder(getLayoutInflater()
                                    .inflate(R.layout.text_line, mRecyclerView, false)) :
                                    i == TYPE_REVIEW ? new ReviewViewHolder(getLayoutInflater()
                                            .inflate(R.layout.share_detail_list_item, mRecyclerView, false))
                                            : new RecyclerView.ViewHolder(new View(getActivity())) {
                                    };
        }

        /**
         * Wraps the activity's single LoadMoreView, resetting its layout params to full width each
         * time a holder is made.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        /**
         * Only the review holder needs the position, to find its entry in mAdoptReviewList.
         */
        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof PetImgViewHolder) {
                ((PetImgViewHolder) viewHolder).bindData();
            } else if (viewHolder instanceof PetInfoViewHolder) {
                ((PetInfoViewHolder) viewHolder).bindData();
            } else if (viewHolder instanceof ReviewNumViewHolder) {
                ((ReviewNumViewHolder) viewHolder).bindData();
            } else if (viewHolder instanceof ReviewViewHolder) {
                ((ReviewViewHolder) viewHolder).bindData(i);
            }
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 1 and 2 are the image, pet-info and count rows; positions from 3 up to
            // size + 2 are reviews and anything beyond is -1. With 4 reviews, positions 3 to 6 are
            // reviews and 7 would be -1.
            return position != 0 ? position != 1 ? position != 2 ? position < mAdoptReviewList.size() + 3 ? TYPE_REVIEW :
                    -1 : TYPE_REVIEW_NUM : TYPE_PET_INFO : TYPE_IMG;
        }

        @Override
        public int getItemCount() {
            // With no reviews only the image and pet-info rows exist and the count row is hidden;
            // otherwise the count row and one row per review are added.
            return mAdoptReviewList.isEmpty() ? 2 : mAdoptReviewList.size() + 3;
        }

    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class PetImgViewHolder extends RecyclerView.ViewHolder {

        public PetImgViewHolder(View itemView) {
            super(itemView);
            // The holder hands its carousel to the activity field so onResume and onPause can
            // start and stop its scrolling.
            mScrollImageView = (ScrollImageView) itemView.findViewById(R.id.scroll_imgview);
        }

        public void bindData() {
            // The carousel is bound only when the detail has an image list.
            if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null && mGetAdoptDetailBean.adoptInfo
                    .imageUrls != null) {
                mScrollImageView.bindData(mGetAdoptDetailBean.adoptInfo.imageUrls, getActivity());
            }
        }
    }

    private class PetInfoViewHolder extends RecyclerView.ViewHolder {
        private AdoptPetInfoView mAdoptPetInfoView;

        public PetInfoViewHolder(AdoptPetInfoView itemView) {
            super(itemView);
            this.mAdoptPetInfoView = itemView;
            mAdoptPetInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams
                            .WRAP_CONTENT));
        }

        /**
         * Binds the detail to the info view and routes its buttons back to the activity: collect,
         * comment, share, and opening the pet's or the poster's space.
         */
        public void bindData() {
            if (mGetAdoptDetailBean != null) {
                mAdoptPetInfoView.bindView(mGetAdoptDetailBean);
                mAdoptPetInfoView.setOnViewClickListener(new AdoptPetInfoView.OnViewClickListener() {
                    @Override
                    public void onCollect() {
                        setCollected();
                    }

                    @Override
                    public void onComment() {
                        // A top-level comment opens the input with whatever listener the bar
                        // currently holds, which is the default one after any closed reply;
                        // InterceptUtils can block it.
                        if (!InterceptUtils.interceptAvatar()) {
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }

                    @Override
                    public void onShare() {
                        share();
                    }

                    @Override
                    public void onClickPet() {
                        AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                        PetSpaceActivity.launch(getActivity(), adoptDetailBean.pet.id, adoptDetailBean.user.uid,
                                adoptDetailBean.user);
                    }

                    @Override
                    public void onClickPublishUser() {
                        AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                        UserSpaceActivity.launch(getActivity(), adoptDetailBean.user.uid, adoptDetailBean.user);
                    }
                });
            }
        }

    }

    private class ReviewNumViewHolder extends RecyclerView.ViewHolder {
        private final TextView mNumTextView;

        public ReviewNumViewHolder(View itemView) {
            super(itemView);
            mNumTextView = (TextView) itemView.findViewById(R.id.text_line_text_view);
        }

        public void bindData() {
            // Shows mReviewNum followed by a suffix string, so it shows the server total rather
            // than the number of loaded reviews.
            mNumTextView.setText(mReviewNum + PetStringUtil.getString(R.string.pet_text_320));
        }
    }

    private class ReviewViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public UserAvatarView commentIcon;
        public TextView commentName;
        public TextView commentContent;
        public TextView commentTime;
        public View commentLine;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.root_view);
            commentIcon = (UserAvatarView) itemView.findViewById(R.id.comment_icon);
            commentName = (TextView) itemView.findViewById(R.id.comment_user);
            commentContent = (TextView) itemView.findViewById(R.id.comment_content);
            commentTime = (TextView) itemView.findViewById(R.id.comment_time);
            commentLine = itemView.findViewById(R.id.line);
            // Caps the name width at screen width minus 140dp, leaving room for the other views on
            // the row.
            commentName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140));
        }

        public void bindData(final int position) {
            // Converts the adapter position to a list index by removing the three fixed rows;
            // negative indexes and an empty list bind nothing.
            final int reviewPosition = position - 3;
            if (reviewPosition < 0 || mAdoptReviewList.isEmpty()) {
                return;
            }
            final AdoptMateReviewBean mReviewBean = mAdoptReviewList.get(reviewPosition);
            if (mReviewBean == null || mReviewBean.user == null) {
                return;
            }
            // The divider under the last review is made invisible rather than gone, which keeps
            // row heights equal.
            if (reviewPosition == mAdoptReviewList.size() - 1) {
                this.commentLine.setVisibility(View.INVISIBLE);
            } else {
                this.commentLine.setVisibility(View.VISIBLE);
            }
            if (mReviewBean.user != null) {
                // Loads the 160-size WebP version of the avatar and passes both authentication
                // flags for the badge.
                this.commentIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mReviewBean.user.icon)),
                        mReviewBean.user.isAuthFlag(), mReviewBean.user.isAuthFlagSpecial());
                this.commentName.setText(mReviewBean.user.nickName);
            }
            // A reply reads as a prefix string, then the target's nickname in color and clickable
            // to open that user's space, then " : " and the text. Plain reviews show only the
            // text.
            if (mReviewBean.atUser != null) {
                SimplifySpanBuild spanBuild = new SimplifySpanBuild(getContext(), commentContent);
                spanBuild.appendNormalText(PetStringUtil.getString(R.string.pet_text_186));
                spanBuild.appendSpecialUnit(new SpecialTextUnit(mReviewBean.atUser.nickName).setSpecialClickableUnit
                        (
                                new SpecialClickableUnit(new UserClickSpan(mReviewBean))).setSpecialTextColor
                        (getResources().getColor(R.color.c507daf)));
                spanBuild.appendNormalText(" : " + mReviewBean.content);
                this.commentContent.setText(spanBuild.build());
            } else {
                this.commentContent.setText(mReviewBean.content);
            }
            this.commentTime.setText(TimeUtils.timeFormat(mReviewBean.reviewTime));
            this.commentIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    UserSpaceActivity.launch(getActivity(), mReviewBean.user.uid, mReviewBean.user);
                }
            });
            // Tapping a review by someone else puts the bar into reply mode for that review at
            // reviewPosition, clears any draft and shows the target's name in the hint; taps on
            // one's own reviews do nothing.
            OnClickListener reviewOnClickListener = new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (!InterceptUtils.interceptAvatar()) {
                        if (mReviewBean.user != null && mReviewBean.user.uid != getLoginAccount().getUid()) {
                            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener
                                    (mReviewBean,
                                            reviewPosition));
                            mCommentInputBar.resetInputEditText();
                            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string
                                    .receive_format), mReviewBean.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }
                }
            };
            rootView.setOnClickListener(reviewOnClickListener);
            commentContent.setOnClickListener(reviewOnClickListener);
            View.OnLongClickListener reviewOnLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only copy is offered when the reviewer is someone else and the viewer is not
                    // the poster; otherwise, when the review is the viewer's own or the viewer
                    // owns the listing, delete is offered too.
                    if (mReviewBean.user.uid != getLoginAccount().getUid() && (mGetAdoptDetailBean.adoptInfo ==
                            null || mGetAdoptDetailBean.adoptInfo.user == null || mGetAdoptDetailBean.adoptInfo.user
                            .uid != getLoginAccount().getUid())) {
                        new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which,
                                                            CharSequence
                                                                    text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), mReviewBean.content);
                                        }
                                    }
                                }).show();
                    } else {
                        new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R
                                        .string.pet_text_475),
                                PetStringUtil.getString(R.string.pet_text_48)).itemsCallback(new MaterialDialog
                                .ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence
                                    text) {
                                if (which == 0) {
                                    Helper.setPrimaryClip(getContext(), mReviewBean.content);
                                } else if (which == 1) {
                                    // This listener only shows a toast; the row leaves the list
                                    // only in the AdoptReviewDeleteEvent handler, which matches on
                                    // reviewId.
                                    AdoptMateController.getInstance().adoptDelReview(getLoginAccount(), mReviewBean
                                                    .reviewId,
                                            new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    super.onNext(controller, result);
                                                    ToastUtils.show(getActivity(),
                                                            PetStringUtil.getString(R.string.pet_text_1156));
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException error) {
                                                    super.onError(controller, error);
                                                    ToastUtils.show(getActivity(),
                                                            PetStringUtil.getString(R.string.pet_text_1256));
                                                }
                                            });
                                }
                            }
                        }).show();
                    }
                    return true;
                }
            };
            rootView.setOnLongClickListener(reviewOnLongClickListener);
            commentContent.setOnLongClickListener(reviewOnLongClickListener);
        }

        /**
         * Click target for the colored nickname in a reply, opening the space of the user being
         * replied to.
         */
        private class UserClickSpan implements OnClickableSpanListener {
            private AdoptMateReviewBean reviewBean;

            public UserClickSpan(AdoptMateReviewBean reviewBean) {
                this.reviewBean = reviewBean;
            }

            @Override
            public void onClick(TextView tv, String clickText) {
                UserSpaceActivity.launch(getActivity(), reviewBean.atUser.uid, reviewBean.atUser);
            }
        }
    }

    /**
     * Holds what the next comment is aimed at: type 1 for a comment on the listing, type 2 for a
     * reply carrying the target user, review id and list position. The activity swaps in a new
     * instance whenever the target changes.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        /**
         * Stay 0 for a top-level comment and are sent as-is with the request.
         */
        long mAtUserId = 0, mToReviewId = 0;
        private int mReviewType;
        private AdoptMateReviewBean mAdoptMateReviewBean;
        private int mSelectPosition;


        public CustomCommentInputBarChangeListener() {
            mReviewType = 1;
        }

        public CustomCommentInputBarChangeListener(AdoptMateReviewBean adoptMateReviewBean, int position) {
            this.mSelectPosition = position;
            this.mReviewType = 2;
            this.mAtUserId = adoptMateReviewBean.user.uid;
            this.mToReviewId = adoptMateReviewBean.reviewId;
            this.mAdoptMateReviewBean = adoptMateReviewBean;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // For a reply, scrolls the target review into view at list index + 3. A default
                // instance has position 0 but type 1, so it never scrolls.
                if (mSelectPosition >= 0 && mReviewType == 2) {
                    mRecyclerView.scrollToPosition(mSelectPosition + 3);
                }
                // The mask is made visible when the fade-in starts and fades from 0.15 to full
                // opacity.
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
                // On close, the draft, hint and reply target are all reset to a top-level comment,
                // the bar is hidden and the chat bar is reconsidered. The mask is set to GONE only
                // after its fade-out ends, so it keeps catching touches until then.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                mCommentInputBar.setVisibility(View.GONE);
                setButtonLayoutVisible();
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
            // Blank or whitespace-only input is ignored without a toast, and text longer than 500
            // characters is refused.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // The bar is reset to a top-level comment before the request is sent; the
                    // request still uses this instance's type, target user and review id.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                    cancelController(mLastReviewController);
                    mLastReviewController = AdoptMateController.getInstance().adoptReview(getLoginAccount(),
                            mReviewType, mAdoptId, msg.toString(), mAtUserId, mToReviewId, new
                                    Listener<AdoptMateReviewResultBean>() {
                                        @Override
                                        public void onNext(Controller controller, AdoptMateReviewResultBean result) {
                                            super.onNext(controller, result);
                                            // On success a local review is built from the returned
                                            // ids, the viewer's own user bean, the reply target
                                            // and the current time. It is marked isLocal so the
                                            // next follow-up page can drop it.
                                            AdoptMateReviewBean bean = new AdoptMateReviewBean();
                                            bean.reviewId = result.reviewId;
                                            bean.toReviewId = result.toReviewId;
                                            bean.user = getLoginAccount().makeUserBean();
                                            if (mAdoptMateReviewBean != null) {
                                                bean.atUser = mAdoptMateReviewBean.user;
                                            }
                                            bean.content = msg.toString();
                                            bean.reviewTime = System.currentTimeMillis();
                                            bean.isLocal = true;
                                            mAdoptReviewList.add(bean);
                                            mReviewNum++;
                                            // Redraws the new last row, the row before it (whose
                                            // divider changes) and, with more than one review, the
                                            // count row. With 4 reviews the count is 7, so rows 6,
                                            // 5 and 2 are redrawn; with 1 review rows 3 and 2 are
                                            // redrawn, which already covers the count row.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter
                                                            .getItemCount() - 1);
                                                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter
                                                            .getItemCount() - 2);
                                                    if (mAdoptReviewList.size() > 1) {
                                                        mRecyclerAdapter.notifyItemChanged(2);
                                                    }
                                                }
                                            }, 300);
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    });
                }
            }
        }
    }

    /**
     * Removes the first review with the event's id, lowers the count, redraws the count row and
     * removes adapter row i + 3; events for reviews that are not loaded are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptReviewDeleteEvent event) {
        for (int i = 0; i < mAdoptReviewList.size(); i++) {
            AdoptMateReviewBean bean = mAdoptReviewList.get(i);
            if (bean.reviewId == event.reviewId) {
                mAdoptReviewList.remove(bean);
                mReviewNum--;
                mRecyclerAdapter.notifyItemChanged(2);
                mRecyclerAdapter.notifyItemRemoved(i + 3);
                break;
            }
        }
    }

    /**
     * Applies status changes for this listing only: event type 1 sets status 2 and type 2 sets
     * status 4, the two states the owner menu switches between, then redraws the pet-info row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        if (mAdoptId == event.adoptId && mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (event.type == 1) {
                mGetAdoptDetailBean.adoptInfo.status = 2;
            } else if (event.type == 2) {
                mGetAdoptDetailBean.adoptInfo.status = 4;
            }
            mRecyclerAdapter.notifyItemChanged(1);
        }
    }

    /**
     * Updates only the poster's follow flag in memory; no row is redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
                mGetAdoptDetailBean.adoptInfo.user.setAttention(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
                mGetAdoptDetailBean.adoptInfo.user.setAttention(false);
            }
        }
    }

    /**
     * Copies the new note and nickname into the poster and into every review author or reply
     * target with that uid. The list is redrawn only when it has reviews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if(mGetAdoptDetailBean.adoptInfo.user.uid==event.user.uid) {
                mGetAdoptDetailBean.adoptInfo.user.note = event.user.note;
                mGetAdoptDetailBean.adoptInfo.user.nickName = event.user.nickName;
            }
            if (mAdoptReviewList != null && mAdoptReviewList.size() > 0) {
                for (AdoptMateReviewBean reviewBean : mAdoptReviewList) {
                    if(reviewBean.user!=null&&reviewBean.user.uid == event.user.uid){
                        reviewBean.user.note = event.user.note;
                        reviewBean.user.nickName = event.user.nickName;
                    }
                    if(reviewBean.atUser!=null&&reviewBean.atUser.uid == event.user.uid){
                        reviewBean.atUser.note = event.user.note;
                        reviewBean.atUser.nickName = event.user.nickName;
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads the same way as pull-to-refresh: first page, no cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        mPageNextNo = 0;
        initData(false);
    }
}
