/*
 * Shows a pull-to-refresh, paged list of expert help questions and, on the top level only, a
 * four-column grid of help categories. One activity serves two modes, chosen by the category_type
 * extra: 0 gives the grid, the search bar and the whole list, and any other value hides both and
 * shows an entry to that category's experts. onCheckData starts the category load and the first
 * page when their adapters are empty. PageDataLoader calls back into load, which picks the plain
 * list or the search request from mKeyword, and CommonPageDataListener hands each page to
 * HelpAdapter. The category icons gathered by showCategories are shared with the list rows through
 * mCategoryIcons.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertClassifyHelpItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpItem;
import callara.client.android.petstar.ui.services.help.adapteritem.HelpCategoryItem;
import callara.client.android.petstar.ui.services.help.adapteritem.SearchExpertHelpItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The expert help questions, latest answered first, under the help categories, with a search of
 * the questions. A category opens the same screen for its own questions, where its experts are a
 * tap away and a new question takes the category; a search shows its results with the keyword
 * marked.
 */
public class ExpertHelpActivity extends PetstarActivity {
    /**
     * Intent extra keys written by the launch methods and read back in onCreate.
     */
    private static final String CATEGORY_TYPE = "category_type";
    private static final String CATEGORY_NAME = "category_name";

    /** 0 for all the categories. */
    private int mCategoryType;
    /**
     * Title of a category screen, also passed on to the expert list and the publish screen; null
     * on the top level.
     */
    private String mCategoryName;
    /** Not empty while search results show. */
    private String mKeyword;
    /**
     * Category type to icon URL, rebuilt by showCategories and read by the all-questions and
     * search rows. It stays empty on a category screen, because categories load only on the top
     * level.
     */
    private final Map<Integer, String> mCategoryIcons = new HashMap<>();

    private EditText mSearchEdit;
    private CategoryAdapter mCategoryAdapter;
    private HelpAdapter mAdapter;
    private PageDataLoader<GetExpertHelpListBean> mPageDataLoader;
    /**
     * The list request in flight. load cancels it before starting another, so only the newest list
     * request is kept.
     */
    private Controller mLastController;
    /**
     * The category request in flight, replaced on each loadCategories.
     */
    private Controller mCategoryController;

