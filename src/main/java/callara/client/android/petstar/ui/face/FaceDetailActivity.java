/*
 * Shows the detail page of one face pack whose id comes in the launching intent. The page is a
 * grid with three parts: a header with the pack's picture, name, price and download button,
 * four-column preview icons, and a footer with the author. onCreate reads the id and builds the
 * views, onCheckData starts loadData, and FaceController returns the detail (cache first).
 * refreshUI then feeds it to the adapter, title bar and header. The one header holder also listens
 * to DownloadController and moves its button between download, progress and downloaded states
 * through faceDownload and faceProgress. Long-pressing an icon shows a popup of the full image
 * until the finger lifts.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceDetailMapsBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * Owns the shared state that the inner holders read: the loaded detail, the popup and the last
 * touched grid position.
 */
public class FaceDetailActivity extends PetstarActivity {

    /**
     * Request code passed to startActivityForResult, so a caller can tell this page's result apart
     * in onActivityResult.
     */
    public static final int FACE_DETAIL_REQUEST = 1;
    private LoadingView mLoadingView;
    private TitleBar mTitleBar;
    private RecyclerView mFaceGrid;
    /**
     * The detail request in flight, kept so a new load or the release step can cancel it before
     * another one starts.
     */
    private Controller mController;
    /**
     * Set from the intent; -1 is the default when the extra is missing, and onCreate finishes on
     * any negative value.
     */
    private long mFaceId;
    private FaceGridAdapter mFaceGridAdapter;
    /**
     * Last accepted detail. Being non-null with mapsInfo means content is on screen: onCheckData
     * then skips reloading, and load errors become a toast instead of the fail view.
     */
    private FaceDetailBean mFaceDetailBean;
    private PopupWindow mPopupWindow;
    /**
     * The single header holder, inflated once in initView. The adapter returns this same instance
     * for the header, so the download listener and the UI updates always reach the views on
     * screen.
     */
    private FaceDetailHeaderHolder mFaceHeaderHolder;


