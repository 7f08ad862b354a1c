/*
 * Shows one review of an expert help post as a header row, with its replies in a paged list below
 * and an input bar for answering the review or a single reply. The help and review ids from the
 * intent drive getHelpReviewInfo, which fills mExpertHelpBean and mExpertHelpReviewBean, refreshes
 * the header and then asks the page loader for the first reply page. The reply listener fills the
 * adapter and turns load-more on or off. The two beans are shared by the header, the reply rows,
 * the input listener and finish. mLastController tracks one request at a time. When the screen
 * closes, finish hands back the updated review and its current reply list.
 */
package callara.client.android.petstar.ui.services.help;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.publicview.UserAvatarView;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewReplyItem;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Either launch variant must supply a help id and a review id. onCreate closes the screen at once
 * when either extra is missing or negative.
 */
public class ExpertHelpReviewDetailActivity extends PetstarActivity {

    public static final int REQUESTCODE_FROM_HELP_DETAIL = 337;

    /**
     * Keys under which finish returns the current help and review beans to the caller in the
     * result intent.
     */
    public static final String EXPERT_HELP_BEAN = "ExpertHelpBean";

    public static final String EXPERT_HELP_REVIEW_BEAN = "ExpertHelpReviewBean";

    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";

    /**
     * Read from the intent. When true, onPostCreate aims the input bar at the review author and
     * raises the keyboard shortly after creation.
     */
    private boolean mIsShowKeyboard;

    private LoadingView mLoadingView;

    private RecyclerView mRecyclerView;

    private CommentInputBar mCommentInputBar;

    /**
     * Pages the reply list. Both of its load callbacks fetch by mHelpReviewId and store their
     * request in mLastController.
     */
    private PageDataLoader<GetExpertHelpReviewReplyListBean> mPostReviewsPageDataLoader;

    private PostReviewReplyAdapter mPostReviewReplyAdapter;

    /**
     * The single header instance. It is created in onCreate before the adapter, and the adapter
     * returns it as its head item, so calling onUpdateViews on it refreshes the visible header.
     */
    private ExpertHelpReviewHeadItem mExpertHelpReviewHeadItem;

    private long mHelpId;

    /**
     * Defaults to true when the extra is absent. It decides whether a missing review in the info
     * response closes the screen or offers the dialog instead.
     */
    private boolean mIsLaunchFromHelpDetail;

    private long mHelpReviewId;

    /**
     * Filled from the intent by the first launch variant, otherwise null until getHelpReviewInfo
     * delivers it. Each successful info response replaces it.
     */
    private ExpertHelpBean mExpertHelpBean;

    /**
     * May be null while nothing is loaded or after the review turns out to be gone. The header,
     * the input listener and finish all check it before use.
     */
    private ExpertHelpReviewBean mExpertHelpReviewBean;

    private boolean mIsShowRightButton;

    /**
     * A single slot for the latest request of either kind. getHelpReviewInfo and both page loads
     * cancel whatever it holds before storing their own, and onRelease cancels it last.
     */
    private Controller mLastController;

