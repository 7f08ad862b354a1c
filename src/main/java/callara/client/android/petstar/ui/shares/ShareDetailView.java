/*
 * Shows one share: a header item with the share's content and author controls, a paged list of its
 * reviews below it, and a comment input bar with a dimming mask. setup(id, bean) registers on the
 * common event bus and requests the share detail; once the detail completes, the first reviews
 * page is requested through a PageDataLoader, which fetches later pages on scroll. The input bar's
 * listener object carries the reply target and the list position to scroll to, and it is replaced
 * on each tap. Bus events for reviews, likes, following and notes patch the held ShareBean and
 * adapter in place. The host must call release to cancel requests and leave the bus, and it gets
 * more-bar, deletion and load-complete callbacks through ShareDetailViewListener.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.adapteritem.ShareDetailItem;
import callara.client.android.petstar.ui.shares.adapteritem.ShareReviewItem;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Must be hosted by a PetstarActivity, which supplies the login account, dialog module and
 * fragment manager used throughout.
 */
public class ShareDetailView extends FrameLayout {

    private PetstarActivity mActivity;

    private PullToRefreshView mPullToRefreshView;

    private RecyclerView mShareReviewsListView;

    private LoadingView mLoadingView;

    /**
     * Handles of the detail and reviews requests. Before each new request of the same kind is
     * stored, the previous one is cancelled, and release cancels both, so at most one uncancelled
     * request of each kind is held here.
     */
    private Controller mLastDetailController;
    private Controller mLastReviewsController;

    private ShareDetailViewListener mShareDetailViewListener;

    /**
     * Current share. It starts as the bean passed to setup, which may be null, is replaced by each
     * detail result and is patched in place by bus events. Most actions check it for null first.
     */
    private ShareBean mShareDetailBean;

    private ShareCommentsListAdapter mShareCommentsListAdapter;

    private ShareDetailItem mShareDetailItem;

    private View mInputMaskView;

    private CommentInputBar mCommentInputBar;

    /**
     * Id used for requests and for matching bus events. release sets it to -1, so a later setup
     * with any other id loads again.
     */
    private long mShareId;
    /**
     * Reply target and review id given to the three-argument constructor. They are used once,
     * after the first reviews load completes, and then mCommentUser is cleared.
     */
    private UserBean mCommentUser;
    private long mJumpReviewId;
    /**
     * Created on the first share call and reused afterwards, while the panel itself is rebuilt on
     * every call.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    private ThirdSharePannel mThirdSharePannel;

    /**
     * isShowedInputBar makes the automatic keyboard opening happen at most once per view.
     * isShowingInputBar mirrors the bar's shown state as reported through the input listener.
     */
    private boolean isShowedInputBar;
    private boolean isShowingInputBar;

    private DialogUtils mDialogUtils;

    /**
     * Drives the reviews paging. Its first-page and next-page hooks both route through
     * ShareController with the current mShareId.
     */
    private PageDataLoader<GetShareReviewsBean> mReviewsPageDataLoader;

    public static ShareDetailView newInstance(PetstarActivity activity) {
        return new ShareDetailView(activity);
    }

    /**
     * Opens the detail ready to reply to atUserBean, scrolling to the review whose id is
     * jumpReviewId once reviews arrive.
     */
    public static ShareDetailView newInstance(PetstarActivity activity, UserBean atUserBean, long jumpReviewId) {
        return new ShareDetailView(activity, atUserBean, jumpReviewId);
    }