    /**
     * A null activity is ignored silently; the id goes out under the "faceId" extra that onCreate
     * reads.
     */
    public static void launch(Activity activity, long faceId) {
        if (activity != null) {
            Intent intent = new Intent(activity, FaceDetailActivity.class);
            intent.putExtra("faceId", faceId);
            activity.startActivityForResult(intent, FACE_DETAIL_REQUEST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detail);
        // A missing extra yields -1. The return matters: without it the title bar and grid would
        // still be set up for a page that is closing.
        mFaceId = getIntent().getLongExtra("faceId", -1);
        if (mFaceId < 0) {
            finish();
            return;
        }
        initTitleBar();
        initView();
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mFaceGrid = (RecyclerView) findViewById(R.id.face_detail_list);
        mFaceGridAdapter = new FaceGridAdapter();
        // Four spans per row, matching the item width of a quarter of the screen set in
        // onCreateItemViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FaceDetailActivity.this, 4);
        mFaceGrid.setLayoutManager(gridLayoutManager);
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mFaceGridAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mFaceGrid.setAdapter(mFaceGridAdapter);
        // Inflated against mFaceGrid without attaching, so RecyclerView layout params apply. It
        // must exist before onPostCreate registers it as a download listener and before the
        // adapter asks for the header.
        mFaceHeaderHolder = new FaceDetailHeaderHolder(getLayoutInflater().inflate(R.layout.face_detail_head_layout, mFaceGrid, false));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and removed again in onRelease and onDestroy, so download callbacks
        // reach the header only while the page is live.
        DownloadController.getInstance().addListener(mFaceHeaderHolder);
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // Loads only when nothing usable is shown yet; passing true lets a cached detail answer
        // before the network does.
        if (mFaceDetailBean == null||mFaceDetailBean.mapsInfo == null) {
            loadData(true);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        DownloadController.getInstance().removeListener(mFaceHeaderHolder);
        cancelController(mController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mFaceHeaderHolder);
    }

    /**
     * With isCache true the cache can answer through onCacheComplete before onNext delivers the
     * network result; both retry buttons pass false to go straight to the network.
     */
    private void loadData(boolean isCache) {
        // Cancelling first stops an older request from later overwriting the page with its own
        // result.
        cancelController(mController);
        mController = FaceController.getInstance().getFaceDetail(getLoginAccount(), isCache, mFaceId, new Listener<FaceDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A cache miss shows the loading text while the network request continues.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, FaceDetailBean result) {
                // A cached detail without mapsInfo is dropped, which leaves the loading state up
                // until onNext or onError.
                if (result != null&&result.mapsInfo != null) {
                    refreshUI(result);
                }
            }

            @Override
            public void onNext(Controller controller, FaceDetailBean result) {
                refreshUI(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // When content is already shown, only a toast reports the error. Otherwise the
                // fail view appears, and tapping it retries without the cache.
                if (mFaceDetailBean != null&&mFaceDetailBean.mapsInfo != null) {
                    ToastUtils.show(getContext(), error.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts only a result that has mapsInfo; anything else, including null from onNext, shows
     * the fail view with a network retry.
     */
    private void refreshUI(FaceDetailBean result) {
        if (result != null&&result.mapsInfo != null) {
            mFaceDetailBean = result;
            // Header and footer data are set before update, so the rebind triggered by
            // notifyDataSetChanged reads the new bean.
            mFaceGridAdapter.setHeader(mFaceDetailBean);
            mFaceGridAdapter.setFooter(mFaceDetailBean);
            mTitleBar.setTitleView(result.mapsInfo.name);
            if (result.maps != null) {
                // update sets the grid items and notifies the adapter, which rebinds the header
                // through bindLocalData.
                mFaceGridAdapter.update(result);
            }
            // The large picture and description are set here directly, because bindLocalData does
            // not touch them.
            mFaceHeaderHolder.bindDetail(result);
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData(false);
                }
            });
        }
    }

    /**
     * One object does two jobs: it is the grid header's view holder and a DownloadController
     * listener. The latter updates the same views from download events.
     */
    class FaceDetailHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadController.DownloadListener {

        public SimpleDraweeView faceIcon;
        public TextView faceName;
        public TextView costs;
        public TextView faceContent;
        public TextView faceDynamic;
        public ProgressBar downloadProgress;
        public TextView faceDownload;
        public TextView oldGold;
        public FaceDetailBean faceBean;

        public FaceDetailHeaderHolder(View itemView) {
            super(itemView);
            faceIcon = (SimpleDraweeView) itemView.findViewById(R.id.face_detail_icon);
            // Full screen width with a 7:12 height; on a 1080 px wide screen the picture is 1080
            // by 630.
            faceIcon.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(FaceDetailActivity.this), ScreenUtils.getScreenWidth(FaceDetailActivity.this)*7/12));
            faceName = (TextView) itemView.findViewById(R.id.face_name);
            faceDynamic = (TextView) itemView.findViewById(R.id.face_dynamic);
            costs = (TextView) itemView.findViewById(R.id.costs);
            faceContent = (TextView) itemView.findViewById(R.id.face_content);
            faceDownload = (TextView) itemView.findViewById(R.id.download_button);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            oldGold = (TextView) itemView.findViewById(R.id.old_gold);
            faceDownload.setOnClickListener(this);
        }

        public void bindLocalData(FaceDetailBean faceBean) {
            this.faceBean = faceBean;
            faceName.setText(faceBean.mapsInfo.name);
            // Only type 2 shows the dynamic label; the button label follows the download flag
            // being 1 or not.
            faceDynamic.setVisibility(faceBean.mapsInfo.type == 2 ? View.VISIBLE : View.GONE);
            faceDownload.setText(faceBean.mapsInfo.download == 1 ? PetStringUtil.getString(R.string.pet_text_946) : PetStringUtil.getString(R.string.pet_text_494));
            // Three price cases. If gold is above 0, the price shows, plus the struck-through old
            // price when oldGold is above 0. If gold is 0 but oldGold is positive (say 5), one
            // text shows in a different colour, with 5 struck through. If both are 0, a third text
            // shows and the old price is cleared.
            if (faceBean.mapsInfo.gold > 0) {
                costs.setTextColor(Color.parseColor("#ffb321"));
                costs.setText(String.format(PetStringUtil.getString(R.string.pet_text_1349), faceBean.mapsInfo.gold));
                if (faceBean.mapsInfo.oldGold > 0) {
                    oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceBean.mapsInfo.oldGold));
                    // setFlags replaces the whole flag set, so anti-aliasing is passed again
                    // together with the strike-through.
                    oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    oldGold.setText("");
                }
            } else {
                if (faceBean.mapsInfo.oldGold > 0) {
                    costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                    costs.setTextColor(Color.parseColor("#f2473d"));
                    oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceBean.mapsInfo.oldGold));
                    oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    oldGold.setText("");
                    costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                    costs.setTextColor(Color.parseColor("#ffb321"));
                }
            }

