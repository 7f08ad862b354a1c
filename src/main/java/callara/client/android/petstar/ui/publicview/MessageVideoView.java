/*
 * Shows a chat video message as a thumbnail that turns into an inline player.
 * setupVideoMessageBean stores the message and volume, loads the thumbnail through Fresco, then
 * prepareFile picks one of three paths: play a local file, download the video first, or wait for a
 * tap on the play button. Which path it takes depends on the account's auto-play setting and the
 * network. Downloads go through the shared DownloadController, and the listener registered while
 * the view is attached acts only on callbacks whose URL equals downloadUrl. The player reports
 * back through the MediaControllListener methods, which enlarge the video surface when playback
 * starts and shrink it to one pixel and restore the thumbnail when playback stops or completes.
 */
package callara.client.android.petstar.ui.publicview;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.MultiPlayVideoView;
import callara.client.android.petstar.ui.video.VideoView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageVideoView extends FrameLayout implements VideoView.MediaControllListener, View.OnClickListener {

    public final static float MAX_VOLUMN = 1.0f;
    public final static float MIN_VOLUMN = 0f;

    private SimpleDraweeView mSimpleDraweeView;
    private SmallPetstarProgressBar mCircleProgressBar;
    private MultiPlayVideoView mVideoView;
    private RelativeLayout mPlayLayout;
    private ImageView mPlayView;

    /**
     * Built once on the first thumbnail load and then reused for every message this view shows.
     */
    private GenericDraweeHierarchy mGenericDraweeHierarchy;

    private VideoMessage mVideoMessage;

    /**
     * Volume handed to setVideoURI each time a file starts playing.
     */
    private float mVolumn;
    /**
     * When true, prepareFile and downloadFile consult canAutoPlay before playing or downloading.
     */
    private boolean isCheckPlaySetting;

    public MessageVideoView(Context context) {
        super(context);
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public MessageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_view_video, this);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.thumb);
        mCircleProgressBar = (SmallPetstarProgressBar) findViewById(R.id.circleProgressBar);
        mVideoView = (MultiPlayVideoView) findViewById(R.id.video_hold_view);
        mPlayLayout = (RelativeLayout) findViewById(R.id.play_layout);
        mPlayView = (ImageView)findViewById(R.id.play);
        // Links the player's start, stop, complete and error events to the callbacks at the end of
        // this class.
        mVideoView.setMediaControllListener(this);

    }

    /**
     * Resets downloadUrl first, so that progress and completion callbacks from the previous
     * message's download no longer reach a recycled view. A message's thumbnail is loaded at once;
     * a null message stops playback, clears the thumbnail and disables the play button.
     */
    public void setupVideoMessageBean(VideoMessage videoMessage, float volumn, boolean checkPlaySetting) {
        downloadUrl = null;
        mCircleProgressBar.setVisibility(GONE);
        if (videoMessage == null) {
            mVideoView.stopPlay();
            mSimpleDraweeView.setImageURI(Uri.EMPTY);
            mPlayView.setOnClickListener(null);
            mVideoMessage = null;
        } else {
            mVideoMessage = videoMessage;
            mVolumn = volumn;
            isCheckPlaySetting = checkPlaySetting;
            // Stops whatever the previous message was playing before the new thumbnail and file
            // are set up.
            mVideoView.stopPlay();
            loadContentImage();
            prepareFile(isCheckPlaySetting);
        }
    }

    /**
     * 加载图片
     */
    private void loadContentImage() {
        if (mGenericDraweeHierarchy == null) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            // A zero fade duration shows the thumbnail without a fade animation; the placeholder
            // and the failure image use the same default background, stretched with FIT_XY.
            mGenericDraweeHierarchy = builder.setFadeDuration(0).
                    setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP).
                    setFailureImage(getResources().getDrawable(R.drawable.chat_video_default_bg), ScalingUtils.ScaleType.FIT_XY).
                    setPlaceholderImage(getResources().getDrawable(R.drawable.chat_video_default_bg), ScalingUtils.ScaleType.FIT_XY).
                    build();
        }
        mSimpleDraweeView.setHierarchy(mGenericDraweeHierarchy);
        // 设置设置图片
        List<ImageRequest> imageRequests = new ArrayList<>();
        if (mVideoMessage.thumb != null) {
            // Both requests decode at 320x240; thumb is added before thumbBackup, so the
            // controller tries thumb first and uses thumbBackup as the fallback.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(UriUtils.parseUri(mVideoMessage.thumb))
                    .setResizeOptions(new ResizeOptions(320, 240))
                    .build();
            imageRequests.add(imageRequest);
        }
        if (mVideoMessage.thumbBackup != null) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(UriUtils.parseUri(mVideoMessage.thumbBackup))
                    .setResizeOptions(new ResizeOptions(320, 240))
                    .build();
            imageRequests.add(imageRequest);
        }

        if (!imageRequests.isEmpty()) {
            ImageRequest[] imageRequestArray = imageRequests.toArray(new ImageRequest[0]);
            // Passing the old controller lets Fresco reuse it, and tap-to-retry lets the user
            // reload a thumbnail that failed.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(imageRequestArray)
                    .setTapToRetryEnabled(true)
                    .setOldController(mSimpleDraweeView.getController())
                    .build();
            mSimpleDraweeView.setController(draweeController);
        } else {
            // With neither thumbnail URL present, the previous message's image is cleared instead
            // of left in place.
            mSimpleDraweeView.setImageURI(Uri.EMPTY);
        }
        // Made visible again because the delayed task in onStart hides the thumbnail once playback
        // begins.
        mSimpleDraweeView.setVisibility(VISIBLE);
    }

    private void prepareFile(boolean checkPlaySetting) {
        if (mVideoMessage == null) {
            return;
        }
        // When auto-play is not allowed, the play button is shown; a tap reaches onClick, which
        // calls this method again with false so that the check is skipped.
        if (checkPlaySetting && !canAutoPlay()) {
            mPlayLayout.setVisibility(VISIBLE);
            mPlayView.setOnClickListener(this);
        } else {
            // A file URI that passes checkFile plays at once, and one that fails falls back to
            // downloading urlBackup. An http URI is downloaded. Any other scheme, or a URL that
            // does not parse, leaves the view showing only its thumbnail.
            Uri uri = UriUtils.parseUri(mVideoMessage.url);
            if (uri != null) {
                if ("file".equals(uri.getScheme())) {
                    File file = new File(uri.getPath());
                    if (FileUtils.checkFile(file)) {
                        mPlayLayout.setVisibility(INVISIBLE);
                        mPlayView.setOnClickListener(null);
                        playDownloadedFile(file);
                    } else {
                        uri = UriUtils.parseUri(mVideoMessage.urlBackup);
                        if (uri != null) {
                            downloadFile(uri, checkPlaySetting);
                        }
                    }
                } else if ("http".equals(uri.getScheme())) {
                    uri = UriUtils.parseUri(mVideoMessage.url);
                    if (uri != null) {
                        downloadFile(uri, checkPlaySetting);
                    }
                }
            }
        }
    }

    /**
     * Routes audio to the speaker in normal mode, and in a BaseActivity makes the volume keys
     * control the music stream.
     */
    private void playDownloadedFile(File file) {
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        // The video surface stays at 1x1 pixels while the file prepares, so the thumbnail remains
        // what the user sees until onStart enlarges it.
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        layoutParams.width = 1;
        layoutParams.height = 1;
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.setVideoURI(Uri.fromFile(file), mVolumn);
        mVideoView.start();
    }

    /**
     * URL of the one download this view follows; null makes the listener ignore every callback. It
     * is set when a download starts or is resumed, and cleared on completion, pause, error, warn
     * and in setupVideoMessageBean.
     */
    private String downloadUrl;

    private void downloadFile(Uri uri, boolean checkPlaySetting) {
        // Repeats the auto-play check made in prepareFile, then bails out with a toast if there is
        // no network, leaving the play button in its current state.
        if (checkPlaySetting && !canAutoPlay()) {
            mPlayLayout.setVisibility(VISIBLE);
            mPlayView.setOnClickListener(this);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        Account account = AccountManager.getInstance().getLoginAccount();
        // The save location comes from the logged-in account and the video URL, so the same
        // message maps to the same file each time.
        File downloadFile = DownloadController.generateVideoMessageDownloadSaveFile(account, uri.toString());
        // No usable file yet, so a fresh download starts and this view follows its URL.
        if (!FileUtils.checkFile(downloadFile)) {
            mPlayLayout.setVisibility(INVISIBLE);
            mPlayView.setOnClickListener(null);
            downloadUrl = uri.toString();
            DownloadController.getInstance().download(downloadUrl, downloadFile);
        } else {
            // A file is present. It may be a partial file from a download that is still running,
            // or a finished one.
            BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(uri.toString());
            if (baseDownloadTask != null) {
                int total = baseDownloadTask.getSmallFileTotalBytes();
                int soFar = baseDownloadTask.getSmallFileSoFarBytes();
                mCircleProgressBar.setVisibility(VISIBLE);
                // Guards the division: with total 0 the float ratio would not be a finite
                // percentage. For example, 300 of 1200 bytes gives 300 / 1200 * 100 = 25.
                if (total == 0 || soFar == 0) {
                    mCircleProgressBar.setProgress(0);
                } else {
                    Float progressFloat = Float.valueOf(soFar)
                            / Float.valueOf(total)
                            * 100f;
                    mCircleProgressBar.setProgress(progressFloat.intValue());
                }
                downloadUrl = uri.toString();
            } else {
                // With no running task, FileDownloader's stored progress is looked up by an id
                // built from the URL and the save path. A positive total equal to soFar means the
                // file is complete and is played; any other state restarts the download.
                int id = FileDownloadUtils.generateId(uri.toString(), downloadFile.getAbsolutePath());
                long soFar = FileDownloader.getImpl().getSoFar(id);
                long total = FileDownloader.getImpl().getTotal(id);
                if (total > 0 && soFar == total) {
                    mPlayLayout.setVisibility(INVISIBLE);
                    mPlayView.setOnClickListener(null);
                    playDownloadedFile(downloadFile);
                } else {
                    mPlayLayout.setVisibility(INVISIBLE);
                    mPlayView.setOnClickListener(null);
                    downloadUrl = uri.toString();
                    DownloadController.getInstance().download(downloadUrl, downloadFile);
                }
            }
        }
    }

    // Setting 1 plays on any network; any setting other than 0 and 1 plays on Wi-Fi only
    private boolean canAutoPlay() {
        // Without a network this always returns false. Setting 0 never auto-plays on any network.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            Account account = AccountManager.getInstance().getLoginAccount();
            int videoMessagePlaySetting = account.getVideoMessagePlaySetting();
            if (videoMessagePlaySetting == 1) {
                LogUtils.d("VideoAutoPlay", "canAutoPlay");
                return true;
            } else if (NetworkUtils.isWifiConnected(getContext()) && videoMessagePlaySetting != 0 && videoMessagePlaySetting != 1) {
                LogUtils.d("VideoAutoPlay", "canAutoPlay");
                return true;
            }
        }
        LogUtils.d("VideoAutoPlay", "can not AutoPlay");
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so only views on screen receive download
        // callbacks.
        DownloadController.getInstance().addListener(mDownloadStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadController.getInstance().removeListener(mDownloadStatusListener);
    }

    private DownloadController.DownloadListener mDownloadStatusListener = new DownloadController.DownloadListener() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Pending, connected, blockComplete and retry only filter by URL and take no action.
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(downloadUrl)) {
                int progress = 0;
                // Progress stays 0 until both byte counts are positive. For example, 512 of 2048
                // bytes gives 25.
                if (totalBytes > 0 && soFarBytes > 0) {
                    progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100));
                }
                mCircleProgressBar.setVisibility(VISIBLE);
                mCircleProgressBar.setProgress(progress);
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getUrl().equals(downloadUrl)) {
                // Cleared before playback, so later callbacks for the same URL are ignored. The
                // file played is the task's own save path.
                downloadUrl = null;
                mPlayLayout.setVisibility(INVISIBLE);
                mPlayView.setOnClickListener(null);
                playDownloadedFile(new File(task.getPath()));
            }

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getUrl().equals(downloadUrl)) {
                // A paused download stops being followed; the progress ring hides and the
                // thumbnail reloads. Error and warn below do the same.
                downloadUrl = null;
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getUrl().equals(downloadUrl)) {
                downloadUrl = null;
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        }

        @Override
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
            if (task.getUrl().equals(downloadUrl)) {
                downloadUrl = null;
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        }
    };

    @Override
    public void onPrepare() {
    }

    @Override
    public void onStart() {
        // Posted to the view's message queue with a 200 ms delay before the thumbnail and progress
        // ring are hidden and the video surface is stretched to fill the view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSimpleDraweeView.setVisibility(GONE);
                mCircleProgressBar.setVisibility(GONE);
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                mVideoView.setLayoutParams(layoutParams);
            }
        }, 200);
    }

    @Override
    public void onStop() {
        // Shrinks the video surface back to 1x1, hides the progress ring and reloads the thumbnail
        // so the message shows its still image again. onComplete does the same.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                mVideoView.setLayoutParams(layoutParams);
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        });
    }

    @Override
    public void onComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                mVideoView.setLayoutParams(layoutParams);
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        });
    }

    @Override
    public void onError() {
        // On a player error, playback is only stopped; the surface size and thumbnail visibility
        // are left as they are.
        post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlay();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on the play button bypasses the auto-play setting, so playback or a download
        // starts whatever the setting is.
        prepareFile(false);
    }
}
