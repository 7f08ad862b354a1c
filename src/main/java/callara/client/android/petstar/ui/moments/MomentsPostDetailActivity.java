/*
 * Shows one circle post as the list head, with its reviews paged below it and an input bar that
 * sends new reviews. The post comes from loadPost and the reviews from a PageDataLoader that hands
 * its results to mReviewsListener. Both start in onPostCreate and again on pull-to-refresh or a
 * retry. mMomentsPostBean is shared by the head, every review row and the thread screen opened by
 * openReview, and its reviewCount is adjusted locally whenever a review is added or removed here.
 * Changes made in a review's thread come back in two ways: deletions arrive as events on the
 * common event bus, and the updated review and post arrive through onActivityResult.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostDetailItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostReviewItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * One post of a circle with its reviews, oldest first; the input bar at the bottom sends a review.
 * A review's reply thread opens in MomentsPostReviewDetailActivity.
 */
public class MomentsPostDetailActivity extends PetstarActivity {

    /**
     * Taken from the intent at first, then replaced by the loaded post's circle id. Delete
     * requests and the thread screen use it.
     */
    private long mMomentsId;
    private long mPostId;
    private boolean isShowCircleInfo;
    /**
     * Null until the post loads; the head item, every review row and openReview all read it.
     */
    private MomentsPostBean mMomentsPostBean;

    private RecyclerView mRecyclerView;
    private CommentInputBar mCommentInputBar;
    private MomentsPostDetailItem mDetailItem;
    private ReviewsAdapter mReviewsAdapter;
    private PageDataLoader<GetMomentsPostReviewListBean> mPageDataLoader;
    private Controller mPostController;
    /**
     * Shared by first-page and next-page requests, so starting either one cancels the other.
     */
    private Controller mLastController;