            // Unpacked local files mean the pack is already downloaded, so the grey downloaded
            // state is shown.
            if (getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), faceBean.mapsInfo)) {
                faceDownload(true, FaceDetailHeaderHolder.this);
            } else {
                File downloadFile = getLoginAccount().getFaceMapStoreManager().getLocalZip(faceBean.mapsInfo);
                // No local zip means no download has started, so the plain download button is
                // shown.
                if (!FileUtils.checkFile(downloadFile)) {
                    faceDownload(false, FaceDetailHeaderHolder.this);
                } else {
                    // A task still running for this URL puts the header in progress mode straight
                    // away, instead of waiting for the next progress callback.
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(faceBean.mapsInfo.downloadUrl);
                    if (task != null) {
                        int totalBytes = task.getSmallFileTotalBytes();
                        int soFarBytes = task.getSmallFileSoFarBytes();
                        // If either byte count is 0, progress goes straight to 0. Otherwise it is
                        // the percentage truncated to int: 512 of 2048 bytes gives 25.
                        if (totalBytes != 0 && soFarBytes != 0) {
                            int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                            faceProgress(FaceDetailHeaderHolder.this, progress);
                        } else {
                            faceProgress(FaceDetailHeaderHolder.this, 0);
                        }
                    } else {
                        // With no running task, the byte counts are looked up by an id built from
                        // the URL and zip path. Whether or not they show a finished download, the
                        // header ends up in the download button state.
                        int downloadId = FileDownloadUtils.generateId(faceBean.mapsInfo.downloadUrl, downloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            faceDownload(false, FaceDetailHeaderHolder.this);
                        } else {
                            faceDownload(false, FaceDetailHeaderHolder.this);
                        }
                    }
                }
            }
        }

        /**
         * Sets the large picture and description only when the icon string is non-empty; the
         * picture also needs a non-empty image string.
         */
        public void bindDetail(FaceDetailBean result) {
            if (!TextUtils.isEmpty(result.mapsInfo.icon) && result.mapsInfo != null) {
                if (!TextUtils.isEmpty(result.mapsInfo.image)) {
                    faceIcon.setImageURI(Uri.parse(result.mapsInfo.image));
                }
                faceContent.setText(result.mapsInfo.content);
            }
        }

        @Override
        public void onClick(View v) {
            // Needs the network. A paid pack not yet bought (buyStatus 0) first asks for
            // confirmation, and only the dialog's positive callback goes on; free or bought packs
            // go straight to buyAndDownloadFace.
            if (v.getId() == faceDownload.getId()) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    if (faceBean.mapsInfo.gold > 0 && faceBean.mapsInfo.buyStatus == 0) {
                        getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_292), faceBean.mapsInfo.gold), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                buyAndDownloadFace();
                            }
                        }, null);
                    } else {
                        buyAndDownloadFace();
                    }
                }
            }
        }

        /**
         * On success the bean is marked bought (buyStatus 1), so a later click skips the dialog,
         * and then the download starts; on failure the error detail is toasted and nothing
         * downloads.
         */
        private void buyAndDownloadFace() {
            FaceController.getInstance().buyFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    faceBean.mapsInfo.buyStatus = 1;
                    downloadImg();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(FaceDetailActivity.this, error.getDetail());
                }
            });
        }

        /**
         * onStart swaps the button for a bar at 0 and logs a download statistic. Completion gives
         * the downloaded state and an error gives the download button back; progress between them
         * arrives through the listener methods below.
         */
        private void downloadImg() {
            FaceController.getInstance().downloadFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    faceDownload.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(0);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                }

                @Override
                public void onComplete(Controller controller) {
                    faceDownload(true, mFaceHeaderHolder);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    faceDownload(false, mFaceHeaderHolder);
                }
            });
        }

        /**
         * Pending, connected, blockComplete, paused, retry and warn leave the header unchanged;
         * only progress, completed and error move it.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // DownloadController reports every task, so the header reacts only to tasks tagged
            // with a FaceDownloadEvent whose URL equals the loaded detail's downloadUrl. The
            // progress maths matches bindLocalData: 300 of 1200 bytes gives 25.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent && mFaceDetailBean != null&&mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                if (totalBytes != 0 && soFarBytes != 0) {
                    int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                    faceProgress(mFaceHeaderHolder, progress);
                } else {
                    faceProgress(mFaceHeaderHolder, 0);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Same filter as progress, so other downloads finishing cannot mark this pack as
            // downloaded.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent && mFaceDetailBean != null&&mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                faceDownload(true, mFaceHeaderHolder);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Same filter again; a failed download of this pack restores the download button.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent && mFaceDetailBean != null&&mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                faceDownload(false, mFaceHeaderHolder);
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }

    /**
     * true gives the grey downloaded look with its label, false the normal download look. Both
     * show the button and hide the progress bar, so they also end progress mode.
     */
    public void faceDownload(boolean download, FaceDetailHeaderHolder faceDetailHeaderHolder) {
        if (download) {
            faceDetailHeaderHolder.faceDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_download_background_gray_2));
            faceDetailHeaderHolder.faceDownload.setTextColor(Color.parseColor("#999999"));
            faceDetailHeaderHolder.faceDownload.setText(PetStringUtil.getString(R.string.pet_text_946));
            faceDetailHeaderHolder.faceDownload.setVisibility(View.VISIBLE);
            faceDetailHeaderHolder.downloadProgress.setVisibility(View.GONE);
        } else {
            faceDetailHeaderHolder.faceDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_download_background));
            faceDetailHeaderHolder.faceDownload.setTextColor(Color.parseColor("#ffffff"));
            faceDetailHeaderHolder.faceDownload.setText(PetStringUtil.getString(R.string.pet_text_494));
            faceDetailHeaderHolder.faceDownload.setVisibility(View.VISIBLE);
            faceDetailHeaderHolder.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Progress mode: the button is hidden and the bar shows the given percent, 0 to 100 as
     * computed by the callers.
     */
    public void faceProgress(FaceDetailHeaderHolder faceDetailHeaderHolder, int progress) {
        faceDetailHeaderHolder.faceDownload.setVisibility(View.GONE);
        faceDetailHeaderHolder.downloadProgress.setVisibility(View.VISIBLE);
        faceDetailHeaderHolder.downloadProgress.setProgress(progress);
    }

    /**
     * The same FaceDetailBean serves as both header and footer data; the grid items are its maps
     * list.
     */
    private class FaceGridAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, FaceDetailBean, FaceDetailMapsBean, FaceDetailBean> {

        public void update(FaceDetailBean faceDetailBean) {
            super.setItems(faceDetailBean.maps);
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Returns the prebuilt header instead of inflating one, so the instance registered
            // with DownloadController is the one displayed.
            return mFaceHeaderHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_grid_item, parent, false);
            // Square cells a quarter of the screen wide: 1080 px gives 270 by 270.
            int width = ScreenUtils.getScreenWidth(FaceDetailActivity.this) / 4;
            view.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            return new FaceGridHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_detail_foot_layout, parent, false);
            return new FaceFootHolder(view);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceDetailHeaderHolder faceDetailHeaderHolder = (FaceDetailHeaderHolder) holder;
            faceDetailHeaderHolder.bindLocalData(getHeader());
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceGridHolder faceGridHolder = (FaceGridHolder) holder;
            faceGridHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceFootHolder faceFootHolder = (FaceFootHolder) holder;
            faceFootHolder.bindData(getFooter());
        }
    }

    private class FaceGridHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;
        FaceDetailMapsBean faceDetailMapsBean;
        /**
         * Fed every touch on the icon, so it can detect the long press that opens the popup.
         */
        GestureDetector mGesture = new GestureDetector(FaceDetailActivity.this, new GestureListener());

        public FaceGridHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.face_grid_preview);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true claims the whole touch stream, so the up or cancel that
                    // closes the popup always arrives here. Down records which adapter position
                    // was pressed.
                    mGesture.onTouchEvent(event);
                    if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        hidePop();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchPosition = getAdapterPosition();
                    }
                    return true;
                }
            });
        }

        /**
         * The bean is kept because showPop reads its image URL when the popup opens.
         */
        public void bindData(FaceDetailMapsBean faceDetailMapsBean) {
            this.faceDetailMapsBean = faceDetailMapsBean;
            imageView.setImageURI(Uri.parse(faceDetailMapsBean.icon));
        }

        class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Opens the popup only if the holder still sits at the position recorded on touch
                // down, which guards against a view that was rebound during the press.
                if (touchPosition == getAdapterPosition()) {
                    showPop(FaceGridHolder.this);
                }
            }
        }

        /**
         * The popup is 90 dp square and is built once, then reused for every icon. Its spinner
         * shows until Fresco reports the final image or a failure, and animated images play on
         * their own. Each call loads this holder's image.
         */
        public void showPop(FaceGridHolder holder) {
            int width = ScreenUtils.dp2px(FaceDetailActivity.this, 90);
            if (mPopupWindow == null) {
                View view = getLayoutInflater().inflate(R.layout.face_pop_layout, null);
                mPopupWindow = new PopupWindow(view, width, width);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.face_pop_background));
            }
            SimpleDraweeView gifView = (SimpleDraweeView) mPopupWindow.getContentView().findViewById(R.id.face_grid_preview);
            final ProgressBar progressBar = (ProgressBar) mPopupWindow.getContentView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            int location[] = new int[2];
            holder.imageView.getLocationOnScreen(location);
            Uri uri = Uri.parse(faceDetailMapsBean.image);
            if (uri != null) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
                builder.setAutoPlayAnimations(true);
                DraweeController controller = builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        progressBar.setVisibility(View.GONE);
                    }
                }).build();
                gifView.setController(controller);
            } else {
                gifView.setImageURI(Uri.EMPTY);
            }
            // Placed above the icon: y is the icon's top minus the popup height, and x shifts left
            // by half of 34 dp (at density 3: 102 px, so 51 px).
            mPopupWindow.showAtLocation(holder.imageView, Gravity.NO_GRAVITY, location[0] - ScreenUtils.dp2px(FaceDetailActivity.this, 34) / 2, location[1] - mPopupWindow.getHeight());
        }
    }

    /**
     * Shared by every grid holder: the last pressed adapter position, written on touch down and
     * compared on long press.
     */
    private int touchPosition = 0;


    /**
     * Does nothing when the popup was never built or is already closed, since every up or cancel
     * calls it.
     */
    private void hidePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private class FaceFootHolder extends RecyclerView.ViewHolder {

        TextView authorName;
        TextView authorContent;
        SimpleDraweeView authorIcon;

        public FaceFootHolder(View itemView) {
            super(itemView);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorContent = (TextView) itemView.findViewById(R.id.author_content);
            authorIcon = (SimpleDraweeView) itemView.findViewById(R.id.author_icon);
        }

        /**
         * The author icon is loaded only when its URL is non-empty; name and text are set as they
         * are.
         */
        public void bindData(FaceDetailBean faceBean) {
            if (!TextUtils.isEmpty(faceBean.mapsInfo.authorIcon)) {
                authorIcon.setImageURI(Uri.parse(faceBean.mapsInfo.authorIcon));
            }
            authorName.setText(faceBean.mapsInfo.authorName);
            authorContent.setText(faceBean.mapsInfo.authorContent);
        }
    }
}