    /**
     * No extras are set, so onCreate reads category type 0 and opens the top level.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class));
        }
    }

    /** The questions of one category. */
    public static void launch(Activity activity, int categoryType, String categoryName) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class).putExtra(CATEGORY_TYPE, categoryType)
                    .putExtra(CATEGORY_NAME, categoryName));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is the top level.
        mCategoryType = getIntent().getIntExtra(CATEGORY_TYPE, 0);
        mCategoryName = getIntent().getStringExtra(CATEGORY_NAME);
        setContentView(R.layout.activity_expert_help);
        initTitleBar();

        RecyclerView categories = (RecyclerView) findViewById(R.id.category_list);
        View experts = findViewById(R.id.experts_entry);
        View searchBar = findViewById(R.id.search_layout);
        // On the top level the grid gets the categories and the experts entry is hidden. Otherwise
        // the opposite holds.
        if (mCategoryType == 0) {
            categories.setLayoutManager(new GridLayoutManager(getContext(), 4));
            mCategoryAdapter = new CategoryAdapter();
            categories.setAdapter(mCategoryAdapter);
            experts.setVisibility(View.GONE);
        } else {
            // With the search bar gone, mKeyword is never set here, so every row is an
            // ITEM_CATEGORY row.
            categories.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            experts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    ExpertListActivity.launch(getActivity(), mCategoryType, mCategoryName);
                }
            });
        }
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The trimmed text is the keyword. A blank one only shows a toast and leaves the
                // current list as it is.
                String keyword = mSearchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.services_help_search_empty));
                    return;
                }
                KeyBoardUtils.hideSoftInput(getActivity(), mSearchEdit);
                // The keyword is set before the adapter is cleared, so getItemType already returns
                // ITEM_SEARCH for the rows that come back. Clearing drops the rows of the old mode
                // before the first search page loads.
                mKeyword = keyword;
                mAdapter.setData(null);
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Thin grey dividers between the question rows.
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, rows change without animation, for example when showCategories
        // redraws them all.
        recyclerView.setItemAnimator(null);
        final PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the first page without the cache and keeps the current mKeyword,
                // so it repeats a search while search results show.
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // Both the first and the next pages go through load. Next pages always pass needCache
        // false.
        mPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(recyclerView, true, 20, 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                load(listener, needCache, pageNextNo, pageNum, pageSize);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                load(listener, false, pageNextNo, pageNum, pageSize);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        // The delegate hands each page's questions to the adapter returned by getAdapter. That
        // adapter is read when a page arrives, so assigning mAdapter only after this listener is
        // set is enough.
        mPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<GetExpertHelpListBean, ExpertHelpBean>() {
            @Override
            public PageDataLoader<GetExpertHelpListBean> getPageDataLoader() {
                return mPageDataLoader;
            }

            @Override
            public IAdapter<ExpertHelpBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public List<ExpertHelpBean> getListData(GetExpertHelpListBean data) {
                // The next page of the list starts below the last question shown.
                if (data.helps != null && !data.helps.isEmpty()) {
                    // Cursor paging: if the last question of a page has newReplyTime 1500, then
                    // 1500 becomes pageNextNo and reaches load as time for the next page. Search
                    // ignores time and pages by pageNum instead.
                    mPageDataLoader.setPageNextNo(data.helps.get(data.helps.size() - 1).newReplyTime);
                }
                return data.helps;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.services_help_empty;
            }
        });
        // The adapter starts with no data, so the isDataEmpty check in onCheckData triggers the
        // first load.
        mAdapter = new HelpAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * With no keyword it asks getHelpList for mCategoryType, passing the time cursor and the cache
     * flag. With a keyword it asks searchHelpList by page number, without the category or the
     * cache.
     */
    private void load(Listener<GetExpertHelpListBean> listener, boolean needCache, long time, int pageNum, int pageSize) {
        cancelController(mLastController);
        if (TextUtils.isEmpty(mKeyword)) {
            mLastController = ExpertHelpController.getInstance().getHelpList(getLoginAccount(), needCache, mCategoryType, time, pageSize, listener);
        } else {
            mLastController = ExpertHelpController.getInstance().searchHelpList(getLoginAccount(), mKeyword, pageNum, pageSize, listener);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The top level shows the fixed help title; a category screen shows the name it was
        // launched with.
        titleBar.setTitleView(mCategoryType == 0 ? PetStringUtil.getString(R.string.me_help) : mCategoryName);
        titleBar.setRightView(PetStringUtil.getString(R.string.services_help_ask));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A new question from the top level carries no category. From a category screen it
                // carries the type and name.
                if (mCategoryType == 0) {
                    ExpertHelpPublishActivity.launch(getActivity());
                } else {
                    ExpertHelpPublishActivity.launch(getActivity(), mCategoryType, mCategoryName);
                }
            }
        });
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // mCategoryAdapter exists only on the top level, so categories load only there, and only
        // while the grid is still empty.
        if (mCategoryAdapter != null && mCategoryAdapter.isDataEmpty()) {
            loadCategories();
        }
        // The first page loads, cache allowed, only when the list is empty and no load is running.
        // Coming back to a screen that already has rows reloads nothing.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    /** The categories, whose icons mark the questions of the whole list. */
    private void loadCategories() {
        // needCache is true, so both the cached copy and the server copy reach showCategories.
        cancelController(mCategoryController);
        mCategoryController = ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                showCategories(result);
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                showCategories(result);
            }
        });
    }

    private void showCategories(CategoryListBean result) {
        // A null result or a null list is ignored, and the previous grid and icons stay.
        if (result != null && result.categorys != null) {
            // The map is rebuilt from scratch on every result. If two categories share a type, the
            // later icon wins.
            mCategoryIcons.clear();
            for (HelpCategoryBean category : result.categorys) {
                mCategoryIcons.put(category.type, category.icon);
            }
            mCategoryAdapter.setData(result.categorys);
            // Rows bound before the icons arrived are redrawn so they pick up the icons.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Both requests are cancelled so their listeners no longer update this screen.
        cancelController(mLastController);
        cancelController(mCategoryController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCategoryAdapter is null on a category screen; mAdapter is created in onCreate.
        if (mAdapter != null) {
            mAdapter.release();
        }
        if (mCategoryAdapter != null) {
            mCategoryAdapter.release();
        }
    }

    /**
     * The adapter is built with no data; showCategories fills it.
     */
    private class CategoryAdapter extends CommonRcvAdapter<HelpCategoryBean> {
        CategoryAdapter() {
            super(null);
        }

        @Override
        public AdapterItem<HelpCategoryBean> onCreateItem(int itemViewType) {
            return new HelpCategoryItem() {
                @Override
                public void onClickItem(HelpCategoryBean model, int position) {
                    // This calls the outer static launch, so a tap stacks a new instance of this
                    // activity filtered to that category.
                    launch(getActivity(), model.type, model.name);
                }
            };
        }
    }

    /**
     * Row types for HelpAdapter. The type depends on the screen's mode, not on the question.
     */
    private static final int ITEM_ALL = 0;
    private static final int ITEM_CATEGORY = 1;
    private static final int ITEM_SEARCH = 2;

    private class HelpAdapter extends CommonRcvAdapter<ExpertHelpBean> {
        HelpAdapter() {
            super(null);
        }

        @Override
        public int getItemType(int position, ExpertHelpBean model) {
            // A keyword outranks the mode. Without one, category type 0 gives ITEM_ALL and any
            // other value gives ITEM_CATEGORY, so every row in the list shares one type.
            return !TextUtils.isEmpty(mKeyword) ? ITEM_SEARCH : mCategoryType == 0 ? ITEM_ALL : ITEM_CATEGORY;
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            if (itemViewType == ITEM_SEARCH) {
                // Search rows read the shared icon map and the current keyword. Every row type
                // opens the question's detail by model.id.
                return new SearchExpertHelpItem() {
                    @Override
                    public Map<Integer, String> getCategoryMap() {
                        return mCategoryIcons;
                    }

                    @Override
                    public String getKeyword() {
                        return mKeyword;
                    }

                    @Override
                    public void onClickItem(ExpertHelpBean model, int position) {
                        ExpertHelpDetailActivity.launch(getActivity(), model.id);
                    }
                };
            } else if (itemViewType == ITEM_CATEGORY) {
                // Category rows get the screen's category type instead of the icon map.
                return new ExpertClassifyHelpItem() {
                    @Override
                    public int getCategoryType() {
                        return mCategoryType;
                    }

                    @Override
                    public void onClickItem(ExpertHelpBean model, int position) {
                        ExpertHelpDetailActivity.launch(getActivity(), model.id);
                    }
                };
            }
            // The default row, used for the whole list, reads the icon map filled by
            // showCategories.
            return new ExpertHelpItem() {
                @Override
                public Map<Integer, String> getCategoryMap() {
                    return mCategoryIcons;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    ExpertHelpDetailActivity.launch(getActivity(), model.id);
                }
            };
        }
    }
}
