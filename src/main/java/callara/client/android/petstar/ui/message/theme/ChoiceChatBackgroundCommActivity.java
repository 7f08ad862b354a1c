/*
 * Lets the user choose the common chat background from a paged grid of server backgrounds, or from
 * a gallery or camera photo after a preview screen. loadData pages through ChatController results
 * into mChatBackgroundBeans, with a default entry at index 0, and hands copies to the adapter. A
 * choice is saved with ChatPreferencesStore, and some paths also post a ChangeChatBackgroundEvent.
 * A non-default background is usable only once its big image is on disk, so tapping it can start a
 * DownloadController download. The adapter is registered as the download listener from
 * onPostCreate until finish or onDestroy, and it redraws the progress bars of visible cells.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.stickyrecyclerview.GridItemDecorationWidthHead;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class ChoiceChatBackgroundCommActivity extends PetstarActivity {

    /**
     * Request code passed to PreviewChatBackgroundActivity from onPickerImage and matched in
     * onActivityResult, where the "file" extra of the result carries the chosen image path.
     */
    public static final int REQUEST_CODE_PREVIEW_PICTRUE = 64264;

    private TitleBar mTitleBar;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
    private BaseAttacher mLoadMoreAttacher;
    private LoadMoreView mLoadMoreView;
    /**
     * Handle of the latest page request; loadData cancels it before issuing another, so callbacks
     * from an older page cannot append to the list after a newer request starts.
     */
    private Controller mLastController;
    /**
     * Set in onStart and cleared in onNext or onError; the Mugen callback returns it so scrolling
     * near the end does not request a second page while one is still loading.
     */
    private boolean isLoading;

    /**
     * Master list of backgrounds; index 0 holds the default entry whenever page 1 has been
     * applied, and later pages are appended after it. The adapter only ever receives copies of it
     * through setData.
     */
    private final LinkedList<ChatBackgroundBean> mChatBackgroundBeans = new LinkedList<ChatBackgroundBean>();
    /**
     * One-based number of the next page to request; initData resets it to 1, onNext increments it
     * after each page, and values of 1 or less tell the callbacks to rebuild the list from
     * scratch.
     */
    private long mPageNextNo = 1;
    /**
     * Items requested per page; it is final and is assigned 24 in the initializer block below.
     */
    private final int mPageSize;

    /**
     * Survives recreation through the instance state bundle under the key "LastCameraPicOutPath",
     * written in onSaveInstanceState and read back in onCreate.
     */
    private String mLastCameraPicOutPath;

    {
        mPageSize = 24;
    }

    public ChoiceChatBackgroundCommActivity() {
        super();
    }

    /**
     * A null activity is ignored, so callers need no null check.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ChoiceChatBackgroundCommActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated activity has a bundle; on a first launch the camera path stays null.
        if (null != savedInstanceState) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }

        setContentView(R.layout.activity_choice_chat_background_comm);

        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        // The load-more view starts hidden and becomes the footer view in
        // onCreateFooterViewHolder; onStart shows it only for pages after the first.
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        // The decoration is given 3 columns, the same as the GridLayoutManager below; the two
        // counts need to stay equal for spacing to line up.
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10), 3, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // Span sizes come from HeaderSpanSizeLookup, which is given both the adapter and the grid
        // so it can consult the adapter's layout when sizing each position.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        //开启自动加载功能
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The load-more offset is 22 on Wi-Fi and 13 otherwise.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        // Header and footer are placeholder objects that make the adapter create a HeadViewHolder
        // and a FootViewHolder; the data list is still empty here and is filled once the first
        // page arrives.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());

        // Set last, so the earlier setData call skips its notify because no adapter is attached
        // yet.
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Registered here and removed in finish or onDestroy, so download callbacks reach the
        // adapter only while this screen is open.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        initData();
    }

    /**
     * Back button on the left, no right view, and a left click simply finishes the screen.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1056));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Restarts from page 1 and asks for cache, so a cached copy can fill the grid before the
     * network page replaces it.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    /**
     * Pages after the first skip the cache.
     */
    private void loadMoreData() {
        loadData(false);
    }

    /**
     * needCache is true only from initData; the page number is read when the request is built, and
     * onNext advances it afterwards.
     */
    private void loadData(boolean needCache) {
        cancelController(mLastController);
        mLastController = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int) mPageNextNo, mPageSize, needCache,
                new Listener<GetChatBackGroundListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The footer shows its loading text only for pages after the first; the
                        // first load keeps it hidden.
                        isLoading = true;
                        if (mPageNextNo > 1) {
                            mLoadMoreView.setVisibility(View.VISIBLE);
                            mLoadMoreView.loadMoreText();
                        } else {
                            mLoadMoreView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                        // A cached page rebuilds the list when it is page 1 but neither advances
                        // the page nor clears isLoading, so the network onNext for the same page
                        // clears and refills the list instead of appending duplicates.
                        if (mPageNextNo <= 1) {
                            mChatBackgroundBeans.clear();
                            mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                        }
                        if (null != result.backgrounds && !result.backgrounds.isEmpty()) {
                            mChatBackgroundBeans.addAll(result.backgrounds);
                            mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                        }
                    }

                    // A cache miss is ignored; the network result in onNext fills the grid.
                    @Override
                    public void onCacheFail(Controller controller) {

                    }

                    @Override
                    public void onNext(Controller controller, GetChatBackGroundListBean result) {
                        // Page 1 always starts from a fresh list holding only the default entry,
                        // whether or not a cached copy was shown before.
                        if (mPageNextNo <= 1) {
                            mChatBackgroundBeans.clear();
                            mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                        }
                        if (null != result.backgrounds && !result.backgrounds.isEmpty()) {
                            mChatBackgroundBeans.addAll(result.backgrounds);
                        }
                        // Called even for an empty page, so page 1 with no backgrounds still shows
                        // the default entry.
                        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                        // More pages are enabled only when this page brought items and the list is
                        // still shorter than result.count. The default entry is not counted.
                        // For example, with count 50, the list after page 1 holds 1 + 24 = 25, so
                        // loading continues; an empty page always stops it.
                        if (null != result.backgrounds && !result.backgrounds.isEmpty() && mChatBackgroundBeans.size() - 1 < result.count) {
                            mLoadMoreAttacher.setLoadMoreEnabled(true);
                            mLoadMoreAttacher.start();
                        } else {
                            mLoadMoreAttacher.setLoadMoreEnabled(false);
                        }

                        // The footer switches to its end text after every page; onStart switches
                        // it back when the next page starts.
                        mLoadMoreView.noMoreText();
                        // Advanced only on success, so after onError the next load asks for the
                        // same page again.
                        mPageNextNo++;
                        isLoading = false;
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Shows the error detail and re-enables load-more, so a later scroll
                        // retries the page that failed, since mPageNextNo was not advanced.
                        ToastUtils.show(getContext(), e.getDetail());
                        mLoadMoreView.noMoreText();
                        isLoading = false;
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                    }
                }
        );
    }

    /**
     * Removes the download listener and cancels the page request as soon as the screen starts
     * finishing, so no late callback touches the grid.
     */
    @Override
    public void finish() {
        super.finish();
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        cancelController(mLastController);
    }

    /**
     * Removes the listener again for destruction that does not pass through finish, such as a
     * configuration change.
     */
    @Override
    protected void onDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the value is in the bundle alongside the framework's own state.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only an OK result with a non-empty "file" extra applies a background; a cancelled preview
     * leaves the saved choice unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PREVIEW_PICTRUE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String filePath = data.getStringExtra("file");
                if (!TextUtils.isEmpty(filePath)) {
                    onChoiceChatBackground(Uri.fromFile(new File(filePath)));
                }
            }
        }
    }

    /**
     * A picked or camera photo is not applied directly; it goes through the preview screen first,
     * and the result returns with REQUEST_CODE_PREVIEW_PICTRUE.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        PreviewChatBackgroundActivity.launchForResult(getActivity(), photoUri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * Saves the photo as the current choice, posts the change event, and rebinds all cells so the
     * header thumbnail and the check marks follow; a null Uri does nothing.
     */
    protected void onChoiceChatBackground(Uri photoUri) {
        if (null != photoUri) {
            ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), ChatBackgroundBean.makePhoto(photoUri), false);
            EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
            mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One grid cell; it keeps the bound bean so onClick acts on the entry currently shown, not the
     * one it was first created for.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView icon;
        public ImageView choiceFlag;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;
        public ChatBackgroundBean chatBackgroundBean;

        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            choiceFlag = (ImageView) view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        }

        /**
         * Sets the icon, the check mark and one of several download states, which all depend on
         * the saved choice and on the file on disk, so any notify re-evaluates them.
         */
        public void bindData(ChatBackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            // The default entry has no server icon and gets an empty Uri; other entries load the
            // 160 WebP form of their icon URL.
            if (this.chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(this.chatBackgroundBean.icon)));
            }

            ChatBackgroundBean lastChoiceChatBackground = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            // Checked when the saved choice has the same id, or when nothing has been saved and
            // this is the default entry, so the default is checked on first use.
            if (null != lastChoiceChatBackground && lastChoiceChatBackground.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (null == lastChoiceChatBackground && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            // The default entry needs no download: always clickable and never shows progress.
            if (chatBackgroundBean.isDefault()) {
                itemView.setOnClickListener(this);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                // The save file is derived from the account and the big image URL; onClick uses
                // the same helper, so both agree on where the image lives.
                File file = DownloadController.generateDownloadImageSaveFile(
                        getLoginAccount(), this.chatBackgroundBean.bigImage);

                // No file on disk is the not-downloaded state: clickable, progress bar with max 0
                // and the download icon shown, the same look error() gives a failed cell.
                if (!FileUtils.checkFile(file)) {
                    itemView.setOnClickListener(this);

                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    // A running task disables clicks, so a second tap cannot start another
                    // download of the same URL while bytes are coming in.
                    BaseDownloadTask runningTask = DownloadController.getInstance().getRunningDownloadTask(this.chatBackgroundBean.bigImage);
                    if (runningTask != null) {
                        itemView.setOnClickListener(null);

                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setMax(100);
                        int total = runningTask.getSmallFileTotalBytes();
                        int soFar = runningTask.getSmallFileSoFarBytes();
                        // The zero checks avoid dividing by zero and keep the bar at 0 until bytes
                        // arrive; for example 30 of 120 bytes gives 0.25 × 100 = 25.
                        if (0 != total && 0 != soFar) {
                            int progress = (int) ((Float.valueOf(soFar) / Float.valueOf(total)) * 100);
                            downloadProgress.setProgress(progress);
                        } else {
                            downloadProgress.setProgress(0);
                        }
                    } else {
                        // With no running task, stored progress is read by the id
                        // FileDownloadUtils builds from the URL and the absolute path, so it must
                        // be the same URL and file the download used.
                        int id = FileDownloadUtils.generateId(this.chatBackgroundBean.bigImage, file.getAbsolutePath());
                        long soFar = FileDownloader.getImpl().getSoFar(id);
                        long total = FileDownloader.getImpl().getTotal(id);
                        // A positive total equal to soFar means the image is complete: progress
                        // and icon are hidden and a tap just applies the background.
                        if (total > 0 && soFar == total) {
                            itemView.setOnClickListener(this);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            // A partial file with no running task stays clickable so a tap
                            // restarts the download from onClick.
                            itemView.setOnClickListener(this);
                            downloadProgressIcon.setVisibility(View.GONE);
                            downloadProgress.setMax(100);
                            if (0 != total && 0 != soFar) {
                                int progress = (int) ((Float.valueOf(soFar) / Float.valueOf(total)) * 100);
                                downloadProgress.setProgress(progress);
                            } else {
                                downloadProgress.setProgress(0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (chatBackgroundBean.isDefault()) {
                ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), chatBackgroundBean, false);
                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                return;
            }
            // The choice is saved before any download, so error() can see that the failed URL is
            // the saved one and fall back to the default entry.
            ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), chatBackgroundBean, false);

            File file = DownloadController.generateDownloadImageSaveFile(
                    getLoginAccount(), chatBackgroundBean.bigImage);
            // The listener methods react only to tasks tagged as
            // CommonChatBackgroundDownloadEvent, the type handed to the download here.
            if (!FileUtils.checkFile(file)) {//没文件，下载
                DownloadController.getInstance().download(chatBackgroundBean.bigImage, file,
                        new CommonChatBackgroundDownloadEvent(chatBackgroundBean));
                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
            } else {
                // When a task for this URL is already running, nothing more is done beyond the
                // saved choice above.
                BaseDownloadTask runningTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                if (runningTask == null) {
                    int id = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, file.getAbsolutePath());
                    long soFar = FileDownloader.getImpl().getSoFar(id);
                    long total = FileDownloader.getImpl().getTotal(id);
                    // A complete file takes effect immediately: the change event is posted and the
                    // grid rebinds to move the check mark.
                    if (total > 0 && soFar == total) {//下载完成了，通知更新
                        EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {//下载重新开启
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, file,
                                new CommonChatBackgroundDownloadEvent(chatBackgroundBean));
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Header row showing the current choice with three click targets: the current-background area,
     * the gallery and the camera.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        public View chatBgCommLayout;
        public SimpleDraweeView headIcon;
        public View choiceFromPicture;
        public View choiceFromCamera;

        public HeadViewHolder(View itemView) {
            super(itemView);
            chatBgCommLayout = itemView.findViewById(R.id.chat_bg_comm_layout);
            headIcon = (SimpleDraweeView) itemView.findViewById(R.id.head_icon);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        public void bindData() {
            // A photo choice is loaded from its local bigImage Uri, resized to a 64 dp square;
            // other saved choices use the 160 WebP icon URL, and with nothing saved the thumbnail
            // is empty.
            ChatBackgroundBean lastChatBackgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            if (null != lastChatBackgroundBean) {
                if (lastChatBackgroundBean.isPhoto()) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(lastChatBackgroundBean.bigImage))
                            .setResizeOptions(new ResizeOptions(ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64)))
                            .build();
                    // Passing the old controller lets Fresco reuse it when the header is rebound
                    // after each notify.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(headIcon.getController())
                            .build();
                    headIcon.setController(controller);
                } else {
                    headIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(lastChatBackgroundBean.icon)));
                }
            } else {
                headIcon.setImageURI(Uri.EMPTY);
            }

            // Listeners are reassigned on every bind; they are fields of the holder, so the same
            // instances are reused.
            chatBgCommLayout.setOnClickListener(mChatBgCommClickListener);
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }

        /**
         * The callback passed to the dialog reads the saved choice and saves it back with the
         * third argument true; the last callback slot is null.
         */
        private OnClickListener mChatBgCommClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1321), PetStringUtil.getString(R.string.pet_text_136),
                        PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(),
                                        ChatPreferencesStore.getChatBackgroundComm(getLoginAccount()), true);
                            }
                        }, null);
            }
        };

        /**
         * Both buttons hand off to the activity's picker module; the gallery and the camera each
         * start their own result flow.
         */
        private OnClickListener mOnPicturesClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getPickerModule().launchPickerForResult();
            }
        };
        private OnClickListener mOnCameraClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };
    }

    /**
     * Wraps the single shared mLoadMoreView; it binds nothing, because loadData drives the view
     * directly.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Adapter with header, items and footer, and also the DownloadController listener, so download
     * callbacks can reach the visible cells.
     */
    private class ChatBackgroundsRecyclerAdapter
            extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, ChatBackgroundBean, Object>
            implements DownloadController.DownloadListener {

        /**
         * A non-null list is copied, so later appends to mChatBackgroundBeans reach the adapter
         * only through another setData call; null is passed straight to setItems.
         */
        public void setData(List<ChatBackgroundBean> chatBackgroundBeans) {
            if (null != chatBackgroundBeans) {
                chatBackgroundBeans = new LinkedList<ChatBackgroundBean>(chatBackgroundBeans);
            }
            setItems(chatBackgroundBeans);
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
            // Inflated with a null parent, so layout attributes on the header's root element in
            // XML are not applied.
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_chat_background_head_comm, null));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int headerViewType) {
            // Items are inflated against the parent without attaching, keeping their XML layout
            // params; aspect ratio 1 makes every icon square.
            View itemView = mLayoutInflater.inflate(R.layout.chat_background_list_item, parent, false);
            ChatBackgroundViewHolder viewHolder = new ChatBackgroundViewHolder(itemView);
            viewHolder.icon.setAspectRatio(1.0f);
            return viewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerViewType) {
            // The footer view is one shared instance, given full width and wrap-content height
            // here because it was created in code.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) holder;
            chatBackgroundViewHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Walks the visible children, maps child i to adapter position firstVisible + i, and shows
         * a zero progress bar on each cell whose big image URL matches the task.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof CommonChatBackgroundDownloadEvent) {

                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                int count = mRecyclerView.getChildCount();

                for (int i = 0; i < count; i++) {

                    int position = firstVisibleItemPosition + i;
                    if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                        ChatBackgroundBean chatBackgroundBean = getItem(position);
                        if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                            ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                            holder.downloadProgress.setMax(100);
                            holder.downloadProgress.setProgress(0);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgressIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * No-op; only pending, progress, completed and error change what a cell shows.
         */
        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        /**
         * Same visible-cell scan as pending, with the percentage from the callback bytes; for
         * example 512 of 2048 bytes gives 25.
         */
        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof CommonChatBackgroundDownloadEvent) {

                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                int count = mRecyclerView.getChildCount();

                for (int i = 0; i < count; i++) {

                    int position = firstVisibleItemPosition + i;
                    if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                        ChatBackgroundBean chatBackgroundBean = getItem(position);
                        // Only this scan checks the item for null before comparing URLs.
                        if (null != chatBackgroundBean && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                            ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                            holder.downloadProgress.setMax(100);
                            if (0 != totalBytes && 0 != soFarBytes) {
                                int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                                holder.downloadProgress.setProgress(progress);
                            } else {
                                holder.downloadProgress.setProgress(0);
                            }

                            holder.downloadProgressIcon.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        /**
         * A full rebind lets bindData see the finished file and hide the progress on its cell.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof CommonChatBackgroundDownloadEvent) {
                notifyDataSetChanged();
            }
        }

        /**
         * No-op; a paused cell keeps the last progress drawn until it is rebound.
         */
        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        /**
         * Returns matching visible cells to the not-downloaded look (max 0 and icon shown), like
         * bindData does when there is no file.
         */
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof CommonChatBackgroundDownloadEvent) {

                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                int count = mRecyclerView.getChildCount();

                for (int i = 0; i < count; i++) {

                    int position = firstVisibleItemPosition + i;
                    if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                        ChatBackgroundBean chatBackgroundBean = getItem(position);
                        if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                            ChatBackgroundViewHolder holder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                            holder.downloadProgress.setMax(0);
                            holder.downloadProgress.setProgress(0);
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgressIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // If the failed URL belongs to the saved choice, the saved choice falls back to
                // the default entry and the grid rebinds to move the check mark.
                ChatBackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
                if (null != lastChoiceChatBackgroundBean && task.getUrl().equals(lastChoiceChatBackgroundBean.bigImage)) {
                    ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), ChatBackgroundBean.makeDefault(), false);
                    mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * No-op; retries show nothing until the next progress or error callback.
         */
        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }

}