    /**
     * Opens for a result with both beans already in hand, so the header can render before the
     * network answers. The ids are read from the beans, which must therefore be non-null. The
     * title bar's right button stays hidden because IS_SHOW_RIGHT_BUTTON is not set here.
     */
    public static void launch(Activity activity, ExpertHelpBean expertHelpBean, ExpertHelpReviewBean expertHelpReviewBean, boolean isShowKeyboard, int requestCode, boolean isLaunchFromHelpDetail) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ExpertHelpReviewDetailActivity.class)
                    .putExtra("isLaunchFromHelpDetail", isLaunchFromHelpDetail)
                    .putExtra("helpReviewId", expertHelpReviewBean.id)
                    .putExtra("helpId", expertHelpBean.id)
                    .putExtra("expertHelp", expertHelpBean)
                    .putExtra("helpReview", expertHelpReviewBean)
                    .putExtra("isShowKeyboard", isShowKeyboard), requestCode);
            // Slides the new screen in while the caller stays in place. finish plays the reverse
            // pair.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Opens with ids only and without asking for a result, so the header and the replies wait for
     * getHelpReviewInfo. isShowDetailButton becomes the title bar's right button, which opens the
     * help detail.
     */
    public static void launch(Activity activity, long helpId, long helpReviewId, boolean isShowDetailButton, boolean isLaunchFromHelpDetail) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpReviewDetailActivity.class)
                    .putExtra("isLaunchFromHelpDetail", isLaunchFromHelpDetail)
                    .putExtra("helpReviewId", helpReviewId)
                    .putExtra("helpId", helpId)
                    .putExtra(IS_SHOW_RIGHT_BUTTON, isShowDetailButton));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing id reads as -1, which the check below treats as invalid.
        mHelpId = intent.getLongExtra("helpId", -1);
        mIsLaunchFromHelpDetail = intent.getBooleanExtra("isLaunchFromHelpDetail", true);
        mHelpReviewId = intent.getLongExtra("helpReviewId", -1);
        mExpertHelpBean = (ExpertHelpBean) intent.getSerializableExtra("expertHelp");
        mExpertHelpReviewBean = (ExpertHelpReviewBean) intent.getSerializableExtra("helpReview");
        mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        // On an invalid id the screen closes before any view is built. onRelease guards
        // mCommentInputBar against the null this leaves.
        if (mHelpReviewId < 0 || mHelpId < 0) {
            finish();
        } else {
            setContentView(R.layout.activity_expert_help_review_detail);
            // Runs before any info is fetched. When only ids were passed, the title is left unset
            // until onUpdateViews calls initTitleBar again.
            initTitleBar();
            mLoadingView = (LoadingView) findViewById(R.id.loadingView);
            mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // With no item animator, setData, addData and removeData redraw the rows without
            // change animations.
            mRecyclerView.setItemAnimator(null);
            // The head item must exist before the adapter below is built, because the adapter
            // hands out this same instance from onCreateHeadItem.
            mExpertHelpReviewHeadItem = new ExpertHelpReviewHeadItem(getContext(), mRecyclerView);
            mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
            // The limit of 500 matches the length check in onInputMessage.
            mCommentInputBar.setMaxLength(500);
            mCommentInputBar.listenKeyBoard();
            setListener();
            PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            // Pull-to-refresh reloads the help and the review first. The reply list is then
            // reloaded from the onNext of that response.
            pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getHelpReviewInfo();
                }
            });
            // The page size of 20 is what getPageSize returns in the reply listener. The last
            // argument is 5 on Wi-Fi and 2 otherwise.
            mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewReplyListBean>(mRecyclerView, false, 20,
                    NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<GetExpertHelpReviewReplyListBean> listener, boolean isCache,
                                                   long nextActionId, int pageType, int pageSize) {
                    // Replaces whatever request is in flight, including a pending
                    // getHelpReviewInfo.
                    cancelController(mLastController);
                    mLastController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(), isCache,
                            mHelpReviewId, nextActionId, pageSize, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<GetExpertHelpReviewReplyListBean> listener, long nextActionId,
                                                  int pageType, int pageSize) {
                    cancelController(mLastController);
                    mLastController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(), false,
                            mHelpReviewId, nextActionId, pageSize, listener);
                }
            };
            mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
            // Every page result, cached or from the network, also reaches this listener, which
            // fills the adapter and decides whether load-more stays on.
            mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewReptyListListener());
            // Starts empty. Rows arrive through setData and addDatas in the delegate listener.
            mPostReviewReplyAdapter = new PostReviewReplyAdapter(null);
            mRecyclerView.setAdapter(mPostReviewReplyAdapter);
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        if (mExpertHelpReviewBean != null) {
            mExpertHelpReviewHeadItem.onUpdateViews();
            mPostReviewsPageDataLoader.loadFirstPageData(true);
        }
        getHelpReviewInfo();
        // Posted after creation. onClickReviewView does nothing unless a review with a known
        // author is already set.
        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }
    }

    /**
     * Fetches the help and the review together by both ids. Results replace the beans only when
     * they are complete. An error shows a retry view only when nothing is on screen yet.
     */
    private void getHelpReviewInfo() {
        cancelController(mLastController);
        mLastController = ExpertHelpController.getInstance().getHelpReviewInfo(getLoginAccount(), mHelpReviewId, mHelpId, new Listener<GetHelpReviewInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetHelpReviewInfoBean result) {
                // A cached answer is used only when it carries both the help and the review.
                // Otherwise the current beans and header stay as they are.
                if (result.help != null && result.review != null) {
                    mExpertHelpBean = result.help;
                    mExpertHelpReviewBean = result.review;
                    mExpertHelpBean = result.help;
                    mExpertHelpReviewBean = result.review;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mExpertHelpReviewHeadItem.onUpdateViews();
                        }
                    }, 200);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading indicator appears only when no review is known yet. When the beans
                // came with the intent, the header stays visible during the fetch.
                if (mExpertHelpReviewBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetHelpReviewInfoBean result) {
                mLoadingView.setLoading(false);
                // Because && binds tighter than ||, the screen closes when the help is missing, or
                // when the review is missing and the launch came from the help detail. Example:
                // the help is present, the review is null and the screen was opened from
                // elsewhere, so control falls to the branch below that offers the dialog.
                if (result.help == null || result.review == null && mIsLaunchFromHelpDetail) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    ExpertHelpReviewDetailActivity.this.finish();
                } else {
                    // The review is gone but the help is present. The review bean is cleared, so
                    // onUpdateViews only redraws the title bar, and the dialog lets the user move
                    // to the help itself or leave.
                    if (result.review == null) {
                        mExpertHelpBean = result.help;
                        mExpertHelpReviewBean = null;
                        mExpertHelpReviewHeadItem.onUpdateViews();
                        showDelReviewDialog();
                    } else {
                        mExpertHelpBean = result.help;
                        mExpertHelpReviewBean = result.review;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mExpertHelpReviewHeadItem.onUpdateViews();
                            }
                        }, 200);
                        // The first reply page is requested only after a successful answer, posted
                        // with a later argument than the header refresh. Its request then takes
                        // over mLastController.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPostReviewsPageDataLoader.loadFirstPageData(true);
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing on screen, the full-page error view offers a retry that repeats
                // this request. Otherwise the loaded content stays and only a toast shows.
                if (mExpertHelpBean == null && mExpertHelpReviewBean == null) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getHelpReviewInfo();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });
    }

    /**
     * Both buttons finish the screen. The first also opens the help detail, but only when a help
     * bean is known; without one it leaves the screen open.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254),
                PetStringUtil.getString(R.string.pet_text_965),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mExpertHelpBean != null) {
                            ExpertHelpDetailActivity.launch(getActivity(), mExpertHelpBean.id);
                            finish();
                        }
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    /**
     * Shared by cached and network pages. isLoadFirstData tells whether a result replaces the
     * adapter's list or is appended to it.
     */
    private Listener<GetExpertHelpReviewReplyListBean> getExpertHelpReviewReptyListListener() {
        return new Listener<GetExpertHelpReviewReplyListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewReplyListBean result) {
                // The cached list is passed on as it comes, without the empty check used below,
                // and the load-more state is left unchanged.
                if (result != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReplyAdapter.setData(result.replyList);
                    } else {
                        mPostReviewReplyAdapter.addDatas(result.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewReplyListBean result) {
                if (result != null) {
                    // An empty network page leaves the existing rows as they are rather than
                    // clearing them.
                    if (result.replyList != null && !result.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReplyAdapter.setData(result.replyList);
                        } else {
                            mPostReviewReplyAdapter.addDatas(result.replyList);
                        }
                    }
                    // Load-more stays on while the page had rows and the adapter still holds fewer
                    // than result.count. Example: count is 30 and the first page brings 12 rows.
                    // Load-more turns on, and since 12 is below the page size of 20, the next page
                    // is requested at once instead of waiting for a scroll.
                    if (result.replyList != null && !result.replyList.isEmpty() && mPostReviewReplyAdapter.getDataCount() < result.count) {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mPostReviewReplyAdapter.updateHeaderAndFooter();
                        }
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReplyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mPostReviewReplyAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
    }

    private void setListener() {
        // The mask over the content swallows every touch and closes the input bar. Returning true
        // keeps the touch from reaching the list below.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mCommentInputBar.requestInputFocus();
        // A listener with no target reply sends messages as replies to the review itself. This
        // default is restored after each send and each close of the bar.
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.resetInputEditText();
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first. The screen closes only when onBackKeyDown returns
        // false.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Special users go to their own space. Otherwise an expert flag on either the user or the
     * caller leads to the expert space, and anyone else goes to the normal user space. Reply rows
     * pass false, so only the user's own flag counts there, while the header passes the review's
     * isExpert == 1.
     */
    private void onClickToSpace(boolean expert, UserBean userBean) {
        if (userBean != null) {
            if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                SpecialSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            } else if (userBean.isExpert() || expert) {
                ExpertSpaceActivity.launch(getActivity(), userBean.uid);
            } else {
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }
        }
    }

    /**
     * Aims the input bar at the review itself, with a fresh no-target listener and the author's
     * name in the hint, then raises the keyboard. Without a review author nothing happens.
     */
    private void onClickReviewView() {
        if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
            mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
            mCommentInputBar.resetInputEditText();
            mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format),
                    mExpertHelpReviewBean.user.nickName));
            mCommentInputBar.showInputKeyBoard();
        }
    }

    /**
     * Runs from onCreate and again from every onUpdateViews, so the title follows the latest
     * review. Example: a non-special author with cell 3 gets 3 followed by pet_text_232; cell 0 or
     * a special author gets pet_text_773. With no review the title is left as it was.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
            if (!UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid) && mExpertHelpReviewBean.cell > 0) {
                titleBar.setTitleView(mExpertHelpReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            } else {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            }
        }
        // The right button opens the help detail by mHelpId without closing this screen.
        if (mIsShowRightButton) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            titleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    ExpertHelpDetailActivity.launch(getActivity(), mHelpId);
                }
            });
        } else {
            titleBar.setRightViewIsGone();
        }
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                finish();
            }
        });
    }

    /**
     * The result carries the review, with its replyList replaced by the adapter's current rows,
     * plus the help. A caller that started this screen for a result therefore sees replies added
     * or removed here. No result is set when no review was ever known.
     */
    @Override
    public void finish() {
        if (mExpertHelpReviewBean != null) {
            Intent data = new Intent();
            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
            data.putExtra(EXPERT_HELP_REVIEW_BEAN, mExpertHelpReviewBean);
            data.putExtra(EXPERT_HELP_BEAN, mExpertHelpBean);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
        // Reverses the slide played by launch.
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
    }

    /**
     * Header row of the list that shows the review. onBindViews finds the views, onSetViews wires
     * the clicks, and onUpdateViews fills them from mExpertHelpReviewBean, so it can run again
     * whenever that bean changes.
     */
    private class ExpertHelpReviewHeadItem extends AdapterHeadItem {

        private UserAvatarView iconView;
        private TextView nameView;
        private TextView specialNameView;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        private TextView usefulCountView;
        private TextView locationView;
        private LinearLayout nameLayoutView;

        public ExpertHelpReviewHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.expert_help_review_detail_head;
        }

        @Override
        public void onBindViews(View itemView) {
            iconView = (UserAvatarView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            // Caps the name at the screen width minus 180 dp. Example: on a 1080 px screen at 3x
            // density the cap is 1080 - 540 = 540 px.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(ExpertHelpReviewDetailActivity.this.getContext()) - ScreenUtils.dp2px(ExpertHelpReviewDetailActivity.this.getContext(), 180));
            specialNameView = (TextView) itemView.findViewById(R.id.special_name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            usefulCountView = (TextView) itemView.findViewById(R.id.useful_count);
            contentView = (TextView) itemView.findViewById(R.id.content);
            reviewView = (TextView) itemView.findViewById(R.id.review);
            locationView = (TextView) itemView.findViewById(R.id.location);
            nameLayoutView = (LinearLayout) itemView.findViewById(R.id.top_layout);
        }

        @Override
        public void onSetViews() {
            // The listeners read mExpertHelpReviewBean at click time, so they act on whichever
            // review the latest info response stored.
            iconView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClickNotFast(View v) {
                    if (mExpertHelpReviewBean != null) {
                        onClickToSpace(mExpertHelpReviewBean.isExpert == 1, mExpertHelpReviewBean.user);
                    }
                }

            });
            // A long press offers a single copy item for the review text. Returning true consumes
            // the long press.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new MaterialDialog.Builder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    // Nothing is copied while no review is loaded.
                                    if (mExpertHelpReviewBean != null) {
                                        Helper.setPrimaryClip(ExpertHelpReviewDetailActivity.this.getContext(), mExpertHelpReviewBean.content);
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
            // Toggles the useful mark on screen at once and sends the matching request with a null
            // listener, so the screen neither waits for nor reacts to the server's answer.
            usefulCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    // Goes on only when interceptAvatar returns false.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (mExpertHelpReviewBean != null) {
                            int usefulCount = mExpertHelpReviewBean.usefulCount;
                            if (mExpertHelpReviewBean.isUseful()) {
                                ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
                                mExpertHelpReviewBean.setUseful(false);
                                mExpertHelpReviewBean.usefulCount = usefulCount - 1;
                                usefulCountView.setTextColor(getResources().getColor(R.color.c999999));
                                usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon_gray), null, null, null);
                            } else {
                                ExpertHelpController.getInstance().usefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
                                mExpertHelpReviewBean.setUseful(true);
                                mExpertHelpReviewBean.usefulCount = usefulCount + 1;
                                usefulCountView.setTextColor(getResources().getColor(R.color.vi));
                                usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon), null, null, null);
                            }
                            // Example: the count is 1 and the review is already marked useful. A
                            // tap cancels the mark, the count drops to 0, and pet_text_1320
                            // replaces the number.
                            if (mExpertHelpReviewBean.usefulCount > 0) {
                                usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
                            } else {
                                usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void onUpdateViews() {
            if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
                if (UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid)) {
                    specialNameView.setVisibility(View.VISIBLE);
                    locationView.setVisibility(View.GONE);
                    nameLayoutView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mExpertHelpReviewBean.user.cityName) && mExpertHelpReviewBean.user.cityId > 0) {
                        locationView.setText(mExpertHelpReviewBean.user.cityName);
                        locationView.setVisibility(View.VISIBLE);
                    } else {
                        locationView.setVisibility(View.GONE);
                    }
                    specialNameView.setVisibility(View.GONE);
                    nameLayoutView.setVisibility(View.VISIBLE);
                }

                // The avatar uses the 160 WebP image URL together with the author's two auth
                // flags.
                iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mExpertHelpReviewBean.user.icon)),
                        mExpertHelpReviewBean.user.isAuthFlag(), mExpertHelpReviewBean.user.isAuthFlagSpecial());
                nameView.setText(mExpertHelpReviewBean.user.nickName);
                timeView.setText(TimeUtils.timeFormat(mExpertHelpReviewBean.reviewTime));
                if (mExpertHelpReviewBean.usefulCount > 0) {
                    usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
                } else {
                    usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
                }
                contentView.setText(Helper.fromHtml(mExpertHelpReviewBean.content));
                specialNameView.setText(mExpertHelpReviewBean.user.nickName);
                // Colour and icon repeat the toggle in the click listener, so a redraw matches the
                // stored useful state.
                if (mExpertHelpReviewBean.isUseful()) {
                    usefulCountView.setTextColor(getResources().getColor(R.color.vi));
                    usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon), null, null, null);
                } else {
                    usefulCountView.setTextColor(getResources().getColor(R.color.c999999));
                    usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon_gray), null, null, null);
                }
            }
            // Called even without a review, so every header update also refreshes the title bar.
            initTitleBar();
        }

    }

    /**
     * Sends input as a reply. With no reply bean it answers the review (type 1); with a reply bean
     * it answers that reply (type 2) and names its author. One instance serves one target, and the
     * activity swaps in a new instance whenever the target changes.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private ExpertHelpReviewReplyBean expertHelpReviewReplyBean;

        public CustomCommentInputBarChangeListener(ExpertHelpReviewReplyBean expertHelpReplyBean) {
            this.expertHelpReviewReplyBean = expertHelpReplyBean;
        }

        public CustomCommentInputBarChangeListener() {
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // On show, the mask becomes visible at the start of a fade from 0.15 to 1 alpha. On
            // hide, the bar is first reset to the review target; the mask then fades to 0 and is
            // set to gone only when the fade ends, so it stays visible during the animation.
            if (isShow) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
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
                animator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1f, 0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onInputMessage(final CharSequence text) {
            // Whitespace-only text is ignored. The limit of 500 is checked on the untrimmed text,
            // matching setMaxLength in onCreate.
            if (!TextUtils.isEmpty(text.toString().trim())) {
                if (text.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    int type = 1;
                    long atUid = 0;
                    long replyId = 0;
                    // A reply target with a positive id switches to type 2 and carries its id and
                    // its author's uid, so the target's user must be non-null.
                    if (expertHelpReviewReplyBean != null && expertHelpReviewReplyBean.id > 0) {
                        type = 2;
                        replyId = expertHelpReviewReplyBean.id;
                        atUid = expertHelpReviewReplyBean.user.uid;
                    }
                    // No request is sent while the review or its author is unknown, but the input
                    // is still cleared below.
                    if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
                        final int reviewType = type;
                        ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mExpertHelpBean.id, mExpertHelpReviewBean.id
                                , type, atUid, replyId, text.toString(), new Listener<ReviewHelpBean>() {
                                    @Override
                                    public void onNext(Controller controller, ReviewHelpBean result) {
                                        // A local row is added only while load-more is off, that
                                        // is, when the list already holds every reply counted so
                                        // far.
                                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                            ExpertHelpReviewReplyBean replyBean = new ExpertHelpReviewReplyBean();
                                            replyBean.id = result.id;
                                            replyBean.user = getLoginAccount().makeUserBean();
                                            // The at-user is the reply's author for type 2 and the
                                            // review's author for type 1.
                                            if (reviewType == 2) {
                                                replyBean.atUser = expertHelpReviewReplyBean.user;
                                            } else {
                                                replyBean.atUser = mExpertHelpReviewBean.user;
                                            }
                                            replyBean.content = text.toString();
                                            // The counts on both beans go up, so finish hands the
                                            // new totals to the caller.
                                            mExpertHelpReviewBean.replyCount++;
                                            if (mExpertHelpBean != null) {
                                                mExpertHelpBean.reviewCount++;
                                            }
                                            replyBean.replyTime = System.currentTimeMillis();
                                            mPostReviewReplyAdapter.addData(replyBean);
                                            // The former last row is redrawn because isLastItem
                                            // depends on position. Example: with 5 rows, adding
                                            // one makes getDataCount 6, so row 4 is updated; with
                                            // a single row, max keeps the index at 0.
                                            mPostReviewReplyAdapter.updateItem(Math.max(0, mPostReviewReplyAdapter.getDataCount() - 2));
                                            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The header sits at adapter position 0, so
                                                    // getDataCount is the adapter position of the new
                                                    // last row: with 6 replies, position 6.
                                                    mRecyclerView.smoothScrollToPosition(mPostReviewReplyAdapter.getDataCount());
                                                }
                                            }, 500);
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        ToastUtils.show(getContext(), e.getDetail());
                                    }
                                });
                    }
                    // The input is cleared and re-aimed at the review right away, before the
                    // request answers and whatever its outcome.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                }
            }
        }
    }

    /**
     * Adapter over the reply beans. The shared header is always present, and a load-more footer
     * shows only while a page is loading.
     */
    public class PostReviewReplyAdapter extends CommonRcvAdapter<ExpertHelpReviewReplyBean> {

        protected PostReviewReplyAdapter(List<ExpertHelpReviewReplyBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the activity's single header instance rather than creating a new one.
            return mExpertHelpReviewHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpReviewReplyBean> onCreateItem(int viewType) {
            return new ExpertHelpReviewReplyItem() {
                @Override
                public ExpertHelpBean getExpertHelpBean() {
                    return mExpertHelpBean;
                }

                @Override
                public boolean isLastItem() {
                    // position is the row's index among the replies, not counting the header.
                    return position == PostReviewReplyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(ExpertHelpReviewReplyBean model, UserBean userBean) {
                    onClickToSpace(false, userBean);
                }

                @Override
                public void onClickItem(final ExpertHelpReviewReplyBean model, int position) {
                    // Tapping one's own reply opens a sheet whose one extra button deletes it.
                    // Tapping someone else's reply aims the input bar at that reply, with its
                    // author in the hint.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        ActionSheet.createBuilder(ExpertHelpReviewDetailActivity.this,
                                getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        // Index 0 is the only extra button, the delete entry.
                                        switch (index) {
                                            case 0:
                                                if (mExpertHelpReviewBean != null) {
                                                    // The delete request has no listener, and the row is
                                                    // removed locally at once. Only the first row with
                                                    // the same id is removed, and return leaves the loop
                                                    // before the shrunk list is read again.
                                                    ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), model.id, null);
                                                    List<ExpertHelpReviewReplyBean> datas = mPostReviewReplyAdapter.getData();
                                                    int size = datas.size();
                                                    for (int i = 0; i < size; i++) {
                                                        ExpertHelpReviewReplyBean data = datas.get(i);
                                                        if (data.id == model.id) {
                                                            // replyCount drops with the row, and replyList is
                                                            // read again so that finish returns the trimmed
                                                            // list.
                                                            mExpertHelpReviewBean.replyCount--;
                                                            mPostReviewReplyAdapter.removeData(i);
                                                            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                                            return;
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                }).show();
                    } else {
                        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final ExpertHelpReviewReplyBean model, int position) {

                    // Own replies offer copy and delete; other replies offer copy only. The switch
                    // positions match the item arrays.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        new MaterialDialog.Builder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        switch (position) {
                                            case 0:
                                                // Copying here uses the application context, while
                                                // the header's copy uses the activity context.
                                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                                                break;
                                            case 1:
                                                if (mExpertHelpReviewBean != null) {
                                                    ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), model.id, null);
                                                    List<ExpertHelpReviewReplyBean> datas = mPostReviewReplyAdapter.getData();
                                                    int size = datas.size();
                                                    for (int i = 0; i < size; i++) {
                                                        ExpertHelpReviewReplyBean data = datas.get(i);
                                                        if (data.id == model.id) {
                                                            mExpertHelpReviewBean.replyCount--;
                                                            mPostReviewReplyAdapter.removeData(i);
                                                            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                                            return;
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
                        new MaterialDialog.Builder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages exist, at least one reply is loaded and a
            // page is loading. The reply listener calls updateHeaderAndFooter whenever load-more
            // changes.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ExpertHelpReviewDetailActivity.this.getContext(), mRecyclerView);
        }

    }

}
