/*
 * Shows a paged two-column grid of nearby pet shares, fetched by location and optional breed, race
 * and gender filters. The screen's data check asks for a location. The location callback starts
 * the first page load through a PageDataLoader, whose requests go to ServicesController and whose
 * responses come back to one shared listener that fills the adapter. Like and unlike events from
 * the common event bus patch matching items in place; registration happens in onPostCreate and
 * removal in onRelease. Choosing a filter in NearPetFilterActivity stores the new filter values
 * and reloads from the first page.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.NearPetShareBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.shares.adapteritem.NearPetItem;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyrecyclerview.GridItemDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 附近的萌萌哒
 */
public class NearPetsActivity extends PetstarActivity implements IShareLoadMore{

    /**
     * Request code passed to the filter screen; onActivityResult applies a result only when this
     * same code comes back.
     */
    private static final int REQUEST_CODE_CHOICE_FILTER = 0x3003;

    /**
     * Does nothing when the activity is null.
     */
    public static void launch(Activity activity){
        if(activity != null) {
            Intent intent = new Intent(activity, NearPetsActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Holds every loaded share; the like handlers, getShareIds and the load listener all read or
     * change its list.
     */
    private NearPetAdapter mNearPetAdapter;
    private PageDataLoader<NearPetListBean> mNearPetDataLoader;
    /**
     * The most recent page request; each new request cancels it first, and onRelease cancels it on
     * teardown.
     */
    private Controller mLastController;
    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    /**
     * Filter values sent with every page request; they stay zero until a filter result arrives.
     */
    private long mBreedId;
    private long mRaceId;
    private int mGender;
    /**
     * Both animator sets are kept so that starting either animation can cancel whichever one is
     * still running.
     */
    private AnimatorSet mLikeAnimatorSet = null;
    private AnimatorSet unLikeAnimatorSet = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the location module before the layout is set, so the location callbacks below
        // can reach this activity.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_near_pet);
        initView();
    }
    private void initView(){
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(getResources().getDrawable(R.drawable.divider_bg), getResources().getDrawable(R.drawable.divider_vertical)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, updateItem after a like event redraws the cell without
        // RecyclerView's default change animation.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the first page and passes false as the cache
                // flag.
                mNearPetDataLoader.loadFirstPageData(false);
            }
        });
        // The loader must exist before the adapter is built, because the adapter's footer check
        // reads the loader state.
        initDataLoader(mLoadingView, pullToRefreshView);
        mNearPetAdapter = new NearPetAdapter(null);
        // The lookup reads the adapter to size spans, since the grid manager alone only knows its
        // two columns.
        CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mNearPetAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mNearPetAdapter);
    }

    private void initDataLoader(LoadingView loadingView, PullToRefreshView ptrv){
        // The page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise.
        mNearPetDataLoader = new PageDataLoader<NearPetListBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2){

            @Override
            protected void onLoadFirstPageData(Listener<NearPetListBean> listener, boolean cache, long requestNo, int pageSize, int start) {
                // Cancels the request still in flight, so a refresh or filter change does not let
                // an older page reach the listener after the new one.
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearPets(getLoginAccount(), cache, pageSize, start, mGender, mBreedId, mRaceId, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearPetListBean> listener, long requestNo, int pageSize, int start) {
                cancelController(mLastController);
                // Next-page requests always pass false as the cache flag; only the first page may
                // ask for cache.
                mLastController = ServicesController.getInstance().getNearPets(getLoginAccount(), false, pageSize, start, mGender, mBreedId, mRaceId, listener);
            }

        };
        // Every response from either request path goes to mDataRespListener, whether cached,
        // fresh, complete or failed.
        mNearPetDataLoader.setDelegateLoadListener(mDataRespListener);
        mNearPetDataLoader.setDepositLoadingView(loadingView);
        mNearPetDataLoader.setDepositPullToRefreshView(ptrv);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Skips the location lookup when shares are already shown or a load is running, so
        // returning to the screen does not reload.
        if(mNearPetAdapter.isDataEmpty() && !mNearPetDataLoader.isLoadingData()){
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_619), true);
            // The result arrives in onGetClientLocation or onGetClientLocationError, and each of
            // them dismisses this progress dialog.
            getLocationModule().getClientLocation(false, false, false);
        }
    }
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        getDialogModule().dismissDialog();
        // The first page loads only after a location is known; the cache flag from the location
        // result is passed on to the request.
        mNearPetDataLoader.loadFirstPageData(isCache);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        getDialogModule().dismissDialog();
        // The toast is shown only when no location has ever been stored; no page load is started
        // on this path.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if(clientLatLng == null){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
        // Shows the empty state only when nothing is loaded yet; earlier results stay visible.
        if(mNearPetAdapter.isDataEmpty()){
            mLoadingView.setNoDataVisible(true);
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        // The dialog is posted to the UI thread with a delay argument of 500, because this
        // callback may come from off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995),
                        PetStringUtil.getString(R.string.pet_text_195),PetStringUtil.getString(R.string.pet_text_802), false,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent GPSIntent = IntentUtils.openGPS();
                                // When no activity can handle the GPS settings intent, the dialog
                                // is closed and a long toast is shown instead.
                                if (!IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(),
                                            PetStringUtil.getString(R.string.pet_text_1254),
                                            Toast.LENGTH_LONG);
                                } else {
                                    startActivity(GPSIntent);
                                }
                            }
                        }, null);
            }
        }, 500);
    }

    @Override
    public void onGPSChangeEnable() {
        // Once GPS is turned on, a new location request starts, and its result reaches
        // onGetClientLocation as usual.
        getLocationModule().getClientLocation(false, false, false);
    }

    /**
     * Finds the loaded share with the event's id and updates its like flag, count and likes list
     * in place. Only the first match is changed, and shares that are not loaded are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event){
        final Account account = getLoginAccount();

        List<NearPetShareBean> nearShareList = mNearPetAdapter.getData();
        NearPetShareBean psb;
        for(int i = 0; i < nearShareList.size(); i++){
            psb = nearShareList.get(i);
            if(psb.share.id == event.share.id){
                psb.share.isLike = 1;
                psb.share.likeNum++;
                // The likes list may be null on a loaded share, so it is created before the
                // account's user bean is put at its front.
                if(psb.share.likes == null){
                    psb.share.likes = new LinkedList<>();
                }
                psb.share.likes.addFirst(account.makeUserBean());
                mNearPetAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Mirrors the like handler: it changes the flag, lowers the count by one and removes an entry
     * equal to a newly made user bean of the current account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event){
        final Account account = getLoginAccount();

        List<NearPetShareBean> nearShareList = mNearPetAdapter.getData();
        NearPetShareBean psb;
        for(int i = 0; i < nearShareList.size(); i++){
            psb = nearShareList.get(i);
            if(psb.share.id == event.share.id){
                psb.share.isLike = 2;
                psb.share.likeNum--;
                if(psb.share.likes == null){
                    psb.share.likes = new LinkedList<>();
                }
                psb.share.likes.remove(account.makeUserBean());
                mNearPetAdapter.updateItem(i);
                break;
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels any page request still in flight and unregisters from the event bus, matching
        // the registration in onPostCreate.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null only if initView never ran.
        if(mNearPetAdapter != null) {
            mNearPetAdapter.release();
        }

    }

    /**
     * Called with the position being bound. The next page loads once that position passes half of
     * the item count. For example, with 41 items the integer half is 20, so position 21 triggers
     * the load if no load is running and more pages are allowed.
     */
    @Override
    public void loadMore(int position) {
        if(position > (mNearPetAdapter.getItemCount()/2)
                && !mNearPetDataLoader.isLoadingData()
                && mNearPetDataLoader.isLoadMoreEnabled()){
            mNearPetDataLoader.loadNextPageData();
        }
    }

    /**
     * One listener serves both first-page and next-page responses; the loader's isLoadFirstData
     * result decides whether the list is replaced or extended.
     */
    private Listener<NearPetListBean> mDataRespListener = new Listener<NearPetListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NearPetListBean resp) {
            // An empty or null cached page is ignored without clearing the list; the fresh
            // response that follows decides.
            if(resp.nearPets != null && !resp.nearPets.isEmpty()){
                if(mNearPetDataLoader.isLoadFirstData()){
                    mNearPetAdapter.setData(resp.nearPets);
                }else{
                    mNearPetAdapter.addDatas(resp.nearPets);
                }
            }
        }
        @Override
        public void onNext(Controller controller, NearPetListBean resp) {
            if(resp.nearPets != null && !resp.nearPets.isEmpty()){
                if(mNearPetDataLoader.isLoadFirstData()){
                    mNearPetAdapter.setData(resp.nearPets);
                }else{
                    mNearPetAdapter.addDatas(resp.nearPets);

                    // Newly appended share ids go to the activity on top, if it implements
                    // ISharePushMore, so that screen can extend its own list with this page.
                    Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                    if(topActivity != null && topActivity instanceof ISharePushMore){
                        List<Long> shareIds = new ArrayList<Long>();
                        int count = resp.nearPets.size();
                        for(int i = 0; i < count; i++){
                            shareIds.add(resp.nearPets.get(i).share.id);
                        }
                        ((ISharePushMore)topActivity).pushMore(shareIds);
                    }
                }
            }else{
                // An empty first page clears the old results, for example after a filter change
                // that matches nothing.
                if(mNearPetDataLoader.isLoadFirstData()){
                    mNearPetAdapter.clearDatas();
                }
            }
            // Paging stops when the page is empty or the adapter already holds the total count.
            // For example, 40 loaded with a count of 40 turns load-more off and refreshes the
            // footer.
            if(resp.nearPets == null
                    || resp.nearPets.isEmpty()
                    || mNearPetAdapter.getDataCount() >= resp.count){
                if(mNearPetDataLoader.isLoadMoreEnabled()){
                    mNearPetDataLoader.setLoadMoreEnabled(false);
                    mNearPetAdapter.updateHeaderAndFooter();
                }
            }else{
                if(!mNearPetDataLoader.isLoadMoreEnabled()){
                    mNearPetDataLoader.setLoadMoreEnabled(true);
                    mNearPetAdapter.updateHeaderAndFooter();
                }

                // A short first page would not fill the screen enough to trigger loadMore. For
                // example, 12 shares out of a count of 50 is below the page size of 20, so the
                // next page is fetched at once.
                if(mNearPetDataLoader.isLoadFirstData() && mNearPetAdapter.getDataCount() < mNearPetDataLoader.getPageSize()) {
                    mNearPetDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Checks getActivity because the callback can arrive after the screen is gone. The
            // no-data text is set only when the list stayed empty.
            if(getActivity() != null && mNearPetAdapter.isDataEmpty()){
                mNearPetDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.not_this_kind_pets_nearby));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing loaded, the failure replaces the content; otherwise a toast is shown
            // and the last adapter position is redrawn so its bound state reflects the stopped
            // load.
            if(mNearPetAdapter.isDataEmpty()){
                mNearPetDataLoader.setUILoadFail(error.getDetail());
            }else{
                ToastUtils.show(getContext(), error.getDetail());
                mNearPetAdapter.notifyItemChanged(mNearPetAdapter.getItemCount() - 1);
            }
        }
    };

    private class NearPetAdapter extends CommonRcvAdapter<NearPetShareBean>{

        protected NearPetAdapter(List<NearPetShareBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while a next page can load, data exists and a request is
            // running; the first load therefore shows no footer.
            return mNearPetDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mNearPetDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<NearPetShareBean> onCreateItem(int itemType) {
            return new NearPetItem(){
                @Override
                protected void OnSingleClickShare(NearPetShareBean model, int position) {
                    // Opens the detail screen with every loaded share id and the tapped position,
                    // so the detail list lines up with this grid.
                    ShareListDetailActivity.launch(getActivity(), getShareIds(), position);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12070));
                }

                @Override
                protected void OnDoubleClickShare(NearPetShareBean model, int position) {
                    // A double tap always plays the heart animation but sends a like only when the
                    // share is not liked yet, so it never unlikes. The list updates later through
                    // ShareLikeEvent.
                    if (model.share != null &&  !InterceptUtils.interceptAvatar() ) {
                        SharesUtil.showLikeAnim(mCenterHeartLikeView);
                        if (!model.share.isLike()) {
                            ShareController.getInstance().likeShare(getLoginAccount(), model.share, null);
                        }
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12069));
                    }
                }

                @Override
                protected void onClickPet(NearPetShareBean model, int position) {
                    if(model.pet != null) {
                        PetSpaceActivity.launch(getActivity(), model.pet.id, model.pet.uid,null);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12068));
                    }
                }

                @Override
                protected void onClickLike(NearPetShareBean model, int position) {
                    // A single tap on the like control toggles the like state, playing the
                    // matching animation before the request is sent.
                    if(model.share != null &&  !InterceptUtils.interceptAvatar() ) {
                        if (model.share.isLike()) {
                            showUnLikeAnim(mHeartLeftView,mHeartRightView,mTvShareLike);
                            ShareController.getInstance().unlikeShare(getLoginAccount(), model.share, null);
                        } else {
                            showLikeAnim(mHeartView, mTvShareLike);
                            ShareController.getInstance().likeShare(getLoginAccount(), model.share, null);
                        }
                    }
                }

                @Override
                protected void onClickContent(NearPetShareBean model, int position) {
                    ShareListDetailActivity.launch(getActivity(), getShareIds(), position);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12070));
                }
            };
        }

        /**
         * Copies share ids in adapter order, so index i here matches position i in the grid.
         */
        private long[] getShareIds(){
            List<NearPetShareBean> nearShares = mNearPetAdapter.getData();
            long[] shareIds = new long[nearShares.size()];
            for(int i = 0; i < shareIds.length; i++){
                shareIds[i] = nearShares.get(i).share.id;
            }
            return shareIds;
        }
    }


    /**
     * The new unlike set replaces the old one after it is cancelled, and any running like
     * animation is stopped before this one starts.
     */
    private void showUnLikeAnim(View view_left,View view_right,View view){
        if( unLikeAnimatorSet != null ) {
            unLikeAnimatorSet.cancel();
        }
        unLikeAnimatorSet = SharesUtil.getUnLikeAnim(view_left,view_right,view,null);

        if( mLikeAnimatorSet != null ) {
            mLikeAnimatorSet.cancel();
        }
        unLikeAnimatorSet.start();
    }
    /**
     * Cancels both sets first, so at most one heart animation runs at a time.
     */
    private void showLikeAnim( ImageView view,View like_view ){

        if( mLikeAnimatorSet != null ) {
            mLikeAnimatorSet.cancel();
        }
        if( unLikeAnimatorSet != null ) {
            unLikeAnimatorSet.cancel();
        }
        mLikeAnimatorSet = SharesUtil.getLikeAnim(view, like_view,null, BaseApplication.app);
        mLikeAnimatorSet.start();
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1019));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));
        titleBar.setRightViewOnClickListener(new OnClickListener(){
            @Override
            public void onClickNotFast(View v) {
                // Opens the filter screen for a result; the choice comes back through
                // onActivityResult with REQUEST_CODE_CHOICE_FILTER.
                NearPetFilterActivity.launch(NearPetsActivity.this, REQUEST_CODE_CHOICE_FILTER);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(12061));
            }
        });
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the filter request changes the stored filters; a cancelled filter
        // keeps the current list.
        if(requestCode == REQUEST_CODE_CHOICE_FILTER){
            if(resultCode == RESULT_OK){
                mBreedId = data.getLongExtra("breed_id", 0);
                mRaceId = data.getLongExtra("race_id", 0);
                mGender = data.getIntExtra("gender_type", 0);
                // A negative gender is clamped to zero before it is sent with requests.
                if(mGender < 0){
                    mGender = 0;
                }
                // For example, breed 7 with race 3 becomes breed 7 with race 0.
                if(mBreedId > 0){//已选择品种，则品类失效
                    mRaceId = 0L;
                }
                // Reloads from the first page without cache, so the list reflects the new filters.
                mNearPetDataLoader.loadFirstPageData(false);
            }
        }
    }
}
