/*
 * Lists the signed-in user's collected items page by page, opens each one in its detail screen on
 * tap, and lets an edit mode mark rows and remove them in one request. PageDataLoader fetches
 * pages through UserController.getMyCollectList and fills FavoriteListAdapter through the
 * CommonPageDataListener delegate. The edit state is the pair mIsEditMode and mDeleteIds, which
 * the title bar, the bottom bar, the row items and onClickFavorite all share. Every change to that
 * state is followed by notifyDataSetChanged and refreshAllCheckedButtonStatus so the rows and the
 * buttons agree. setEditMode clears the marks each time it runs, so marks never outlast one edit
 * session. The pending list request and the pending delete request are kept so a newer one
 * replaces the older one and onRelease cancels both.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.CollectListBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteAdoptItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteCityShopItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMateItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMomentImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMomentItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteNewsItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteStudyItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The items the user collected, newest first and paged, each kind in its own row (help questions
 * and circle posts with a picture in the picture row). A tap opens the item; in edit mode the rows
 * get check boxes and the marked ones are dropped from the favorites together.
 */
public class MyFavoriteListActivity extends PetstarActivity {
    /** CollectBean.type of each kind of item. */
    private static final int TYPE_HELP = 1;
    private static final int TYPE_ADOPT = 2;
    private static final int TYPE_MATE = 3;
    private static final int TYPE_NEWS = 4;
    private static final int TYPE_SHOP = 5;
    private static final int TYPE_STUDY = 6;

    /**
     * Adapter view types; they only need to be distinct, and each maps to one row class in
     * onCreateItem. A help question and a circle post each split into two types, depending on
     * whether they have an image.
     */
    private static final int ITEM_HELP = 0;
    private static final int ITEM_HELP_IMAGE = 1;
    private static final int ITEM_ADOPT = 2;
    private static final int ITEM_MATE = 3;
    private static final int ITEM_NEWS = 4;
    private static final int ITEM_SHOP = 5;
    private static final int ITEM_STUDY = 6;
    private static final int ITEM_MOMENT = 7;
    private static final int ITEM_MOMENT_IMAGE = 8;

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private View mEditLayout;
    private TextView mAllCheckedView;
    private TextView mDeleteView;
    private FavoriteListAdapter mAdapter;
    private PageDataLoader<CollectListBean> mPageDataLoader;
    /**
     * The list request started last, kept so the next page request or onRelease can cancel it.
     */
    private Controller mLastController;
    /**
     * The delete request started last, cancelled when another delete starts or when the screen is
     * released.
     */
    private Controller mLastDeleteController;

