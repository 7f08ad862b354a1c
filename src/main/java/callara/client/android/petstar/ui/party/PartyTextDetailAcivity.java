/*
 * Shows one type-3 party: its detail as the list head, then its reviews in pages, with a comment
 * bar for new reviews and replies. onCheckData starts getPartyDetail, and that call's network
 * answer starts the review loader. firstPage rebuilds the first page with hot reviews in front and
 * records the separator positions, which the row items and new-review insertion then read. Like
 * changes come back through the common event bus and are applied to the matching loaded reviews.
 * Every request is held in a controller field so it can be cancelled when a newer one starts or
 * the screen is released.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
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
import callara.client.android.petstar.ui.party.adapteritem.PartyTextDetailItem;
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
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Detail of a text activity (type 3): its body, banners and title as the head, then its reviews,
 * hot ones first, each with its first replies. While the activity runs, the input bar posts a
 * review, or a reply to the review or reply tapped.
 */
public class PartyTextDetailAcivity extends PetstarActivity {
    /**
     * Sent as the party type on every detail-list, review, reply and like request, and set on
     * reviews built locally after posting.
     */
    private static final int PARTY_TYPE = 3;

    private FixedRecyclerView mRecyclerView;
    private ImageView mGotoTopView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * A single instance, used both as the adapter's head and as the loader's place for loading,
     * failure and no-data views.
     */
    private PartyTextDetailItem mAdapterHeadItem;
    private PartyReviewsAdapter mReviewAdapter;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Adapter position of the first visible row, refreshed on every scroll callback.
     */
    private int mFirstVisiblePosition;
    /**
     * Set only while adapter position 0 is the first visible row. For example, if positions 0 to 6
     * fill the first screen, it holds 6 and the top button shows from first visible position 8.
     */
    private int mLastVisiblePositionOnePage = -10;
    /**
     * Number of hot reviews at the front of the adapter data. onNext subtracts it from the data
     * count so that only plain reviews are compared with the server's total.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index of the first plain review. Its row draws the new-review line, and a freshly
     * posted review is inserted there so it lands below any hot reviews.
     */
    private int mShowSeparationNewLinePosition = 0;
    /**
     * 0 when the first page brought hot reviews, otherwise -1, which matches no row, so no hot
     * line is drawn.
     */
    private int mShowSeparationHotLinePosition = -1;

    /**
     * Read from the launch intent. A value of 0 or less closes the screen in onCreate.
     */
    private long mPartyId;
    /**
     * Null until the first cached or network answer arrives. The head item, sharing and
     * isPartyRunning all read it, and each copes with null.
     */
    private PartyDetailBean mPartyDetailBean;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Kept across shares and refilled each time, while the panel itself is rebuilt on every share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * One field per request kind, so a request of that kind can be cancelled when another starts
     * and when the screen is released.
     */
    private Controller mGetReviewController;
    private Controller mLastLikeController;
    private Controller mGetPartyDetailController;

