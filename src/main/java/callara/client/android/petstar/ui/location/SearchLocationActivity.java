/*
 * Lets the user type a keyword, searches points of interest page by page through
 * ChatController.searchPOI, and returns the tapped POIBean to the calling activity as its result.
 * onCreate builds a PageDataLoader whose first-page and next-page hooks both send a request for
 * the shared mSearchString. The listener from getSearchDataListener fills SearchResultAdapter and
 * switches load-more on or off. Every listener callback is gated on the isSearch flag, and
 * clearing, cancelling or backing out set it to false, so responses that arrive afterwards change
 * nothing. search() has to run before any results appear: it stores the keyword, empties the
 * adapter and starts the first page.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.POIBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.location.adapteritem.SearchLocationItem;
import callara.client.android.petstar.ui.publicview.ClearEditText;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class SearchLocationActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private SearchResultAdapter mSearchResultAdapter;
    /**
     * One button with two labels; whether its text equals pet_text_818 or pet_text_802 decides if
     * a click searches, or instead clears the field or closes the screen.
     */
    private TextView mSearchOrCancleView;
    private ClearEditText mSearchEditView;
    private LoadingView mLoadingView;

    /**
     * Handle of the latest searchPOI request, kept so it can be cancelled before a new page is
     * requested or when the user backs out.
     */
    private Controller mSearchController;
    /**
     * Set only in search(); read by both loader hooks and by each result item through getKeyword.
     */
    private String mSearchString = "";

    private PageDataLoader<GetPOIListBean> mLocationsPageDataLoader;

    /**
     * True only between search() and a clear, cancel or back press; every data callback checks it
     * first.
     */
    private boolean isSearch;

    /**
     * Does nothing when activity is null; the chosen POIBean comes back under the extra key "data"
     * with RESULT_OK.
     */
    public static void launchForResult(Activity activity, int requestCode){
        if(activity != null){
            Intent intent = new Intent(activity,SearchLocationActivity.class);
            activity.startActivityForResult(intent,requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initTitleBar();
        mSearchEditView = (ClearEditText)findViewById(R.id.search_edit);
        mSearchOrCancleView = (TextView)findViewById(R.id.search_or_cancle_view);
        mRecyclerView = (RecyclerView)findViewById(R.id.search_result_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        mRecyclerView.setItemAnimator(null);
        mLoadingView = (LoadingView)findViewById(R.id.loginLoadingView);
        // Stays hidden until a first-page search starts; onBackPressed uses its visibility to tell
        // whether a search is running.
        mLoadingView.setVisibility(View.GONE);
        setListener();

        mLocationsPageDataLoader = new PageDataLoader<GetPOIListBean>(mRecyclerView,true,
                20,NetworkUtils.isWifiConnected(getContext())?5:2){
            @Override
            protected void onLoadFirstPageData(Listener<GetPOIListBean> listener, boolean refresh,
                                               long indexData, int pageNum, int pageSize) {
                // The previous request is cancelled before the new one is stored, so
                // mSearchController always holds the most recent request.
                cancelController(mSearchController);
                mSearchController = ChatController.getInstance().searchPOI(
                        getLoginAccount(),mSearchString,pageNum,pageSize,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPOIListBean> listener, long indexData,
                                              int pageNum, int pageSize) {
                cancelController(mSearchController);
                mSearchController = ChatController.getInstance().searchPOI(
                        getLoginAccount(),mSearchString,pageNum,pageSize,listener);
            }
        };

        // The loader gets the loading view and the delegate listener below, which is where results
        // reach the adapter.
        mLocationsPageDataLoader.setDepositLoadingView(mLoadingView);
        mLocationsPageDataLoader.setDelegateLoadListener(getSearchDataListener());

        // Starts with no data; rows are added only by onNext after a search.
        mSearchResultAdapter = new SearchResultAdapter(null);
        mRecyclerView.setAdapter(mSearchResultAdapter);
    }

    private Listener<GetPOIListBean> getSearchDataListener() {
        return new Listener<GetPOIListBean>() {
            @Override
            public void onStart(Controller controller) {
                // Hides the keyboard on every page load, but shows the full-screen loading view
                // only for the first page.
                if(isSearch){
                    KeyBoardUtils.hideSoftInput(getActivity(),mSearchEditView);
                    if(mLocationsPageDataLoader.isLoadFirstData()){
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetPOIListBean result) {
                if(isSearch){
                    if(result != null){
                        if(result.placeList != null && !result.placeList.isEmpty()) {
                            // The first page replaces the adapter contents and later pages are
                            // appended.
                            if(mLocationsPageDataLoader.isLoadFirstData()){
                                mSearchResultAdapter.setData(result.placeList);
                            }else {
                                mSearchResultAdapter.addDatas(result.placeList);
                            }
                        }

                        // Load-more is turned off when a page comes back empty or the adapter
                        // already holds result.count items; for example, with count 45, pages of
                        // 20, 20 and 5 bring the adapter to 45 and stop paging. The footer is
                        // refreshed only when the flag actually changes.
                        if(result.placeList == null || result.placeList.isEmpty() ||
                                mSearchResultAdapter.getDataCount() >= result.count) {
                            if(mLocationsPageDataLoader.isLoadMoreEnabled()) {
                                mLocationsPageDataLoader.setLoadMoreEnabled(false);
                                mSearchResultAdapter.updateHeaderAndFooter();
                            }
                        }else {
                            if(!mLocationsPageDataLoader.isLoadMoreEnabled()) {
                                mLocationsPageDataLoader.setLoadMoreEnabled(true);
                                mSearchResultAdapter.updateHeaderAndFooter();
                            }
                            // If the first page holds fewer rows than the page size but count says
                            // more exist, the next page is requested at once; for example, 12 rows
                            // with a page size of 20 and a count of 30 trigger loadNextPageData.
                            if(mLocationsPageDataLoader.isLoadFirstData() &&
                                    mSearchResultAdapter.getDataCount() < mLocationsPageDataLoader.getPageSize()){
                                mLocationsPageDataLoader.loadNextPageData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if(isSearch){
                    // The no-data message appears only when no page has added any rows.
                    if(mSearchResultAdapter.isDataEmpty()){
                        mLocationsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_40));
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if(isSearch){
                    // A failure replaces the list only when it is empty; otherwise a toast shows
                    // the error and the rows already loaded stay.
                    if(mSearchResultAdapter.isDataEmpty()) {
                        mLocationsPageDataLoader.setUILoadFail(error.getDetail());
                    }else{
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                }
            }
        };
    }

    private void setListener() {
        mSearchEditView.setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                // Clearing the field stops later responses from filling the list.
                isSearch = false;
            }
        });
        mSearchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank field sets the label to pet_text_802, so a click closes the screen; any
                // other text sets pet_text_818, so a click searches.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
                }
            }
        });
        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboard search, go or done, and the hardware search or enter keys press the
                // button only while it is in search mode; otherwise false is returned and the
                // event gets its default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if(mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))){
                        mSearchOrCancleView.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        mSearchOrCancleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The text is read from the field again here, so a click search and a keyboard
                // search both use the trimmed current text.
                if(mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))) {
                    String keyword = mSearchEditView.getText().toString().trim();
                    search(keyword);
                } else {
                    // With an empty field the screen closes; otherwise the field is cleared,
                    // isSearch is dropped and the loading and no-data views are hidden.
                    if(mSearchEditView.getText().toString().trim().isEmpty()) {
                        finish();
                    }else{
                        isSearch = false;
                        mSearchEditView.setText("");
                        mLoadingView.setVisibility(View.GONE);
                        mLoadingView.setNoDataVisible(false);
                    }
                }
            }
        });

        mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if(mSearchOrCancleView.getText().toString().equals(PetStringUtil.getString(R.string.pet_text_818))){
                        mSearchOrCancleView.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Hides the soft keyboard so it does not stay open after the screen is released.
        KeyBoardUtils.hideSoftInput(getActivity(), mSearchEditView);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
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

    private void search(String keyword) {
        // A blank keyword starts nothing.
        if (!TextUtils.isEmpty(keyword)) {
            isSearch = true;
            mSearchString = keyword;
            // Writes the trimmed keyword back into the field and puts the caret at the end.
            mSearchEditView.setText(keyword);
            mSearchEditView.setSelection(keyword.length());
            // Empties the list so the first page fills a clean adapter and isDataEmpty reflects
            // only this search.
            mSearchResultAdapter.clearDatas();
            // Must come after setText: that call runs the text watcher, which sets pet_text_818
            // for non-empty text. This line then switches the button to pet_text_802, so the next
            // click clears instead of searching again.
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_802));
            mLocationsPageDataLoader.loadFirstPageData(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when no search is loading; otherwise it cancels the request
        // and resets the field.
        if(mLoadingView.getVisibility() == View.GONE){
            super.onBackPressed();
        }else{
            isSearch = false;
            cancelController(mSearchController);
            mLoadingView.setVisibility(View.GONE);
            mSearchOrCancleView.setText(PetStringUtil.getString(R.string.pet_text_818));
            // Clearing the field runs the text watcher, which then sets the label used for an
            // empty field.
            mSearchEditView.setText("");
        }
    }

    public class SearchResultAdapter extends CommonRcvAdapter<POIBean> {

        protected SearchResultAdapter(List<POIBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<POIBean> onCreateItem(int itemViewType) {
            return new SearchLocationItem() {
                @Override
                public String getKeyword() {
                    // Gives each row the keyword of the search that produced it.
                    return mSearchString;
                }

                @Override
                public void onClickItem(POIBean model, int position) {
                    super.onClickItem(model, position);
                    // Sends the tapped POIBean back under "data" and closes the screen.
                    Intent data = new Intent();
                    data.putExtra("data", model);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while more pages may exist, at least one row is
            // present, and a load is in progress.
            return mLocationsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&
                    mLocationsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(),mRecyclerView);
        }
    }
}
