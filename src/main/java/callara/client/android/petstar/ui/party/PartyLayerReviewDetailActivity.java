/*
 * Shows one party review with its replies and lets the user like the review or reply to it or to
 * one of its replies. launch passes ids through Intent extras; onCreate reads them, builds the
 * list, the input bar and a PageDataLoader; onPostCreate fetches the review. That fetch's onNext
 * starts the first reply page, and the delegate listener fills the adapter and turns load-more on
 * or off. mPartyReviewBean is shared by the head item, the input listener and the like-event
 * handler. mLastController is shared by the review fetch and the page loads, so each new request
 * cancels the one still in flight.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Uses the PetstarActivity hooks onPostCreate() and onRelease() for loading and cleanup, alongside
 * the usual Android lifecycle methods.
 */
public class PartyLayerReviewDetailActivity extends PetstarActivity {
    /**
     * Key for the ended-party flag; launch writes the same key as a literal, so the two must stay
     * equal.
     */
    private static final String IS_PARTY_END = "isPartyEnd";
    /**
     * Read from the "isShowKeyboard" extra, which launch does not set, so it is false unless
     * another caller adds it.
     */
    private boolean mIsShowKeyboard;

    /**
     * Both ids default to -1 when absent, and onCreate closes the screen if either is negative.
     */
    private long mPartyReviewId;
    private long mPartyId;
    /**
     * Picks the target screen in jumpToNext, the statistics event in onInputMessage and whether
     * the head shows the debate icon (type 5).
     */
    private int mPartyType;
    /**
     * When true, replying and liking show a toast instead of acting.
     */
    private boolean isPartyEnd;

    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;

    /**
     * Loads reply pages; its results reach the listener from getPartyReviewReptyListListListener.
     */
    private PageDataLoader<GetPartyReviewReptyListBean> mPostReviewsPageDataLoader;
    private CommentInputBar mCommentInputBar;

    private PartyReviewReptyAdapter mPartyReviewReptyAdapter;
    private PartyLayerReviewHeadItem mPartyLayerReviewHeadItem;

    /**
     * Null until the review arrives, and set back to null when the server returns no review; the
     * head item, title bar and reply sending all check it first.
     */
    private PartyReviewBean mPartyReviewBean;

    /**
     * One slot for both the review fetch and the reply page fetches, so starting either cancels
     * the other; a pull-to-refresh therefore drops a page load that is running.
     */
    private Controller mLastController;
    /**
     * Separate from mLastController so like requests never cancel data loads.
     */
    private Controller mLastLikeController;

