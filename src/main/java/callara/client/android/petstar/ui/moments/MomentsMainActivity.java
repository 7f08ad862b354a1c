/*
 * Builds the circles' main screen as one RecyclerView: a head item showing ads, the user's circles
 * and recommended circles, followed by pages of recommended posts. Three separate requests feed
 * it. Ads load once in onPostCreate. Circles load in onCheckData and on pull-to-refresh. Post
 * pages come from a PageDataLoader that hands its results to mPostsListener. Each result is stored
 * in a field that HeadItem's getters read, and updateHeaderAndFooter then redraws the head. The
 * circles and post requests each keep their handle in a field, which is cancelled before the next
 * request of that kind and again in onRelease.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsHotPostItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsMainHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * The circles' main list: the head (banners, the events entry, my circles and recommended circles
 * to join), then the recommended posts of all circles, the hottest first.
 */
public class MomentsMainActivity extends PetstarActivity {
    /** The ads' place on the circles' main list. */
    private static final int AD_PLACE_MOMENTS = 7;

    private RecyclerView mRecyclerView;
    private HeadItem mHeadItem;
    private PostsAdapter mPostsAdapter;
    private PageDataLoader<GetMomentRecommondPostListBean> mPageDataLoader;
    /**
     * Null until the first circles result arrives; onCheckData uses that to decide whether the
     * cache may be used.
     */
    private MomentsMainCirclesBean mCirclesBean;
    private List<AdBean> mAds;
    /**
     * Flipped by the head's arrow and read back by HeadItem to choose between all circles and the
     * shorter list.
     */
    private boolean isShowAllCircles;
    private Controller mCirclesController;
    /**
     * Shared by first-page and next-page requests, so starting either one cancels whichever post
     * request is still running.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        // A null activity opens nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsMainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_main);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_main_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, redrawing the head or replacing the rows runs no change
        // animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh skips the cache for both circles and posts; ads are not reloaded.
                loadCircles(false);
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        mHeadItem = new HeadItem(getContext(), mRecyclerView);
        mPageDataLoader = new PageDataLoader<GetMomentRecommondPostListBean>(mRecyclerView, false, 20, 3) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentRecommondPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Posts are paged by page number; the pageNextNo cursor is not used on this
                // screen.
                mLastController = MomentsController.getInstance().getMomentsRecommendPostsList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentRecommondPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsRecommendPostsList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        // The loader shows its loading and failure states inside the head item, drives the
        // pull-to-refresh view and forwards every page result to mPostsListener.
        mPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(mPostsListener);
        mPostsAdapter = new PostsAdapter();
        mRecyclerView.setAdapter(mPostsAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Cached ads and fresh ads both go through onNext. A null result keeps the ads already
        // shown, while any other result replaces them and redraws the head.
        BusinessControllers.getInstance().getAdverts(getLoginAccount(), true, false, AD_PLACE_MOMENTS, new Listener<AdListBean>() {
            @Override
            public void onCacheComplete(Controller controller, AdListBean result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, AdListBean result) {
                if (result != null) {
                    mAds = result.ads;
                    mPostsAdapter.updateHeaderAndFooter();
                }
            }
        });
        // The first page may come from cache here; later reloads pass false.
        mPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Circles joined or left on the screens opened from here show when coming back.
        loadCircles(mCirclesBean == null);
    }

    private void loadCircles(boolean needCache) {
        cancelController(mCirclesController);
        // Cached and fresh circles take the same path. A failed load only shows a toast and leaves
        // any circles already shown in place.
        mCirclesController = MomentsController.getInstance().getMomentsHomePageList(getLoginAccount(), needCache, new Listener<MomentsMainCirclesBean>() {
            @Override
            public void onCacheComplete(Controller controller, MomentsMainCirclesBean result) {
                onNext(controller, result);
            }

            @Override
            public void onNext(Controller controller, MomentsMainCirclesBean result) {
                if (result != null) {
                    mCirclesBean = result;
                    mPostsAdapter.updateHeaderAndFooter();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private final Listener<GetMomentRecommondPostListBean> mPostsListener = new Listener<GetMomentRecommondPostListBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMomentRecommondPostListBean result) {
            // A cached page is applied only while the first page is loading, so it never replaces
            // pages already appended by load-more.
            if (result != null && mPageDataLoader.isLoadFirstData()) {
                mPostsAdapter.setData(result.posts);
            }
        }

        @Override
        public void onNext(Controller controller, GetMomentRecommondPostListBean result) {
            if (result == null) {
                return;
            }
            // Only a fresh result clears the head's loading state; a cached one leaves it showing.
            mHeadItem.setLoading(false);
            if (mPageDataLoader.isLoadFirstData()) {
                mPostsAdapter.setData(result.posts);
            } else if (result.posts != null) {
                mPostsAdapter.addDatas(result.posts);
            }
            // More pages exist only while the last page was non-empty and fewer posts are shown
            // than the server's count. For example, with count 45, after a page of 20 we have 20 <
            // 45, so more is true; after the third page brings the total to 45, 45 < 45 is false
            // and load-more stops.
            boolean more = result.posts != null && !result.posts.isEmpty() && mPostsAdapter.getDataCount() < result.count;
            // The footer is redrawn only when the flag actually changes, not after every page.
            if (more != mPageDataLoader.isLoadMoreEnabled()) {
                mPageDataLoader.setLoadMoreEnabled(more);
                mPostsAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (mPostsAdapter.isDataEmpty()) {
                // The no-posts message appears only if the list is still empty once loading ends.
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.moments_no_post));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown, the failure view in the head offers a retry. With posts already
            // shown, a toast reports the error and the list stays.
            if (mPostsAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        // Both pending requests are cancelled so their listeners do not touch the screen after
        // release.
        cancelController(mCirclesController);
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCommonAdapter(mPostsAdapter);
    }

    /**
     * Connects the head item to the activity's fields, so the head always draws the latest ads and
     * circles and its clicks change this screen.
     */
    private class HeadItem extends MomentsMainHeadItem {
        HeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public boolean isShowAllCircles() {
            return isShowAllCircles;
        }

