/*
 * Shows one review of a moments post with its paged list of replies, and lets the user reply to
 * the review or to a reply, delete their own entries, copy text and open user spaces. onCreate
 * reads ids and optional beans from the launch Intent and builds the title bar, input bar, list
 * and page loader in that order. onPostCreate then requests the review info; a successful answer
 * stores the post and review beans, refreshes the head item and starts the first reply page. The
 * head item, the adapter rows and the input listener all read the shared mMomentsPostBean and
 * mMomentsPostReviewBean fields, so code that replaces them calls onUpdateViews afterwards. finish
 * packs the current review, with the adapter's replies, and the post into a result Intent.
 */
package callara.client.android.petstar.ui.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * 话题评论详情界面
 */
public class MomentsPostReviewDetailActivity extends PetstarActivity {
    /**
     * Request code offered to callers of the result-returning launch; nothing in this class
     * compares against it.
     */
    public static final int REQUESTCODE_FROM_MOMENTS_POST_DETAIL = 385;
    /**
     * Result Intent keys under which finish returns the updated review and post beans.
     */
    public static final String MOMENTS_POST_REVIEW_BEAN = "MomentsPostReviewBean";
    public static final String MOMENTS_POST_BEAN = "MomentsPostBean";
    /**
     * Ids come from the Intent with -1 as the default; onCreate finishes at once unless both
     * postReviewId and postId are zero or greater, while mMomentsId is not checked.
     */
    private long mMomentsId;
    private long mPostId;
    private long mPostReviewId;
    /**
     * Both beans can be null at start, as the id-only launch passes none; they are replaced by
     * review-info results, and the review becomes null when the server reports it deleted.
     */
    private MomentsPostBean mMomentsPostBean;
    private MomentsPostReviewBean mMomentsPostReviewBean;
    /**
     * Only the id-only launch sets this; when true the title bar shows a right button that opens
     * the post detail.
     */
    private boolean mIsShowRightButton;
    /**
     * Defaults to true when the extra is absent; when true, a review-info answer without a review
     * closes the screen with a toast instead of offering the deleted-review dialog.
     */
    private boolean mIsLauchFromPostDetail;
    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";
    /**
     * Only the bean launch sets this; it opens the reply input 200 ms after onPostCreate.
     */
    private boolean mIsShowKeyboard;

    private CommentInputBar mCommentInputBar;
    /**
     * Drives paging of replies; its delegate listener fills the adapter and toggles load-more.
     */
    private PageDataLoader<GetMomentsPostReviewReplyListBean> mPostReviewsPageDataLoader;
    private MomentsPostReviewHeadItem mMomentsPostReviewHeadItem;
    private RecyclerView mRecyclerView;
    private PostReviewReptyAdapter mPostReviewReptyAdapter;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    /**
     * The last reply-page request, cancelled before every new page request and in onRelease, so at
     * most one page request is in flight.
     */
    private Controller mLastController;
    /**
     * The last review-info request, cancelled the same way before each refetch and in onRelease.
     */
    private Controller mLastReviewInfoController;

