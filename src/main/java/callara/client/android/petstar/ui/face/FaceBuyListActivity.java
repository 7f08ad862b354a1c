/*
 * Lists the faces the user has bought and lets each row be opened or downloaded. onCreate builds
 * the title bar, a RecyclerView with dividers, a PageDataLoader that fetches pages of
 * FaceBuyListBean through FaceController, and the adapter. onCheckData starts the first page when
 * the list is empty and no load is running. The adapter also acts as a DownloadController
 * listener: onPostCreate registers it, and onRelease and onDestroy remove it. It passes each
 * download callback to the visible row whose face has the task's URL. mLastController holds the
 * latest list request, and each new page request cancels it before starting its own.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceBuyListItem;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;

public class FaceBuyListActivity extends PetstarActivity {

    private FaceBuyListAdapter mFaceListAdapter;
    private RecyclerView mFaceRecyclerView;
    private LoadingView mLoadingView;
    private PageDataLoader<FaceBuyListBean> mFacesPageDataLoader;
    /**
     * Most recent list request, kept so the next page request can cancel it.
     */
    private Controller mLastController;

    /**
     * Requires a non-null activity; a null one throws at startActivity.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FaceBuyListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_buy_list);
        initTitleBar();
        initView();
        initPageLoader();
        initFaceBuyAdapter();
    }

    private void initFaceBuyAdapter() {
        // Created with null data, so isDataEmpty in onCheckData is what then triggers the first
        // load.
        mFaceListAdapter = new FaceBuyListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here so download progress from DownloadController reaches the adapter's
        // callbacks while the screen is alive.
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Skipping while a load is running prevents a second first-page request, and a list that
        // already has rows is never reloaded here.
        if (mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onRelease() {
        // Unregisters the adapter so download callbacks stop reaching it after release.
        super.onRelease();
        DownloadController.getInstance().removeListener(mFaceListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases the adapter on destroy, once it has been created.
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        if (mFaceListAdapter != null) {
            mFaceListAdapter.release();
        }
    }

    private void initView() {
        mFaceRecyclerView = (RecyclerView) findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFaceRecyclerView.addItemDecoration(new DividerDecoration(getContext(), getResources().getColor(R.color.cccccc)));
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // The page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise, decided once when
        // the loader is built.
        mFacesPageDataLoader = new PageDataLoader<FaceBuyListBean>(mFaceRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<FaceBuyListBean> listener, boolean force, long nextPage, int pageNum, int pageSize) {
                // Cancels the previous list request before issuing this one, so mLastController
                // always tracks only the latest request.
                FaceBuyListActivity.this.cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceBuyList(getLoginAccount(), force, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceBuyListBean> listener, long nextPage, int pageNum, int pageSize) {
                FaceBuyListActivity.this.cancelController(mLastController);
                // Next pages always pass false for force, so only the first page can ask for a
                // forced refresh.
                mLastController = FaceController.getInstance().getFaceBuyList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);
        // Gives CommonPageDataListener the loader, the adapter, the row list of each response and
        // the empty-list tip text.
        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceBuyListBean, FaceBean>() {
            @Override
            public PageDataLoader<FaceBuyListBean> getPageDataLoader() {
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceBuyListBean faceBuyListBean) {
                // Each page's rows come from its buyRecords list.
                return faceBuyListBean.buyRecords;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.pet_text_1293;
            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_95));
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws every row after any returned result, whatever the request or result code, so
        // state changed on another screen is picked up.
        mFaceListAdapter.notifyDataSetChanged();
    }

    private class FaceBuyListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceBuyListAdapter(List<FaceBean> objects) {
            super(objects);
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int viewType) {
            return new FaceBuyListItem() {
                @Override
                public void onClickItem(final FaceBean model, int position) {
                    // Marks the face as bought locally before opening its detail screen by id.
                    model.buyStatus = 1;
                    FaceDetailActivity.launch(FaceBuyListActivity.this, model.id);
                }

                @Override
                public void onClickDownloadButton(FaceBean model) {
                    // With no network the tap only shows a toast; nothing is bought or downloaded.
                    if (!NetworkUtils.isNetworkAvailable(FaceBuyListActivity.this.getContext())) {
                        ToastUtils.show(FaceBuyListActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    // A face whose files already exist locally is neither bought nor downloaded
                    // again.
                    if (getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), model)) {
                        return;
                    }
                    buyFace();
                }

                private void buyFace() {
                    // Buy, then download: downloadFace runs only from onNext, so a failed purchase
                    // shows its error detail and never starts a download.
                    FaceController.getInstance().buyFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean status) {
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            Toast.makeText(FaceBuyListActivity.this, exception.getDetail(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                private void downloadFace() {
                    // Repeats the local check, so a face already stored is not downloaded again
                    // even after a successful purchase.
                    if (getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), model)) {
                        return;
                    }
                    FaceController.getInstance().downloadFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // As soon as the download starts, resets this row's progress to zero
                            // and records a download statistics event.
                            faceProgress(0);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                        }

                        @Override
                        public void onComplete(Controller controller) {
                            // Both completion and error rebind all rows, so each row is redrawn
                            // from its model.
                            mFaceListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mFaceListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while more pages are allowed, at least one row exists and a
            // page is loading; an empty list never gets a footer.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(FaceBuyListActivity.this.getContext(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a FaceDownloadEvent are handled, and other downloads reported
            // by the controller are ignored. The same filter guards progress, completed and error.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // A zero total or zero progress shows 0 percent, which also keeps the division
                    // below away from a zero denominator.
                    if (totalBytes == 0 || soFarBytes == 0) {
                        faceListItem.faceProgress(0);
                    } else {
                        // Float division, then truncation: 512 of 2048 bytes gives 0.25*100 = 25,
                        // and 1000 of 3000 gives 33.33, shown as 33.
                        int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)
                                * 100);
                        faceListItem.faceProgress(progress);
                    }
                }
            }
        }

        /**
         * Left empty, as are the pause, warn, connect and retry callbacks; they change nothing in
         * this list.
         */
        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // A finished task marks the row as downloaded; error calls the same method
                    // with false.
                    faceListItem.faceDownload(true);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceDownload(false);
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
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

        }

        /**
         * Searches only the rows now on screen and returns the first whose face has the same
         * download URL, or null when none matches. Rows that are off screen therefore get no
         * direct progress updates.
         */
        private FaceBuyListItem getFaceListItem(String downloadUrl) {
            FaceBuyListItem result = null;
            final List<FaceBuyListItem> faceItems = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter,
                    FaceBuyListItem.class);
            Iterator<FaceBuyListItem> iterator = faceItems.iterator();
            while (iterator.hasNext()) {
                FaceBuyListItem item = iterator.next();
                FaceBean faceBean = item.getModel();
                // Rows whose model is null, or whose face has no URL, are skipped rather than
                // matched.
                if (faceBean != null) {
                    if (faceBean.downloadUrl != null && faceBean.downloadUrl.equals(downloadUrl)) {
                        result = item;
                        break;
                    }
                }
            }
            return result;
        }
    }
}