    /**
     * @param isShowCircleInfo shows which circle the post is in, for posts opened from outside it
     */
    public static void launch(Activity activity, long momentsId, long postId, boolean isShowCircleInfo) {
        // A null activity opens nothing. Extras missing on arrival fall back to 0 and false in
        // onCreate.
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsId", momentsId).putExtra("postId", postId).putExtra("isShowCircleInfo", isShowCircleInfo));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMomentsId = getIntent().getLongExtra("momentsId", 0);
        mPostId = getIntent().getLongExtra("postId", 0);
        isShowCircleInfo = getIntent().getBooleanExtra("isShowCircleInfo", false);
        // Without a positive post id the screen closes before any layout or view is set up.
        if (mPostId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_moments_post_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_detail_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Reviews are limited to 500 characters.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_805));
        mCommentInputBar.setCommentInputBarListener(new CommentInputBar.CommentInputBarChangeListener() {
            @Override
            public void onInputMessage(CharSequence message) {
                // The text is trimmed before sending; sendReview drops it if nothing is left.
                sendReview(message.toString().trim());
            }

            @Override
            public void onInputShowStatusChange(boolean isShow) {
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads both the post and the first review page without cache.
                loadPost(false);
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        mDetailItem = new DetailItem();
        // The page cursor is the time of the last review shown; all reviews, not only the host's.
        mPageDataLoader = new PageDataLoader<GetMomentsPostReviewListBean>(mRecyclerView, false, 20, 3) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The first page always starts from cursor 0; pageNum is not used on this screen.
                mLastController = MomentsController.getInstance().getMomentsPostReviewList(getLoginAccount(), needCache, mPostId, 0, 0, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages send the cursor that mReviewsListener stored from the previous page.
                mLastController = MomentsController.getInstance().getMomentsPostReviewList(getLoginAccount(), false, mPostId, 0, pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingViewHeadItem(mDetailItem);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(mReviewsListener);
        mReviewsAdapter = new ReviewsAdapter();
        mRecyclerView.setAdapter(mReviewsAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered only once the screen is set up; onRelease unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        loadPost(true);
        mPageDataLoader.loadFirstPageData(true);
    }

    private void loadPost(boolean needCache) {
        cancelController(mPostController);
        // Cached and fresh posts both go through onNext, so the head fills from cache first and is
        // then refreshed.
        mPostController = MomentsController.getInstance().getMomentsPostDetail(getLoginAccount(), needCache, mPostId, new Listener<MomentsPostBean>() {
            @Override
            public void onCacheComplete(Controller controller, MomentsPostBean result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, MomentsPostBean result) {
                if (result != null) {
                    mMomentsPostBean = result;
                    if (result.circle != null) {
                        // The post's own circle id overrides the one passed in, so deletes and the
                        // thread use the circle the post really belongs to.
                        mMomentsId = result.circle.id;
                    }
                    // The delete menu appears only when the post's author uid matches the
                    // logged-in account. It may be set twice, once for the cached post and once
                    // for the fresh one, which only reinstalls the same view and listener.
                    if (result.user != null && result.user.uid == getLoginAccount().getUid()) {
                        showDeleteButton();
                    }
                    mReviewsAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The failure view appears only when no post has been shown yet; a cached post
                // stays if the refresh fails.
                if (mMomentsPostBean == null) {
                    mDetailItem.setLoadedFailed(error.getDetail());
                }
            }
        });
    }

    /**
     * The author's own post gets a menu in the title bar that deletes it; the screen closes without
     * waiting for the delete to finish.
     */
    private void showDeleteButton() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightView(R.drawable.selector_ic_more);
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The null listener means the delete's outcome is not reported on this
                        // screen.
                        MomentsController.getInstance().deleteMomentsPost(getLoginAccount(), mMomentsId, mPostId, null);
                        finish();
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
            }
        });
    }

    private void sendReview(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        MomentsController.getInstance().reviewMomentsPost(getLoginAccount(), mPostId, null, content, new Listener<ReviewMomentsPostBean>() {
            @Override
            public void onNext(Controller controller, ReviewMomentsPostBean result) {
                // The reply may arrive after the screen is closed; in that case the views are left
                // alone.
                if (isDestroyedActivity()) {
                    return;
                }
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.hideAll();
                if (mMomentsPostBean != null) {
                    // The head's count goes up at once, before the reloaded list arrives.
                    mMomentsPostBean.reviewCount++;
                }
                // The list is read again so the new review shows with its floor number.
                mPageDataLoader.loadFirstPageData(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private final Listener<GetMomentsPostReviewListBean> mReviewsListener = new Listener<GetMomentsPostReviewListBean>() {
        @Override
        public void onNext(Controller controller, GetMomentsPostReviewListBean result) {
            if (result == null) {
                return;
            }
            // The first page replaces the whole list, including a review just sent; later pages
            // append.
            if (mPageDataLoader.isLoadFirstData()) {
                mReviewsAdapter.setData(result.reviews);
            } else if (result.reviews != null) {
                mReviewsAdapter.addDatas(result.reviews);
            }
            if (result.reviews != null && !result.reviews.isEmpty()) {
                // The cursor becomes the reviewTime of the last review in this page. For example,
                // if a page ends with a review at time T, the next onLoadNextPageData call sends
                // T. An empty page leaves the cursor unchanged.
                mPageDataLoader.setPageNextNo(result.reviews.get(result.reviews.size() - 1).reviewTime);
            }
            // Works the same way as the post list on the main screen: with count 45 and 20 reviews
            // shown, 20 < 45 keeps load-more on; an empty page or reaching 45 turns it off.
            boolean more = result.reviews != null && !result.reviews.isEmpty() && mReviewsAdapter.getDataCount() < result.count;
            if (more != mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(more);
                mReviewsAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // A toast appears only when reviews are already shown; with an empty list this
            // listener raises nothing.
            if (!mReviewsAdapter.isDataEmpty()) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * A review deleted here or in its thread leaves the list and the post's review count, which counts
     * the replies too (as the thread's replies raise it): one less for it and each of its replies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        // Events for other posts are ignored.
        if (event.momentsPostId != mPostId) {
            return;
        }
        // A review that is not in the loaded pages changes neither the list nor the count.
        int row = reviewRow(event.momentsPostReviewId);
        if (row >= 0) {
            removeReview(row);
        }
    }

    private void removeReview(int row) {
        // The review itself plus its replies come off the post's count. For example, a review with
        // 3 replies takes reviewCount from 10 to 6.
        int count = 1 + mReviewsAdapter.getData().get(row).replyCount;
        mReviewsAdapter.removeData(row);
        if (mMomentsPostBean != null) {
            // The count is clamped at 0 so it never goes negative if the local count was already
            // behind.
            mMomentsPostBean.reviewCount = Math.max(mMomentsPostBean.reviewCount - count, 0);
        }
        mReviewsAdapter.updateHeaderAndFooter();
    }

    /**
     * The review's thread returns the review with the replies it shows, which replaces its row, and
     * the post with its review count; a review deleted there leaves through its delete event.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MomentsPostReviewDetailActivity.REQUESTCODE_FROM_MOMENTS_POST_DETAIL && resultCode == RESULT_OK) {
            // The returned review is matched to its row by id. If no row matches, the returned
            // post is ignored as well.
            MomentsPostReviewBean review = (MomentsPostReviewBean) data.getSerializableExtra(MomentsPostReviewDetailActivity.MOMENTS_POST_REVIEW_BEAN);
            MomentsPostBean post = (MomentsPostBean) data.getSerializableExtra(MomentsPostReviewDetailActivity.MOMENTS_POST_BEAN);
            int row = reviewRow(review.id);
            if (row >= 0) {
                // The returned review replaces the one held in that row, replies included.
                mReviewsAdapter.updateData(row, review);
                if (post != null) {
                    mMomentsPostBean = post;
                    mReviewsAdapter.updateHeaderAndFooter();
                }
            }
        }
    }

    /**
     * Searches the loaded reviews in order and returns the first row whose id matches, or -1 if
     * none does.
     */
    private int reviewRow(long reviewId) {
        List<MomentsPostReviewBean> reviews = mReviewsAdapter.getData();
        for (int i = 0; i < reviews.size(); i++) {
            if (reviews.get(i).id == reviewId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // When the input bar handles the back key, the screen stays open; otherwise back behaves
        // as usual.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unregisters to match the registration made in onPostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mPostController);
        cancelController(mLastController);
        mCommentInputBar.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mReviewsAdapter);
    }

    private void openUser(UserBean user) {
        if (user != null) {
            UserSpaceActivity.launch(getActivity(), user.uid, user);
        }
    }

    private void openReview(MomentsPostReviewBean review, boolean isShowKeyboard) {
        // The request code routes the thread's result back to onActivityResult. isShowKeyboard is
        // true for reply and review taps and false for item and "more" taps.
        MomentsPostReviewDetailActivity.launch(getActivity(), mMomentsId, mMomentsPostBean, review, isShowKeyboard,
                MomentsPostReviewDetailActivity.REQUESTCODE_FROM_MOMENTS_POST_DETAIL, true);
    }

    private class DetailItem extends MomentsPostDetailItem {
        DetailItem() {
            super(MomentsPostDetailActivity.this, mRecyclerView);
        }

        @Override
        public boolean isShowCircleInfo() {
            return isShowCircleInfo;
        }

        @Override
        public MomentsPostBean getMomentsPostBean() {
            return mMomentsPostBean;
        }

        @Override
        public void onClickCircle() {
            if (mMomentsPostBean != null && mMomentsPostBean.circle != null) {
                MomentsDetailActivity.launch(getActivity(), mMomentsPostBean.circle, 0);
            }
        }

        @Override
        public void onClickUser() {
            if (mMomentsPostBean != null) {
                openUser(mMomentsPostBean.user);
            }
        }

        @Override
        public void onClickImage(int position) {
            if (mMomentsPostBean != null && mMomentsPostBean.hasImage()) {
                // Builds an array of image URLs in the post's order, so position points at the
                // tapped image.
                String[] urls = new String[mMomentsPostBean.imageUrls.size()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = mMomentsPostBean.imageUrls.get(i).image;
                }
                ShowImagesActivity.launchToPosition(getActivity(), urls, position);
            }
        }

        @Override
        public void onLongClickContent() {
        }

        @Override
        public int getLoadingViewHeight() {
            return 300;
        }

        @Override
        public void onClickLoadFailView() {
            // Retrying from the failure view reloads both the post and the first review page
            // without cache.
            loadPost(false);
            mPageDataLoader.loadFirstPageData(false);
        }
    }

    private class ReviewsAdapter extends CommonRcvAdapter<MomentsPostReviewBean> {

        ReviewsAdapter() {
            super(null);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mDetailItem;
        }

        @Override
        public AdapterItem<MomentsPostReviewBean> onCreateItem(int itemViewType) {
            return new MomentsPostReviewItem() {
                @Override
                public void onClickUser(MomentsPostReviewReplyBean model, UserBean user) {
                    openUser(user);
                }

                @Override
                public void onClickUser(MomentsPostReviewBean model) {
                    openUser(model.user);
                }

                @Override
                public void onClickMore(MomentsPostReviewBean model) {
                    openReview(model, false);
                }

                @Override
                public void onClickReply(MomentsPostReviewBean model, MomentsPostReviewReplyBean momentsPostReviewReplyBean) {
                    openReview(model, true);
                }

                @Override
                public void onLongClickReply(MomentsPostReviewBean model, MomentsPostReviewReplyBean momentsPostReviewReplyBean) {
                }

                @Override
                public MomentsPostBean getMomentsPostBean() {
                    return mMomentsPostBean;
                }

                @Override
                public void onClickDelete(MomentsPostReviewBean model) {
                    // The delete is sent without waiting for a result, and the row is removed at
                    // once. If a delete event for the same review arrives later, reviewRow no
                    // longer finds it, so the count is not lowered twice.
                    MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(), mMomentsId, mPostId, model.id, null);
                    List<MomentsPostReviewBean> reviews = getData();
                    // The row is found by indexOf on the row's own object rather than by id.
                    int index = reviews.indexOf(model);
                    if (index >= 0) {
                        removeReview(index);
                    }
                }

                @Override
                public void onLongClickContent(MomentsPostReviewBean model) {
                }

                @Override
                public void onClickReview(MomentsPostReviewBean model) {
                    openReview(model, true);
                }

                @Override
                public void onClickImage(MomentsPostReviewBean model) {
                    if (model.hasImage()) {
                        // Only the review's first image opens in the viewer.
                        ShowImagesActivity.launch(getActivity(), model.imageUrls.get(0).image);
                    }
                }

                @Override
                public void onClickItem(MomentsPostReviewBean model, int position) {
                    openReview(model, false);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // No footer shows while the list is empty, even if load-more is still enabled.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
