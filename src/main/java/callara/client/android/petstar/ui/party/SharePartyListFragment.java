/*
 * Shows a paged list of party activities in one of two modes, "all" or "feed", chosen by the
 * factory methods through the fragment arguments. onViewCreated finds the views, and onPostCreate
 * builds a PageDataLoader whose page hooks call PartyController; results reach a delegate Listener
 * that fills PartiesListAdapter and moves the paging cursor. mPageDataLoader, mPartiesListAdapter
 * and mLastController are shared by the loader hooks, the listeners and the adapter, so the loader
 * must exist before the adapter draws a footer. Subscribe and unsubscribe events from the common
 * event bus update rows in place; in feed mode they also insert or remove rows.
 */
package callara.client.android.petstar.ui.party;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SubscribeEvent;
import callara.client.android.library.events.UnSubscribeEvent;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Uses the lifecycle hooks of PetstarFragment: onPostCreate sets up loading, onCheckData reloads
 * when needed, and onRelease stops the event and request traffic.
 */
public class SharePartyListFragment extends PetstarFragment{

    /**
     * Stored under the "type" argument; onViewCreated turns any other value into TYPE_ALL_PARTY.
     */
    public static final int TYPE_ALL_PARTY = 0;
    public static final int TYPE_FEED_PARTY = 1;