    /**
     * True while rows show check boxes; a tap on a row then marks it instead of opening it.
     */
    private boolean mIsEditMode;
    /** The ids (CollectBean.id) of the rows marked for deletion. */
    private final Set<Long> mDeleteIds = new HashSet<>();

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MyFavoriteListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_list);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_favorite_title));
        // The right button starts with the edit label; setEditMode later swaps it between edit and
        // done.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.my_favorite_edit));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The same right button enters and leaves edit mode. Leaving drops any unsent
                // marks because setEditMode clears mDeleteIds.
                setEditMode(!mIsEditMode);
            }
        });

        mEditLayout = findViewById(R.id.edit_layout);
        mAllCheckedView = (TextView) findViewById(R.id.all_checked);
        mDeleteView = (TextView) findViewById(R.id.delete);
        mAllCheckedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The state is read before clearing, so this acts as a toggle. If every row was
                // marked, clearing leaves none marked; otherwise every loaded row is marked.
                // Example: with 3 of 5 rows marked, allChecked is false, so all 5 ids end up in
                // the set. Only rows loaded so far are covered, since getData holds just the
                // fetched pages.
                boolean allChecked = isAllChecked();
                mDeleteIds.clear();
                if (!allChecked) {
                    for (CollectBean collect : mAdapter.getData()) {
                        mDeleteIds.add(collect.id);
                    }
                }
                // Rows draw their check boxes from mDeleteIds, so the whole list is refreshed
                // before the button texts.
                mAdapter.notifyDataSetChanged();
                refreshAllCheckedButtonStatus();
            }
        });
        mDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                deleteChecked();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // The page loader is bound to the list, and its last argument depends on whether wifi is
        // connected. That is checked once here, when the screen is created, and not again.
        mPageDataLoader = new PageDataLoader<CollectListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<CollectListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Only the newest list request is kept: the previous one is cancelled before the
                // new one starts.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getMyCollectList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<CollectListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages always pass false for the cache flag; only the first page passes on
                // the loader's needCache value.
                mLastController = UserController.getInstance().getMyCollectList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        // The delegate tells the shared page listener which loader and adapter to fill, how to
        // pull the rows out of a response, and which tip to show when there are none.
        mPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<CollectListBean, CollectBean>() {
            @Override
            public PageDataLoader<CollectListBean> getPageDataLoader() {
                return mPageDataLoader;
            }

            @Override
            public IAdapter<CollectBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public List<CollectBean> getListData(CollectListBean data) {
                return data.collects;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.my_favorite_empty;
            }
        });
        // The delegate reads mAdapter only when a page arrives, not when the delegate is built, so
        // creating the adapter here after the loader is enough.
        mAdapter = new FavoriteListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Puts the screen in its starting state: bottom bar hidden, nothing marked, right button
        // and bottom buttons labelled.
        setEditMode(false);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads the first page only when nothing is shown and no load is running, so coming back
        // to a filled list does not fetch it again.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Both kinds of request are cancelled, so neither callback runs against a released screen.
        cancelController(mLastController);
        cancelController(mLastDeleteController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdapter is assigned only near the end of onCreate, hence the null check.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode; a second one closes the screen.
        if (mIsEditMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Enters or leaves edit mode. Marks are cleared in both directions, so entering starts with
     * nothing marked and leaving discards unsent marks. The bottom bar shows only in edit mode,
     * and the rows redraw to show or hide their check boxes.
     */
    private void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
        mDeleteIds.clear();
        mTitleBar.setRightView(PetStringUtil.getString(editMode ? R.string.my_favorite_done : R.string.my_favorite_edit));
        mEditLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        refreshAllCheckedButtonStatus();
    }

    private boolean isAllChecked() {
        // True only when the list is non-empty and the count of marks equals the count of loaded
        // rows. An empty list never counts as all checked, so the button then reads check all.
        // Counting is enough because ids are only ever added from loaded rows.
        return !mAdapter.isDataEmpty() && mDeleteIds.size() == mAdapter.getDataCount();
    }

    private void refreshAllCheckedButtonStatus() {
        mAllCheckedView.setText(PetStringUtil.getString(isAllChecked() ? R.string.my_favorite_uncheck_all : R.string.my_favorite_check_all));
        // The delete label is a format string that receives the mark count; for example, 3 marked
        // rows put 3 into its placeholder. The button is disabled while nothing is marked.
        mDeleteView.setText(String.format(PetStringUtil.getString(R.string.my_favorite_delete), mDeleteIds.size()));
        mDeleteView.setEnabled(!mDeleteIds.isEmpty());
    }

    private void deleteChecked() {
        // Nothing is sent when no row is marked.
        if (mDeleteIds.isEmpty()) {
            return;
        }
        // The marks are copied, so both the request and the later local removal use the set as it
        // was at tap time, even if marks change while the request runs.
        final List<Long> ids = new ArrayList<>(mDeleteIds);
        // Only one delete request runs at a time; a new one cancels the one before it.
        cancelController(mLastDeleteController);
        mLastDeleteController = UserController.getInstance().cancelCollects(getLoginAccount(), ids, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // A waiting dialog stays up until the answer or the error arrives.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                getDialogModule().dismissDialog();
                // The deleted rows are removed locally instead of reloading: the loaded rows are
                // copied and every row whose id was sent is dropped. Example: rows with ids 7, 8
                // and 9 and a sent list [8] leave 7 and 9.
                List<CollectBean> left = new ArrayList<>(mAdapter.getData());
                for (Iterator<CollectBean> it = left.iterator(); it.hasNext(); ) {
                    if (ids.contains(it.next().id)) {
                        it.remove();
                    }
                }
                mAdapter.setData(left);
                // Leaving edit mode clears the marks and redraws the rows without check boxes.
                setEditMode(false);
                // If every loaded row was removed, the empty tip is shown directly, since no
                // reload follows.
                if (mAdapter.isDataEmpty()) {
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.my_favorite_empty));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the marks and the edit mode stay as they were, so the user can tap
                // delete again.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /** Opens the collected item in its own screen. */
    private void open(CollectBean model) {
        // Dispatches on CollectBean.type, and each kind reads its id from the matching nested
        // bean. News and study both use the news info bean's newsId but open different screens.
        if (model.type == TYPE_HELP) {
            ExpertHelpDetailActivity.launch(getActivity(), model.getExpertHelpBean().id);
        } else if (model.type == TYPE_ADOPT) {
            AdoptDetailActivity.launch(getActivity(), model.getAdoptDetailBean().id);
        } else if (model.type == TYPE_MATE) {
            MateDetailActivity.launch(getActivity(), model.getMateDetailBean().id);
        } else if (model.type == TYPE_NEWS) {
            NewsDetailActivity.launch(getActivity(), model.getNewsInfoBean().newsId, false);
        } else if (model.type == TYPE_SHOP) {
            ShopDetailActivity.launch(getActivity(), model.getBusinessInfoBean().id, null);
        } else if (model.type == TYPE_STUDY) {
            StudyDetailActivity.launch(getActivity(), model.getNewsInfoBean().newsId);
        } else {
            // Any type not listed above is treated as a circle post; a post without a circle opens
            // with circle id 0.
            MomentsPostBean post = model.getMomentPostBean();
            MomentsPostDetailActivity.launch(getActivity(), post.circle == null ? 0 : post.circle.id, post.id, true);
        }
    }

    /**
     * Adapter over the loaded CollectBeans. It picks a row class for each kind and wires every row
     * to the activity's shared edit state through the same six callbacks.
     */
    private class FavoriteListAdapter extends CommonRcvAdapter<CollectBean> {

        FavoriteListAdapter() {
            super(null);
        }

        @Override
        public int getItemType(int position, CollectBean model) {
            if (model.type == TYPE_HELP) {
                // A help question gets the picture row only when its help bean exists and reports
                // an image; a missing bean falls back to the plain row.
                return model.getExpertHelpBean() != null && model.getExpertHelpBean().hasImage() ? ITEM_HELP_IMAGE : ITEM_HELP;
            } else if (model.type == TYPE_ADOPT) {
                return ITEM_ADOPT;
            } else if (model.type == TYPE_MATE) {
                return ITEM_MATE;
            } else if (model.type == TYPE_NEWS) {
                return ITEM_NEWS;
            } else if (model.type == TYPE_SHOP) {
                return ITEM_SHOP;
            } else if (model.type == TYPE_STUDY) {
                return ITEM_STUDY;
            }
            // Any other type is a circle post.
            return model.getMomentPostBean() != null && model.getMomentPostBean().hasImage() ? ITEM_MOMENT_IMAGE : ITEM_MOMENT;
        }

        @Override
        public AdapterItem<CollectBean> onCreateItem(int itemViewType) {
            // Every row kind gets the same hooks: taps go through onClickFavorite, check box
            // changes add or remove the row's id in mDeleteIds, and refreshAllCheckedButtonStatus
            // keeps the bottom bar in step.
            switch (itemViewType) {
                case ITEM_HELP:
                    return new MyFavoriteHelpItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            // Marks by CollectBean.id, the same id that deleteChecked later sends
                            // to cancelCollects.
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            // Rows ask for the mode when they are drawn, which is why every mode
                            // switch refreshes the whole list.
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_HELP_IMAGE:
                    return new MyFavoriteHelpImageItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_ADOPT:
                    return new MyFavoriteAdoptItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_MATE:
                    return new MyFavoriteMateItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_NEWS:
                    return new MyFavoriteNewsItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_SHOP:
                    return new MyFavoriteCityShopItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_STUDY:
                    return new MyFavoriteStudyItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                case ITEM_MOMENT_IMAGE:
                    return new MyFavoriteMomentImageItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
                // ITEM_MOMENT and any other value get the plain circle post row.
                default:
                    return new MyFavoriteMomentItem() {
                        @Override
                        public void onClickItem(CollectBean model, int position) {
                            onClickFavorite(model);
                        }

                        @Override
                        public void refreshAllCheckedButtonStatus() {
                            MyFavoriteListActivity.this.refreshAllCheckedButtonStatus();
                        }

                        @Override
                        public void delete(CollectBean model) {
                            mDeleteIds.add(model.id);
                        }

                        @Override
                        public boolean isDelete(CollectBean model) {
                            return mDeleteIds.contains(model.id);
                        }

                        @Override
                        public boolean isEditMode() {
                            return mIsEditMode;
                        }

                        @Override
                        public void unDelete(CollectBean model) {
                            mDeleteIds.remove(model.id);
                        }
                    };
            }
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only when paging is enabled, at least one row is shown and a load
            // is running. While the first page loads there are no rows yet, so the loading view is
            // shown instead of the footer.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /** A tap on a row: in edit mode it marks or unmarks the row, otherwise it opens the item. */
    private void onClickFavorite(CollectBean model) {
        if (mIsEditMode) {
            // Set.remove returns false when the id was not marked, so this one call unmarks a
            // marked row and otherwise marks it.
            if (!mDeleteIds.remove(model.id)) {
                mDeleteIds.add(model.id);
            }
            mAdapter.notifyDataSetChanged();
            refreshAllCheckedButtonStatus();
        } else {
            open(model);
        }
    }
}
