/*
 * Shows the comments on the user's content as a paged list. A PageDataLoader asks UserController
 * for each page, cancelling the previous request first. The listener from getCommentsListener puts
 * the rows into CommentsListAdapter, replacing them for the first page and appending later ones.
 * The first load starts from onCheckData, with cache allowed, and only while the list is empty;
 * pull-to-refresh reloads page one without cache. Each reply's count decides whether more pages
 * exist, and that drives the load-more footer the adapter shows through hasFootView.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.adapteritem.CommentMessageCommonItem;
import callara.client.android.petstar.ui.message.adapteritem.CommentMessageReviewExpertHelpItem;
import callara.client.android.petstar.ui.message.adapteritem.CommentMessageReviewItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * Paged list of the comments other users left on the current user's content (the comment entry of
 * the message list). Share, adopt and mate comments (types 1-3) use the common row, moments post,
 * news and party comments (4, 6, 7) the review row, expert help comments (5) the help row.
 */
public class CommentMessagesActivity extends PetstarActivity {

    /**
     * Request the loader started last. Each new page request cancels it first, and onRelease
     * cancels it too, so only one comments request is tracked at a time.
     */
    private Controller mLastController;

    private PageDataLoader<GetUserCommentsBean> mCommentsPageDataLoader;

    private RecyclerView mRecyclerView;
    private CommentsListAdapter mCommentsAdapter;

    /**
     * A null activity is ignored, so callers need not check it.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, CommentMessagesActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_user_comments);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.comments_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), -3355444));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing false skips the cache, so a refresh does not use cached data.
                mCommentsPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last argument is 5 when Wi-Fi is connected and 2 otherwise.
        mCommentsPageDataLoader = new PageDataLoader<GetUserCommentsBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetUserCommentsBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                cancelController(mLastController);
                // needCache comes from the caller: true from onCheckData, false from
                // pull-to-refresh.
                mLastController = UserController.getInstance().getUserComments(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserCommentsBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mLastController);
                // Later pages never ask for cache.
                mLastController = UserController.getInstance().getUserComments(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mCommentsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mCommentsPageDataLoader.setDepositLoadingView(loadingView);
        // Results of both kinds of page request reach the listener built by getCommentsListener.
        mCommentsPageDataLoader.setDelegateLoadListener(getCommentsListener());
        // Starts with no rows; the listener fills it.
        mCommentsAdapter = new CommentsListAdapter(null);
        mRecyclerView.setAdapter(mCommentsAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when nothing is shown and no load is running, so repeated checks neither
        // reload a filled list nor start a second request.
        if (mCommentsAdapter.isDataEmpty() && !mCommentsPageDataLoader.isLoadingData()) {
            mCommentsPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels a page request that is still running when the activity is released.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCommentsAdapter != null) {
            // Releases the adapter when the activity is destroyed.
            mCommentsAdapter.release();
        }
    }

    private Listener<GetUserCommentsBean> getCommentsListener() {
        return new Listener<GetUserCommentsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserCommentsBean result) {
                // Cached rows are shown only for the first page and only when non-empty, so an
                // empty cache leaves the list as it is.
                if (result.comments != null && !result.comments.isEmpty() && mCommentsPageDataLoader.isLoadFirstData()) {
                    mCommentsAdapter.setData(result.comments);
                }
            }

            @Override
            public void onNext(Controller controller, GetUserCommentsBean result) {
                if (result == null) {
                    return;
                }
                // A first-page reply replaces the rows, which also drops rows kept from a cached
                // or earlier load. Later replies are appended, and a null list on them is skipped.
                if (mCommentsPageDataLoader.isLoadFirstData()) {
                    mCommentsAdapter.setData(result.comments);
                } else if (result.comments != null) {
                    mCommentsAdapter.addDatas(result.comments);
                }
                // More pages while the reply had rows and fewer rows are held than the count.
                boolean more = result.comments != null && !result.comments.isEmpty()
                        && mCommentsAdapter.getDataCount() < result.count;
                // Only a change is applied, and updateHeaderAndFooter refreshes the footer because
                // hasFootView reads this flag. Example with count 45 and 20 rows per reply: after
                // 20 and then 40 rows, more stays true. The third reply of 5 rows brings the total
                // to 45, which is not below 45, so more turns false and the footer goes.
                if (more != mCommentsPageDataLoader.isLoadMoreEnabled()) {
                    mCommentsPageDataLoader.setLoadMoreEnabled(more);
                    mCommentsAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data view appears only when the finished load left the list empty.
                if (mCommentsAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUINoDataVisible(getString(R.string.message_comments_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the error replaces the list area; with rows already shown, it is
                // only a toast, so the list stays visible.
                if (mCommentsAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.message_comments_title));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * A tap on a commenter would open his space (UserSpaceActivity), which is not in the build yet;
     * until then it does nothing.
     */
    private void onClickCommentUser(UserCommentBean model) {
    }

    private class CommentsListAdapter extends CommonRcvAdapter<UserCommentBean> {

        protected CommentsListAdapter(List<UserCommentBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, UserCommentBean model) {
            // Maps comment type to view type: 5 gives 2; 4, 6 and 7 give 1; every other type,
            // including any unknown one, falls to 0.
            if (model.type == 5) {
                return 2;
            } else if (model.type == 4 || model.type == 6 || model.type == 7) {
                return 1;
            }
            return 0;
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            // View types here must match getItemType: 2 and 1 have their own rows, and anything
            // else gets the common row.
            if (viewType == 2) {
                return new CommentMessageReviewExpertHelpItem() {
                    @Override
                    public void onClickIcon(UserCommentBean model) {
                        onClickCommentUser(model);
                    }
                };
            } else if (viewType == 1) {
                return new CommentMessageReviewItem() {
                    @Override
                    public void onClickIcon(UserCommentBean model) {
                        onClickCommentUser(model);
                    }
                };
            }
            // The common row reports user taps through onClickUser rather than onClickIcon.
            return new CommentMessageCommonItem() {
                @Override
                public void onClickUser(UserCommentBean model) {
                    onClickCommentUser(model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer needs both more pages and at least one row, so an empty list never shows
            // a load-more footer.
            return mCommentsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer item is built with the RecyclerView it belongs to.
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