    /**
     * Does nothing for a null activity. The id goes in the "partyId" extra that onCreate reads,
     * and the slide-in animation pairs with the slide-out in finish.
     */
    public static void launch(Activity activity, long partyId) {
        if (activity != null) {
            Intent intent = new Intent(activity, PartyTextDetailAcivity.class);
            intent.putExtra("partyId", partyId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to -1 when missing. A non-positive id finishes before any view or
        // adapter is built, which is why onCheckData tests mReviewAdapter for null.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
        } else {
            // Registered before the layout is set.
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_party_reviews_detail);
            initTitleBar();
            initInputViews();
            initView();
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when no review is shown and no review page is in flight. The cached detail is
        // used first.
        if (mReviewAdapter != null && mReviewAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            getPartyDetail(true);
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Paired with the unregister in onRelease, so like events reach the screen only between
        // the two.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out, matching the slide-in played by launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Cancels the review-list, like and detail requests so none of them is left outstanding
        // after release.
        cancelController(mGetReviewController);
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
        // The adapter is released after the base class has finished its own destroy work.
        releaseCommonAdapter(mReviewAdapter);
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the input bar first. The screen closes only when the bar does not
        // consume it.
        if (mCommentInputBar == null || !mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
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
        // Sharing does nothing until the detail has loaded, because the share text and link come
        // from mPartyDetailBean.
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPartyDetailBean != null) {
                    share(mPartyDetailBean);
                }
            }
        });
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // While the bar is open, any touch on the mask closes it, and the touch is consumed so the
        // list underneath never receives it.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The same 500-character limit is checked again in onInputMessage before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The listener installed here has no target, so the bar starts in new-review mode.
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        // The bar stays hidden until showCommentInputBar sees a party that is still running.
        hideCommentInputBar();
    }

    private void initView() {
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY) {
            @Override
            public boolean isNeedDivider(int position) {
                // With no reviews, the head at position 0 gets no divider below it. Every other
                // position follows the base rule.
                return !(position == 0 && mReviewAdapter.isDataEmpty()) && super.isNeedDivider(position);
            }
        });
        // Without an item animator, inserted and updated rows appear at once, with no animation.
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
                // A pull always refreshes from the network, skipping the cache.
                getPartyDetail(false);
            }
        });

        // The head reads the current detail through getPartyDetailBean, so calling onUpdateViews
        // after each answer redraws it. Tapping the failure view retries with the cache allowed.
        mAdapterHeadItem = new PartyTextDetailItem(getContext(), mRecyclerView) {
            @Override
            public PartyDetailBean getPartyDetailBean() {
                return mPartyDetailBean;
            }

            @Override
            public Activity getCurrentActivity() {
                return getActivity();
            }

            @Override
            public void onClickLoadFailView() {
                getPartyDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
        // The scroll listener tracks the visible range for the top button. The last constructor
        // argument is 5 on Wi-Fi and 2 otherwise.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mFirstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (mFirstVisiblePosition == 0) {
                    mLastVisiblePositionOnePage = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }
                // The "back to top" button shows once the first screen has been scrolled past.
                mGotoTopView.setVisibility(mFirstVisiblePosition >= mLastVisiblePositionOnePage + 2 ? View.VISIBLE : View.GONE);
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // A new first-page load cancels any review request still running, so an older page
                // cannot arrive after it.
                cancelController(mGetReviewController);
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), needCache, mPartyId, PARTY_TYPE, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Later pages never use the cache. pageNextNo is the cursor that onNext sets from
                // the last review's time.
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mPartyId, PARTY_TYPE, pageNextNo, pageSize, listener);
            }
        };
        // The loader now drives the head's loading and failure views and the pull-to-refresh
        // state. Its results go to the listener built by getPartyReviewListListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartyReviewListListener());

        // Starts with no data. replaceDatas and addDatas fill it from the review listener.
        mReviewAdapter = new PartyReviewsAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    /**
     * Loads the activity; the network answer then loads the reviews from their first page.
     */
    private void getPartyDetail(final boolean isNeedCache) {
        // A new detail request replaces any that is still running.
        cancelController(mGetPartyDetailController);
        mGetPartyDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), isNeedCache, mPartyId, new Listener<PartyDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // The loading view shows only if nothing has been displayed yet. A detail already
                // on screen stays visible.
                if (mPartyDetailBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyDetailBean result) {
                // A cached detail redraws the head and the input bar but does not load reviews.
                // Only the network answer in onNext starts them.
                mPartyDetailBean = result;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyDetailBean result) {
                mPartyDetailBean = result;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
                // The cache flag is passed through: true from onCheckData and the retry view,
                // false from pull-to-refresh.
                mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // If the party never loaded, the failure shows in the head. Otherwise the old
                // detail stays, a toast explains the error, and reviews still load, cache allowed.
                mPullToRefreshView.setRefreshFail();
                if (mPartyDetailBean == null) {
                    mAdapterHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    private Listener<GetPartyReviewListBean> getPartyReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                if (result != null) {
                    // Cached reviews are shaped like a first page, so hot reviews and the
                    // separators appear at once.
                    mReviewAdapter.replaceDatas(firstPage(result));
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                if (result == null) {
                    return;
                }
                // Hot reviews and the separators come with the first page only; later pages
                // append plain reviews.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mReviewAdapter.replaceDatas(firstPage(result));
                } else if (result.reviewList != null) {
                    mReviewAdapter.addDatas(result.reviewList);
                }
                // For example, with count 45 and 3 hot reviews, a first page of 20 gives 23 - 3 =
                // 20 < 45, so paging continues. At 48 - 3 = 45 it stops. An empty page also stops
                // paging.
                if (result.reviewList != null && !result.reviewList.isEmpty()
                        && mReviewAdapter.getDataCount() - mHotReviewCount < result.count) {
                    // The next page starts after the review time of the last review received.
                    mReviewsPageDataLoader.setPageNextNo(result.reviewList.get(result.reviewList.size() - 1).reviewTime);
                    if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        // The footer is redrawn whenever paging turns on or off, because
                        // hasFootView depends on isLoadMoreEnabled.
                        mReviewAdapter.updateFooter();
                    }
                } else if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                    mReviewsPageDataLoader.setLoadMoreEnabled(false);
                    mReviewAdapter.updateFooter();
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after the answer is handled. It shows the no-data tip when neither cache
                // nor network brought any review.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The failure view replaces the list only when the list is empty. Otherwise the
                // loaded reviews stay and a toast shows the error.
                if (mReviewAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Hot reviews, then the plain ones; the hot line goes above the first hot review and the new
     * line above the first plain one.
     */
    private List<PartyReviewBean> firstPage(GetPartyReviewListBean result) {
        // Also resets the hot count and both separator fields for the new page. For example, 3 hot
        // reviews put the hot line at 0 and the new line at 3; with no hot reviews, the hot line
        // is -1 and the new line is 0.
        List<PartyReviewBean> reviews = new ArrayList<>();
        if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
            mHotReviewCount = result.hotReviews.size();
            mShowSeparationHotLinePosition = 0;
            reviews.addAll(result.hotReviews);
        } else {
            mHotReviewCount = 0;
            mShowSeparationHotLinePosition = -1;
        }
        mShowSeparationNewLinePosition = mHotReviewCount;
        if (result.reviewList != null) {
            reviews.addAll(result.reviewList);
        }
        return reviews;
    }

    private boolean isPartyRunning() {
        // False before the detail loads, so posting, replying and liking are all refused until
        // then.
        return mPartyDetailBean != null && !mPartyDetailBean.isPartyEnd();
    }

    private void showCommentInputBar() {
        // The bar shows and takes focus only for a running party. It is hidden in every other
        // case, including after a refresh that finds the party ended.
        if (isPartyRunning()) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        } else {
            hideCommentInputBar();
        }
    }

    private void hideCommentInputBar() {
        // Everything the bar has open is closed before it is removed from the layout.
        mCommentInputBar.hideAll();
        mCommentInputBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        // Events can arrive after the screen is destroyed, or before the list exists when the
        // screen finished in onCreate.
        if (isDestroyedActivity() || mReviewAdapter == null) {
            return;
        }
        List<PartyReviewBean> reviews = mReviewAdapter.getData();
        for (int i = 0; i < reviews.size(); i++) {
            PartyReviewBean bean = reviews.get(i);
            // Every loaded review with the matching id is updated, so a hot review that also
            // appears among the plain ones changes in both places.
            if (bean.id == event.reviewId) {
                bean.setLike(event.isLike);
                // The count never goes below zero. For example, an unlike at 0 gives max(0, -1) =
                // 0.
                bean.likeCount = Math.max(0, bean.likeCount + (event.isLike ? 1 : -1));
                // Data item i is drawn below the head, at adapter position i + 1.
                View view = mRecyclerView.getLayoutManager().findViewByPosition(i + 1);
                // Rows that are off screen have no view here. They show the updated bean when they
                // are next bound.
                TextView likeView = view == null ? null : (TextView) view.findViewById(R.id.like);
                if (likeView != null) {
                    likeView.setSelected(bean.isLike());
                    likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
                }
            }
        }
    }

    /**
     * Every platform gets the same title, image and text. Only the source constant in the party
     * link changes per platform.
     */
    private void share(PartyDetailBean partyBean) {
        String imageUrl = partyBean.icon;
        String title = partyBean.title;
        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title + "," + content, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title + "," + content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title + "," + content, " ", imageUrl, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void replyTo(PartyReviewBean review, PartyReviewReplyBean reply, UserBean to) {
        if (isPartyRunning()) {
            // The new listener carries the target review and reply, so the next message sent
            // becomes a reply.
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(review, reply));
            mCommentInputBar.resetInputEditText();
            // The hint names the user being answered: the reply's author, or the review's author
            // when reply is null.
            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), to.nickName));
            mCommentInputBar.showInputKeyBoard();
        } else {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
        }
    }

    private void copyText(final String text) {
        // A one-item menu. Choosing index 0 puts the text on the clipboard.
        new MaterialDialog.Builder(getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                if (i == 0) {
                    Helper.setPrimaryClip(getContext(), text);
                }
            }
        }).show();
    }

    /**
     * Posts the input as a new review, or as a reply to the review (and reply) it was opened for.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        /**
         * Both fields are null for the no-argument listener, which posts a new review.
         */
        private PartyReviewBean partyReviewBean;
        private PartyReviewReplyBean partyReviewReplyBean;

        CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, PartyReviewReplyBean replyBean) {
            partyReviewBean = reviewBean;
            partyReviewReplyBean = replyBean;
        }

        CustomCommentInputBarChangeListener() {
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Opening fades the mask in from 0.15 to full alpha. Closing puts the bar back into
            // new-review mode and hides the mask only after its fade-out ends, so it catches
            // touches until then.
            if (isShow) {
                mInputMaskView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f).start();
            } else {
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                ObjectAnimator hide = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0f);
                hide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }
                });
                hide.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Input that is only whitespace is dropped without any message.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            // The limit is checked against the raw length, including leading and trailing spaces.
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            // A target review with no positive id is treated the same as no target, and the text
            // is posted as a new review.
            if (partyReviewBean == null || partyReviewBean.id <= 0) {
                PartyController.getInstance().review(getLoginAccount(), mPartyId, PARTY_TYPE, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewPartyBean result) {
                        // The posted review is built locally from the returned id and cell and the
                        // logged-in user, so the list shows it without reloading.
                        PartyReviewBean bean = new PartyReviewBean();
                        bean.id = result.id;
                        bean.user = getLoginAccount().makeUserBean();
                        bean.content = msg.toString();
                        bean.reviewTime = System.currentTimeMillis();
                        bean.type = PARTY_TYPE;
                        bean.cell = result.cell;
                        bean.replyList = new ArrayList<>();
                        // A new review goes first among the plain reviews, below any hot ones.
                        mReviewAdapter.insertData(mShowSeparationNewLinePosition, bean);
                        // Adapter positions run one ahead of data indexes because the head sits at
                        // position 0.
                        mReviewAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                        mReviewsPageDataLoader.setUILoading(false);
                        mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
            } else {
                // Type 1 answers the review, 2 the reply tapped, whose author is then the @ user.
                final int type = partyReviewReplyBean != null && partyReviewReplyBean.id > 0 ? 2 : 1;
                long atUid = type == 2 ? partyReviewReplyBean.user.uid : 0;
                long replyId = type == 2 ? partyReviewReplyBean.id : 0;
                // Fixed copies for the callback, which may run after the bar has already switched
                // to a new listener.
                final PartyReviewBean review = partyReviewBean;
                final PartyReviewReplyBean reply = partyReviewReplyBean;
                PartyController.getInstance().reply(getLoginAccount(), mPartyId, PARTY_TYPE, review.id, type, atUid, replyId, msg.toString(), new Listener<IdBean>() {
                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        PartyReviewReplyBean bean = new PartyReviewReplyBean();
                        bean.id = result.id;
                        bean.user = getLoginAccount().makeUserBean();
                        // The reply is addressed to the reply's author for type 2, and to the
                        // review's author for type 1.
                        bean.atUser = type == 2 ? reply.user : review.user;
                        bean.content = msg.toString();
                        bean.replyTime = System.currentTimeMillis();
                        // Adds the reply to the review's list, creating the list when it is
                        // missing, and raises the count. The whole list is then redrawn because
                        // the review's row position is not tracked.
                        if (review.replyList == null) {
                            review.replyList = new ArrayList<>();
                        }
                        review.replyList.add(bean);
                        review.replyCount++;
                        mReviewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
            }
            // The bar goes back to posting new reviews at once.
            mCommentInputBar.resetInputEditText();
            // This runs right after the request is sent, without waiting for the answer.
            mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        }
    }

    /**
     * Reviews with one fixed head item, plus a load-more footer that shows only while paging is on
     * and at least one review is loaded.
     */
    private class PartyReviewsAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected PartyReviewsAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the same head instance on every call, so the loader's views and the adapter
            // share it.
            return mAdapterHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A new footer item is created on every call.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int itemViewType) {
            return new PartyLayerReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    // Each row compares its own position with the separator fields that firstPage
                    // sets.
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
                    // The like is dropped when interceptAvatar returns true.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Likes change only while the activity runs; the row follows the like event.
                    if (isPartyRunning()) {
                        // Cancelling keeps only the latest like request outstanding. Errors show
                        // only as a toast.
                        cancelController(mLastLikeController);
                        Listener<Boolean> listener = new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getActivity(), error.getDetail());
                            }
                        };
                        // The current state decides the call: a liked review is unliked, any other
                        // is liked.
                        mLastLikeController = model.isLike()
                                ? PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, PARTY_TYPE, model.id, listener)
                                : PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, PARTY_TYPE, model.id, listener);
                    } else {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }
                }

                @Override
                public void onClickReply(PartyReviewBean model, PartyReviewReplyBean reply) {
                    // Replying to a reply addresses that reply's author.
                    replyTo(model, reply, reply.user);
                }

                @Override
                public void onLongClickReply(PartyReviewBean model, PartyReviewReplyBean reply) {
                    copyText(reply.content);
                }

                @Override
                public void onLongClickContent(PartyReviewBean model) {
                    copyText(model.content);
                }

                @Override
                public void onClickMore(PartyReviewBean model) {
                    // The last flag is true whenever the party is not running, including before
                    // the detail has loaded.
                    PartyLayerReviewDetailActivity.launch(getActivity(), PARTY_TYPE, mPartyId, model.id, !isPartyRunning());
                }

                @Override
                public void onClickReview(PartyReviewBean model) {
                    // Replying to the review itself addresses the review's author, with no reply
                    // target.
                    replyTo(model, null, model.user);
                }
            };
        }

        /**
         * A null user is ignored. Users that UserController marks as special open
         * SpecialSpaceActivity, and all others open UserSpaceActivity.
         */
        private void onClickToSpace(UserBean user) {
            if (user != null) {
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }
}
