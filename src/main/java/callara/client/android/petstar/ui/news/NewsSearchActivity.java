/*
 * Runs a keyword search over news articles and keeps a short history of past keywords. Typing
 * toggles the search button between a search label and a cancel/clear label and swaps between the
 * history list, a tip view and the results list. A search stores the keyword in mSearchString,
 * saves it to history, and asks a PageDataLoader for the first page. The loader's shared listener,
 * mGetNewsListListener, fills NewsListAdapter, updates the result-count header and decides whether
 * more pages can load. mSearchString must be set before a load starts, because both the request
 * and the title highlighting read it.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.TextHeadItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsBigImgItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsGalleryItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsImageTextItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoTextItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class NewsSearchActivity extends PetstarActivity {
    private LoadingView mLoadingView;
    private NewsListAdapter mNewsListAdapter;
    private RecyclerView mNewsRecycleView;

    /**
     * Pages search results into mNewsRecycleView; built in initDataLoad, so it is null until
     * initView has run.
     */
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;
    /**
     * Handle of the latest search request, kept so the next page or a new search can cancel it
     * first.
     */
    private Controller mGetNewsListController;
    private EditText mSearchEditView;
    private TextView mSearchOrCancelView;
    private RecyclerView mSearchHistoryListView;
    private SearchAdapter mRecordsAdapter;
    /**
     * Keyword behind the current results; it is set only in search() and read by each request and
     * by every row's title highlighting.
     */
    private String mSearchString = "";
    private View mSearchTipView;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, NewsSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        initView();
        initData();
    }

    /**
     * Views are looked up and adapters attached before setListener and initDataLoad, because both
     * dereference mSearchEditView, mNewsRecycleView and mLoadingView.
     */
    private void initView() {
        initTitleBar();

        mSearchTipView = findViewById(R.id.layout_search_tip);
        mSearchEditView = (EditText) findViewById(R.id.search_edit);

        mSearchOrCancelView = (TextView) findViewById(R.id.search_or_cancle_view);

        mSearchHistoryListView = (RecyclerView) findViewById(R.id.records_listview);
        mSearchHistoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchHistoryListView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // Disabling the item animator makes history rows change instantly when the list is
        // reordered or cleared.
        mSearchHistoryListView.setItemAnimator(null);
        mRecordsAdapter = new SearchAdapter(null);
        mSearchHistoryListView.setAdapter(mRecordsAdapter);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mNewsListAdapter = new NewsListAdapter(null);
        mNewsRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mNewsRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mNewsRecycleView.setHasFixedSize(true);
        mNewsRecycleView.setAdapter(mNewsListAdapter);

        setListener();
        initDataLoad(mLoadingView);
    }

    /**
     * The parameter shadows the field of the same name; the view passed in becomes the loader's
     * full-screen loading, no-data and failure display.
     */
    private void initDataLoad(LoadingView mLoadingView){
        // The last constructor argument depends on the connection: 5 on Wi-Fi and 2 otherwise.
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mNewsRecycleView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                // Both page callbacks cancel the previous request before starting another. Only
                // the latest call is stored, and each call sends the current mSearchString with
                // the loader's page number and size.
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getSearchNews(getLoginAccount(), mSearchString, pageNum, pageSize, listener);
            }
        };
        // Results do not go straight into the adapter; every page is delivered to
        // mGetNewsListListener, which decides between replace and append.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(mLoadingView);
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    /**
     * Hides the history so the results list takes its place, then restarts paging from the first
     * page with needCache false.
     */
    private void searchData(){
        mSearchHistoryListView.setVisibility(View.GONE);
        mNewsListDataLoader.loadFirstPageData(false);
    }

    /**
     * Fills the history list from the controller's cached keywords. The list is shown, and the tip
     * hidden, only when at least one keyword exists. A cache miss or an error leaves the list
     * hidden.
     */
    private void initData() {
        NewsController.getInstance().getNewsSearchHistory(getLoginAccount(), new Listener<KeywordsBean>() {
            @Override
            public void onCacheComplete(Controller controller, KeywordsBean result) {
                if (result != null && (result.keywords != null && !result.keywords.isEmpty())) {
                    mSearchHistoryListView.setVisibility(View.VISIBLE);
                    mSearchTipView.setVisibility(View.GONE);
                    mRecordsAdapter.setData(result.keywords);
                } else {
                    mSearchHistoryListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mSearchHistoryListView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mSearchHistoryListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks before wiping history. On the confirming button it removes the cached KeywordsBean
     * entry stored under "NewsSearchKeywords", empties the adapter, and shows the tip in place of
     * the list.
     */
    private void showClearSearchHistoryDialog() {
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_928),
                PetStringUtil.getString(R.string.pet_text_149),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getLoginAccount().getHttpCacheStoreManager().clearCache(KeywordsBean.class, "NewsSearchKeywords");
                        mRecordsAdapter.clearDatas();
                        mSearchHistoryListView.setVisibility(View.GONE);
                        mSearchTipView.setVisibility(View.VISIBLE);
                    }
                }, null);
    }

    /**
     * The search button's label doubles as its mode: the pet_text_818 label means a tap runs a
     * search, while the pet_text_802 label means a tap clears the field, or closes the screen when
     * the field is already empty.
     */
    private void setListener() {
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    if (!mRecordsAdapter.isDataEmpty()) {
                        mSearchHistoryListView.setVisibility(View.VISIBLE);
                        mSearchTipView.setVisibility(View.GONE);
                    } else {
                        mSearchHistoryListView.setVisibility(View.GONE);
                        mSearchTipView.setVisibility(View.VISIBLE);
                    }
                    // Dropping the old results here keeps them from showing under a new,
                    // unsubmitted keyword.
                    clearSearchResultList();
                } else {
                    mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = mSearchEditView.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            search(keyword);
                        }
                        break;
                    case EditorInfo.IME_ACTION_GO:
                    default:
                        break;
                }
                return false;
            }
        });
        // onClickNotFast comes from the project's OnClickListener, used on every clickable view in
        // this screen.
        mSearchOrCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                String keyword = mSearchEditView.getText().toString().trim();
                // search() itself ignores an empty keyword, so a tap in search mode with a blank
                // field does nothing.
                if (mSearchOrCancelView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    search(keyword);
                } else {
                    if (StringUtils.isEmpty(keyword)) {
                        finish();
                    } else {
                        // Clearing the text fires afterTextChanged, which switches the label back,
                        // clears results and shows history or the tip.
                        mSearchEditView.setText("");
                    }
                }
            }
        });
        // Accepts the search, go and done IME actions as well as hardware Search and Enter keys.
        // It acts only in search mode, by tapping the search button, and returns true only then to
        // consume the event. In cancel mode the event falls through to the default handling.
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (mSearchOrCancelView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                        mSearchOrCancelView.performClick();
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Rows are past keywords, most recent first; tapping a row searches for it again.
     */
    public class SearchAdapter extends CommonRcvAdapter<String> {

        protected SearchAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {

            return new AdapterItem<String>() {
                public TextView searchItemView;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    searchItemView = (TextView) root.findViewById(R.id.search_item_view);
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    searchItemView.setText(model);
                }

                @Override
                public void onClickItem(String model, int position) {
                    if (!TextUtils.isEmpty(model)) {
                        search(model);
                    }
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getContext(), mNewsRecycleView) {

                @Override
                public int getLayoutResId() {
                    return R.layout.item_expert_help_search_list_foot;
                }

                @Override
                public void onBindViews(View root) {

                }

                @Override
                public void onSetViews() {
                    // The footer's only interaction is the clear control, which opens the
                    // confirmation dialog instead of clearing at once.
                    root.findViewById(R.id.emtpy_search_records).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            showClearSearchHistoryDialog();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }

            };

        }
    }

    /**
     * The keyboard is hidden even when the keyword is empty; every other step runs only for a
     * non-empty keyword. Setting the field text fires the text watcher, which puts the button in
     * search mode until the first response switches it back. Results are cleared before loading so
     * the first page replaces, rather than follows, the old list.
     */
    private void search(String keyword) {

        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
        if (!TextUtils.isEmpty(keyword)) {
            mSearchString = keyword;
            saveNewsSearchHistory(keyword);
            mSearchEditView.setText(keyword);
            // Moves the cursor to the end of the text, which is useful when the keyword came from
            // a history row.
            mSearchEditView.setSelection(keyword.length());
            clearSearchResultList();
            mSearchTipView.setVisibility(View.GONE);
            searchData();
        }
    }

    /**
     * Also hides the loader's no-data and failure states, so a stale message from an earlier
     * search does not show over the history or a new load.
     */
    private void clearSearchResultList() {
        if (!mNewsListAdapter.isDataEmpty()) {
            mNewsListAdapter.clearDatas();
        }

        mLoadingView.setNoDataVisible(false);
        mLoadingView.setLoadFailVisible(false);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Closes any open soft keyboard that is still attached to the search field while the
        // activity is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow goes through onBackPressed, so it also closes the results before leaving
        // the screen.
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_818));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {

            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows search results with a count header and a load-more footer. Each row type highlights
     * the part of the title that matches mSearchString.
     */
    public class NewsListAdapter extends CommonRcvAdapter<NewsBean> {
        public static final int TYPE_IMAGE_TEXT = 1;
        public static final int TYPE_IMAGE_GALLERY = TYPE_IMAGE_TEXT + 1;
        public static final int TYPE_VIDEO_TEXT = TYPE_IMAGE_GALLERY + 2;

        private String searchResultCount = "";
        protected NewsListAdapter(List<NewsBean> data) {
            super(data);
        }

        /**
         * Formats the total hit count into the pet_text_1064 string and refreshes the header so it
         * shows the new text.
         */
        public void setSearchCount(int count){
            searchResultCount = String.format(PetStringUtil.getString(R.string.pet_text_1064), count);
            updateHeaderAndFooter();
        }

        /**
         * The header shows only when rows exist, so an empty or cleared search shows no count
         * line.
         */
        @Override
        public boolean hasHeadView() {
            return getDataCount() > 0;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new TextHeadItem(getContext(), mNewsRecycleView){
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    mTextView.setText(searchResultCount);
                }
            };
        }

        /**
         * The loading footer is there only with rows present and more loading enabled; it shows
         * while a next page loads.
         */
        @Override
        public boolean hasFootView() {
            return (getDataCount() > 0) && mNewsListDataLoader.isLoadMoreEnabled();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mNewsRecycleView){
                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // The spinner is visible only while a later page loads; a first-page load uses
                    // the full-screen loading view instead.
                    if(mNewsListDataLoader.isLoadingData() && !mNewsListDataLoader.isLoadFirstData()){
                        mLoadingMoreView.setVisibility(View.VISIBLE);
                    }else{
                        mLoadingMoreView.setVisibility(View.GONE);
                    }
                }
            };
        }

        /**
         * Maps NewsBean show types to view types: HTML gives 0, multi-image text gives 4 in
         * big-picture mode and 1 otherwise, video and video banner give 2, and any other type
         * falls back to the base adapter's choice.
         */
        @Override
        public int getItemType(int position, NewsBean data) {
            int type;
            if(data.showType==NewsBean.TYPE_HTML){
                type = 0;
            }else if(data.showType==NewsBean.TYPE_MULTI_IMAGE_TEXT){
                if(data.showMode==NewsBean.PIC_SHOW_MODE_BIG){
                    type = 4;
                }else{
                    type = 1;
                }
            }else if(data.showType==NewsBean.TYPE_VIDEO || data.showType==NewsBean.TYPE_VIDEO_BANNER){
                type = 2;
            }else{
                type = super.getItemType(position, data);
            }
            return type;
        }

        /**
         * Each view type from getItemType gets its own item class and detail screen; a type with
         * no branch here gets a null item.
         */
        @Override
        public AdapterItem<NewsBean> onCreateItem(int itemViewType) {
            AdapterItem<NewsBean> item;
            if (itemViewType == 0) {
                item = new NewsImageTextItem() {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.item_news_pic_text_search;
                    }

                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        // Highlighting uses the keyword of the current search; when no highlighted
                        // text is returned, the title set by the base item is kept.
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if(mSpannableString != null){
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // The news id is recorded as read before the detail screen opens.
                        NewsController.addReadedNews(model.newsId);
                        NewsDetailActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if (itemViewType == 1) {
                item = new NewsGalleryItem() {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.item_news_pic_gallery_search;
                    }

                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if(mSpannableString != null){
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            }  else if (itemViewType == 2) {
                item = new NewsVideoTextItem() {
                    @Override
                    public int getLayoutResId() {
                        return R.layout.item_news_pic_text_search;
                    }

                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if(mSpannableString != null){
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        NewsController.addReadedNews(model.newsId);
                        NewsVideoDetailActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            } else if(itemViewType == 4){//大图
                item = new NewsBigImgItem(){
                    @Override
                    public void onUpdateViews(NewsBean model, int position) {
                        super.onUpdateViews(model, position);
                        SpannableString mSpannableString = StringUtils.getMatchSpannableString(model.title, mSearchString);
                        if(mSpannableString != null){
                            mTvTitle.setText(mSpannableString);
                        }
                    }

                    @Override
                    public void onClickItem(NewsBean model, int position) {
                        // Only the big-picture row sends a NEWS_DETAIL statistics event before
                        // opening the detail screen.
                        StatisticsController.getInstance()
                                .onStatisticsEvent(CommonStatistics
                                        .newCommonStatistics(CommonStatistics.NEWS_DETAIL));
                        NewsController.addReadedNews(model.newsId);
                        NewsImageTextActivity.launch(getActivity(), model.newsId, false);
                    }
                };
            }else{
                item = null;
            }
            return item;
        }
    }

    /**
     * Shared by the first-page and next-page loads through the data loader.
     */
    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }

            // Any response puts the button into cancel/clear mode, since the search for the
            // current keyword has now run.
            mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_802));

            if (result != null) {
                if (result.newsList != null && !result.newsList.isEmpty()) {
                    // A first-page response replaces the list and a later page appends to it. The
                    // count header is refreshed only when the page contains rows.
                    if (mNewsListDataLoader.isLoadFirstData()) {
                        mNewsListAdapter.setData(result.newsList);
                    } else {
                        mNewsListAdapter.addDatas(result.newsList);
                    }
                    mNewsListAdapter.setSearchCount(result.count);
                }

                // More pages are turned off when a page comes back empty or the list already holds
                // result.count rows. For example, with a count of 23, a first page of 20 rows
                // keeps load-more on, and a second page of 3 rows brings the total to 23 and turns
                // it off. The footer is refreshed only when the flag actually changes.
                if (result.newsList == null || result.newsList.isEmpty() || mNewsListAdapter.getDataCount() >= result.count) {
                    if(mNewsListDataLoader.isLoadMoreEnabled()){
                        mNewsListDataLoader.setLoadMoreEnabled(false);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if(!mNewsListDataLoader.isLoadMoreEnabled()){
                        mNewsListDataLoader.setLoadMoreEnabled(true);
                        mNewsListAdapter.updateHeaderAndFooter();
                    }

                    // When the first page returned fewer rows than the loader's page size but the
                    // server reports more, the next page is requested right away instead of
                    // waiting for a scroll.
                    if(mNewsListDataLoader.isLoadFirstData() && (mNewsListAdapter.getDataCount() < mNewsListDataLoader.getPageSize())){
                        mNewsListDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after the load ends; only an empty list at that point shows the no-data
            // message.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.searched_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            mSearchOrCancelView.setText(PetStringUtil.getString(R.string.pet_text_802));
            // An empty list shows the failure message full-screen; when rows already exist, the
            // error appears as a toast so the loaded results stay visible.
            if (mNewsListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @NonNull
    private void saveNewsSearchHistory(String keyword) {
        List<String> data = mRecordsAdapter.getData();
        if (data.contains(keyword)) {
            data.remove(keyword);
            data.add(0, keyword);
        } else if (data.size() >= 4) {
            data.remove(data.size() - 1);
            data.add(0, keyword);
        } else {
            data.add(0, keyword);
        }

        mRecordsAdapter.setData(data);
        NewsController.getInstance().saveNewsSearchHistory(getLoginAccount(), new KeywordsBean(data));
    }

    @Override
    public void onBackPressed() {
        if(!mNewsListAdapter.isDataEmpty()){
            clearSearchResultList();
            mSearchHistoryListView.setVisibility(View.VISIBLE);
        }else{
            super.onBackPressed();
        }
    }
}