    public ShareDetailView(PetstarActivity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    public ShareDetailView(PetstarActivity activity, UserBean userBean, long jumpReviewId) {
        super(activity);
        mActivity = activity;
        mCommentUser = userBean;
        mJumpReviewId = jumpReviewId;
        initView();
    }

    /**
     * Order matters here. The input views are wired before the list, so hideCommentInputBar acts
     * on a bound bar. The header item is built before the adapter, because the adapter's
     * onCreateHeadItem returns that same instance.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_share_detail, this);

        initInputViews();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh bypasses the cache for the detail. The reviews reload then
                // follows from the detail listener's onComplete.
                loadShareData(false);
            }
        });

        mShareReviewsListView = (RecyclerView) findViewById(R.id.list_view);
        mShareReviewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With a null item animator, insertions, removals and item updates show no animation.
        mShareReviewsListView.setItemAnimator(null);
        // The header item reads the share through getShareBean, so each onUpdateViews call shows
        // whatever mShareDetailBean holds at that moment. Its clicks are routed back into this
        // view and its host listener.
        mShareDetailItem = new ShareDetailItem(getContext(), mShareReviewsListView) {

            @Override
            public Activity getActivity() {
                return mActivity;
            }

            @Override
            public ShareBean getShareBean() {
                return mShareDetailBean;
            }

            @Override
            public void onShowMoreBar() {
                if (mShareDetailViewListener != null) {
                    mShareDetailViewListener.onShowMoreBar(ShareDetailView.this);
                }
            }

            @Override
            public void onHideMoreBar() {
                if (mShareDetailViewListener != null) {
                    mShareDetailViewListener.onHideMoreBar(ShareDetailView.this);
                }
            }

            @Override
            public void onClickShareTitleBar(ShareBean shareBean) {
                if (shareBean != null && shareBean.user != null) {
                    UserSpaceActivity.launch(getActivity(), shareBean.user.uid, shareBean.user);
                }
            }

            @Override
            public void onClickShareTitleBarPet(ShareBean shareBean) {
                if (shareBean != null && shareBean.user != null && shareBean.pet != null) {
                    PetSpaceActivity.launch(mActivity, shareBean.pet.id, shareBean.user.uid, shareBean.user);
                }
            }

            @Override
            public void onClickShareTitleBarAttention(ShareBean shareBean) {
                if (shareBean != null && shareBean.user != null) {
                    int type;
                    // Acts as a toggle: a followed or specially followed author is unfollowed, and
                    // anyone else is followed.
                    if (shareBean.isSpecialAttention() || shareBean.isAttention()) {
                        //已经关注
                        type = 2;
                        MainUtils.getInstance().cancelFriendRelationRequest(mActivity.getLoginAccount(), shareBean.user, mActivity.getApplicationContext());
                    } else {
                        //未关注
                        type = 1;
                        // Only the follow branch is subject to the intercept check. Unfollowing
                        // goes straight to the request.
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        MainUtils.getInstance().addAttentionRequest(mActivity.getLoginAccount(), shareBean.user, mActivity.getApplicationContext());
                    }

                    // Statistic 12087 records type 1 for a follow and type 2 for an unfollow. It
                    // is skipped when the follow branch was intercepted.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", type);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12087, params));
                }
            }

            @Override
            public void onClickShareTitleBarSpecialAttention(ShareBean shareBean) {
                if (shareBean != null) {
                    // The first special follow shows an explanatory dialog and stores that it has
                    // been seen. Later special follows send the request directly.
                    if (MainUtils.getInstance().isFirstSpecialAttention(ShareDetailView.this.getContext())) {
                        MainUtils.getInstance().showSpecialAttentionDialog(mActivity.getDialogModule(), shareBean.user, mActivity.getLoginAccount(), ShareDetailView.this.getContext());
                        MainUtils.getInstance().saveSpecialAttentionStatus(ShareDetailView.this.getContext());
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(mActivity.getLoginAccount(), shareBean.user, ShareDetailView.this.getContext());
                    }
                }
            }

            @Override
            public void onClickContent(ShareBean shareBean) {
                // Only image shares open the full-screen viewer. Video taps go through onClickPlay
                // instead.
                if (shareBean != null && shareBean.type == ShareBean.TYPE_IMAGE) {
                    ShowImagesActivity.launch((PetstarActivity) ShareDetailView.this.getContext(), shareBean.url, true);
                }
            }

            @Override
            public void onClickPlay(ShareBean shareBean) {
                // Starts the video or resumes it from pause, through setActive.
                if (shareBean != null && shareBean.type == ShareBean.TYPE_VIDEO) {
                    setActive();
                }
            }

            @Override
            public void onClickComment(ShareBean shareBean) {
                // Prepares a top-level comment. The listener has no reply target and -1 as scroll
                // position, so opening the bar does not scroll the list.
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(null, -1));
                mCommentInputBar.showInputKeyBoard();
                ShowStatisticEvent.sendStatisticEvent(12094, "type", 3);
            }

            @Override
            public void onClickThirdShare(ShareBean shareBean) {
                share();
            }

            @Override
            public void onClickShareParty(PartyBean partyBean) {
                if (partyBean != null) {
                    SharePartyDetailAcivity.launch(mActivity, partyBean.id, partyBean);
                }
            }

            @Override
            public void onClickLike(ShareBean shareBean) {
                if (shareBean != null) {
                    // The like request is sent without a listener. The visible like state changes
                    // only when ShareLikeEvent arrives on the bus.
                    ShareController.getInstance().likeShare(mActivity.getLoginAccount(), shareBean, null);
                }
            }

            @Override
            public void onClickUnLike(ShareBean shareBean) {
                if (shareBean != null) {
                    ShareController.getInstance().unlikeShare(mActivity.getLoginAccount(), shareBean, null);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retries the first reviews page and allows the cache, unlike the detail retry.
                loadFirstReviewData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        // Any list scroll calls hideSpecialAttention. The last argument is 5 when Wi-Fi is
        // connected while the view is being built and 2 otherwise, and it is not re-evaluated
        // later.
        mReviewsPageDataLoader = new PageDataLoader<GetShareReviewsBean>(mShareReviewsListView, new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hideSpecialAttention();
            }
        }, false, 30, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetShareReviewsBean> listener, boolean isNeedCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels any reviews request still held before storing the new one, so a
                // first-page load replaces an unfinished next-page load and the other way round.
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                mLastReviewsController = ShareController.getInstance().getShareReviews(mActivity.getLoginAccount(), isNeedCache, mShareId, pageNum,
                        pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareReviewsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                if (mLastReviewsController != null) {
                    mLastReviewsController.cancelController();
                    mLastReviewsController = null;
                }
                // Later pages never use the cache; only the first page passes isNeedCache through.
                mLastReviewsController = ShareController.getInstance().getShareReviews(mActivity.getLoginAccount(), false, mShareId, pageNum,
                        pageSize, listener);
            }

        };
        // mShareReviewsListener is already assigned at this point, because Java runs field
        // initializers before the constructor body that calls initView.
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(mShareReviewsListener);
        // Starts with no data. Rows come from replaceDatas and addDatas in the reviews listener
        // and from the review bus events.
        mShareCommentsListAdapter = new ShareCommentsListAdapter(null);
        mShareReviewsListView.setAdapter(mShareCommentsListAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // While the mask is visible it closes the input bar on any touch and consumes that touch,
        // so the list underneath never receives it.
        mInputMaskView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Comments are limited to 140 characters by the bar.
        mCommentInputBar.setMaxLength(140);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.resetInputEditText();
        // The default listener sends top-level comments. Reply taps swap in a listener with a
        // target and a position.
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(null, -1));
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        // The bar stays hidden until share data arrives; the detail listener shows it on cache or
        // on completion.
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

    public void hideSpecialAttention() {
        // Clears the flag that UserAttentionEvent sets, and redraws only when the flag was set.
        // The many scroll callbacks that reach here therefore cost nothing once it is false.
        if (mShareDetailBean != null && mShareDetailBean.isNeedShowSpecialCare) {
            mShareDetailBean.isNeedShowSpecialCare = false;
            mShareDetailItem.onUpdateViews();
        }
    }

    public void showInputKeyBoard() {
        // The flag is shared with the automatic reply in the reviews onComplete, so whichever runs
        // first stops the other. An intercept returns without setting the flag, which leaves a
        // later call free to try again.
        if (InterceptUtils.interceptAvatar() || isShowedInputBar) {
            return;
        }
        isShowedInputBar = true;
        if (mCommentInputBar != null) {
            mCommentInputBar.showInputKeyBoard();
        }
    }


    public boolean isShowingInputBar() {
        return isShowingInputBar;
    }

    public void setup(long shareId, ShareBean shareDetailBean) {
        // Reloads only when the id changes and the given bean does not already match the current
        // one's id. Example: after construction mShareId is 0, so setup(42, null) registers on the
        // bus and loads with cache; a second setup(42, bean) is ignored. After release sets the id
        // to -1, setup(42, null) loads again.
        if (mShareId != shareId && (shareDetailBean == null || mShareDetailBean == null || shareDetailBean.id != mShareDetailBean.id)) {
            mShareId = shareId;
            mShareDetailBean = shareDetailBean;
            // This registration is paired with the unregister in release.
            EventBusUtil.getInstance().getCommonEventBus().register(this);
            loadShareData(true);
        }
    }

    public void release(boolean callbackListener) {
        // With callbackListener true it also releases the adapter and closes the input bar. In
        // every case it forgets the share, drops the host listener, cancels both requests, leaves
        // the bus and releases the share panel.
        if (callbackListener) {
            if (mShareCommentsListAdapter != null) {
                mShareCommentsListAdapter.release();
            }
            if (mCommentInputBar != null) {
                mCommentInputBar.hideAll();
            }
        }
        mShareId = -1;
        mShareDetailBean = null;
        mShareDetailViewListener = null;
        if (mLastReviewsController != null) {
            mLastReviewsController.cancelController();
            mLastReviewsController = null;
        }
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
            mLastDetailController = null;
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    public void setShareDetailViewListener(ShareDetailViewListener shareDetailViewListener) {
        mShareDetailViewListener = shareDetailViewListener;
    }

    public void setActive() {
        // Does nothing while the video is playing or when no share view exists yet. A paused video
        // is resumed; otherwise playback starts from the beginning.
        if (mShareDetailItem == null || mShareDetailItem.mShareView == null || mShareDetailItem.mShareView.isVideoPlaying()) {
            return;
        }
        if (mShareDetailItem.mShareView.isVideoPausing()) {
            mShareDetailItem.mShareView.resumeVideo();
        } else {
            mShareDetailItem.mShareView.playVideo();
        }
    }

    public void stopPlayVideo() {
        if (mShareDetailItem != null && mShareDetailItem.mShareView != null) {
            mShareDetailItem.mShareView.stopPlayVideo();
        }
    }

    private void loadShareData(boolean isNeedCache) {
        if (mLastDetailController != null) {
            mLastDetailController.cancelController();
            mLastDetailController = null;
        }
        // isNeedCache is true only from setup. Pull-to-refresh and the failure-view retry pass
        // false.
        mLastDetailController = ShareController.getInstance().getShareDetail(mActivity.getLoginAccount(), isNeedCache, mShareId, mShareDetailListener);
    }

    /**
     * Drives the page from the detail request. Cached data is shown at once, and the fresh result
     * replaces it in onNext. Only onComplete with a share in hand moves on to the reviews.
     */
    private Listener<ShareBean> mShareDetailListener = new Listener<ShareBean>() {

        @Override
        public void onCacheComplete(Controller controller, ShareBean bean) {
            // A cached share is drawn and the input bar opened right away; the reviews still wait
            // for onComplete.
            mShareDetailBean = bean;
            mShareDetailItem.onUpdateViews();
            showCommentInputBar();
        }

        @Override
        public void onCacheFail(Controller controller) {
            // The full-page spinner appears only when nothing has been shown yet.
            if (mShareDetailBean == null && mLoadingView != null) {
                mLoadingView.setLoading(true);
            }
        }

        @Override
        public void onNext(Controller controller, ShareBean bean) {
            mShareDetailBean = bean;
            mShareDetailItem.onUpdateViews();
        }

        @Override
        public void onComplete(Controller controller) {
            // Only a non-null share continues. Then the spinner stops, the host is told,
            // pull-to-refresh finishes and the first reviews page is requested with the cache
            // allowed. With a null share none of this runs.
            if (mShareDetailBean != null) {
                if (mLoadingView != null) {
                    mLoadingView.setLoading(false);
                }
                if (mShareDetailViewListener != null) {
                    mShareDetailViewListener.onShareLoadComplete();
                }
                mPullToRefreshView.setRefreshComplete();

                showCommentInputBar();
                loadFirstReviewData(true);
            }
        }

        @Override
        public void onError(Controller controller, ClientException clientException) {
            mPullToRefreshView.setRefreshFail();

            // A missing share shows a no-data message, hides the input bar and asks the host to
            // hide its more bar, whether or not a cached copy was on screen.
            if (clientException instanceof HttpException && clientException.getCode() == HttpExceptionFilter.NOT_FIND_SHARE) {
                if (mLoadingView != null) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_662));
                }
                hideCommentInputBar();
                if (mShareDetailViewListener != null) {
                    mShareDetailViewListener.onHideMoreBar(ShareDetailView.this);
                }
            } else if (mShareDetailBean == null) {
                if (mLoadingView != null) {
                    mLoadingView.setLoadFailVisible(clientException.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            loadShareData(false);
                        }
                    });
                }
            } else {
                // A share is already on screen from an earlier result. If no reviews are loaded
                // yet they are requested anyway; otherwise the error is only toasted.
                if (mShareCommentsListAdapter.isDataEmpty()) {
                    showCommentInputBar();
                    loadFirstReviewData(true);
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }
        }

    };


    private void loadFirstReviewData(boolean isNeedCache) {
        mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Receives every reviews page from the loader, both cached and fresh. Each callback returns
     * early when the view has no context.
     */
    private Listener<GetShareReviewsBean> mShareReviewsListener = new Listener<GetShareReviewsBean>() {

        @Override
        public void onCacheComplete(Controller controller, GetShareReviewsBean reviewResult) {
            if (getContext() == null) {
                return;
            }
            mShareDetailItem.setLoading(false);
            // A cached page replaces the list only when it is non-empty, so an empty cache never
            // wipes reviews already shown.
            if (!(reviewResult.reviews == null || reviewResult.reviews.isEmpty())) {
                mShareCommentsListAdapter.replaceDatas(reviewResult.reviews);
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            if (getContext() == null) {
                return;
            }
            // The header item shows its loading state only while the first page is loading and no
            // reviews are shown.
            if (mReviewsPageDataLoader.isLoadFirstData() && mShareCommentsListAdapter.isDataEmpty()) {
                if (mShareCommentsListAdapter.isDataEmpty()) {
                    mShareDetailItem.setLoading(true);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetShareReviewsBean shopReviewResult) {
            if (getContext() == null) {
                return;
            }
            mShareDetailItem.setLoading(false);
            if (!(shopReviewResult.reviews == null || shopReviewResult.reviews.isEmpty())) {
                // A first page replaces the list, while later pages are appended after the
                // existing rows.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mShareCommentsListAdapter.replaceDatas(shopReviewResult.reviews);
                } else {
                    // Before a later page is appended, reviews added locally through
                    // ShareReviewEvent (flagged isLocal) are removed, so only server data remains
                    // alongside the new page.
                    List<ShareReviewBean> shareReviewBeanList = mShareCommentsListAdapter.getData();
                    for (Iterator<ShareReviewBean> it = shareReviewBeanList.iterator(); it.hasNext();) {
                        ShareReviewBean shareReviewBean = it.next();
                        if (shareReviewBean.isLocal) {
                            it.remove();
                        }
                    }
                    mShareCommentsListAdapter.setData(shareReviewBeanList);

                    mShareCommentsListAdapter.addDatas(shopReviewResult.reviews);
                }
            }
            // Paging stays on while a non-empty page still leaves fewer rows than the server
            // count. Example: if getPageSize() were 30 and a first page brought 20 of 50 reviews,
            // 20 < 50 enables load-more, and 20 < 30 requests the next page at once.
            if (!(shopReviewResult.reviews == null || shopReviewResult.reviews.isEmpty()) && mShareCommentsListAdapter.getDataCount() < shopReviewResult.count) {
                if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                    mReviewsPageDataLoader.setLoadMoreEnabled(true);
                    mShareCommentsListAdapter.updateFooter();
                }
                if (mReviewsPageDataLoader.isLoadFirstData() && mShareCommentsListAdapter.getDataCount() < mReviewsPageDataLoader.getPageSize()) {
                    mReviewsPageDataLoader.loadNextPageData();
                }
            } else if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                mReviewsPageDataLoader.setLoadMoreEnabled(false);
                mShareCommentsListAdapter.updateFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getContext() == null) {
                return;
            }
            // Runs the automatic reply for the constructor's target once, and never when that
            // target is the logged-in account itself.
            if (!isShowedInputBar && mCommentUser != null && mCommentUser.uid != mActivity.getLoginAccount().getUid()) {
                // The flag is set before the intercept check, so an intercepted attempt is not
                // retried later.
                isShowedInputBar = true;
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // Finds the data index of the review to jump to, or keeps -1 when it is not on the
                // loaded pages.
                int ceilPosition = -1;
                List<ShareReviewBean> users = mShareCommentsListAdapter.getData();
                for (int index = 0; index < users.size(); index++) {
                    ShareReviewBean sb = users.get(index);
                    if (sb.id == mJumpReviewId) {
                        ceilPosition = index;
                        break;
                    }
                }
                if (ceilPosition >= 0) {
                    // The header occupies adapter position 0, so data index i is shown at position
                    // i + 1. A match at index 2 therefore scrolls to position 3 when the bar
                    // opens.
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(mCommentUser, ceilPosition + 1));
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), mCommentUser.nickName));
                    mCommentInputBar.showInputKeyBoard();
                    mCommentUser = null;
                } else {
                    // No match: the reply is still prepared, but with -1 the bar opens without
                    // scrolling.
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(mCommentUser, -1));
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), mCommentUser.nickName));
                    mCommentInputBar.showInputKeyBoard();
                    mCommentUser = null;
                }
            }
            // Shows the empty-reviews tip inside the header item once loading ends with no rows.
            if (mShareCommentsListAdapter.isDataEmpty()) {
                mShareDetailItem.setNoDataView(PetStringUtil.getString(R.string.shares_review_no_data_tip));
            }
        }

        @Override
        public void onError(Controller controller, ClientException clientException) {
            if (getContext() == null) {
                return;
            }
            // Without rows the header item shows the failure state, whose retry reloads the first
            // page; with rows the error is only toasted.
            if (mShareCommentsListAdapter.isDataEmpty()) {
                mShareDetailItem.setLoadedFailed(clientException.getDetail());
            } else {
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        }

    };

    /**
     * One instance per input target. mAtUserBean null means a top-level comment; otherwise it is a
     * reply to that user. mSelectPosition is the adapter position to scroll to when the bar opens,
     * or -1 for none.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private UserBean mAtUserBean;
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(UserBean atUserBean, int selectPosition) {
            mAtUserBean = atUserBean;
            mSelectPosition = selectPosition;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Records the state that isShowingInputBar reports to the host.
            isShowingInputBar = isShow;
            if (isShow) {
                // 显示输入遮罩层(添加动画)
                if (mSelectPosition >= 0) {
                    // The position already includes the header offset, because callers pass data
                    // index + 1.
                    mShareReviewsListView.smoothScrollToPosition(mSelectPosition);
                }
                // The mask fades in from 0.15 to full alpha and becomes visible when the animation
                // starts, so it catches touches throughout the fade.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });
                objectAnimator.start();

                // Statistic 12094 with type 2 counts each time the bar opens.
                ShowStatisticEvent.sendStatisticEvent(12094, "type", 2);
            } else {
                // 隐藏输入遮罩层(添加动画)
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // The mask is set to GONE only after fading out, so it stops catching
                        // touches once the fade ends.
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Blank or whitespace-only input is ignored, and the typed text and reply target are
            // kept.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            String content = StringUtils.filterSpace(msg.toString());
            // The text is cleared and the default top-level listener restored before sending, so
            // the next message is a top-level comment unless a reply is picked again.
            mCommentInputBar.resetInputEditText();
            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(null, -1));

            // Without a share the message has already been cleared and is dropped.
            if (mShareDetailBean == null) {
                return;
            }
            if (mAtUserBean == null) {
                // Type 1 sends a top-level review with no target user; the else branch sends type
                // 2 with mAtUserBean as the target.
                ShareController.getInstance().reviewShare(mActivity.getLoginAccount(), mShareDetailBean, 1, null, content,
                        new Listener<IdBean>() {

                            @Override
                            public void onNext(Controller controller, IdBean review) {
                                // Position 1 is the first review row just below the header.
                                mShareReviewsListView.smoothScrollToPosition(1);
                                mShareDetailItem.setLoading(false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException clientException) {
                                ToastUtils.show(getContext(), clientException.getDetail());
                            }

                        });
            } else {
                ShareController.getInstance().reviewShare(mActivity.getLoginAccount(), mShareDetailBean, 2, mAtUserBean, content,
                        new Listener<IdBean>() {

                            @Override
                            public void onNext(Controller controller, IdBean review) {
                                mShareReviewsListView.smoothScrollToPosition(1);
                                mShareDetailItem.setLoading(false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException clientException) {
                                ToastUtils.show(getContext(), clientException.getDetail());
                            }

                        });
            }
        }
    }

    /**
     * Builds a share panel from the current share and shows it. It does nothing without a share,
     * and it expects the share's user to be set, since the author's nickname and uid are read.
     */
    private void share() {
        if (mShareDetailBean != null) {
            String title = "";
            // The title format depends on whether the share is a video, and the author's nickname
            // is filled in.
            if (mShareDetailBean.type == ShareBean.TYPE_VIDEO) {
                title = String.format(PetStringUtil.getString(R.string.third_share_share_user_video), mShareDetailBean.user.nickName);
            } else {
                title = String.format(PetStringUtil.getString(R.string.third_share_share_user_photo), mShareDetailBean.user.nickName);
            }
            String url = "";
            // Videos share their attachment, while all other types share url.
            if (mShareDetailBean.type == ShareBean.TYPE_VIDEO) {
                url = mShareDetailBean.attachment;
            } else {
                url = mShareDetailBean.url;
            }
            String text = "";
            // An activity title is wrapped in hashes before the content. Example: title "Cats" and
            // content "nap" give "#Cats#nap"; with no content the text is "#Cats#". Without an
            // activity title the content is used, or the default string when the content is empty.
            if (mShareDetailBean.activity != null && !TextUtils.isEmpty(mShareDetailBean.activity.title)) {
                if (!TextUtils.isEmpty(mShareDetailBean.content)) {
                    text = "#" + mShareDetailBean.activity.title + "#" + mShareDetailBean.content;
                } else {
                    text = "#" + mShareDetailBean.activity.title + "#";
                }
            } else {
                if (!TextUtils.isEmpty(mShareDetailBean.content)) {
                    text = mShareDetailBean.content;
                } else {
                    text = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
                }
            }
            String weiboStr = "";
            // When the text is empty or equals the default string, one target gets a fixed photo
            // or video line instead. Here any non-image type takes the video line.
            if (TextUtils.isEmpty(text) || text.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
                if (mShareDetailBean.type == ShareBean.TYPE_IMAGE) {
                    weiboStr = PetStringUtil.getString(R.string.third_share_share_photo);
                } else {
                    weiboStr = PetStringUtil.getString(R.string.third_share_share_video);
                }
            } else {
                weiboStr = text;
            }
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(mActivity);
            }
            // Each target gets a web link built from the share id, the author uid and a per-target
            // source constant, so every link differs only in that constant.
            mThirdShareBuilder.setWeiboParams(weiboStr, WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid,
                    WebUrlConfig.SHARE_FROM_WEIBO), url);
            mThirdShareBuilder.setQQParams(title, text, url, WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid,
                    WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title, url, WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid,
                    WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, text, url, WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid,
                    WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title, " ", url, WebUrlConfig.getShareWebUrl(mShareDetailBean.id, mShareDetailBean.user.uid,
                    WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            // Completion and error both record the same per-target statistic.
            mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
                @Override
                public void onShareComplete(int type) {
                    addShareStatisticsEvent(type);
                }

                @Override
                public void onShareError(int type) {
                    addShareStatisticsEvent(type);
                }
            });
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    private void addShareStatisticsEvent(int type) {
        // Maps the panel's type codes to statistic 12095 values: 0→3, 1→1, 2→2, 3→4, 4→5. Any
        // other code sends nothing.
        if (type == 0) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 3);
        } else if (type == 1) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 1);
        } else if (type == 2) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 2);
        } else if (type == 3) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 4);
        } else if (type == 4) {
            ShowStatisticEvent.sendStatisticEvent(12095, "type", 5);
        }
    }

    public boolean onBackKeyDown() {
        // Returns true after closing an open share sheet. Otherwise the decision goes to the input
        // bar, and false is returned only when there is no bar.
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        } else if (mCommentInputBar != null) {
            return mCommentInputBar.onBackKeyDown();
        }
        return false;
    }

    /**
     * Closes the share sheet and the input bar without reporting whether anything was open.
     */
    public void hideAll() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
        }

        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
        }
    }

    /**
     * Confirms deletion of the current share. The negative button does nothing beyond closing the
     * dialog.
     */
    private void showDelShareDialog() {
        showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1448), PetStringUtil.getString(R.string.pet_text_1225), PetStringUtil
                .getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_802), true, new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The delete request is sent without a listener, and the host is told right away
                // with mShareId. Statistic 12096 is sent only when a host listener is set.
                ShareController.getInstance().deleteShare(mActivity.getLoginAccount(), mShareDetailBean, null);
                if (mShareDetailViewListener != null) {
                    mShareDetailViewListener.onDeleteShare(ShareDetailView.this, mShareId);

                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12096));
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
    }

    private void showTwoButtonDialog(String title, String content, String positiveButtonStr, String negativeButtonStr, boolean outsideCancelable, MaterialDialog.SingleButtonCallback positiveCallback, MaterialDialog.SingleButtonCallback negativeCallback) {
        // The DialogUtils helper is created on first use and reused for later dialogs.
        if (mDialogUtils == null) {
            mDialogUtils = new DialogUtils();
        }
        mDialogUtils.showTwoButtonDialog(mActivity, title, content, positiveButtonStr, negativeButtonStr, outsideCancelable, positiveCallback, negativeCallback);
    }

    public void showActionMenu() {
        // Needs a share with a known author and a host activity; otherwise no menu is shown.
        if (mShareDetailBean == null || mShareDetailBean.user == null || mActivity == null) {
            return;
        }

        // Owners get save and delete for images and delete only for videos. Others get save and
        // report for images and report only for videos. Other share types show no menu.
        if (mShareDetailBean.user.uid == mActivity.getLoginAccount().getUid()) {
            if (mShareDetailBean.type == ShareBean.TYPE_IMAGE) {
                ActionSheet.createBuilder(getContext(), mActivity.getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1303), PetStringUtil.getString(R.string.pet_text_48))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Button indexes follow setOtherButtonTitles: 0 saves the picture
                                // to the system gallery and toasts its path, and 1 asks to delete.
                                if (index == 0) {
                                    PictureController.getInstance().savePicToSystem(mActivity.getLoginAccount(), mShareDetailBean.url, new Listener<Uri>() {

                                        @Override
                                        public void onNext(Controller controller, Uri uri) {
                                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), uri.getPath()));
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException clientException) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }

                                    });
                                } else if (index == 1) {
                                    showDelShareDialog();
                                }
                            }
                        }).show();
            } else if (mShareDetailBean.type == ShareBean.TYPE_VIDEO) {
                ActionSheet.createBuilder(getContext(), mActivity.getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48)).setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    showDelShareDialog();
                                }
                            }
                        }).show();
            }
        } else {
            if (mShareDetailBean.type == ShareBean.TYPE_IMAGE) {
                ActionSheet.createBuilder(getContext(), mActivity.getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1303), PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // 0 saves the picture, and 1 opens the report screen for this
                                // share with kind 1.
                                if (index == 0) {
                                    PictureController.getInstance().savePicToSystem(mActivity.getLoginAccount(), mShareDetailBean.url, new Listener<Uri>() {

                                        @Override
                                        public void onNext(Controller controller, Uri uri) {
                                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), uri.getPath()));
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException clientException) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }

                                    });
                                } else if (index == 1) {
                                    ReportActivity.launch(mActivity, mShareId, 1);
                                }
                            }
                        }).show();
            } else if (mShareDetailBean.type == ShareBean.TYPE_VIDEO) {
                ActionSheet.createBuilder(getContext(), mActivity.getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742)).setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    ReportActivity.launch(mActivity, mShareId, 1);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Like every handler below, runs on the main thread through EventBus and returns early when
     * the view has no context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getContext() == null) {
            return;
        }
        // Applies only to the shown share. The review is flagged isLocal, so the next-page merge
        // in the reviews listener removes it, and reviewNum is raised by one for the header.
        if (mShareDetailBean != null && mShareId == event.share.id) {
            ShareReviewBean sb = event.review;
            if (sb != null) {
                sb.isLocal = true;
                mShareCommentsListAdapter.addData(sb);
                mShareDetailBean.reviewNum = mShareDetailBean.reviewNum + 1;
                mShareDetailItem.onUpdateViews();
                // The scroll is posted 100 ms later, to the position equal to the review count.
                // With the header at 0 that is the last row when addData appends; for example, 3
                // reviews give position 3.
                mShareReviewsListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mShareReviewsListView.getAdapter() != null) {
                            mShareReviewsListView.smoothScrollToPosition(mShareCommentsListAdapter.getDataCount());
                        }
                    }
                }, 100);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getContext() == null) {
            return;
        }
        // Removes the first row whose id matches the deleted review. When no row matches, neither
        // the list nor the count changes.
        if (mShareDetailBean != null && event.share.id == mShareId) {
            List<ShareReviewBean> users = mShareCommentsListAdapter.getData();
            for (int index = 0; index < users.size(); index++) {
                ShareReviewBean sb = users.get(index);
                if (sb.id == event.review.id) {
                    mShareCommentsListAdapter.removeData(index);
                    // The count is floored at zero, so 0 - 1 stays 0.
                    mShareDetailBean.reviewNum = Math.max(0, mShareDetailBean.reviewNum - 1);
                    mShareDetailItem.onUpdateViews();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        if (getContext() == null) {
            return;
        }
        // Marks the share liked and raises likeNum. The logged-in account is put at the head of
        // likes only when it is not already listed, and only then are the views redrawn.
        if (mShareDetailBean != null && event.share.id == mShareId) {
            mShareDetailBean.isLike = 1;
            mShareDetailBean.likeNum = mShareDetailBean.likeNum + 1;
            if (mShareDetailBean.likes == null) {
                mShareDetailBean.likes = new LinkedList<UserBean>();
            }
            boolean isExist = false;

            for (UserBean userBean : mShareDetailBean.likes) {
                if (userBean.uid == mActivity.getLoginAccount().getUid()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mShareDetailBean.likes.addFirst(mActivity.getLoginAccount().makeUserBean());
                mShareDetailItem.onUpdateViews();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        if (getContext() == null) {
            return;
        }
        // Requires an existing likes list. likeNum is floored at zero, every entry of the
        // logged-in account is removed, and the views are redrawn only when one was found.
        if (mShareDetailBean != null && mShareDetailBean.likes != null && event.share.id == mShareId) {
            mShareDetailBean.isLike = 0;
            mShareDetailBean.likeNum = Math.max(0, mShareDetailBean.likeNum - 1);
            boolean hasChanged = false;
            if (mShareDetailBean.likes != null) {
                for (Iterator<UserBean> it = mShareDetailBean.likes.iterator(); it.hasNext();) {
                    UserBean liker = it.next();
                    if (liker.uid == mActivity.getLoginAccount().getUid()) {
                        it.remove();
                        hasChanged = true;
                    }
                }
            }
            if (hasChanged) {
                mShareDetailItem.onUpdateViews();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (getContext() == null) {
            return;
        }
        // Following the author also sets isNeedShowSpecialCare, which shows the special-care
        // prompt until hideSpecialAttention clears it on the next scroll.
        if (mShareDetailBean != null && mShareDetailBean.user != null && event.user.uid == mShareDetailBean.user.uid) {
            mShareDetailBean.setAttention(true);
            mShareDetailBean.isNeedShowSpecialCare = true;
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getContext() == null) {
            return;
        }
        // Only the special flag is set here; plain following is left as it was.
        if (mShareDetailBean != null && mShareDetailBean.user != null && mShareDetailBean.user.uid == event.user.uid) {
            mShareDetailBean.setSpecialAttention(true);
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getContext() == null) {
            return;
        }
        if (mShareDetailBean != null && mShareDetailBean.user != null && mShareDetailBean.user.uid == event.user.uid) {
            mShareDetailBean.setSpecialAttention(false);
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getContext() == null) {
            return;
        }
        // Clears plain following for the author; the special flag is left as it was.
        if (mShareDetailBean != null && mShareDetailBean.user != null && event.user.uid == mShareDetailBean.user.uid) {
            mShareDetailBean.setAttention(false);
            mShareDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getContext() == null) {
            return;
        }
        if (mShareDetailBean != null) {
            // Checks user for null, like the other handlers. In the reviews, only the first one
            // by this user is updated.
            if (mShareDetailBean.user != null && mShareDetailBean.user.uid == event.user.uid) {
                mShareDetailBean.user.note = event.user.note;
                mShareDetailBean.user.nickName = event.user.nickName;
                mShareDetailItem.onUpdateViews();
            }
            List<ShareReviewBean> users = mShareCommentsListAdapter.getData();
            for (int index = 0; index < users.size(); index++) {
                ShareReviewBean sb = users.get(index);
                if (sb.user != null && sb.user.uid == event.user.uid) {
                    sb.user.nickName = event.user.nickName;
                    sb.user.note = event.user.note;
                    mShareCommentsListAdapter.updateItem(index);
                    break;
                }
            }
        }
    }

    /**
     * Review adapter with one fixed header row (the shared mShareDetailItem) and an optional
     * load-more footer. Every data row is a ShareReviewItem wired to this view.
     */
    private class ShareCommentsListAdapter extends CommonRcvAdapter<ShareReviewBean> {

        protected ShareCommentsListAdapter(List<ShareReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mShareDetailItem;
        }

        @Override
        public AdapterItem<ShareReviewBean> onCreateItem(int itemViewType) {
            return new ShareReviewItem() {

                @Override
                public void onUpdateViews(ShareReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Here position is the data index: with 4 reviews the row at index 3 hides its
                    // divider, and every other row shows it.
                    if (position == (ShareCommentsListAdapter.this.getDataCount() - 1)) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickAtUser(ShareReviewBean bean, int position, UserBean atUser) {
                    UserSpaceActivity.launch(mActivity, atUser.uid, atUser);
                }

                @Override
                public void onClickUser(ShareReviewBean bean, int position, UserBean fromUser) {
                    UserSpaceActivity.launch(mActivity, fromUser.uid, fromUser);
                }

                // Prepares a reply to the tapped user and scrolls to that row, index + 1 for the
                // header. Unlike onClickItem, it has no intercept and no self check.
                @Override
                public void onClickReview(ShareReviewBean bean, int position, UserBean toUser) {
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(toUser, position + 1));
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), toUser.nickName));
                    mCommentInputBar.showInputKeyBoard();
                    ShowStatisticEvent.sendStatisticEvent(12094, "type", 3);
                }

                @Override
                public void onClickItem(final ShareReviewBean shareReviewBean, int position) {
                    // Tapping a review replies to its author, except when intercepted, when the
                    // author is unknown, or when the author is the logged-in account.
                    if (InterceptUtils.interceptAvatar() || shareReviewBean.user == null || shareReviewBean.user.uid == mActivity.getLoginAccount().getUid()) {
                        return;
                    }
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(shareReviewBean.user, position + 1));
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), shareReviewBean.user.nickName));
                    mCommentInputBar.showInputKeyBoard();
                    ShowStatisticEvent.sendStatisticEvent(12094, "type", 3);
                }

                @Override
                public void onLongClickItem(final ShareReviewBean shareReviewBean, int position) {
                    // The share owner and the review author get copy and delete options; everyone
                    // else gets copy only. The delete request is sent without a listener, and the
                    // row is removed only when ShareDelReviewEvent arrives.
                    if ((mShareDetailBean != null && mShareDetailBean.user != null &&
                            mShareDetailBean.user.uid == mActivity.getLoginAccount().getUid()) ||
                            (shareReviewBean.user != null && shareReviewBean.user.uid == mActivity.getLoginAccount().getUid())) {
                        new MaterialDialog.Builder(mActivity).items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)).itemsCallback(new MaterialDialog.ListCallback() {

                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                if (position == 0) {
                                    Helper.setPrimaryClip(ShareDetailView.this.getContext(), shareReviewBean.content);
                                } else if (position == 1) {
                                    ShareController.getInstance().deleteShareReview(mActivity.getLoginAccount(), mShareDetailBean, shareReviewBean, null);
                                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12097));
                                }
                            }
                        }).show();
                    } else {
                        new MaterialDialog.Builder(mActivity).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                if (position == 0) {
                                    Helper.setPrimaryClip(ShareDetailView.this.getContext(), shareReviewBean.content);
                                }
                            }
                        }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one review is shown and the
            // loader is fetching.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ShareDetailView.this.getContext(), mShareReviewsListView);
        }
    }

    /**
     * Host callbacks. The more-bar pair follows the header item and a not-found error,
     * onDeleteShare follows a confirmed deletion, and onShareLoadComplete follows a successful
     * detail load.
     */
    public interface ShareDetailViewListener {
        void onShowMoreBar(ShareDetailView shareDetailView);

        void onHideMoreBar(ShareDetailView shareDetailView);

        void onDeleteShare(ShareDetailView shareDetailView, long shareId);

        void onShareLoadComplete();
    }
}
