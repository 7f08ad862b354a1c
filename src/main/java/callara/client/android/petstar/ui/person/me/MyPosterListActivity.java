/*
 * Lists the signed-in user's own posts page by page and opens each one in its detail screen on
 * tap. PageDataLoader fetches pages through UserController.getMyPosts and hands them to
 * PosterListAdapter through the CommonPageDataListener delegate. The adapter turns PosterBean.type
 * into one of six row kinds, using for help and circle posts whether the nested bean has an image.
 * Each row's tap reads its nested bean and opens the matching detail, and it does nothing when
 * that bean is missing. Only the latest page request is kept, and onRelease cancels it.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.PosterListBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterAdoptItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterHelpImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterHelpItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterMateItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterMomentImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterMomentItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * The user's own posts, newest first and paged: adopt and mate posts, expert help questions and
 * circle posts, each kind in its own row (help and circle posts with a picture in the picture
 * row).
 */
public class MyPosterListActivity extends PetstarActivity {
    /** PosterBean.type of each kind of post. */
    private static final int TYPE_HELP = 1;
    private static final int TYPE_ADOPT = 2;
    private static final int TYPE_MATE = 3;

    /**
     * Adapter view types; they only need to be distinct, and each maps to one row class in
     * onCreateItem. Help questions and circle posts each take two types, plain or with a picture.
     */
    private static final int ITEM_MOMENT = 0;
    private static final int ITEM_MOMENT_IMAGE = 1;
    private static final int ITEM_ADOPT = 2;
    private static final int ITEM_MATE = 3;
    private static final int ITEM_HELP = 4;
    private static final int ITEM_HELP_IMAGE = 5;

    private RecyclerView mRecyclerView;
    private PosterListAdapter mAdapter;
    private PageDataLoader<PosterListBean> mPageDataLoader;
    /**
     * The page request started last, cancelled when the next one starts or when the screen is
     * released.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MyPosterListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poster_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_title));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // The last argument depends on whether wifi is connected when the screen is created; it is
        // not checked again.
        mPageDataLoader = new PageDataLoader<PosterListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<PosterListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Only the newest request is kept: the previous one is cancelled before the new
                // one starts.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<PosterListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages always pass false for the cache flag; only the first page passes on
                // the loader's needCache value.
                mLastController = UserController.getInstance().getMyPosts(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        // The delegate tells the shared page listener which loader and adapter to fill, how to
        // pull the posts out of a response, and which tip to show when there are none.
        mPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<PosterListBean, PosterBean>() {
            @Override
            public PageDataLoader<PosterListBean> getPageDataLoader() {
                return mPageDataLoader;
            }

            @Override
            public IAdapter<PosterBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public List<PosterBean> getListData(PosterListBean data) {
                return data.posts;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.my_poster_empty;
            }
        });
        // The delegate reads mAdapter only when a page arrives, so creating the adapter after the
        // loader is enough.
        mAdapter = new PosterListAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads the first page only when the list is empty and no load is running, so coming back
        // to a filled list does not fetch it again.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdapter is assigned only at the end of onCreate, hence the null check.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    private void openHelp(PosterBean data) {
        // Both help row kinds share this; a post whose help bean is missing makes the tap do
        // nothing.
        ExpertHelpBean help = data.getExpertHelpBean();
        if (help != null) {
            ExpertHelpDetailActivity.launch(getActivity(), help.id);
        }
    }

    /** A circle post opens in its circle, which the detail names. */
    private void openMoment(PosterBean data) {
        MomentsPostBean post = data.getMomentsPostBean();
        if (post != null) {
            // A post without a circle passes 0 as the circle id; a missing post bean makes the tap
            // do nothing.
            MomentsPostDetailActivity.launch(getActivity(), post.circle == null ? 0 : post.circle.id, post.id, true);
        }
    }

    private class PosterListAdapter extends CommonRcvAdapter<PosterBean> {

        PosterListAdapter() {
            super(null);
        }

        @Override
        public int getItemType(int position, PosterBean model) {
            // Adopt and mate posts get one row each. Help and circle posts use the picture row
            // only when their nested bean exists and has an image; a missing bean gives the plain
            // row.
            if (model.type == TYPE_ADOPT) {
                return ITEM_ADOPT;
            } else if (model.type == TYPE_MATE) {
                return ITEM_MATE;
            } else if (model.type == TYPE_HELP) {
                return model.getExpertHelpBean() != null && model.getExpertHelpBean().hasImage() ? ITEM_HELP_IMAGE : ITEM_HELP;
            }
            // Any other type is a circle post.
            return model.getMomentsPostBean() != null && model.getMomentsPostBean().hasImage() ? ITEM_MOMENT_IMAGE : ITEM_MOMENT;
        }

        @Override
        public AdapterItem<PosterBean> onCreateItem(int itemViewType) {
            switch (itemViewType) {
                case ITEM_ADOPT:
                    return new MyPosterAdoptItem() {
                        @Override
                        public void onClickItem(PosterBean data, int position) {
                            // A missing adopt bean makes the tap do nothing; the mate row below
                            // follows the same rule.
                            AdoptDetailBean adopt = data.getAdoptDetailBean();
                            if (adopt != null) {
                                AdoptDetailActivity.launch(getActivity(), adopt.id);
                            }
                        }
                    };
                case ITEM_MATE:
                    return new MyPosterMateItem() {
                        @Override
                        public void onClickItem(PosterBean data, int position) {
                            MateDetailBean mate = data.getMateDetailBean();
                            if (mate != null) {
                                MateDetailActivity.launch(getActivity(), mate.id);
                            }
                        }
                    };
                case ITEM_HELP:
                    return new MyPosterHelpItem() {
                        @Override
                        public void onClickItem(PosterBean data, int position) {
                            openHelp(data);
                        }
                    };
                case ITEM_HELP_IMAGE:
                    return new MyPosterHelpImageItem() {
                        @Override
                        public void onClickItem(PosterBean data, int position) {
                            openHelp(data);
                        }
                    };
                case ITEM_MOMENT_IMAGE:
                    return new MyPosterMomentImageItem() {
                        @Override
                        public void onClickItem(PosterBean data, int position) {
                            openMoment(data);
                        }
                    };
                // ITEM_MOMENT and any other value get the plain circle post row.
                default:
                    return new MyPosterMomentItem() {
                        @Override
                        public void onClickItem(PosterBean data, int position) {
                            openMoment(data);
                        }
                    };
            }
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only when paging is enabled, at least one post is shown and a load
            // is running, so the first page's loading uses the loading view instead.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