    /**
     * Launches with ids only, so the beans stay null until the review-info request answers and the
     * title is first built without a floor number. startActivity passes no request code, so the
     * result that finish sets does not reach the caller.
     */
    public static void launch(Activity activity, long momentsId, long postId, long postReviewId, boolean isShowDetailButton, boolean isLauchFromPostDetail) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostReviewDetailActivity.class)
                    .putExtra("momentsId", momentsId)
                    .putExtra("postReviewId", postReviewId)
                    .putExtra("postId", postId)
                    .putExtra("isLauchFromPostDetail", isLauchFromPostDetail)
                    .putExtra(IS_SHOW_RIGHT_BUTTON, isShowDetailButton)
            );
            // Slide-in entrance; finish plays the matching slide-out.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Launches with both beans, whose ids are read here, so momentsPost and postReview must not be
     * null. The beans travel as Serializable extras, because onCreate reads them back with
     * getSerializableExtra, and the caller receives the updated beans through onActivityResult.
     */
    public static void launch(Activity activity, long momentsId, MomentsPostBean momentsPost, MomentsPostReviewBean postReview, boolean isShowKeyboard, int requestCode, boolean isLauchFromPostDetail) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentsPostReviewDetailActivity.class)
                            .putExtra("momentsId", momentsId)
                            .putExtra("postId", momentsPost.id)
                            .putExtra("momentsPost", momentsPost)
                            .putExtra("postReviewId", postReview.id)
                            .putExtra("postReview", postReview)
                            .putExtra("isLauchFromPostDetail", isLauchFromPostDetail)
                            .putExtra("isShowKeyboard", isShowKeyboard)
                    , requestCode);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads every extra before the id check, so a launch with invalid ids still stores them
        // before finishing.
        Intent intent = getIntent();
        mMomentsId = intent.getLongExtra("momentsId", -1);
        mPostId = intent.getLongExtra("postId", -1);
        mPostReviewId = intent.getLongExtra("postReviewId", -1);
        mMomentsPostBean = (MomentsPostBean) intent.getSerializableExtra("momentsPost");
        mMomentsPostReviewBean = (MomentsPostReviewBean) intent.getSerializableExtra("postReview");
        mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        mIsLauchFromPostDetail = intent.getBooleanExtra("isLauchFromPostDetail", true);

        // Setup order matters: initView creates the refresh view, the list and the head item, and
        // initPageLoader then hands the refresh view to the loader and builds the adapter that
        // returns that head item.
        if (mPostReviewId >= 0 && mPostId >= 0) {
            setContentView(R.layout.activity_moments_post_review_detail);
            initTitleBar();
            initInputBar();
            initView();
            initPageLoader();
        } else {
            finish();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        getPostReviewInfo();
        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        if (mMomentsPostReviewBean != null) {
            if (mPostReviewReptyAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
                mPostReviewsPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    /**
     * Cancels any earlier review-info request and starts a new one. The cache callbacks give quick
     * content, and onNext settles the final state and starts the reply list.
     */
    private void getPostReviewInfo() {
        cancelController(mLastReviewInfoController);
        mLastReviewInfoController = MomentsController.getInstance().getMomentsPostReviewInfo(getLoginAccount(), mPostReviewId, mPostId, new Listener<GetMomentsPostReviewInfoBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewInfoBean result) {
                // The cached review is stored even if it is null, but the head is redrawn only
                // when the cached post is present.
                mMomentsPostReviewBean = result.review;
                if (result.post != null) {
                    mMomentsPostBean = result.post;
                    mMomentsPostReviewHeadItem.onUpdateViews();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Shows the loading state only when no review is displayed yet, so cached or
                // Intent content is not covered.
                if (mMomentsPostReviewBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewInfoBean result) {
                // Accepted when a post came back and either the review exists or the screen was
                // not opened from the post detail. Example: opened from a user space and the
                // review was deleted, so the post is stored, the head is cleared and the dialog is
                // offered. Opened from the post detail with the review gone, or with no post at
                // all, the else branch toasts and finishes.
                if (result.post != null && (result.review != null || !mIsLauchFromPostDetail)) {
                    if (result.review == null) {//评论已删除
                        mMomentsPostBean = result.post;
                        mMomentsPostReviewBean = null;
                        mMomentsPostReviewHeadItem.onUpdateViews();
                        showDelReviewDialog();
                    } else {
                        mMomentsPostBean = result.post;
                        mMomentsPostReviewBean = result.review;
                        mMomentsPostReviewHeadItem.onUpdateViews();
                        // Replies are requested 200 ms after the head is updated; this path runs
                        // on every successful fetch, including pull-to-refresh.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPostReviewsPageDataLoader.loadFirstPageData(true);
                            }
                        }, 200);
                    }
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    finish();
                }
                // Every onNext branch hides the loading state, including the finishing one.
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Ends the pull-to-refresh spinner, since a pull calls this method.
                mPullToRefreshView.setRefreshFail();
                // A full-screen failure with a retry that refetches is used only when nothing is
                // shown; otherwise a toast keeps the existing content.
                if (mMomentsPostBean == null && mMomentsPostReviewBean == null) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getPostReviewInfo();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * Offered when the review no longer exists. The first button opens the post detail and
     * finishes; the second only finishes. mMomentsPostReviewBean is already null here, so finish
     * sets no result from either button.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254), PetStringUtil.getString(R.string.pet_text_965), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mMomentsPostBean != null) {
                    MomentsPostDetailActivity.launch(getActivity(), mMomentsId, mMomentsPostBean.id, false);
                    finish();
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }

    /**
     * Delegate for every reply page. A page replaces the adapter data when it is the first page
     * and is appended otherwise.
     */
    private Listener<GetMomentsPostReviewReplyListBean> getGetMomentsPostReviewReplyListListener() {
        return new Listener<GetMomentsPostReviewReplyListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewReplyListBean result) {
                if (result != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReptyAdapter.setData(result.replyList);
                    } else {
                        mPostReviewReptyAdapter.addDatas(result.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewReplyListBean result) {
                // An empty or missing replyList from the network never touches the adapter, so
                // rows already filled from cache stay in place.
                if (result != null) {
                    if (result.replyList != null && !result.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReptyAdapter.setData(result.replyList);
                        } else {
                            mPostReviewReptyAdapter.addDatas(result.replyList);
                        }
                    }
                    // Load-more stays on while fewer rows are held than the server's count.
                    // Example: count 45 with 20 rows held keeps it on; 45 of 45 turns it off
                    // through the else branch.
                    if (result.replyList != null && !result.replyList.isEmpty() && mPostReviewReptyAdapter.getDataCount() < result.count) {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // hasFootView reads isLoadMoreEnabled, so the footer is refreshed
                            // after every toggle.
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }
                        // A short first page chains straight into the next page. Example: the
                        // first page returns 12 rows of count 30 with page size 20, so the second
                        // page is fetched at once without waiting for a scroll.
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReptyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // An empty page or a complete list turns load-more off, and the footer is
                        // refreshed only when the flag actually changes.
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException errorException) {
                // Page errors only toast; rows already shown are kept.
                ToastUtils.show(getContext(), errorException.getDetail());
            }
        };
    }


    @Override
    public void onBackPressed() {
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Special users open SpecialSpaceActivity and all others open UserSpaceActivity; a null user
     * does nothing.
     */
    private void onClickToSpace(UserBean userBean) {
        if (userBean != null) {
            if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                SpecialSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            } else {
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }
        }
    }

    /**
     * Targets the review itself: the listener carries no reply, so onInputMessage sends type 1,
     * and the hint is built from the review author's nickname.
     */
    private void onClickReviewView() {
        if (mMomentsPostBean != null && mMomentsPostReviewBean != null && mMomentsPostReviewBean.user != null) {
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            mCommentInputBar.resetInputEditText();
            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), mMomentsPostReviewBean.user.nickName));
            mCommentInputBar.showInputKeyBoard();
        }
    }

    /**
     * Called from onCreate and again at the end of every head update, so the title gains the floor
     * number once the review is known. A special review author or a floor of zero or below gets
     * the fixed title; otherwise the floor is followed by a suffix string, e.g. cell 3 gives "3"
     * plus that suffix.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        if (mMomentsPostReviewBean != null && mMomentsPostReviewBean.user != null) {
            if (UserController.getInstance().isSpecialUser(mMomentsPostReviewBean.user.uid)||mMomentsPostReviewBean.cell<=0) {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            } else {
                titleBar.setTitleView(mMomentsPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            }
        }
        if (mIsShowRightButton) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            titleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Opens the post detail without finishing this screen.
                    MomentsPostDetailActivity.launch(getActivity(), mMomentsId, mPostId, false);
                }
            });
        } else {
            titleBar.setRightViewIsGone();
        }
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Routed through the overridden finish, so the result Intent and exit animation
                // apply.
                finish();
            }
        });
    }

    /**
     * The 500-character cap matches the length check in onInputMessage. The bar starts with a
     * listener that carries no reply, so anything sent before a row is tapped replies to the
     * review.
     */
    private void initInputBar() {
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.requestInputFocus();

        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.resetInputEditText();
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null item animator makes row inserts, removals and updates appear without animation.
        mRecyclerView.setItemAnimator(null);

        // The mask lies behind the open input; any touch on it closes the input bar and is
        // consumed, so the list below does not receive it.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh refetches the review info, whose onNext reloads the first reply page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPostReviewInfo();
            }
        });
        // Created before initPageLoader, because the adapter returns this instance as its head
        // view.
        mMomentsPostReviewHeadItem = new MomentsPostReviewHeadItem(getContext(), mRecyclerView);
    }

    private void initPageLoader() {
        // Pages of 20 replies are requested. The fourth argument is 5 on Wi-Fi and 2 otherwise,
        // fixed when the loader is created.
        mPostReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewReplyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewReplyListBean> listener, boolean isAutoLoad, long nextId, int page, int pageSize) {
                // Both page callbacks cancel the previous page request before issuing the next one
                // with the loader's nextId and pageSize.
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), isAutoLoad, mPostReviewId, nextId, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewReplyListBean> listener, long nextId, int page, int pageSize) {
                cancelController(mLastController);
                // Next pages always pass false where the first page passes isAutoLoad.
                mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), false, mPostReviewId, nextId, pageSize, listener);
            }
        };
        // Hands the pull-to-refresh view to the loader and routes all page results through the
        // delegate listener above.
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getGetMomentsPostReviewReplyListListener());
        // Starts with null data; rows arrive only through the page listener and local adds.
        mPostReviewReptyAdapter = new PostReviewReptyAdapter(null);
        mRecyclerView.setAdapter(mPostReviewReptyAdapter);
    }


    @Override
    public void finish() {
        if (mMomentsPostReviewBean != null) {
            Intent intent = new Intent();
            mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
            intent.putExtra(MOMENTS_POST_REVIEW_BEAN, mMomentsPostReviewBean);
            intent.putExtra(MOMENTS_POST_BEAN, mMomentsPostBean);
            setResult(RESULT_OK, intent);
        }
        super.finish();
        // Exit animation mirrors the slide-in used by both launch methods.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        cancelController(mLastController);
        cancelController(mLastReviewInfoController);
    }

    /**
     * Head row of the reply list that shows the review. Views are found once in onBindViews,
     * listeners are set in onSetViews, and onUpdateViews redraws from the activity's current
     * beans.
     */
    private class MomentsPostReviewHeadItem extends AdapterHeadItem {
        private UserAvatarView iconView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        private SimpleDraweeView img;
        private TextView location;
        private TextView layer;
        private ImageView floorHostView;
        private TextView delete;
        private LinearLayout topLayoutView;

        public MomentsPostReviewHeadItem(Context context, RecyclerView parent) {
            super(context, parent);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.moments_post_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // Caps the name width at the screen width minus 180 dp.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(MomentsPostReviewDetailActivity.this.getContext()) - ScreenUtils.dp2px(MomentsPostReviewDetailActivity.this.getContext(), 180));
            location = (TextView) root.findViewById(R.id.location);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            img = (SimpleDraweeView) root.findViewById(R.id.img);
            layer = (TextView) root.findViewById(R.id.layer);
            floorHostView = (ImageView) root.findViewById(R.id.floor_host);
            delete = (TextView) root.findViewById(R.id.delete);
            topLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
        }

        /**
         * Reads the review bean at click time, so a bean replaced by a later fetch is used.
         */
        private OnClickListener mUserOnClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mMomentsPostReviewBean != null) {
                    onClickToSpace(mMomentsPostReviewBean.user);
                }
            }
        };
        /**
         * After confirmation, the delete is sent with no listener and the screen finishes at once;
         * the review bean is still set, so finish returns it as a RESULT_OK result.
         */
        private OnClickListener mDeleteOnClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_1555), PetStringUtil.getString(R.string.pet_text_1554), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mMomentsPostReviewBean != null && mMomentsPostBean != null) {
                            MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(), mMomentsId, mMomentsPostBean.id, mMomentsPostReviewBean.id, null);
                            finish();
                        }
                    }
                }, null);
            }
        };

        @Override
        public void onSetViews() {

            iconView.setOnClickListener(mUserOnClickListener);
            nameView.setOnClickListener(mUserOnClickListener);

            // A long press on the review text offers a single copy action that places the review
            // content on the clipboard.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    Helper.setPrimaryClip(MomentsPostReviewDetailActivity.this.getContext(), mMomentsPostReviewBean.content);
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
            // Opens only the first image of the review full screen.
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mMomentsPostReviewBean.hasImage()) {
                        ImageUrlBean imageBean = mMomentsPostReviewBean.imageUrls.get(0);
                        ShowImagesActivity.launch(getActivity(), imageBean.image);
                    }
                }
            });
        }

        @Override
        public void onUpdateViews() {
            if (mMomentsPostReviewBean != null) {
                if (mMomentsPostReviewBean.user != null) {
                    iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentsPostReviewBean.user.icon)), mMomentsPostReviewBean.user.isAuthFlag(), mMomentsPostReviewBean.user.isAuthFlagSpecial());
                    nameView.setText(mMomentsPostReviewBean.user.nickName);
                    // New layout params are built on every update. Without a city name or with a
                    // cityId of zero or below, the location is hidden and the top layout is
                    // centred vertically; in both cases the left margin is 51 dp.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layer.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(mMomentsPostReviewBean.user.cityName) || mMomentsPostReviewBean.user.cityId <= 0) {
                        location.setVisibility(View.GONE);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        location.setText(mMomentsPostReviewBean.user.cityName);
                        location.setVisibility(View.VISIBLE);
                        params.addRule(RelativeLayout.LEFT_OF);
                    }
                    params.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51);
                    topLayoutView.setLayoutParams(params);
                    // The delete action appears for the post author or the review author, compared
                    // by uid with the logged-in account.
                    Account account = AccountManager.getInstance().getLoginAccount();

                    //是否显示删除评论
                    if (mMomentsPostBean != null && mMomentsPostBean.user != null && (mMomentsPostBean.user.uid == account.getUid() || mMomentsPostReviewBean.user.uid == account.getUid())) {
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(mDeleteOnClickListener);
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                    //是否显示楼主标签
                    if (mMomentsPostBean != null && mMomentsPostBean.user != null && mMomentsPostBean.user.uid == mMomentsPostReviewBean.user.uid) {
                        floorHostView.setVisibility(View.VISIBLE);
                    } else {
                        floorHostView.setVisibility(View.GONE);
                    }
                }
                // Sizes the image from its stored width and height. An unknown size (either side
                // 0) gives a 128 dp wide square. A width above the screen width minus 24 dp fills
                // the parent, and any other width is kept in pixels, with the height following
                // from the aspect ratio. Example: 600x300 on a 1080 px screen stays 600 wide with
                // ratio 2.0.
                if (mMomentsPostReviewBean.hasImage()) {
                    img.setVisibility(View.VISIBLE);
                    ImageUrlBean imageBean = mMomentsPostReviewBean.imageUrls.get(0);
                    int[] wh = imageBean.getSize();
                    ViewGroup.LayoutParams llp = img.getLayoutParams();
                    if (wh[0] == 0 || wh[1] == 0) {
                        llp.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                        llp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1);
                    } else {
                        if (wh[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                            llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            llp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        } else {
                            llp.width = wh[0];
                            llp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        }
                        img.setAspectRatio(wh[0] * 1.f / wh[1]);
                    }
                    img.setLayoutParams(llp);
                    Uri uri;
                    // Remote http URLs go through ImageDisplayer's WebP variant; any other string
                    // is parsed as it is.
                    if (imageBean.image != null && imageBean.image.startsWith("http")) {
                        uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageBean.image));
                    } else {
                        uri = UriUtils.parseUri(imageBean.image);
                    }

                    if (uri != null) {
                        // Decoding is resized to 64x64 dp, and the old controller is passed in so
                        // Fresco can reuse it for the same view.
                        ImageRequest primaryRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(MomentsPostReviewDetailActivity.this.getContext(), 64), ScreenUtils.dp2px(MomentsPostReviewDetailActivity.this.getContext(), 64)))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(primaryRequest)
                                .setOldController(img.getController())
                                .build();
                        img.setController(controller);
                    } else {
                        img.setImageURI(Uri.EMPTY);
                    }
                } else {
                    img.setVisibility(View.GONE);
                }
                // The floor label uses the same number-plus-suffix form as the title.
                layer.setText(mMomentsPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
                timeView.setText(TimeUtils.timeFormat(mMomentsPostReviewBean.reviewTime));
                // Content is rendered as HTML through Helper.fromHtml.
                contentView.setText(Helper.fromHtml(mMomentsPostReviewBean.content));
            }
            // Rebuilds the title so it follows the current floor number and author.
            initTitleBar();
        }
    }

    /**
     * Reply list with the review head always at the top and a load-more footer shown only while a
     * page loads.
     */
    public class PostReviewReptyAdapter extends CommonRcvAdapter<MomentsPostReviewReplyBean> {

        protected PostReviewReptyAdapter(List<MomentsPostReviewReplyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mMomentsPostReviewHeadItem;
        }

        @Override
        public AdapterItem<MomentsPostReviewReplyBean> onCreateItem(int viewType) {
            return new MomentsPostReviewReplyItem() {

                @Override
                public boolean isLastItem() {
                    // position is the item's own field, compared with the last data index to mark
                    // the final reply.
                    return position == PostReviewReptyAdapter.this.getDataCount() - 1;
                }

                @Override
                public MomentsPostBean getMomentsPostBean() {
                    return mMomentsPostBean;
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean bean, UserBean userBean) {
                    onClickToSpace(userBean);
                }

                @Override
                public void onClickItem(final MomentsPostReviewReplyBean bean, int position) {
                    // Tapping your own reply opens an action sheet with delete; tapping anyone
                    // else's reply sets up a reply to that person.
                    if (getLoginAccount().getUid() == bean.user.uid) {
                        ActionSheet.createBuilder(MomentsPostReviewDetailActivity.this.getActivity(), getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        switch (index) {
                                            case 0://删除
                                                if (mMomentsPostReviewBean != null && mMomentsPostBean != null) {
                                                    // The delete is sent without waiting for the result,
                                                    // and the row is removed locally at once; replyCount and
                                                    // the post's review count drop only when the reply is found in the list.
                                                    MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(), mMomentsId, mMomentsPostBean.id, mMomentsPostReviewBean.id, bean.id, null);
                                                    List<MomentsPostReviewReplyBean> adapterData = mPostReviewReptyAdapter.getData();
                                                    for (int i = 0, count = adapterData.size(); i < count; i++) {
                                                        MomentsPostReviewReplyBean data = adapterData.get(i);
                                                        if (data.id == bean.id) {
                                                            mMomentsPostReviewBean.replyCount--;
                                                            mMomentsPostBean.reviewCount--;
                                                            mPostReviewReptyAdapter.removeData(i);
                                                            mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).show();
                    } else {
                        // The listener carries the tapped reply, so onInputMessage sends type 2
                        // with that reply's id and its author's uid.
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(bean));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), bean.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final MomentsPostReviewReplyBean bean, int position) {
                    // Long press offers copy and delete on your own reply, and copy alone on
                    // others' replies.
                    if (getLoginAccount().getUid() == bean.user.uid) {
                        new MaterialDialog.Builder(MomentsPostReviewDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        switch (which) {
                                            case 0:
                                                Helper.setPrimaryClip(BaseApplication.app, bean.content);
                                                break;
                                            case 1:
                                                if (mMomentsPostReviewBean != null && mMomentsPostBean != null) {
                                                    // Same as the action-sheet delete: the request is
                                                    // sent without a listener, then the row is removed
                                                    // locally and both counts drop only when the reply
                                                    // id is found.
                                                    MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(), mMomentsId, mMomentsPostBean.id, mMomentsPostReviewBean.id, bean.id, null);
                                                    List<MomentsPostReviewReplyBean> adapterData = mPostReviewReptyAdapter.getData();
                                                    for (int i = 0, count = adapterData.size(); i < count; i++) {
                                                        MomentsPostReviewReplyBean data = adapterData.get(i);
                                                        if (data.id == bean.id) {
                                                            mMomentsPostReviewBean.replyCount--;
                                                            mMomentsPostBean.reviewCount--;
                                                            mPostReviewReptyAdapter.removeData(i);
                                                            mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                })
                                .show();

                    } else {
                        new MaterialDialog.Builder(MomentsPostReviewDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        // Copies the raw reply content to the clipboard.
                                        Helper.setPrimaryClip(BaseApplication.app, bean.content);
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer needs all three conditions at once: load-more on, at least one row, and a
            // page request in progress.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A new footer item is created whenever the adapter asks for one.
            return new LoadMoreFootItem(MomentsPostReviewDetailActivity.this.getContext(), mRecyclerView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (!isDestroyedActivity() && mPostReviewReptyAdapter != null) {
            if (mMomentsId == event.momentsId && mMomentsPostBean.id == event.momentsPostId && mMomentsPostReviewBean.id == event.momentsPostReviewId) {
                List<MomentsPostReviewReplyBean> monentsReplyList = mPostReviewReptyAdapter.getData();
                for (int i = 0, count = monentsReplyList.size(); i < count; i++) {
                    MomentsPostReviewReplyBean momentsPostReply = monentsReplyList.get(i);
                    if (momentsPostReply.id == event.momentsPostReviewReplyId) {
                        mPostReviewReptyAdapter.removeData(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles input bar show, hide and send. A null reply means replying to the review, and a
     * reply bean means replying to that reply.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        private MomentsPostReviewReplyBean momentsPostReviewReplyBean;

        public CustomCommentInputBarChangeListener(MomentsPostReviewReplyBean momentsPostReviewReplyBean) {
            this.momentsPostReviewReplyBean = momentsPostReviewReplyBean;
        }

        public CustomCommentInputBarChangeListener() {
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Showing fades the mask from 0.15 to 1 and makes it visible when the animation
            // starts, before it draws.
            if (isShow) {
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15F, 1.0F);
                mObjectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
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
                mObjectAnimator.start();

                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                // Hiding restores the default hint and a review-targeted listener, so the next
                // send goes to the review unless a row is tapped again.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());


                //完全隐藏
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1.0F, 0.0F);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mask is set to GONE only after the fade ends, while the input bar
                        // disappears at once.
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onInputMessage(final CharSequence charSequence) {
            // Whitespace-only input is ignored, and over 500 characters only toasts, keeping the
            // text in the bar.
            if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                if (charSequence.length() > 500) {//检查评论内容长度
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                    return;
                } else {
                    // Type 1 replies to the review with uid and replyId of 0; type 2 is chosen
                    // only for a reply with a positive id, taking that reply's id and author.
                    int type = 1;
                    long uid = 0;
                    long replyId = 0;
                    if (momentsPostReviewReplyBean != null && momentsPostReviewReplyBean.id > 0) {
                        type = 2;
                        replyId = momentsPostReviewReplyBean.id;
                        uid = momentsPostReviewReplyBean.user.uid;
                    }
                    if (mMomentsPostBean != null && mMomentsPostReviewBean != null && mMomentsPostReviewBean.user != null) {
                        // Final copy of type so the callback can choose atUser.
                        final int reviewType = type;
                        // Both the post bean and the review bean are checked above before
                        // their ids are sent.
                        MomentsController.getInstance().replyMomentsPost(getLoginAccount(), mMomentsPostBean.id, mMomentsPostReviewBean.id, type, uid, replyId, charSequence.toString(), new Listener<ReviewMomentsPostBean>() {

                            @Override
                            public void onNext(Controller controller, ReviewMomentsPostBean result) {
                                // A row is added locally only when no more pages remain; while
                                // pages remain, the new reply is not added here and appears only
                                // through a later load.
                                if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                    MomentsPostReviewReplyBean momentsPostReviewReply = new MomentsPostReviewReplyBean();
                                    momentsPostReviewReply.id = result.id;
                                    momentsPostReviewReply.user = getLoginAccount().makeUserBean();
                                    // For type 2 the addressed user is the replied-to reply's
                                    // author; otherwise it is the review author.
                                    momentsPostReviewReply.atUser = reviewType == 2 ? momentsPostReviewReplyBean.user : mMomentsPostReviewBean.user;
                                    momentsPostReviewReply.content = charSequence.toString();
                                    momentsPostReviewReply.replyTime = System.currentTimeMillis();
                                    mPostReviewReptyAdapter.addData(momentsPostReviewReply);
                                    mMomentsPostReviewBean.replyCount++;
                                    if (mMomentsPostBean != null) {
                                        mMomentsPostBean.reviewCount++;
                                    }
                                    // Refreshes the row before the new one, whose last-item state
                                    // has changed. Example: with 5 rows after the add, index 3 is
                                    // updated; Math.max keeps a single row at index 0.
                                    mPostReviewReptyAdapter.updateItem(Math.max(0, mPostReviewReptyAdapter.getDataCount() - 2));
                                    mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Scrolls to position getDataCount() after 500 ms,
                                            // leaving time for the inserted row.
                                            mRecyclerView.smoothScrollToPosition(mPostReviewReptyAdapter.getDataCount());
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException errorException) {
                                ToastUtils.show(getContext(), errorException.getDetail());
                            }
                        });
                    }
                    // The input is cleared and retargeted to the review right after sending,
                    // before the server answers, even when the bean check above skipped the
                    // request.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                }
            }
        }
    }
}
