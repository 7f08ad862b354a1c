/*
 * Shows one circle as a list whose head is a MomentsDetailItem and whose rows are its posts.
 * onCreate seeds the head from the intent and wires a PageDataLoader that pages through posts
 * using the last reply time as a cursor. onPostCreate registers on the event bus, then loads the
 * detail and the first page, cached data first. mPostsListener fills mTopPosts and the adapter,
 * and turns the load-more footer on or off. Event handlers patch the join state, the post count
 * and the list after changes elsewhere, and onRelease cancels both requests and unregisters.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsDetailItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * One circle: its info, banners, pinned posts and join button in the head, then its posts by
 * last reply, newest first. The title bar's right button writes a post.
 */
public class MomentsDetailActivity extends PetstarActivity {
    /**
     * Category passed to every post-list request and reported by each post row.
     */
    private static final int TYPE_ALL_POSTS = 1;

    /**
     * Replaced by the fresher circle whenever a detail result arrives; its id keys every request
     * and event check.
     */
    private MomentsBean mMoments;
    private MomentsDetailBean mMomentsDetailBean;
    /**
     * Filled only by a first-page result; the head item reads this list directly.
     */
    private final List<MomentsPostBean> mTopPosts = new ArrayList<MomentsPostBean>();

    private RecyclerView mRecyclerView;
    private MomentsDetailItem mDetailItem;
    private PostsAdapter mPostsAdapter;
    private PageDataLoader<GetMomentsPostListBean> mPageDataLoader;
    /**
     * Each request is kept so a newer one can cancel it before starting; mLastController serves
     * first and next pages alike, so a refresh cancels an in-flight next page.
     */
    private Controller mDetailController;
    private Controller mLastController;

