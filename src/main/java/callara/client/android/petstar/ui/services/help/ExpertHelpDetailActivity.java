/*
 * Shows one expert-help post with its reviews, and lets the user review, reply, mark answers
 * useful, delete, collect, share or report. The post comes from a help id or a serialized bean in
 * the intent. onCheckData fetches the detail, and a good detail result then starts the first
 * review page through a PageDataLoader; the related-posts list is fetched on its own. One
 * RecyclerView shows the post as its head item and the reviews as rows, with three position fields
 * telling rows where to draw section lines. mExpertHelpBean is shared by every callback, is edited
 * locally before the server answers, and is handed back as the result in finish().
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpDetailItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewItem;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertHelpDetailActivity extends PetstarActivity {

    /**
     * Key under which finish() puts the current post bean into the result intent; the input side
     * of launchForResult uses the separate key "help".
     */
    public static final String EXPER_HELP_BEAN = "ExpertHelpBean";
    public static final int REQUEST_CODE_FROM_HELP_LIST = 0X160;
    /**
     * Intent key for a boolean read in onCreate; when true, picking a related post from the head
     * item also closes this screen.
     */
    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";

    /**
     * Plain launch by id: it never checks for an already open screen showing the same post. The
     * slide-in animation here pairs with the slide-out set in finish().
     */
    public static void launch(Activity activity, long helpId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpDetailActivity.class)
                    .putExtra("helpId", helpId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Before starting a new screen, it walks the open instances of this activity tracked by
     * ActivitiesHelper. If one already shows the same post, it closes back to that instance
     * instead of stacking a duplicate.
     */
    public static void launch(Activity activity, long helpId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(ExpertHelpDetailActivity.class);
            if(activities != null) {
                for (Activity mActivity : activities) {
                    ExpertHelpDetailActivity expertHelpDetailActivity = (ExpertHelpDetailActivity) mActivity;
                    // getActivityKey returns String.valueOf(mHelpId), so the id is compared in its
                    // string form, e.g. helpId 42 against "42"; a screen opened with only a bean
                    // keys as "0" until onPostCreate copies the bean's id.
                    if(String.valueOf(helpId).equals(expertHelpDetailActivity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(mActivity);
                        return;
                    }
                }
            }

            activity.startActivity(new Intent(activity, ExpertHelpDetailActivity.class)
                    .putExtra("helpId", helpId)
                    .putExtra(IS_LAUNCH_FROM_RECOMMEND,isLaunchFromRecommend));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Passes the whole bean rather than an id; onCreate accepts it when no positive helpId is
     * present, and onPostCreate renders it at once before any request returns.
     */
    public static void launchForResult(Activity activity,ExpertHelpBean model, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity,ExpertHelpDetailActivity.class)
                    .putExtra("help",model),requestCode);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    private boolean mIsLaunchFromRecommend;//是否从推荐向后跳转
    /**
     * All three values are indexes into the adapter's review data, set only when a first page
     * arrives, and -1 means that line is not drawn; each row compares its own position against
     * them.
     */
    private int showSeparationExpertLinePosition = -1;      //显示达人分界线的位置
    private int showSeparationHotLinePosition = -1;         //显示最热分界线的位置
    private int showAllAnwserLinePosition = -1;             //全部回复分界线的位置

    /**
     * Stays 0 for a bean launch until onPostCreate copies the bean's id; every request and the
     * activity key use it.
     */
    private long mHelpId;
    private TextView mTitleView;
    /**
     * Null until a detail result arrives unless a bean was passed in. Many callbacks test it to
     * choose between showing a loading or failure state and showing a toast.
     */
    private ExpertHelpBean mExpertHelpBean;

    private RecyclerView mPostReviewListView;
    private PostReviewAdapter mPostReviewAdapter;

    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    private PageDataLoader<GetExpertHelpReviewListBean> mPostReviewsPageDataLoader;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Set on every scroll to the first visible row; together with the next field it decides
     * whether the go-to-top icon shows.
     */
    private int mFirstVisiblePosition;
    /**
     * Holds the last visible position seen while row 0 was on screen, i.e. one screen's worth of
     * rows. Before that is ever measured, the -10 makes the threshold -8, so any scroll shows the
     * icon.
     */
    private int mLastVisiblePositionOnePage = -10;
    private ImageView mGotoTopView;

    /**
     * Created on the first share and reused afterwards; each share resets all channel parameters
     * on it before building a new panel.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private ExpertHelpDetailItem mExpertHelpDetailItem;
    /**
     * Each request kind keeps its own controller so that starting it again cancels the earlier
     * call of that kind, and onRelease cancels all three.
     */
    private Controller mGetDetailController;
    private Controller mGetReviewController;
    private Controller mGetRelativeController;

    /**
     * Null both before the first fetch and after an empty answer, so onCheckData asks again next
     * time.
     */
    private List<ExpertHelpBean> mRelativeHelpList;

    /**
     * Reads the extras, then builds the screen in a fixed order: initPageLoader must run after
     * initViews, because it hands the head item and the pull-to-refresh view created there to the
     * loader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsLaunchFromRecommend = getIntent().getBooleanExtra(IS_LAUNCH_FROM_RECOMMEND,false);
        mHelpId = getIntent().getLongExtra("helpId", 0L);
        mExpertHelpBean = (ExpertHelpBean) getIntent().getSerializableExtra("help");
        // Without a positive id or a bean there is nothing to load, so the screen closes before
        // any view is set up.
        if (mHelpId <= 0 && mExpertHelpBean == null) {
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_expert_help_detail);
        initTitleBar();
        initInputViews();
        initViews();
        initPageLoader();
    }

    /**
     * Binds the list, the go-to-top icon, pull-to-refresh and the head item that draws the post;
     * the head item's callbacks read the activity fields at call time, so they always see the
     * latest bean.
     */
    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title);

        mPostReviewListView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mPostReviewListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With the item animator removed, the notifyDataSetChanged and updateItem calls made after
        // local edits redraw rows without change animations.
        mPostReviewListView.setItemAnimator(null);
        mGotoTopView = (ImageView) findViewById(R.id.goto_top_icon);
        mGotoTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mPostReviewListView.scrollToPosition(0);
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the detail without cache; only its success callback reloads
                // the first review page. The related list is reloaded in parallel.
                loadExperHelpData(false);
                getRelativeListData();
            }
        });

        mExpertHelpDetailItem = new ExpertHelpDetailItem(getContext(), mPostReviewListView) {
            @Override
            public void onClickUser() {
                if(mExpertHelpBean != null && mExpertHelpBean.user != null) {
                    // Tapping the author opens their space, passing the user bean along with the
                    // uid.
                    UserSpaceActivity.launch(getActivity(),mExpertHelpBean.user.uid,mExpertHelpBean.user);
                }
            }

            @Override
            public void onClickPet() {
                if(mExpertHelpBean != null && mExpertHelpBean.user != null && mExpertHelpBean.user.pets != null && !mExpertHelpBean.user.pets.isEmpty()) {
                    // Only the first pet of the author is opened; an empty pet list opens
                    // nothing.
                    PetSpaceActivity.launch(getActivity(), mExpertHelpBean.user.pets.get(0).id, mExpertHelpBean.user.uid, mExpertHelpBean.user);
                }
            }

            @Override
            public void onLongClickContent() {
                if(mExpertHelpBean != null) {
                    new MaterialDialog.Builder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                // The dialog has a single item, so any selection copies the post
                                // content.
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Helper.setPrimaryClip(BaseApplication.app, mExpertHelpBean.content);
                                }
                            }).show();
                }
            }

            @Override
            public ExpertHelpBean getExpertHelpBean() {
                return mExpertHelpBean;
            }

            @Override
            public List<ExpertHelpBean> getRelativeExpertHelpBean() {
                // Can return null, both before the first fetch and when the server returned no
                // related posts.
                return mRelativeHelpList;
            }

            @Override
            public void onSimListItemClick(ExpertHelpBean bean) {
                // Goes through the deduplicating launch, so a post already open further down the
                // stack is brought back instead of reopened. When this screen was itself opened
                // from a related list it finishes, so chains of related posts do not pile up.
                launch(getActivity(),bean.id,true);
                if(mIsLaunchFromRecommend) {
                    finish();
                }
            }

            @Override
            public void onClickImage(String model, int position) {
                if(mExpertHelpBean != null) {
                    // The image list is turned into an array, or an empty array when null, and the
                    // viewer opens at the tapped index.
                    ShowImagesActivity.launchToPosition(getActivity(),
                            mExpertHelpBean.imageUrls == null ? new String[]{} : mExpertHelpBean.imageUrls.toArray(new String[mExpertHelpBean.imageUrls.size()]),
                            position);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view asks for the detail with cache allowed, like the
                // first load in onCheckData.
                loadExperHelpData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
    }

    /**
     * Builds the review pager. Its scroll listener drives the go-to-top icon; the last numeric
     * argument is 5 on Wi-Fi and 2 otherwise.
     */
    private void initPageLoader() {
        mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewListBean>(mPostReviewListView,
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Worked case: if rows 0 to 5 fit on screen while row 0 is visible, the
                        // stored value is 5, and the icon appears once the first visible row is 7
                        // or more.
                        mFirstVisiblePosition = ((LinearLayoutManager) mPostReviewListView.getLayoutManager()).
                                findFirstVisibleItemPosition();
                        if (mFirstVisiblePosition == 0) {
                            mLastVisiblePositionOnePage = ((LinearLayoutManager) mPostReviewListView
                                    .getLayoutManager())
                                    .findLastVisibleItemPosition();
                        }
                        if (mFirstVisiblePosition >= (mLastVisiblePositionOnePage + 2)) {
                            mGotoTopView.setVisibility(View.VISIBLE);
                        } else {
                            mGotoTopView.setVisibility(View.GONE);
                        }
                    }

                }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means only the latest page request can deliver into the shared
                // listener; a pull refresh replaces any page still in flight.
                cancelController(mGetReviewController);
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_1_2(getLoginAccount(), needCache,
                        mHelpId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Later pages never ask for cache; they continue from the pageNextNo set from the
                // last review's reviewTime.
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_1_2(getLoginAccount(), false,
                        mHelpId, pageNextNo, pageSize, listener);
            }
        };

        // The loader is given the head item and pull view to drive their loading states. All
        // results go to the delegate listener, which builds the adapter's data.
        mPostReviewsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpDetailItem);
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewListListener());

        // Starts with no data. isDataEmpty on this adapter is what makes onCheckData start the
        // first load.
        mPostReviewAdapter = new PostReviewAdapter(null);
        mPostReviewListView.setAdapter(mPostReviewAdapter);
    }

    /**
     * Lets the id-based launch find an already open screen for the same post.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mHelpId);
    }

    /**
     * For a bean launch, adopts the bean's id so requests and the activity key use it, and draws
     * the post and its title before the network answers.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        if(mExpertHelpBean != null) {
            mHelpId = mExpertHelpBean.id;
            mTitleView.setText(mExpertHelpBean.title);
            mExpertHelpDetailItem.onUpdateViews();
        }
    }

    /**
     * Loads the detail, with cache, only when no reviews are shown and the loader is idle, so
     * repeated checks do not restart a load in progress. It fetches related posts while that list
     * is still null.
     */
    @Override
    protected void onCheckData() {
        super.onCheckData();
        if(mPostReviewAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            loadExperHelpData(true);
        }

        if(mRelativeHelpList == null) {
            getRelativeListData();
        }

    }

    /**
     * The mask over the list consumes touches and closes the input panels, so a tap outside the
     * bar never reaches the rows below. The bar starts hidden and is shown once a detail result
     * arrives. Its default listener writes a new review, and the 500 limit matches the check in
     * onInputMessage.
     */
    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
        hideCommentInputBar();
    }

    /**
     * An empty or missing answer is stored as null rather than an empty list, so onCheckData asks
     * again; the head item is redrawn in both cases.
     */
    private void getRelativeListData() {
        cancelController(mGetRelativeController);
        mGetRelativeController = ExpertHelpController.getInstance().getRelativeList(getLoginAccount(),mHelpId, new Listener<GetExpertHelpListBean>() {
            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                if(result != null && result.helps != null && !result.helps.isEmpty()) {
                    mRelativeHelpList = result.helps;
                } else {
                    mRelativeHelpList = null;
                }
                mExpertHelpDetailItem.onUpdateViews();
            }
        });
    }

    /**
     * Fetches the post. A usable result must have a user; a result without one counts as no data.
     * Only onNext starts the first review page, with the same cache flag. onError still starts it,
     * with cache, when a post is already shown.
     */
    private void loadExperHelpData(final boolean isNeedCache) {
        cancelController(mGetDetailController);
        mGetDetailController = ExpertHelpController.getInstance().getHelpDetail(getLoginAccount(),mHelpId,isNeedCache,new Listener<ExpertHelpBean>(){

            @Override
            public void onCacheFail(Controller controller) {
                // The head item shows its spinner only when no post is shown at all, so a bean
                // passed in keeps displaying during the load.
                if(mExpertHelpBean == null) {
                    mExpertHelpDetailItem.setLoading(true);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, ExpertHelpBean result) {
                // A cached post is drawn and the input bar shown, but reviews are not loaded here;
                // that waits for onNext or onError.
                if(result != null && result.user != null) {
                    mExpertHelpBean = result;
                    mTitleView.setText(mExpertHelpBean.title);
                    mExpertHelpDetailItem.onUpdateViews();
                    showCommentInputBar();
                }
            }

            @Override
            public void onNext(Controller controller, ExpertHelpBean result) {
                if(result != null && result.user != null) {
                    mExpertHelpBean = result;
                    mTitleView.setText(mExpertHelpBean.title);
                    mExpertHelpDetailItem.onUpdateViews();
                    showCommentInputBar();
                    // A pull refresh passes false here, so the first review page is fetched
                    // without cache as well.
                    mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                } else {
                    // With no usable post, the refresh spinner is stopped and the list shows the
                    // no-data tip instead of reviews.
                    mPullToRefreshView.setRefreshComplete();
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The refresh always ends as failed. Without a post the head item shows the error
                // and retries through onClickLoadFailView; with one, reviews still load from cache
                // and the error is only toasted.
                mPullToRefreshView.setRefreshFail();
                if(mExpertHelpBean == null) {
                    mExpertHelpDetailItem.setLoadedFailed(error.getDetail());
                } else {
                    showCommentInputBar();
                    mPostReviewsPageDataLoader.loadFirstPageData(true);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    /**
     * Shows the bar and focuses its field; called after each usable detail result and after a
     * failure while a post is shown.
     */
    private void showCommentInputBar(){
        if(mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    /**
     * Closes the bar's panels before hiding it.
     */
    private void hideCommentInputBar(){
        if(mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private Listener<GetExpertHelpReviewListBean> getExpertHelpReviewListListener() {
        return new Listener<GetExpertHelpReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewListBean result) {
                List<ExpertHelpReviewBean> reviewList = new ArrayList<>();
                if(mPostReviewsPageDataLoader.isLoadFirstData()) {
                    if(!result.expertReviews.isEmpty()) {
                        showSeparationExpertLinePosition = reviewList.size();
                        reviewList.addAll(result.expertReviews);
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }
                    if(!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = reviewList.size();
                        reviewList.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }
                    // Points at the first normal review even when this page has none; that row may
                    // arrive with a later page, e.g. 2 expert and 3 hot with no normal reviews set
                    // this to 5.
                    showAllAnwserLinePosition = reviewList.size();
                }
                if(!result.reviewList.isEmpty()) {
                    reviewList.addAll(result.reviewList);
                }
                mPostReviewAdapter.setData(reviewList);
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewListBean result) {
                // The head item's spinner stops on any network page, including a later page.
                mExpertHelpDetailItem.setLoading(false);
                List<ExpertHelpReviewBean> reviewList = new ArrayList<>();
                if(mPostReviewsPageDataLoader.isLoadFirstData()) {
                    if(!result.expertReviews.isEmpty()) {
                        showSeparationExpertLinePosition = reviewList.size();
                        reviewList.addAll(result.expertReviews);
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }
                    if(!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = reviewList.size();
                        reviewList.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }
                    showAllAnwserLinePosition = reviewList.size();
                }
                if(!result.reviewList.isEmpty()) {
                    reviewList.addAll(result.reviewList);
                    // The next page starts after the last answer of this one.
                    mPostReviewsPageDataLoader.setPageNextNo(result.reviewList.get(result.reviewList.size() - 1).reviewTime);
                }
                // A first page replaces the rows and a later page appends to them, so the divider
                // indexes from the first page stay valid.
                if(mPostReviewsPageDataLoader.isLoadFirstData()) {
                    mPostReviewAdapter.setData(reviewList);
                } else {
                    mPostReviewAdapter.addDatas(reviewList);
                }

                // More pages are assumed while this page had normal reviews and the rows held are
                // fewer than the server's count; the row count also includes expert and hot rows.
                // Example: count 50 with 20 rows held enables load-more.
                if (result.reviewList != null && !result.reviewList.isEmpty() && mPostReviewAdapter.getDataCount() < result.count) {
                    if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                        // hasFootView reads isLoadMoreEnabled, so the footer must be refreshed
                        // each time that flag changes.
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                    // A first page that leaves fewer rows than the page size, while more exist,
                    // fetches the next page at once. For example 8 rows out of 30 with a page size
                    // of 20 loads again.
                    if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewAdapter.getDataCount() < mPostReviewsPageDataLoader
                            .getPageSize()) {
                        mPostReviewsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.expert_help_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown the list shows a failure view; otherwise the rows stay and
                // the error is only toasted.
                if(mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Review list adapter. The head is always the shared post item, each row is an
     * ExpertHelpReviewItem wired to this activity's handlers, and a footer shows only while more
     * reviews load.
     */
    public class PostReviewAdapter extends CommonRcvAdapter<ExpertHelpReviewBean> {

        protected PostReviewAdapter(List<ExpertHelpReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpDetailItem;
        }

        @Override
        public AdapterItem<ExpertHelpReviewBean> onCreateItem(int itemViewType) {

            return new ExpertHelpReviewItem(){

                @Override
                public ExpertHelpBean getExpertHelpBean() {
                    return mExpertHelpBean;
                }

                @Override
                public boolean isShowSeparationExpertLine() {
                    return position == showSeparationExpertLinePosition;
                }

                @Override
                public boolean isShowSeparationHotLine() {
                    return position == showSeparationHotLinePosition;
                }

                @Override
                public boolean isShowAllAnwserLine() {
                    return position == showAllAnwserLinePosition;
                }

                @Override
                public void onClickIcon(ExpertHelpReviewBean model) {
                    // A review flagged isExpert == 1 opens the expert space even when its user
                    // bean is not marked as expert.
                    onClickToSpace(model.isExpert == 1,model.user);
                }

                @Override
                public void onClickUser(ExpertHelpReviewReplyBean reply, UserBean userBean) {
                    onClickToSpace(false,userBean);
                }

                @Override
                public void onClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {
                    if (getLoginAccount().getUid() == reply.user.uid) {
                        ActionSheet.createBuilder(ExpertHelpDetailActivity.this,
                                getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string
                                        .pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string
                                        .pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean
                                            isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int
                                            index) {
                                        if (index == 0) {
                                            deleteHelpReply(model, reply, position);
                                        }
                                    }
                                }).show();
                    } else {
                        // Installing a listener with both targets and type 2 makes the next send a
                        // reply to this reply; hiding the input puts the default new-review
                        // listener back.
                        mCommentInputBar.setCommentInputBarListener(new
                                CustomCommentInputBarChangeListener(model, reply, 2));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), reply.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {
                    // The review's owner and the reply's author get copy (item 0) and delete (item
                    // 1); anyone else can only copy.
                    if (getLoginAccount().getUid() == model.user.uid || getLoginAccount().getUid() == reply.user.uid) {
                        new MaterialDialog.Builder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil
                                        .getString(R.string.pet_text_48))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View
                                            view, int i, CharSequence charSequence) {
                                        if (i == 0) {
                                            Helper.setPrimaryClip(getContext(), reply.content);
                                        } else if (i == 1) {
                                            deleteHelpReply(model, reply, position);
                                        }
                                    }
                                }).show();
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view,
                                                            int i, CharSequence charSequence) {
                                        Helper.setPrimaryClip(getContext(), reply.content);
                                    }
                                }).show();
                    }
                }

                @Override
                public void onLongClickContent(final ExpertHelpReviewBean model) {
                    new MaterialDialog.Builder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view,
                                                        int i, CharSequence charSequence) {
                                    Helper.setPrimaryClip(getContext(), model.content);
                                }
                            }).show();
                }

                @Override
                public void onClickMore(ExpertHelpReviewBean model) {
                    // Opens the review's detail screen for a result; onActivityResult copies the
                    // changes made there back into the matching row.
                    ExpertHelpReviewDetailActivity.launch(getActivity(),mExpertHelpBean,model,false,
                            ExpertHelpReviewDetailActivity.REQUESTCODE_FROM_HELP_DETAIL,true);
                }

                @Override
                public void onClickDelete(final ExpertHelpReviewBean model) {
                    // Deletion happens only from the dialog's button callback; the last argument
                    // is null.
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553),
                            PetStringUtil.getString(R.string.pet_text_1555),
                            PetStringUtil.getString(R.string.pet_text_1554),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteReview(model);
                                }
                            },null
                    );
                }

                @Override
                public void onClickReview(ExpertHelpReviewBean model) {
                    // Targets the review with no reply, so onInputMessage sends request type 1,
                    // while 3 is only the statistics type logged when the input opens.
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener(model,null,3));
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                    mCommentInputBar.showInputKeyBoard();
                }

                @Override
                public void onClickUseful(ExpertHelpReviewBean model) {
                    // Unless InterceptUtils stops it, it toggles useful on each row with the same
                    // id, so repeated copies of a review stay in step, then redraws every row.
                    if(!InterceptUtils.interceptAvatar()) {
                        for (ExpertHelpReviewBean bean : mPostReviewAdapter.getData()) {
                            if (bean.id == model.id) {
                                clickUsefulIcon(bean);
                            }
                        }
                        mPostReviewAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return mPostReviewsPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0
                    && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mPostReviewListView);
        }

        /**
         * Changes the row before the server answers: the flag flips and the count moves by one,
         * e.g. 4 becomes 5 when marking. The request has no listener, so a failed call is not
         * undone. Statistics log type 1 for marking and 2 for cancelling.
         */
        private void clickUsefulIcon(ExpertHelpReviewBean bean){
           int usefulCount = bean.usefulCount;
            int type;
            if(bean.isUseful()) {
                type = 2;
                ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(),bean.id,null);
                bean.setUseful(false);
                bean.usefulCount = usefulCount - 1;
            } else {
                type = 1;
                ExpertHelpController.getInstance().usefulReview(getLoginAccount(),bean.id,null);
                bean.setUseful(true);
                bean.usefulCount = usefulCount + 1;
            }

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("type", type);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.HELP_USEFUL, paramsMap));
        }


        /**
         * Sends the delete and removes the row at once, not waiting for the server; only the
         * success toast waits. Just the first row with that id is removed.
         */
        private void deleteReview(final ExpertHelpReviewBean model) {
            if(model != null) {
                ExpertHelpController.getInstance().deleteHelpReview(getLoginAccount(), model.id, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.pet_text_1552));
                    }
                });
                ExpertHelpReviewBean deleteBean = null;
                List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
                int count = allReviewList.size();
                for (int i = 0; i < count; i++) {
                    ExpertHelpReviewBean bean = allReviewList.get(i);
                    if(bean.id == model.id) {
                        deleteBean = bean;
                        mPostReviewAdapter.removeData(i);
                        break;
                    }
                }
                if(deleteBean != null) {
                    // The post's review total also counts replies, so it drops by one plus the
                    // review's replies, floored at 0. Example: 10 with a review holding 3 replies
                    // gives 6.
                    int replyCount = 1;
                    if(deleteBean.replyList != null) {
                        replyCount += deleteBean.replyList.size();
                    }
                    mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - replyCount,0) ;
                    mExpertHelpDetailItem.onUpdateViews();
                }
            }
        }

        /**
         * Removes the reply locally and right away, lowers both the review's reply count and the
         * post total (floored at 0), and redraws only this row by its position.
         */
        private void deleteHelpReply(ExpertHelpReviewBean bean,ExpertHelpReviewReplyBean reviewReplyBean,int position) {
            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), reviewReplyBean.id, null);
            bean.replyList.remove(reviewReplyBean);
            bean.replyCount--;
            mPostReviewAdapter.updateItem(position);
            mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - 1, 0);
            mExpertHelpDetailItem.onUpdateViews();
        }

        /**
         * Special users go to their own space first, then experts (by the user flag or the review
         * flag), and everyone else to the user space; a null user does nothing.
         */
        private void onClickToSpace(boolean isExpert,UserBean user) {
            if (user != null) {
                if(UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(),user.uid,user);
                } else if(user.isExpert() || isExpert) {
                    ExpertSpaceActivity.launch(getActivity(),user.uid);
                } else {
                    UserSpaceActivity.launch(getActivity(),user.uid,user);
                }
            }
        }
    }

    /**
     * 留言输入框操作回调
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        /**
         * The review and reply being answered. With no positive review id, sending posts a new
         * review on the post.
         */
        private ExpertHelpReviewBean expertHelpReviewBean;
        private ExpertHelpReviewReplyBean expertHelpReviewReplyBean;

        /**
         * Sent with the HELP_REVIEW statistic when the input opens: 1 for a new review, 2 for a
         * reply to a reply, 3 for a reply to a review.
         */
        private int statisticsType = 0;

        /**
         * The default listener, used at start-up and after every send or hide, writes a new
         * review.
         */
        public CustomCommentInputBarChangeListener(){
            statisticsType = 1;
        }

        public CustomCommentInputBarChangeListener(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean replyBean,int statisticsType) {
            this.expertHelpReviewBean = reviewBean;
            this.expertHelpReviewReplyBean = replyBean;
            this.statisticsType = statisticsType;
        }

        /**
         * Builds the reply on the device from the server-issued id, the current user and the sent
         * text. For type 2 the mentioned user is the replied reply's author, otherwise the
         * review's author. It creates the list if needed and stores it back at the end. Both the
         * review's reply count and the post total go up by one.
         */
        private void addReplyHelp(ExpertHelpReviewBean addBean,long id, int type , CharSequence msg) {
            List<ExpertHelpReviewReplyBean> list = addBean.replyList;
            if(list == null) {
                list = new ArrayList<>();
            }

            ExpertHelpReviewReplyBean bean = new ExpertHelpReviewReplyBean();
            bean.id = id;
            bean.user = getLoginAccount().makeUserBean();
            if(type == 2) {
                bean.atUser = expertHelpReviewReplyBean.user;
            } else {
                bean.atUser = addBean.user;
            }
            bean.content = msg.toString();
            bean.replyTime = System.currentTimeMillis();
            list.add(bean);
            addBean.replyCount++;
            if(mExpertHelpBean != null) {
                mExpertHelpBean.reviewCount++;
                mExpertHelpDetailItem.onUpdateViews();
            }

            addBean.replyList = list;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                ObjectAnimator objectAnim = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                objectAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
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
                objectAnim.start();

                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("type", statisticsType);
                StatisticsController
                        .getInstance()
                        .onStatisticsEvent(
                                CommonStatistics.newCommonStatistics(CommonStatistics.HELP_REVIEW, paramsMap));
            } else {
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());

                ObjectAnimator objectAnim = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                objectAnim.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                objectAnim.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    //留言字数最大不能超过500字符，请重新输入
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if (expertHelpReviewBean != null && expertHelpReviewBean.id > 0) {
                        final long atUid;
                        int type = 1;
                        final long replyId;
                        if (expertHelpReviewReplyBean != null && expertHelpReviewReplyBean.id > 0) {
                            type = 2;
                            replyId = expertHelpReviewReplyBean.id;
                            atUid = expertHelpReviewReplyBean.user.uid;
                        } else {
                            replyId = 0L;
                            atUid = 0L;
                        }
                        // The type is copied to a final local so the anonymous listener can read
                        // it.
                        final int finalType = type;
                        ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mHelpId, expertHelpReviewBean.id, type,
                                atUid, replyId, msg.toString(), new Listener<ReviewHelpBean>() {
                                    @Override
                                    public void onNext(Controller controller, ReviewHelpBean result) {

                                        // On success the reply is added to the first row whose id
                                        // matches the target review, then all rows redraw.
                                        for (ExpertHelpReviewBean bean : mPostReviewAdapter.getData()) {
                                            if (bean.id == expertHelpReviewBean.id) {
                                                addReplyHelp(bean, result.id,finalType, msg);
                                                break;
                                            }
                                        }

                                        mPostReviewAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                });
                    } else {
                        ExpertHelpController.getInstance().reviewHelp(getLoginAccount(), mHelpId,
                                StringUtils.filterSpace(msg.toString()),
                                new Listener<ReviewHelpBean>() {
                                    @Override
                                    public void onNext(Controller controller, ReviewHelpBean result) {
                                        // The new review is added locally only when load-more is
                                        // off; while further pages remain, nothing on screen
                                        // changes after a successful post.
                                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {

                                        } else {
                                            ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
                                            bean.id = result.id;
                                            bean.user = getLoginAccount().makeUserBean();
                                            bean.content = msg.toString();
                                            bean.reviewTime = System.currentTimeMillis();
                                            bean.type = 1;
                                            bean.cell = result.cell;
                                            // The local row's type, cell and separationType are
                                            // filled in so it renders like a server row; cell is
                                            // copied from the response.
                                            bean.separationType = 3;
                                            bean.replyList = new ArrayList<>();
                                            mPostReviewAdapter.addData(bean);
                                            mExpertHelpDetailItem.setLoading(false);

                                            if(mExpertHelpBean != null) {
                                                mExpertHelpBean.reviewCount++;
                                                mExpertHelpDetailItem.onUpdateViews();
                                            }

                                            // Scrolls after a 500 delay. With the head item at the
                                            // top, index getDataCount() is the last review row,
                                            // e.g. head plus 7 reviews scrolls to 7.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPostReviewListView.scrollToPosition(mPostReviewAdapter.getDataCount());
                                                }
                                            }, 500);
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        super.onError(controller, error);
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                });
                    }

                    // Runs right after the request is sent, not on its answer: the field is
                    // cleared and the bar returns to new-review mode whether or not the send later
                    // succeeds.
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.setCommentInputBarListener(new CustomCommentInputBarChangeListener());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the input bar handles back itself and returns true, the key is consumed and the
        // screen stays open.
        if (mCommentInputBar.onBackKeyDown()) {
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back arrow calls finish, so leaving this way also hands back the post as the result; the
     * right icon opens the action menu.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_157));
        titleBar.setRightView(R.drawable.selector_ic_more);

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                showActionMenu();
            }
        });
    }

    /**
     * Does nothing until a post is loaded. The author sees delete (index 0) and share (1). Others
     * see collect or uncollect (0), share (1) and report (2).
     */
    private void showActionMenu() {
        if (mExpertHelpBean != null) {
            if (getLoginAccount().getUid() == mExpertHelpBean.user.uid) {
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_981))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // The delete request has no listener and the screen closes at once, so
                            // a failure is not shown here; finish still returns the bean.
                            ExpertHelpController.getInstance().deleteHelp(getLoginAccount(),mHelpId,null);
                            finish();
                        } else if(index == 1) {
                            if(mExpertHelpBean != null) {
                                share(mExpertHelpBean);
                            }
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
            } else {
                String collectItemStr;
                // The first item's label follows the current collected state, so the same index
                // both collects and uncollects.
                if(mExpertHelpBean.isCollected()) {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_86);
                } else {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_1350);
                }
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(collectItemStr,PetStringUtil.getString(R.string.pet_text_981),PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        int statisticsType;
                        if (index == 0) {
                            // The collected flag flips before the request answers, and statistics
                            // log 2 for uncollect and 1 for collect. Only a successful collect
                            // shows a toast.
                            if (mExpertHelpBean.isCollected()) {
                                statisticsType = 2;
                                mExpertHelpBean.setCollected(false);
                                UserController.getInstance().cancelCollect(getLoginAccount(), 1, mExpertHelpBean.id,
                                        new Listener<Boolean>() {

                                            @Override
                                            public void onNext(Controller controller, Boolean result) {
                                                super.onNext(controller, result);
                                            }
                                        });
                            } else {
                                mExpertHelpBean.setCollected(true);
                                statisticsType = 1;
                                UserController.getInstance().collect(getLoginAccount(), 1, mExpertHelpBean.id,
                                        new Listener<Boolean>() {

                                            @Override
                                            public void onNext(Controller controller, Boolean result) {
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                            }
                                        });
                            }

                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("type", statisticsType);
                            StatisticsController
                                    .getInstance()
                                    .onStatisticsEvent(
                                            CommonStatistics.newCommonStatistics(CommonStatistics.HELP_COLLECT, paramsMap));

                        } else if(index == 1){
                            if(mExpertHelpBean != null) {
                                share(mExpertHelpBean);
                            }
                        } else if(index == 2){
                            if(mExpertHelpBean != null) {
                                ReportActivity.launch(getActivity(),mExpertHelpBean.id,3);
                            }
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
            }
        }
    }

    /**
     * Takes the first image URL, or "", as the thumbnail. Every channel gets its own web URL built
     * from the post id, the author uid and a per-channel source constant. Completion and error
     * both log the same share statistic.
     */
    private void share(ExpertHelpBean expertHelpBean) {
        String title = expertHelpBean.title;
        String content = expertHelpBean.content;
        String imgUrl = "";
        if(mExpertHelpBean.imageUrls != null && mExpertHelpBean.imageUrls != null && !mExpertHelpBean.imageUrls.isEmpty()) {
            imgUrl = mExpertHelpBean.imageUrls.get(0);
        }
        // The builder is kept across shares; all channel parameters and the callback are set again
        // before each new panel is built.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getExpertHelpWebUrl(
                expertHelpBean.id, expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imgUrl);

        mThirdShareBuilder.setQQParams(title, content, imgUrl,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imgUrl,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imgUrl,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imgUrl,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int channel) {
                addShareStatisticsEvent(channel);
            }

            @Override
            public void onShareError(int channel) {
                addShareStatisticsEvent(channel);
            }
        });

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();

    }

    /**
     * Maps channel numbers 0 to 4 onto share types 3, 1, 2, 4 and 5, e.g. channel 3 logs type 4.
     * Any other channel leaves the type at 0 and logs nothing.
     */
    private void addShareStatisticsEvent(int channel) {
        int shareType = 0;
        if (channel == 0) {
            shareType = 3;
        } else if (channel == 1) {
            shareType = 1;
        } else if (channel == 2) {
            shareType = 2;
        } else if (channel == 3) {
            shareType = 4;
        } else if (channel == 4) {
            shareType = 5;
        }

        if (shareType > 0) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("type", shareType);
            StatisticsController
                    .getInstance()
                    .onStatisticsEvent(
                            CommonStatistics
                                    .newCommonStatistics(CommonStatistics.HELP_SHARE, paramsMap));
        }
    }

    /**
     * Only an OK result from the review detail screen is handled. The matching row takes the
     * returned replies (an empty list if none), the reply count, useful flag and useful count,
     * then only that row is redrawn. A returned post bean replaces the shown post.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ExpertHelpReviewDetailActivity.REQUESTCODE_FROM_HELP_DETAIL && resultCode == RESULT_OK) {
            ExpertHelpReviewBean expertHelpReviewBean = (ExpertHelpReviewBean) data.getSerializableExtra("ExpertHelpReviewBean");
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");

            List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
            int count = allReviewList.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpReviewBean bean = allReviewList.get(i);
                if(bean.id == expertHelpReviewBean.id) {
                    bean.replyList = expertHelpReviewBean.replyList;
                    if(bean.replyList == null) {
                        bean.replyList = new ArrayList<>();
                    }
                    bean.replyCount = expertHelpReviewBean.replyCount;
                    bean.isUseful = expertHelpReviewBean.isUseful;
                    bean.usefulCount = expertHelpReviewBean.usefulCount;
                    mPostReviewAdapter.updateItem(i);
                    break;
                }
            }
            if(expertHelpBean != null) {
                mExpertHelpBean = expertHelpBean;
                mTitleView.setText(mExpertHelpBean.title);
                mExpertHelpDetailItem.onUpdateViews();
            }
        }
    }

    @Override
    public void finish() {
        // Whenever a post is loaded the result is OK with the current bean, so a caller sees local
        // changes such as counts and collected state. The exit animation mirrors the launch's
        // slide-in.
        if(mExpertHelpBean != null) {
            Intent data = new Intent();
            data.putExtra(EXPER_HELP_BEAN,mExpertHelpBean);
            setResult(RESULT_OK,data);
        }
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onRelease() {
        // Cancels all three tracked requests so late answers do not reach released views. The
        // input bar and any built share panel are released as well.
        super.onRelease();
        cancelController(mGetDetailController);
        cancelController(mGetReviewController);
        cancelController(mGetRelativeController);
        if (mCommentInputBar != null) {
            mCommentInputBar.release();
        }

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released after the base class has finished its own teardown.
        super.onDestroy();
        releaseCommonAdapter(mPostReviewAdapter);
    }
}
