/*
 * Shows a paged list of downloadable face packs under an ad banner, and lets the user buy and
 * download entries with per-row progress. onCreate wires the title bar, the views, the page loader
 * and the adapter in that order. The loader fetches pages through FaceController and keeps the
 * latest request in mLastController, cancelling it before each new request and on release. Results
 * reach the adapter through a CommonPageDataListener. The adapter also listens to
 * DownloadController between onPostCreate and onRelease/onDestroy, and matches each download
 * callback to a visible row by download URL.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceCenterHeadItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceListItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class FaceCenterActivity extends PetstarActivity {

    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void launch(Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity, FaceCenterActivity.class);
            activity.startActivity(intent);
        }
    }
    /**
     * Handle of the most recent list request; it is replaced on every page load, and it is
     * cancelled before the next load and in onRelease.
     */
    private Controller mLastController;

    private RecyclerView mFaceRecyclerView;
    private FaceListAdapter mFaceListAdapter;
    private FaceCenterHeadItem mFaceCenterHeadItem;
    private PageDataLoader<FaceCenterListBean> mFacesPageDataLoader;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_center);
        // The order matters: initView must run before initPageLoader and initFaceAdapter, because
        // both hand mFaceRecyclerView onward. The loader reads mFaceListAdapter only later,
        // through getAdapter, so creating the adapter after the loader is fine.
        initTitleBar();
        initView();
        initPageLoader();
        initFaceAdapter();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1133));
        titleBar.setRightView(R.drawable.selector_ic_setting);
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The settings icon opens the face management screen and records statistics event 13218.
        titleBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceManageActivity.launch(FaceCenterActivity.this);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13218));
            }
        });
    }

    public void initView(){
        mFaceRecyclerView = (RecyclerView) findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFaceRecyclerView.addItemDecoration(new DividerDecoration(getContext(), getResources().getColor(R.color.cccccc)));
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void initPageLoader(){
        // The last argument is 5 on Wi-Fi and 2 otherwise. It is decided once, when the loader is
        // built, so a later network change does not alter it.
        mFacesPageDataLoader = new PageDataLoader<FaceCenterListBean>(
                mFaceRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext())? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<FaceCenterListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request first keeps only one list request tracked in
                // mLastController.
                FaceCenterActivity.this.cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceCenterList(FaceCenterActivity.this.getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceCenterListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                FaceCenterActivity.this.cancelController(mLastController);
                // Unlike the first page, later pages always pass false for the cache flag, so they
                // come straight from the request.
                mLastController = FaceController.getInstance().getFaceCenterList(FaceCenterActivity.this.getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        // The loader drives the shared LoadingView while its first page is in flight.
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);
        // Maps each loaded FaceCenterListBean to its maps list for the adapter. When there are no
        // rows, the loader shows the loading_no_data tip.
        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceCenterListBean, FaceBean>() {
            @Override
            public PageDataLoader<FaceCenterListBean> getPageDataLoader() {
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceCenterListBean data) {
                return data.maps;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.loading_no_data;
            }
        });
    }

    private void initFaceAdapter(){
        // The head item is the ad banner. onClickAd dispatches on openType, and any value other
        // than 1, 2 or 3 does nothing.
        mFaceCenterHeadItem = new FaceCenterHeadItem(getContext(), mFaceRecyclerView){
            @Override
            public void onClickAd(AdBean adBean) {
                // 1: in-app web page, 2: app command, 3: external link
                if(adBean.openType == 1){
                     PublicWebViewActivity.launch(FaceCenterActivity.this.getActivity(), adBean.redirectUrl, adBean.content);
                }else if(adBean.openType == 2){
                    new YourPetCommandHandlers(FaceCenterActivity.this.getActivity()).executeCommand(adBean.redirectUrl);
                }else if(adBean.openType == 3){
                    Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                    // An external link is opened only if some activity can handle the intent;
                    // otherwise a toast is shown instead.
                    if(IntentUtils.isIntentAvailable(FaceCenterActivity.this.getActivity(), intent)){
                        FaceCenterActivity.this.startActivity(intent);
                    }else{
                        ToastUtils.show(FaceCenterActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_714));
                    }
                }
            }
        };

        // The adapter starts with a null list. Rows arrive later through the loader's delegate
        // listener.
        mFaceListAdapter = new FaceListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registration happens after onCreate has built the adapter. It is paired with
        // removeListener in both onRelease and onDestroy.
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // The first page is loaded only when there are no rows and no load is running. Returning
        // to a screen that already has data does not reload it, and a load already in flight is
        // not started twice.
        if(mFaceListAdapter.isDataEmpty() && ! mFacesPageDataLoader.isLoadingData()){
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner auto-scrolls only while the screen is in the foreground: it starts here and
        // stops in onStop.
        startViewpagerScroll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopViewpagerScroll();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        // Drops any list request still pending, so its listener no longer feeds this screen.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        if(mFaceListAdapter != null){
            mFaceListAdapter.release();
        }
        if(mFaceCenterHeadItem != null){
            mFaceCenterHeadItem.release();
        }
    }

    public void stopViewpagerScroll(){
        if(mFaceCenterHeadItem != null){
            mFaceCenterHeadItem.stopViewpagerScroll();
        }
    }

    public void startViewpagerScroll(){
        if(mFaceCenterHeadItem != null){
            mFaceCenterHeadItem.startViewpagerScroll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every row is redrawn whatever the requestCode or resultCode, so buy and download state
        // set elsewhere shows up.
        mFaceListAdapter.notifyDataSetChanged();
    }

    /**
     * Serves as both the list adapter and the DownloadController listener, so download events can
     * update rows directly.
     */
    private class FaceListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceListAdapter(List<FaceBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the single shared head item rather than a new one. Banner scrolling and the
            // release in onDestroy therefore act on the same instance.
            return mFaceCenterHeadItem;
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int itemViewType) {
            // Each row gets its own anonymous FaceListItem. buyFace and downloadFace act on the
            // item's inherited model member, which is the entry the row is bound to when they run.
            return new FaceListItem() {
                @Override
                public void onClickDownloadButton(final FaceBean model) {
                    // Without a network only a toast is shown; no purchase or download is
                    // attempted.
                    if(! NetworkUtils.isNetworkAvailable(FaceCenterActivity.this.getContext())){
                        ToastUtils.show(FaceCenterActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    }else{
                        // buyStatus 0: not yet bought
                        if(model.gold > 0 && model.buyStatus == 0){
                            FaceCenterActivity.this.getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_292), model.gold),
                                    PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            buyFace();
                                        }
                                    }, null);
                        }else{
                            buyFace();
                        }
                    }
                }

                @Override
                public void onClickItem(FaceBean model, int position) {
                    FaceDetailActivity.launch(FaceCenterActivity.this, model.id);
                }

                private void buyFace() {
                    // buyFace runs even for free or already bought entries. On success it sets
                    // buyStatus to 1 locally, so the row reads as bought without a reload, and
                    // then starts the download. On failure it only toasts the error detail.
                    FaceController.getInstance().buyFace(FaceCenterActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(FaceCenterActivity.this, error.getDetail());
                        }
                    });
                }

                private void downloadFace() {
                    // If this account already has the pack stored locally, nothing is downloaded
                    // and the row is not refreshed.
                    if(! FaceCenterActivity.this.getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(FaceCenterActivity.this.getLoginAccount(), model)){
                        FaceController.getInstance().downloadFace(FaceCenterActivity.this.getLoginAccount(), model, new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // The row shows 0% as soon as the download starts. Finer progress
                                // comes later through the DownloadController callbacks below.
                                faceProgress(0);
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // On completion or failure the whole list is redrawn, so each row
                                // can reflect its new stored state.
                                mFaceListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mFaceListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while a load is running, load-more is enabled and at least
            // one row exists. An empty list or an idle list shows no footer.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(FaceCenterActivity.this.getContext(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a FaceDownloadEvent concern this list; all other downloads
            // are ignored. If the row is off screen, no item is found and the update is skipped.
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem imageHorizontalListItem = getFaceListItem(task.getUrl());
                if (imageHorizontalListItem != null) {
                    imageHorizontalListItem.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem imageHorizontalListItem = getFaceListItem(task.getUrl());
                if (imageHorizontalListItem != null) {
                    if(totalBytes != 0 && soFarBytes != 0){
                        // The percentage is computed in float and then truncated by the int cast.
                        // For example, 512 of 2048 bytes gives 0.25 × 100 = 25, and 1000 of 3000
                        // gives 33. A zero total or zero bytes so far reports 0, so no division by
                        // zero occurs.
                        int progress = (int)(Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                        imageHorizontalListItem.faceProgress(progress);
                    }else{
                        imageHorizontalListItem.faceProgress(0);
                    }
                }
            }
        }

        /**
         * This callback, together with paused, warn, connected and retry below, leaves rows
         * untouched. Only pending, progress, completed and error change what a row shows.
         */
        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem imageHorizontalListItem = getFaceListItem(task.getUrl());
                if (imageHorizontalListItem != null) {
                    // Marks the matching visible row as successfully downloaded.
                    imageHorizontalListItem.faceDownload(true);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if(task.getTag() != null && task.getTag() instanceof FaceDownloadEvent){
                FaceListItem imageHorizontalListItem = getFaceListItem(task.getUrl());
                if (imageHorizontalListItem != null) {
                    // Marks the matching visible row as failed.
                    imageHorizontalListItem.faceDownload(false);
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

        private FaceListItem getFaceListItem(String downloadUrl){
            // Only rows currently on screen are searched. The first one whose model downloadUrl
            // equals the task URL wins, so if two visible entries share a URL only the first is
            // updated. It returns null when nothing matches.
            List<FaceListItem> items = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter, FaceListItem.class);
            for (FaceListItem item : items) {
               FaceBean model = item.getModel();
                if(model != null && model.downloadUrl != null && model.downloadUrl.equals(downloadUrl)){
                    return item;
                }
            }
            return null;
        }
    }
}