    public static void launch(Activity activity, MomentsBean moments, int postCount) {
        if (activity != null && moments != null) {
            activity.startActivity(new Intent(activity, MomentsDetailActivity.class)
                    .putExtra("moments", moments).putExtra("postCount", postCount));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMoments = (MomentsBean) getIntent().getSerializableExtra("moments");
        // Without a circle there is no id to load, so the screen closes at once.
        if (mMoments == null) {
            finish();
            return;
        }
        // Until the detail arrives the head shows what the caller knew.
        mMomentsDetailBean = new MomentsDetailBean();
        mMomentsDetailBean.circle = mMoments;
        mMomentsDetailBean.postCount = getIntent().getIntExtra("postCount", 0);
        setContentView(R.layout.activity_moments_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(mMoments.circleName);
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.moments_post_publish));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                MomentsPostPublishActivity.launch(getActivity(), mMoments.id);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads both the head and the first page and skips the cache.
                loadDetail(false);
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        mDetailItem = new DetailItem();
        // The page cursor is the reply time of the last post shown.
        mPageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView, false, 20, 3) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // The first page always starts from cursor 0 and ignores pageNextNo; later pages
                // resume from the cursor set in show.
                mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), needCache, mMoments.id, TYPE_ALL_POSTS, 0, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), false, mMoments.id, TYPE_ALL_POSTS, pageNextNo, pageSize, listener);
            }
        };
        // The loader shows its loading, empty and failure states inside the head item, so the
        // circle's info stays visible above them.
        mPageDataLoader.setDepositLoadingViewHeadItem(mDetailItem);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(mPostsListener);
        mPostsAdapter = new PostsAdapter();
        // Set after the loader exists, because the adapter's footer check reads mPageDataLoader.
        mRecyclerView.setAdapter(mPostsAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here rather than in onCreate, so an early finish() in onCreate never
        // registers this screen on the bus.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        loadDetail(true);
        mPageDataLoader.loadFirstPageData(true);
    }

    private void loadDetail(boolean needCache) {
        cancelController(mDetailController);
        // Cached and network results go through the same onNext, so the head may update twice. A
        // result without a circle is ignored and the head keeps what it had.
        mDetailController = MomentsController.getInstance().getMomentsDetail(getLoginAccount(), needCache, mMoments.id, new Listener<MomentsDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, MomentsDetailBean result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, MomentsDetailBean result) {
                if (result != null && result.circle != null) {
                    mMomentsDetailBean = result;
                    mMoments = result.circle;
                    mPostsAdapter.updateHeaderAndFooter();
                }
            }
        });
    }

    private final Listener<GetMomentsPostListBean> mPostsListener = new Listener<GetMomentsPostListBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMomentsPostListBean result) {
            // A cached page is shown only while the first page is loading, so cached data never
            // gets appended to a list that is already paged.
            if (result != null && mPageDataLoader.isLoadFirstData()) {
                show(result);
            }
        }

        @Override
        public void onNext(Controller controller, GetMomentsPostListBean result) {
            if (result == null) {
                return;
            }
            show(result);
            // A full page means more may follow. Example: with a page size of 20, a page of 20
            // posts keeps load-more on, and a page of 12 turns it off. The footer is rebuilt only
            // when that state changes.
            boolean more = result.posts != null && result.posts.size() >= mPageDataLoader.getPageSize();
            if (more != mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(more);
                mPostsAdapter.updateHeaderAndFooter();
            }
        }

        private void show(GetMomentsPostListBean result) {
            // A first page replaces everything, pinned posts included; later pages only append
            // posts and leave the pinned posts alone.
            if (mPageDataLoader.isLoadFirstData()) {
                mTopPosts.clear();
                if (result.topPosts != null) {
                    mTopPosts.addAll(result.topPosts);
                }
                mPostsAdapter.setData(result.posts);
                mPostsAdapter.updateHeaderAndFooter();
            } else if (result.posts != null) {
                mPostsAdapter.addDatas(result.posts);
            }
            if (result.posts != null && !result.posts.isEmpty()) {
                // The next page's cursor is the reply time of the last post received; an empty
                // page leaves the cursor as it was.
                mPageDataLoader.setPageNextNo(result.posts.get(result.posts.size() - 1).replyTime);
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The empty message appears only when no posts are shown at all, whichever page just
            // finished.
            if (mPostsAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.moments_no_post));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing to show, the error replaces the list; otherwise the loaded posts stay
            // and the error is only toasted.
            if (mPostsAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // Only events for this circle change the head; the join state is set locally without a
        // reload.
        if (event.moments != null && event.moments.id == mMoments.id) {
            mMomentsDetailBean.setJoin(true);
            mPostsAdapter.updateHeaderAndFooter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (event.momentsId == mMoments.id) {
            mMomentsDetailBean.setJoin(false);
            mPostsAdapter.updateHeaderAndFooter();
        }
    }

    /** A post written from this screen's publish button comes first in the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        // The new post also raises the head's post count by one, so the count matches the list
        // without a reload.
        if (event.momentsId == mMoments.id && event.momentsPostBean != null) {
            mPostsAdapter.insertData(0, event.momentsPostBean);
            mMomentsDetailBean.postCount++;
            mPostsAdapter.updateHeaderAndFooter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        // Only the paged list is searched, and only the first post with that id is removed.
        List<MomentsPostBean> posts = mPostsAdapter.getData();
        for (int i = 0; posts != null && i < posts.size(); i++) {
            if (posts.get(i).id == event.momentsPostId) {
                mPostsAdapter.removeData(i);
                break;
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unregistered in the same place both requests are cancelled, so no event or result
        // reaches the screen after release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mDetailController);
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released after the rest of the teardown in super.onDestroy().
        releaseCommonAdapter(mPostsAdapter);
    }

    private void openPost(MomentsPostBean post) {
        MomentsPostDetailActivity.launch(getActivity(), mMoments.id, post.id, false);
    }

    private class DetailItem extends MomentsDetailItem {
        DetailItem() {
            super(MomentsDetailActivity.this, mRecyclerView);
        }

        @Override
        public MomentsDetailBean getMomentsDetailBean() {
            return mMomentsDetailBean;
        }

        @Override
        public List<MomentsPostBean> getTopMomentsPost() {
            return mTopPosts;
        }

        @Override
        public void onClickTopLayout() {
            MomentsInfoActivity.launch(getActivity(), mMomentsDetailBean);
        }

        @Override
        public void onClickAdView(AdBean adModel) {
            Intent intent = IntentUtils.openLink(adModel.redirectUrl);
            // Starting an intent that no installed app can handle throws
            // ActivityNotFoundException, so the link is opened only when something resolves it.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        @Override
        public void onClickTopPost(MomentsPostBean momentsPostBean) {
            openPost(momentsPostBean);
        }

        @Override
        public void onClickJoinButton() {
            // No listener is passed, so nothing here reacts to the call directly; the head's join
            // state changes only in the join and quit event handlers.
            if (mMomentsDetailBean.isJoin()) {
                MomentsController.getInstance().quitMoments(getLoginAccount(), mMoments, mMomentsDetailBean.postCount, null);
            } else {
                MomentsController.getInstance().joinMoments(getLoginAccount(), mMoments, mMomentsDetailBean.postCount, null);
            }
        }

        @Override
        public int getLoadingViewHeight() {
            return 300;
        }

        @Override
        public void onClickLoadFailView() {
            // Retrying from the failure view reloads only the first page of posts, straight from
            // the network.
            mPageDataLoader.loadFirstPageData(false);
        }
    }

    private class PostsAdapter extends CommonRcvAdapter<MomentsPostBean> {

        PostsAdapter() {
            super(null);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // The adapter always reuses the same head item, which the loader also uses for its
            // loading and failure states.
            return mDetailItem;
        }

        @Override
        public AdapterItem<MomentsPostBean> onCreateItem(int itemViewType) {
            return new MomentsPostItem() {
                @Override
                public int getCategoryType() {
                    return TYPE_ALL_POSTS;
                }

                @Override
                public void onClickUserInfo(MomentsPostBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickImage(MomentsPostBean model, String[] imagesUrl, int index) {
                    ShowImagesActivity.launchToPosition(getActivity(), imagesUrl, index);
                }

                @Override
                public void onClickItem(MomentsPostBean model, int position) {
                    openPost(model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while more pages may exist and at least one post is
            // listed, so an empty circle never shows it.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