    /**
     * A null activity does nothing; the extra keys must match those read in onCreate, and the
     * slide-in animation pairs with the slide-out in finish.
     */
    public static void launch(Activity activity, int partyType, long partyId, long partyReviewId, boolean isPartyEnd) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyLayerReviewDetailActivity.class).putExtra("partyType", partyType).putExtra("partyId", partyId).putExtra("partyReviewId", partyReviewId).putExtra("isPartyEnd", isPartyEnd));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing extras give -1 for numbers and false for flags.
        mPartyType = intent.getIntExtra("partyType", -1);
        mPartyId = intent.getLongExtra("partyId", -1);
        mPartyReviewId = intent.getLongExtra("partyReviewId", -1);
        isPartyEnd = intent.getBooleanExtra(IS_PARTY_END, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);

        // Closes before setContentView, so no views exist on this path; mPartyType is not checked
        // here.
        if (mPartyReviewId < 0 || mPartyId < 0) {
            this.finish();
            return;
        }

        setContentView(R.layout.activity_party_layer_review_detail);

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, refreshes of the head item, rows and footer redraw in place
        // without animated transitions.
        mRecyclerView.setItemAnimator(null);
        // Created before the adapter because onCreateHeadItem hands back this same instance, and
        // the review callbacks call onUpdateViews on it.
        mPartyLayerReviewHeadItem = new PartyLayerReviewHeadItem(getContext(), mRecyclerView);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Matches the 500-character check in onInputMessage.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        setListener();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Refresh reloads the review itself, not just the replies; its onNext then reloads the
        // first reply page.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPartyReviewInfo();
            }
        });

        // The loader is built with false, 20, and a last argument of 5 on Wi-Fi or 2 otherwise;
        // both callbacks store their controller in mLastController.
        mPostReviewsPageDataLoader = new PageDataLoader<GetPartyReviewReptyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewReptyListBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                // Cancels whatever request is pending, including a review fetch.
                cancelController(mLastController);
                mLastController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(), needCache, mPartyReviewId, mPartyType,
                        pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewReptyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag; only the first page may come
                // from cache.
                mLastController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(), false, mPartyReviewId, mPartyType,
                        pageNextNo, pageNum, pageSize, listener);
            }
        };
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Results are handed to this listener, which decides between replacing and appending rows.
        mPostReviewsPageDataLoader.setDelegateLoadListener(getPartyReviewReptyListListListener());
        // Starts with null data; the head row still shows because hasHeadView returns true.
        mPartyReviewReptyAdapter = new PartyReviewReptyAdapter(null);
        mRecyclerView.setAdapter(mPartyReviewReptyAdapter);
    }

    @Override
    protected void onPostCreate() {
        // On a fresh start the review is still null, so it is fetched; otherwise the head is
        // redrawn and replies load straight away.
        super.onPostCreate();
        if (mPartyReviewBean == null) {
            getPartyReviewInfo();
        } else {
            mPartyLayerReviewHeadItem.onUpdateViews();
            mPostReviewsPageDataLoader.loadFirstPageData(true);
        }


        // The 200 ms delay uses the activity's delayed runOnUiThread overload; onClickReviewView
        // opens the bar only once mPartyReviewBean and its user are set.
        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }

        // Receives PartyReviewLikeChangeEvent; unregistered in onRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Fetches the review with a cache pass followed by a network pass, and keeps the controller so
     * a later fetch or page load can cancel it.
     */
    private void getPartyReviewInfo() {
        cancelController(mLastController);
        mLastController = PartyController.getInstance().getPartyReviewInfo(getLoginAccount(), mPartyReviewId, mPartyType, mPartyId, new Listener<PartyReviewBean>() {

            @Override
            public void onCacheComplete(Controller controller, PartyReviewBean result) {
                // Both branches end with mPartyReviewBean equal to the cached result, null
                // included.
                if (result == null) {
                    mPartyReviewBean = null;
                } else {
                    mPartyReviewBean = result;
                }
                mPartyLayerReviewHeadItem.onUpdateViews();
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Shows the loading state only when nothing is on screen yet.
                if (mPartyReviewBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, PartyReviewBean result) {
                // A null result means the review no longer exists: the user is asked where to go
                // and no replies are requested. Otherwise the first page loads with cache allowed;
                // the loading view is hidden in both cases.
                mPartyReviewBean = result;
                mPartyLayerReviewHeadItem.onUpdateViews();
                if (result == null) {
                    showDelReviewDialog();
                } else {
                    mPostReviewsPageDataLoader.loadFirstPageData(true);
                }
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the full-screen failure view offers a retry that reruns this
                // fetch; with a review already shown, only a toast appears.
                if (mPartyReviewBean == null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                        @Override
                        public void onClickFailView() {
                            getPartyReviewInfo();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * The first callback opens the party's own detail screen and the second closes this one;
     * jumpToNext does not close this activity itself.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254),
                PetStringUtil.getString(R.string.pet_text_965), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                jumpToNext();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }

    private void jumpToNext() {
        // Types 1 to 5 each open their own detail screen with mPartyId; any other type does
        // nothing.
        switch (mPartyType) {
            case 1: {
                PartyWeeklyDetailActivity.launch(getActivity(), mPartyId);
            }
            break;
            case 2: {
                SharePartyDetailAcivity.launch(getActivity(), mPartyId);
            }
            break;
            case 3: {
                PartyTextDetailAcivity.launch(getActivity(), mPartyId);
            }
            break;
            case 4: {
                PartyDetailVoteAcivity.launch(getActivity(), mPartyId);
            }
            break;
            case 5: {
                PartyDetailDebateAcivity.launch(getActivity(), mPartyId);
            }
            break;
        }
    }

    /**
     * Turns reply-page results into adapter rows and keeps load-more and the footer in step with
     * the total count.
     */
    private Listener<GetPartyReviewReptyListBean> getPartyReviewReptyListListListener() {
        return new Listener<GetPartyReviewReptyListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewReptyListBean result) {
                if (result != null) {
                    // The cached first page replaces the rows and later pages are appended; a null
                    // replyList is passed through unchanged.
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPartyReviewReptyAdapter.setData(result.replyList);
                    } else {
                        mPartyReviewReptyAdapter.addDatas(result.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewReptyListBean result) {
                if (result != null) {
                    // Empty or missing lists are ignored, so an empty first page after a refresh
                    // leaves the earlier rows in place.
                    if (result.replyList != null && !result.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPartyReviewReptyAdapter.setData(result.replyList);
                        } else {
                            mPartyReviewReptyAdapter.addDatas(result.replyList);
                        }
                    }
                    // More pages are expected while rows held are below result.count, e.g. count
                    // 45 after a first page of 20 rows gives 20 < 45, so load-more is enabled.
                    if (result.replyList != null && !result.replyList.isEmpty() && mPartyReviewReptyAdapter.getDataCount() < result.count) {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // hasFootView depends on isLoadMoreEnabled, so the header and footer
                            // are rebuilt whenever that flag changes.
                            mPartyReviewReptyAdapter.updateHeaderAndFooter();
                        }
                        // Tops up a short first page at once: with count 30, 12 rows and a page
                        // size of 20, both 12 < 30 and 12 < 20 hold, so the next page is
                        // requested.
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPartyReviewReptyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // Reached when a page is empty or every reply is loaded; disabling
                        // load-more also hides the footer.
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPartyReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
    }

    /**
     * Touching the mask closes the input and consumes the touch, so the list behind it gets no
     * touches while the bar is open. The default listener has no target reply, so text goes to the
     * review.
     */
    private void setListener() {
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.resetInputEditText();
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first; only a false return lets the activity close.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Null users are ignored; special users open SpecialSpaceActivity and others open
     * UserSpaceActivity.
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

    /**
     * Opens the input aimed at the review itself: the fresh listener has no reply target, so
     * onInputMessage sends type 1.
     */
    private void onClickReviewView() {
        if (isPartyEnd) {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
            return;
        }
        if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            mCommentInputBar.resetInputEditText();
            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), mPartyReviewBean.user.nickName));
            mCommentInputBar.showInputKeyBoard();
        }
    }

    /**
     * Called from onCreate before any review exists, which sets only back and the hidden right
     * view; onUpdateViews calls it again to set the title.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
            // Special users or a cell of zero or less get the fixed title; otherwise, e.g., cell 3
            // gives "3" followed by the pet_text_232 string.
            if (UserController.getInstance().isSpecialUser(mPartyReviewBean.user.uid) || mPartyReviewBean.cell <= 0) {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            } else {
                titleBar.setTitleView(mPartyReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            }
        }
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Slide-out animation that mirrors the slide-in chosen in launch.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops event delivery, closes and releases the input bar, and cancels the pending data
        // request.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        cancelController(mLastController);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released here, after the rest of teardown in onRelease.
        releaseCommonAdapter(mPartyReviewReptyAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        // Only events for this review apply, and only once the review has loaded.
        if (mPartyReviewBean != null && mPartyReviewId == event.reviewId) {
            mPartyReviewBean.setLike(event.isLike);
            // The like click listeners handle only errors, so in this code the head's like state
            // and count change here. The count moves by one and is clamped at zero: 0 with an
            // unlike event gives -1, stored as 0.
            mPartyReviewBean.likeCount = event.isLike ? mPartyReviewBean.likeCount + 1 : mPartyReviewBean.likeCount - 1;
            mPartyReviewBean.likeCount = mPartyReviewBean.likeCount < 0 ? 0 : mPartyReviewBean.likeCount;
            mPartyLayerReviewHeadItem.onUpdateViews();
        }
    }

    /**
     * Rows are the head item first, then one row per reply, then a load-more footer while a page
     * is loading.
     */
    public class PartyReviewReptyAdapter extends CommonRcvAdapter<PartyReviewReplyBean> {

        protected PartyReviewReptyAdapter(List<PartyReviewReplyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPartyLayerReviewHeadItem;
        }

        @Override
        public AdapterItem<PartyReviewReplyBean> onCreateItem(int itemViewType) {
            return new PartyLayerReviewReplyItem() {
                @Override
                public boolean isLastItem() {
                    return position == PartyReviewReptyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(PartyReviewReplyBean model, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                @Override
                public void onClickItem(final PartyReviewReplyBean model, int position) {
                    if (isPartyEnd) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        return;
                    }
                    if (getLoginAccount().getUid() != model.user.uid) {
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final PartyReviewReplyBean model, int position) {
                    // The one-item menu copies the reply text when index 0 is chosen.
                    new MaterialDialog.Builder(PartyLayerReviewDetailActivity.this.getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            if (i == 0) {
                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                            }
                        }
                    }).show();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // Shows the footer only when more pages are expected, at least one reply exists and a
            // load is running.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(PartyLayerReviewDetailActivity.this.getContext(), mRecyclerView);
        }
    }

    /**
     * Head row for the review: onBindViews finds the views, onSetViews attaches click handlers,
     * and onUpdateViews redraws from mPartyReviewBean.
     */
    private class PartyLayerReviewHeadItem extends AdapterHeadItem {
        private UserAvatarView iconView;
        private TextView nameView;
        private TextView specialNameView;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        private ImageView debateIcon;
        public TextView like;
        private LinearLayout nameLayoutView;

        public PartyLayerReviewHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.party_layer_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // Caps the name width at the screen width minus 180 dp in pixels; on a 1080-pixel
            // screen where 180 dp is 540 pixels, the cap is 540.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(PartyLayerReviewDetailActivity.this.getContext()) - ScreenUtils.dp2px(PartyLayerReviewDetailActivity.this.getContext(), 180));
            specialNameView = (TextView) root.findViewById(R.id.special_name);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            nameLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
            debateIcon = (ImageView) root.findViewById(R.id.debate_icon);
            like = (TextView) root.findViewById(R.id.like);
        }

        @Override
        public void onSetViews() {
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mPartyReviewBean != null) {
                        onClickToSpace(mPartyReviewBean.user);
                    }
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(PartyLayerReviewDetailActivity.this.getActivity()).items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new MaterialDialog.ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // Any chosen item copies the review's content; the index is not
                            // checked.
                            if (mPartyReviewBean != null) {
                                Helper.setPrimaryClip(PartyLayerReviewDetailActivity.this.getContext(), mPartyReviewBean.content);
                            }
                        }
                    }).show();
                    return true;
                }
            });
            reviewView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickReviewView();
                }
            });

            like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // When InterceptUtils.interceptAvatar() returns true, the click stops here
                    // before any other check.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (isPartyEnd) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        return;
                    }
                    if (mPartyReviewBean == null) {
                        return;
                    }
                    // Only the latest like or unlike request stays in flight after quick repeated
                    // taps.
                    cancelController(mLastLikeController);
                    // The current isLike picks unlike or like. Success is not handled in these
                    // listeners; onEventMainThread updates the bean when a matching
                    // PartyReviewLikeChangeEvent is posted.
                    if (mPartyReviewBean.isLike()) {
                        mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId, 3, mPartyReviewId, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(PartyLayerReviewDetailActivity.this.getActivity(), error.getDetail());
                            }
                        });
                    } else {
                        mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId, 3, mPartyReviewId, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(PartyLayerReviewDetailActivity.this.getActivity(), error.getDetail());
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onUpdateViews() {
            // A null review leaves the views as they are, but the title bar is still refreshed
            // below.
            if (mPartyReviewBean != null) {
                if (mPartyReviewBean.user != null) {
                    // Special users show only the special name view; others show the normal name
                    // row.
                    if (UserController.getInstance().isSpecialUser(mPartyReviewBean.user.uid)) {
                        specialNameView.setVisibility(View.VISIBLE);
                        nameLayoutView.setVisibility(View.GONE);
                    } else {
                        specialNameView.setVisibility(View.GONE);
                        nameLayoutView.setVisibility(View.VISIBLE);
                    }
                    iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPartyReviewBean.user.icon)),
                            mPartyReviewBean.user.isAuthFlag(),
                            mPartyReviewBean.user.isAuthFlagSpecial());
                    nameView.setText(mPartyReviewBean.user.nickName);
                    specialNameView.setText(mPartyReviewBean.user.nickName);
                }
                timeView.setText(TimeUtils.timeFormat(mPartyReviewBean.reviewTime));
                contentView.setText(Helper.fromHtml(mPartyReviewBean.content));
                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mPartyReviewBean.likeCount));

                like.setSelected(mPartyReviewBean.isLike());
                // Debate parties (type 5) show blue for supported 1 and red for 2; any other
                // value, and every other party type, clears the icon.
                if (mPartyType == 5) {
                    if (mPartyReviewBean.supported == 1) {
                        debateIcon.setImageResource(R.drawable.party_debate_icon_blue_small);
                    } else if (mPartyReviewBean.supported == 2) {
                        debateIcon.setImageResource(R.drawable.party_debate_icon_red_small);
                    } else {
                        debateIcon.setImageBitmap(null);
                    }
                } else {
                    debateIcon.setImageBitmap(null);
                }
            }

            // Runs on every update because the title needs the user and cell, which are known only
            // after the review loads.
            initTitleBar();
        }
    }

    /**
     * Sends text typed in the input bar and animates the mask; a null partyReviewReplyBean means
     * the reply goes to the review itself.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private PartyReviewReplyBean partyReviewReplyBean;

        public CustomCommentInputBarChangeListener(PartyReviewReplyBean partyReviewReplyBean) {
            this.partyReviewReplyBean = partyReviewReplyBean;
        }

        public CustomCommentInputBarChangeListener() {
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // On show, the mask becomes visible when its fade from 0.15 to 1 starts.
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", new float[]{0.15f, 1.0f});
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                // On hide, the text and hint are reset and a listener with no target is installed,
                // so the next message goes to the review; the mask is set to GONE only after its
                // fade to 0 ends.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", new float[]{1.0f, 0.0f});
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Whitespace-only input is ignored. Text over 500 characters gets a toast and returns
            // before the reset, so it stays in the box.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                }

                // Defaults to a reply to the review (type 1, no at-user, no reply id); a target
                // reply with id 88 by uid 7 gives type 2, replyId 88 and atUid 7.
                int type = 1;
                long atUid = 0;
                long replyId = 0;
                if (partyReviewReplyBean != null && partyReviewReplyBean.id > 0) {
                    type = 2;
                    replyId = partyReviewReplyBean.id;
                    atUid = partyReviewReplyBean.user.uid;
                }

                // Without a loaded review and user nothing is sent, though the input is still
                // reset below.
                if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
                    // Vote (4) and debate (5) parties log a statistics event with type "2"; other
                    // types log nothing.
                    if (mPartyType == 4) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("type", "2");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020089, params));
                    } else if (mPartyType == 5) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("type", "2");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(3020101, params));
                    }
                    // A final copy so the callback can tell which kind of reply was sent.
                    final int reviewType = type;
                    PartyController.getInstance().reply(getLoginAccount(), mPartyId, mPartyType, mPartyReviewId, type, atUid, replyId, msg.toString(), new Listener<IdBean>() {
                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            // The new reply is added locally only when load-more is off; while
                            // more pages remain, it is not inserted here.
                            if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                PartyReviewReplyBean bean = new PartyReviewReplyBean();
                                bean.id = result.id;
                                bean.user = getLoginAccount().makeUserBean();
                                if (reviewType == 2) {
                                    bean.atUser = partyReviewReplyBean.user;
                                } else {
                                    bean.atUser = mPartyReviewBean.user;
                                }
                                bean.content = msg.toString();
                                bean.replyTime = System.currentTimeMillis();
                                // The reply count goes up locally, without a new fetch.
                                mPartyReviewBean.replyCount++;
                                mPartyReviewReptyAdapter.addData(bean);
                                // Redraws the row that was previously last so its isLastItem
                                // result changes: with 5 replies after the add, index 3 is
                                // refreshed; with just 1, Math.max keeps the index at 0.
                                mPartyReviewReptyAdapter.updateItem(Math.max(0, mPartyReviewReptyAdapter.getDataCount() - 2));
                                // The review bean's replyList now holds the adapter's list, as
                                // returned by getData.
                                mPartyReviewBean.replyList = mPartyReviewReptyAdapter.getData();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With the head row at position 0, the data count equals
                                        // the last reply's adapter position, e.g. 5 replies means
                                        // position 5.
                                        mRecyclerView.smoothScrollToPosition(mPartyReviewReptyAdapter.getDataCount());
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
                // Resets right after the request is sent, without waiting for the server's answer.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            }
        }
    }
}