    /**
     * With autoInitData false, nothing loads in onPostCreate; the list stays empty until
     * initData() or onCheckData starts a load.
     */
    public static SharePartyListFragment newAllPartiesInstance(boolean autoInitData){
        SharePartyListFragment shareListFragment = new SharePartyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ALL_PARTY);
        bundle.putBoolean("autoInitData", autoInitData);
        shareListFragment.setArguments(bundle);
        return shareListFragment;
    }

    /**
     * Same as the flag form with autoInitData true, so the first page loads as soon as
     * onPostCreate runs.
     */
    public static SharePartyListFragment newAllPartiesInstance(){
        return newAllPartiesInstance(true);
    }

    /**
     * Feed counterpart of newAllPartiesInstance; only the stored type differs.
     */
    public static SharePartyListFragment newFeedPartiesInstance(boolean autoInitData){
        SharePartyListFragment shareListFragment = new SharePartyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FEED_PARTY);
        bundle.putBoolean("autoInitData", autoInitData);
        shareListFragment.setArguments(bundle);
        return shareListFragment;
    }

    public static SharePartyListFragment newFeedPartiesInstance(){
        return newFeedPartiesInstance(true);
    }

    /**
     * This default holds only until onViewCreated reads the "type" argument.
     */
    private int mType = TYPE_ALL_PARTY;
    private LayoutInflater mLayoutInflater;

    private LoadingView mLoadingView;
    private RecyclerView mSharePartyListView;
    private PullToRefreshView mPullToRefreshView;

    private PartiesListAdapter mPartiesListAdapter;

    private PageDataLoader mPageDataLoader;
    /**
     * The request currently in flight; each page hook passes it to cancelController before it
     * starts a new one, and onRelease cancels it too.
     */
    private Controller mLastController;
    /**
     * Guards initData so that, however often it is called, the cached first load starts once.
     */
    private boolean isInitData = false;
    /**
     * Set in feed mode when a subscribed party with no shares is inserted; onCheckData clears it
     * and reloads from the server.
     */
    private boolean hasNewMySubEvent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mLayoutInflater = inflater;
        return mLayoutInflater.inflate(R.layout.fragment_share_party_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Expects the bundle from a factory method; with no arguments at all, getArguments()
        // returns null and this call throws.
        mType = getArguments().getInt("type");
        if(mType != TYPE_ALL_PARTY && mType != TYPE_FEED_PARTY){
            mType = TYPE_ALL_PARTY;
        }

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mSharePartyListView = (RecyclerView) view.findViewById(R.id.share_party_list_view);
        mSharePartyListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, updateItem after a subscribe event redraws the row in place and
        // does not animate the change.
        mSharePartyListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A user pull always reloads the first page with needCache false, so only fresh server
        // data is shown.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener(){
            @Override
            public void onRefresh(){
                refreshData(false);
            }
        });
    }

    @Override
    protected void onPostCreate(){
        super.onPostCreate();

        if(mType == TYPE_ALL_PARTY){
            // The last argument is 5 on Wi-Fi and 2 otherwise, read once here; a later network
            // change does not alter this loader.
            mPageDataLoader = new PageDataLoader<AllPartyListBean>(mSharePartyListView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2){

                @Override
                protected void onLoadFirstPageData(Listener<AllPartyListBean> listener, boolean needCache,
                                                   long pageNextNo, int pageNum, int pageSize){
                    // needCache comes from refreshData; pageNextNo is the cursor that the listener
                    // sets from the last id of the previous page.
                    cancelController(mLastController);
                    mLastController = PartyController.getInstance().getAllPartyList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<AllPartyListBean> listener, long pageNextNo, int pageNum,
                                                  int pageSize){
                    cancelController(mLastController);
                    // Later pages never ask for the cache, so only the first page can arrive
                    // through onCacheComplete.
                    mLastController = PartyController.getInstance().getAllPartyList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                }
            };
            // Both branches wire the loader the same way; only the bean type, the PartyController
            // call and the delegate listener differ.
            mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mPageDataLoader.setDepositLoadingView(mLoadingView);
            mPageDataLoader.setDelegateLoadListener(mGetAllPartyBeanListener);
        }else{
            mPageDataLoader = new PageDataLoader<FeedPartyListBean>(mSharePartyListView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2){

                @Override
                protected void onLoadFirstPageData(Listener<FeedPartyListBean> listener, boolean needCache,
                                                   long pageNextNo, int pageNum, int pageSize){
                    cancelController(mLastController);
                    mLastController = PartyController.getInstance().getFeedPartyList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<FeedPartyListBean> listener, long pageNextNo, int pageNum,
                                                  int pageSize){
                    cancelController(mLastController);
                    mLastController = PartyController.getInstance().getFeedPartyList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                }
            };
            mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mPageDataLoader.setDepositLoadingView(mLoadingView);
            mPageDataLoader.setDelegateLoadListener(mGetFeedPartyBeanListener);
        }

        // Built after the loader because hasFootView reads mPageDataLoader; it starts with no data
        // until a listener calls setData.
        mPartiesListAdapter = new PartiesListAdapter(null);
        mSharePartyListView.setAdapter(mPartiesListAdapter);

        // When the flag is false, the empty-list check in onCheckData can still start the first
        // load later.
        if(getArguments().getBoolean("autoInitData")){
            initData();
        }
        // Paired with unregister in onRelease; the two @Subscribe handlers below only get events
        // while registered.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData(){
        super.onCheckData();
        // The flag is cleared before the reload so that a second onCheckData does not start the
        // same reload again.
        if(mType == TYPE_FEED_PARTY && hasNewMySubEvent){
            hasNewMySubEvent = false;
            refreshData(false);
        }

        // Skipped while the loader reports that it is busy, which can be the case right after the
        // feed reload above; otherwise an empty list loads with the cache allowed.
        if(mPartiesListAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()){
            refreshData(true);
        }
    }

    @Override
    protected void onRelease(){
        // Stops event delivery and cancels the pending page request, so neither listener should
        // get a new result for this request.
        super.onRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The adapter is released here in onDestroy, after onRelease has already cancelled
        // requests.
        releaseCommonAdapter(mPartiesListAdapter);
    }

    /**
     * Jumps straight to the top when far down and scrolls smoothly when near it; for example, a
     * first visible row of 30 jumps, while a first visible row of 3 scrolls. This is a no-op
     * before onViewCreated has found the list.
     */
    public void gotoListTop(){
        if(mSharePartyListView != null){
            if(((LinearLayoutManager) mSharePartyListView.getLayoutManager()).findFirstVisibleItemPosition()
                    > 5){
                mSharePartyListView.scrollToPosition(0);
            }else{
                mSharePartyListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Lets a fragment made with autoInitData false start its first, cache-allowed load when the
     * caller decides.
     */
    public void initData(){
        if(!isInitData){
            isInitData = true;
            refreshData(true);
        }
    }

    /**
     * True lets the loader deliver a cached page first through onCacheComplete; false, used for
     * pulls, retries and feed reloads, goes to the server.
     */
    private void refreshData(boolean isNeedCache){
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    /**
     * Receives every AllPartyListBean result that the loader forwards; each callback does nothing
     * once the fragment has no activity.
     */
    private Listener<AllPartyListBean> mGetAllPartyBeanListener = new Listener<AllPartyListBean>(){

        @Override
        public void onCacheComplete(Controller controller, AllPartyListBean result){
            if(getActivity() != null && result != null){
                mPartiesListAdapter.setData(result.activitys);
            }
        }

        @Override
        public void onNext(Controller controller, AllPartyListBean result){
            if(getActivity() != null && result != null){
                if(mPageDataLoader.isLoadFirstData()){
                    mPartiesListAdapter.setData(result.activitys);
                }else{
                    mPartiesListAdapter.addDatas(result.activitys);
                }
                // The next page starts after the last activity of this one.
                if(result.activitys != null && !result.activitys.isEmpty()){
                    mPageDataLoader.setPageNextNo(result.activitys.get(result.activitys.size() - 1).id);
                }
                // Load-more stays on only while a page brought rows and the adapter holds fewer
                // than result.count. For example, with count 45 it stays on after 20 and 40 rows
                // and turns off at 45; an empty page turns it off whatever count says.
                if(result.activitys != null && !result.activitys.isEmpty() && mPartiesListAdapter.getDataCount() < result.count){
                    if(!mPageDataLoader.isLoadMoreEnabled()){
                        mPageDataLoader.setLoadMoreEnabled(true);
                        // The footer depends on isLoadMoreEnabled through hasFootView, so the
                        // adapter must refresh its header and footer after each change.
                        mPartiesListAdapter.updateHeaderAndFooter();
                    }
                    // When the first page came back shorter than the page size but more rows
                    // exist, the next page is fetched at once. For example, with a page size of
                    // 20, a first page of 12 and a count of 30, this fetches more.
                    if(mPageDataLoader.isLoadFirstData() && mPartiesListAdapter.getDataCount() < mPageDataLoader.getPageSize()){
                        mPageDataLoader.loadNextPageData();
                    }
                }else{
                    if(mPageDataLoader.isLoadMoreEnabled()){
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mPartiesListAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller){
            if(getActivity() != null && mPartiesListAdapter.isDataEmpty()){
                if(mType == TYPE_ALL_PARTY){
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1470));
                } else if(mType == TYPE_FEED_PARTY){
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_341));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error){
            if(getActivity() != null){
                if(mPartiesListAdapter.isDataEmpty()){
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener(){
                        @Override
                        public void onClickFailView(){
                            refreshData(false);
                        }
                    });
                }else{
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    };

    /**
     * Mirrors mGetAllPartyBeanListener for FeedPartyListBean, with the same paging and load-more
     * rules; only the no-data text in onComplete differs.
     */
    private Listener<FeedPartyListBean> mGetFeedPartyBeanListener = new Listener<FeedPartyListBean>(){

        @Override
        public void onCacheComplete(Controller controller, FeedPartyListBean result){
            if(getActivity() != null && result != null){
                mPartiesListAdapter.setData(result.activitys);
            }
        }

        @Override
        public void onNext(Controller controller, FeedPartyListBean result){
            if(getActivity() != null && result != null){
                if(mPageDataLoader.isLoadFirstData()){
                    mPartiesListAdapter.setData(result.activitys);
                }else{
                    mPartiesListAdapter.addDatas(result.activitys);
                }
                // The next page starts after the last activity of this one.
                if(result.activitys != null && !result.activitys.isEmpty()){
                    mPageDataLoader.setPageNextNo(result.activitys.get(result.activitys.size() - 1).id);
                }
                if(result.activitys != null && !result.activitys.isEmpty() && mPartiesListAdapter.getDataCount() < result.count){
                    if(!mPageDataLoader.isLoadMoreEnabled()){
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mPartiesListAdapter.updateHeaderAndFooter();
                    }
                    if(mPageDataLoader.isLoadFirstData() && mPartiesListAdapter.getDataCount() < mPageDataLoader.getPageSize()){
                        mPageDataLoader.loadNextPageData();
                    }
                }else{
                    if(mPageDataLoader.isLoadMoreEnabled()){
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mPartiesListAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller){
            if(getActivity() != null && mPartiesListAdapter.isDataEmpty()){
                if(mType == TYPE_ALL_PARTY){
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1470));
                } else if(mType == TYPE_FEED_PARTY){
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1102));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error){
            if(getActivity() != null){
                if(mPartiesListAdapter.isDataEmpty()){
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener(){
                        @Override
                        public void onClickFailView(){
                            refreshData(false);
                        }
                    });
                }else{
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    };

    /**
     * Marks the event's bean as subscribed in both modes. In all mode, the first row with the same
     * id is updated and redrawn, and no match leaves the list unchanged. In feed mode, the bean
     * goes to the top of the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event){
        if(getActivity() != null){
            // This changes the event's own bean object, so any other holder of that bean sees
            // isSubscribe set to 1.
            event.partyBean.isSubscribe = 1;
            if(mType != TYPE_FEED_PARTY){
                List<PartyBean> partyBeanList = mPartiesListAdapter.getData();
                int count = partyBeanList.size();
                for(int i = 0; i < count; i ++){
                    PartyBean party = partyBeanList.get(i);
                    if(party.id == event.partyBean.id){
                        party.isSubscribe = 1;
                        mPartiesListAdapter.updateItem(i);
                        return;
                    }
                }
            }else{
                mPartiesListAdapter.insertData(0, event.partyBean);
                // Hides the loading view, which may be showing the no-data text when the feed was
                // empty before this insert.
                mLoadingView.setLoading(false);
                if(event.partyBean.shares == null || event.partyBean.shares.isEmpty()){
                    // A party with no shares is drawn as a type 0 row; the flag makes the next
                    // onCheckData reload the feed from the server.
                    hasNewMySubEvent = true;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnSubscribeEvent event){
        if(getActivity() != null){
            List<PartyBean> partyBeanList = mPartiesListAdapter.getData();
            int count = partyBeanList.size();
            for(int i = 0; i < count; i ++){
                PartyBean party = partyBeanList.get(i);
                if(party.id == event.partyBean.id){
                    party.isSubscribe = 0;
                    if(mType == TYPE_FEED_PARTY){
                        mPartiesListAdapter.removeData(i);
                        if(mPartiesListAdapter.isDataEmpty()){
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_341));
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }
    /**
     * Each row's layout comes from getItemType: parties without shares use the type 0 item and the
     * others use the type 1 item with up to three share thumbnails.
     */
    private class PartiesListAdapter extends CommonRcvAdapter<PartyBean> {

        protected PartiesListAdapter(List<PartyBean> data){
            super(data);
        }

        @Override
        public boolean hasFootView(){
            // The footer shows only while more pages exist, rows are present and a load is
            // running; an empty list never shows it.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem(){
            // The footer is tied to the same RecyclerView that the loader pages.
            return new LoadMoreFootItem(getContext(), mSharePartyListView);
        }

        @Override
        public AdapterItem<PartyBean> onCreateItem(int itemViewType){
            // Type 0 rows have no shares, so this layout shows a placeholder area in place of
            // thumbnails.
            if(itemViewType == 0){
                return new AdapterItem<PartyBean>(){

                    private SimpleDraweeView icon;
                    private TextView title;
                    private TextView summary;

                    private View emptyView;
                    private TextView emptyTextView;

                    @Override
                    public int getLayoutResId(){
                        return R.layout.share_party_item_empty;
                    }

                    @Override
                    public void onBindViews(View convertView){
                        super.onBindViews(convertView);
                        icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
                        title = (TextView) convertView.findViewById(R.id.title);
                        summary = (TextView) convertView.findViewById(R.id.summary);
                        emptyView = convertView.findViewById(R.id.empty_view);
                        emptyTextView = (TextView) convertView.findViewById(R.id.empty_text_view);

                        // Integer math on pixels: on a 1080 px wide screen where 4 dp is 12 px,
                        // the height is (1080 - 12) / 3 = 356 px.
                        int sharesListViewHeight = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 4)) / 3;
                        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                        // When the view has no layout params yet, new ones are made with full
                        // width; otherwise only the height is changed.
                        if(params == null){
                            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sharesListViewHeight);
                        }else{
                            params.height = sharesListViewHeight;
                        }
                        emptyView.setLayoutParams(params);
                        // The typeface comes from the inflater's context, which is available as
                        // soon as onCreateView has run.
                        emptyTextView.setTypeface(Helper.getCustomTypeface(mLayoutInflater.getContext()));
                    }

                    @Override
                    public void onUpdateViews(PartyBean model, int position){
                        super.onUpdateViews(model, position);
                        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
                        title.setText(model.title);

                        // Here body wins over content, and both are parsed as HTML; when both are
                        // empty, the summary text is not set on this update.
                        if(!StringUtils.isEmpty(model.body)){
                            summary.setText(Html.fromHtml(model.body));
                        }else if(!StringUtils.isEmpty(model.content)){
                            summary.setText(Html.fromHtml(model.content));
                        }
                    }

                    @Override
                    public void onClickItem(PartyBean model, int position){
                        // Both the id and the bean are passed to the detail screen.
                        SharePartyDetailAcivity.launch(getActivity(), model.id, model);
                    }

                    @Override
                    public void onLongClickItem(PartyBean model, int position){
                    }
                };
            }else if(itemViewType == 1){
                // Type 1 rows fill three fixed thumbnail slots from the first three shares and
                // show a subscribe button for unsubscribed parties.
                return new AdapterItem<PartyBean>(){

                    private SimpleDraweeView icon;
                    private TextView title;
                    private TextView summary;

                    private SimpleDraweeView icon1;
                    private ImageView play1;
                    private SimpleDraweeView icon2;
                    private ImageView play2;
                    private SimpleDraweeView icon3;
                    private ImageView play3;
                    private View subscribe;

                    // One listener serves the subscribe button and the three thumbnails and tells
                    // them apart by view id. model is inherited from AdapterItem and is not
                    // declared here.
                    private OnClickListener mOnClickListener = new OnClickListener(){
                        @Override
                        public void onClickNotFast(View v){
                            if (v.getId() == R.id.subscribe){
                                if(model != null){
                                    // The request is sent with a null listener, so this row gets
                                    // no direct callback from it.
                                    PartyController.getInstance().subscribe(getLoginAccount(), model, null);
                                }
                            } else if(v.getId() == R.id.icon1 || v.getId() == R.id.icon2 || v.getId() == R.id.icon3){
                                // The tag holds the slot's share index (0, 1 or 2), or -1 for an
                                // empty slot; the range check stops an index that is no longer
                                // valid from reaching shares.get.
                                int position = (int) v.getTag();
                                if(position >= 0 && model.shares != null && model.shares.size() > position){
                                    ShareDetailActivity.launch(getActivity(), model.shares.get(position).id);
                                }
                            }
                        }
                    };

                    @Override
                    public int getLayoutResId(){
                        return R.layout.share_party_item;
                    }

                    @Override
                    public void onBindViews(View convertView){
                        super.onBindViews(convertView);
                        icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
                        title = (TextView) convertView.findViewById(R.id.title);
                        summary = (TextView) convertView.findViewById(R.id.summary);

                        icon1 = (SimpleDraweeView) convertView.findViewById(R.id.icon1);
                        play1 = (ImageView) convertView.findViewById(R.id.play1);
                        icon2 = (SimpleDraweeView) convertView.findViewById(R.id.icon2);
                        play2 = (ImageView) convertView.findViewById(R.id.play2);
                        icon3 = (SimpleDraweeView) convertView.findViewById(R.id.icon3);
                        play3 = (ImageView) convertView.findViewById(R.id.play3);
                        subscribe = convertView.findViewById(R.id.subscribe);
                        // The subscribe listener is set once per view, while the thumbnail
                        // listeners are reset on each update because they depend on the number of
                        // shares.
                        subscribe.setOnClickListener(mOnClickListener);

                    }

                    @Override
                    public void onUpdateViews(PartyBean model, int position){
                        super.onUpdateViews(model, position);
                        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
                        title.setText(model.title);
                        // The reverse of the type 0 order: content wins and is shown as plain
                        // text, while body is only the HTML fallback.
                        if(!StringUtils.isEmpty(model.content)){
                            summary.setText(model.content);
                        }else if(!StringUtils.isEmpty(model.body)){
                            summary.setText(Html.fromHtml(model.body));
                        }

                        // A subscribed activity offers no subscribe button.
                        subscribe.setVisibility(model.isSubscribe == 1 ? View.GONE : View.VISIBLE);

                        // type 1 shows the share's url, type 3 its attachment with a play overlay
                        int viewType = -1;
                        ShareBean shareBean;
                        // Each slot i shows share i when that share exists: type 1 loads its url
                        // with no play icon, and type 3 loads its attachment with the play icon.
                        // Any other type leaves the slot's image and play icon as they were. With
                        // two shares, slots 0 and 1 show and slot 2 is emptied.
                        if(model.shares != null && model.shares.size() > 0){
                            shareBean = model.shares.get(0);
                            viewType = shareBean.type;
                            if(viewType == 1){
                                play1.setVisibility(View.GONE);
                                icon1.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.url)));
                            }else if(viewType == 3){
                                play1.setVisibility(View.VISIBLE);
                                icon1.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.attachment)));
                            }
                            icon1.setTag(0);
                            icon1.setOnClickListener(mOnClickListener);
                            icon1.setVisibility(View.VISIBLE);
                        }else{
                            play1.setVisibility(View.GONE);
                            // INVISIBLE rather than GONE keeps the slot's space, so the remaining
                            // thumbnails keep their positions.
                            icon1.setVisibility(View.INVISIBLE);
                            icon1.setTag(-1);
                            icon1.setOnClickListener(null);
                        }
                        // Same rule as slot 0, for the second share.
                        if(model.shares != null && 1 < model.shares.size()){
                            shareBean = model.shares.get(1);
                            viewType = shareBean.type;
                            if(viewType == 1){
                                play2.setVisibility(View.GONE);
                                icon2.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.url)));
                            }else if(viewType == 3){
                                play2.setVisibility(View.VISIBLE);
                                icon2.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.attachment)));
                            }
                            icon2.setTag(1);
                            icon2.setOnClickListener(mOnClickListener);
                            icon2.setVisibility(View.VISIBLE);
                        }else{
                            play2.setVisibility(View.GONE);
                            icon2.setVisibility(View.INVISIBLE);
                            icon2.setTag(-1);
                            icon2.setOnClickListener(null);
                        }
                        // Same rule again, for the third share; any share past the third is not
                        // shown in the row.
                        if(model.shares != null && 2 < model.shares.size()){
                            shareBean = model.shares.get(2);
                            viewType = shareBean.type;
                            if(viewType == 1){
                                play3.setVisibility(View.GONE);
                                icon3.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.url)));
                            }else if(viewType == 3){
                                play3.setVisibility(View.VISIBLE);
                                icon3.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.attachment)));
                            }
                            icon3.setTag(2);
                            icon3.setOnClickListener(mOnClickListener);
                            icon3.setVisibility(View.VISIBLE);
                        }else{
                            play3.setVisibility(View.GONE);
                            icon3.setVisibility(View.INVISIBLE);
                            icon3.setTag(-1);
                            icon3.setOnClickListener(null);
                        }
                    }

                    @Override
                    public void onClickItem(PartyBean model, int position){
                        SharePartyDetailAcivity.launch(getActivity(), model.id, model);
                    }

                    @Override
                    public void onLongClickItem(PartyBean model, int position){
                    }
                };
            }
            // Only types 0 and 1 have items; any other type yields null.
            return null;
        }

        @Override
        public int getItemType(int position, PartyBean partyBean){
            if(partyBean.shares == null || partyBean.shares.isEmpty()){
                return 0;
            }
            return 1;
        }
    }
}