        @Override
        public MomentsMainCirclesBean getMomentsMainHeadBean() {
            return mCirclesBean;
        }

        @Override
        public List<AdBean> getAdsData() {
            return mAds;
        }

        @Override
        public void onClickArrow() {
            // The arrow toggles between all of the user's circles and the short list, redrawing
            // only that part.
            isShowAllCircles = !isShowAllCircles;
            updateMyCircles();
        }

        @Override
        public void onJoinMoment(MomentsRecommendBean momentsRecommendBean) {
            // On success the circles are reloaded without cache, so the head shows the new
            // membership. On failure only a toast is shown.
            MomentsController.getInstance().joinMoments(getLoginAccount(), momentsRecommendBean.circle, momentsRecommendBean.postCount, new Listener<Boolean>() {
                @Override
                public void onComplete(Controller controller) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_join_success));
                    loadCircles(false);
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            });
        }

        @Override
        public Activity getCurrentActivity() {
            return getActivity();
        }

        @Override
        public int getLoadingViewHeight() {
            return 200;
        }

        @Override
        public void onClickLoadFailView() {
            // Retrying from the failure view reloads the first page without cache.
            mPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Always has the head item; the load-more footer comes and goes with the loader's flag.
     */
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
            return mHeadItem;
        }

        @Override
        public AdapterItem<MomentsPostBean> onCreateItem(int itemViewType) {
            return new MomentsHotPostItem() {
                @Override
                public void onClickItem(MomentsPostBean model, int position) {
                    // A post without a circle opens with circle id 0; true asks the detail screen
                    // to show which circle the post is in.
                    MomentsPostDetailActivity.launch(getActivity(), model.circle == null ? 0 : model.circle.id, model.id, true);
                }

                @Override
                public void onClickImage(MomentsPostBean model, String[] images, int index) {
                    ShowImagesActivity.launchToPosition(getActivity(), images, index);
                }

                @Override
                public void onClickUserInfo(MomentsPostBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickMoments(MomentsPostBean model, MomentsBean moments) {
                    MomentsDetailActivity.launch(getActivity(), moments, 0);
                }

                @Override
                public boolean isShowSeparationHotLine() {
                    // The hot posts' heading sits above the first of them.
                    return position == 0;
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
