/*
 * Displays one ShareBean as a tappable thumbnail, and for video shares adds a play button, a
 * volume checkbox and an inline player. setupShareBean must run first: it stores the bean that
 * every other method reads through isVideoShare(), loads the thumbnail with Fresco and wires the
 * listeners for the bean's type. A tap on the play icon goes to playVideo, which resolves the URL
 * through the app's video cache proxy and creates a PlayVideoView inside the container. The
 * player's callbacks, pauseVideo, resumeVideo and stopPlayVideo then switch the progress bar and
 * play button. mVolume is shared between the checkbox, setVolumn and each new player.
 */
package callara.client.android.petstar.ui.publicview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.danikula.videocache.Cache;
import com.danikula.videocache.CacheUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.LoadProgressBarDrawable;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.video.PlayVideoView;
import callara.client.android.petstar.ui.video.VideoView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;

import yourpet.client.android.corelibrary.DeviceYearUtils;
import yourpet.client.android.corelibrary.ImageDisplayer;

public class ShareView extends FrameLayout {
    /**
     * Cache file for the current remote video, set in playVideo; it stays null for file: URIs and
     * is deleted and nulled on failure, so a later attempt does not reuse it.
     */
    private File mVideoCacheFile;
    public static final float MIN_VOLUME = 0.0f;
    public static final float MAX_VOLUME = 1.0f;
    /**
     * Starts at MIN_VOLUME; the checkbox sets only MIN_VOLUME or MAX_VOLUME, but setVolumn stores
     * any float, and the checkbox counts as checked only for exactly MAX_VOLUME.
     */
    private float mVolume = DEFAULT_VOLUME;

    private static final float DEFAULT_VOLUME = MIN_VOLUME;

    private ShareBean mShareBean;
    private GenericDraweeHierarchy mGenericDraweeHierarchy;

    private ImageView mLikeIcon;
    private SimpleDraweeView mShareThumbView;
    private PetstarProgressBar mPetstarProgressBar;
    private View mPlayLayout;
    private View mPlayView;
    private FrameLayout mVideoContainerLayout;
    private CheckBox mVolumnView;

    private PlayVideoView mVideoView;

    /**
     * Maps the checkbox state to volume (unchecked 0.0, checked 1.0) and applies it at once to a
     * player that already exists; with no player, only the stored value changes.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                mVolume = MIN_VOLUME;
            } else {
                mVolume = MAX_VOLUME;
            }
            if (mVideoView != null) {
                mVideoView.setVolumn(mVolume);
            }
        }
    };

    private OnShareViewListener mOnShareViewListener;

    /**
     * Both callbacks receive this ShareView and the bean that is current at the time of the tap.
     */
    public static interface OnShareViewListener {
        public void onClickContent(View view, ShareBean data);

        public void onClickLike(View view, ShareBean data);
    }

    /**
     * One listener, two gestures: a single tap reports onClickContent and a double tap reports
     * onClickLike; it is attached to the thumbnail for image shares and to the play layout for
     * video shares.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {

        @Override
        public void OnSingleClick(View v) {
            if (mOnShareViewListener != null) {
                mOnShareViewListener.onClickContent(ShareView.this, mShareBean);
            }
        }

        @Override
        public void OnDoubleClick(View v) {
            if (mOnShareViewListener != null) {
                mOnShareViewListener.onClickLike(ShareView.this, mShareBean);
            }
        }
    };

    /**
     * A paused player is resumed in place; otherwise a new playback starts at the stored volume.
     */
    private callara.client.android.uilibrary.utils.OnClickListener mPlayIconOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            if (isVideoPausing()) {
                resumeVideo();
            } else {
                playVideo(mVolume);
            }
        }
    };

    public ShareView(Context context) {
        super(context);

        // In the layout editor the children are not inflated, so the view fields stay null there.
        if (!isInEditMode()) {
            initView();
        }
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initView();
        }
    }

    /**
     * Inflates view_image into this FrameLayout and keeps references to its children; the volume
     * listener attached here is removed by setupShareBean(null) and attached again in
     * initViewAndListener.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_image, this);

        mLikeIcon = (ImageView) findViewById(R.id.like_icon);
        mShareThumbView = (SimpleDraweeView) findViewById(R.id.thumb);
        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.circleProgressBar);
        mVideoContainerLayout = (FrameLayout) findViewById(R.id.videoView_container);
        mPlayLayout = findViewById(R.id.play_layout);
        mPlayView = findViewById(R.id.play);
        mVolumnView = (CheckBox) findViewById(R.id.volumn);
        mVolumnView.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * A null bean clears the thumbnail and hides the video controls. A bean whose id matches the
     * current one keeps listeners and playback and only upgrades to the full image when isLoadFull
     * is true. For example, two calls with id 5, first false and then true, bind once and then
     * load the full image; a second false call does nothing. A different id replaces the bean,
     * loads the image and rebinds.
     */
    public void setupShareBean(ShareBean data, boolean isLoadFull) {
        if (data == null) {
            mShareThumbView.setImageURI(Uri.EMPTY);
            mShareThumbView.setOnClickListener(null);
            mPlayLayout.setVisibility(GONE);
            mPlayLayout.setOnClickListener(null);
            mVolumnView.setVisibility(GONE);
            mVolumnView.setOnCheckedChangeListener(null);
            mShareBean = null;
        } else {
            if (mShareBean != null && mShareBean.id == data.id) {
                if (isLoadFull) {
                    loadContentImage(true);
                }
            } else {
                mShareBean = data;
                loadContentImage(isLoadFull);
                initViewAndListener();
            }
        }
    }

    public void release() {

    }

    /**
     * Only stores the value; a running player is not changed, the next playVideo() and the next
     * initViewAndListener use it.
     */
    public void setVolumn(float volumn) {
        mVolume = volumn;
    }

    public void playVideo() {
        playVideo(mVolume);
    }

    /**
     * Does nothing unless the current bean is a video and no player is playing; the play icon
     * sends the paused case to resumeVideo.
     */
    public void playVideo(float volumn) {
        if (isVideoShare() && !isVideoPlaying()) {
            mVideoCacheFile = null;

            String url = mShareBean.url;
            Cache cache = null;
            try {
                Uri uri = UriUtils.parseUri(url);
                if (uri == null) {
                    throw new ClientException();
                }
                // Local files are played straight from their URI, with no cache file.
                if ("file".equals(uri.getScheme())) {
                    url = uri.toString();
                } else {
                    // Looks up the cache file and a Cache handle in the proxy's configuration to
                    // see whether the download is complete, e.g. a finished cache plays as a file:
                    // URI and an unfinished one streams through the proxy URL.
                    mVideoCacheFile = CacheUtils.getCacheFile(url, BaseApplication.app.getVideoCacheProxy().getConfig());
                    cache = CacheUtils.getCache(mVideoCacheFile, BaseApplication.app.getVideoCacheProxy().getConfig());

                    // play the cached file directly once fully downloaded, otherwise stream through the proxy
                    if (cache.isCompleted()) {
                        url = Uri.fromFile(mVideoCacheFile).toString();
                    } else {
                        url = BaseApplication.app.getVideoCacheProxy().getProxyUrl(url);
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving deletes the cache file found so far; url keeps the
                // bean's original value, since it is reassigned only as the try block's last step.
                if (mVideoCacheFile != null) {
                    FileUtils.deleteQuietly(mVideoCacheFile);
                    mVideoCacheFile = null;
                }
            } finally {
                // The Cache handle is needed only for the isCompleted() check, so it is closed on
                // every path and close errors are ignored.
                if (cache != null) {
                    try {
                        cache.close();
                    } catch (Exception e) {
                    }
                }
            }

            // Each playback gets a new player that fills the container; stopPlayVideo removes it
            // again.
            mVideoView = new PlayVideoView(getContext());
            mVideoContainerLayout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            // After the speakerphone and audio mode are set just above, a BaseActivity host also
            // routes its hardware volume keys to the music stream.
            if (getContext() instanceof BaseActivity) {
                ((BaseActivity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            // setChecked fires mOnCheckedChangeListener only when the state changes, and that
            // listener then overwrites mVolume with MIN_VOLUME or MAX_VOLUME and applies it to the
            // new player.
            mVolumnView.setChecked(volumn == MAX_VOLUME);
            mVideoView.setVideoURI(UriUtils.parseUri(url), volumn);
            // Each callback uses post() so its UI changes run on the main thread through this
            // view's message queue.
            mVideoView.setMediaControllListener(new VideoView.MediaControllListener() {

                @Override
                public void onPrepare() {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            setProgressVisibility(View.VISIBLE);
                            setPlayButtonVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onStart() {
                    // The spinner is hidden 1200 ms after start and only if the player is still
                    // playing, so a stop, completion or error within that time keeps the state its
                    // own callback set.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isVideoPlaying()) {
                                setProgressVisibility(View.GONE);
                                setPlayButtonVisibility(View.GONE);
                            }
                        }
                    }, 1200);
                }

                @Override
                public void onStop() {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onComplete() {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onError() {
                    // On error the controls are reset and playVideoError deletes the cache file
                    // and tears the player down.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            setProgressVisibility(View.GONE);
                            setPlayButtonVisibility(View.VISIBLE);
                            playVideoError();
                        }
                    });
                }
            });
            // Tapping the playing video pauses it; the play icon then resumes it.
            mVideoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pauseVideo();
                }
            });
            mVideoView.start();
        }
    }

    /**
     * Releases and drops the player and empties the container; mVideoCacheFile is kept, so a
     * completed cache can be replayed from disk.
     */
    public void stopPlayVideo() {
        if (isVideoShare()) {
            setProgressVisibility(View.GONE);
            setPlayButtonVisibility(View.VISIBLE);

            if (mVideoView != null) {
                mVideoView.releasePlayer();
                mVideoView = null;
            }
            mVideoContainerLayout.removeAllViews();
        }
    }

    /**
     * Only a player that is actually playing is paused, and the play button is shown so the user
     * can resume.
     */
    private void pauseVideo() {
        if (isVideoShare() && mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            setProgressVisibility(View.GONE);
            setPlayButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * isVideoPausing() ensures mVideoView is not null before start() is called.
     */
    public void resumeVideo() {
        if (isVideoShare() && isVideoPausing()) {
            mVideoView.start();
            setProgressVisibility(View.GONE);
            setPlayButtonVisibility(View.GONE);
        }
    }

    /**
     * The cache file is deleted before the teardown, so the next playVideo does not pick up a file
     * that failed to play.
     */
    public void playVideoError() {
        if (isVideoShare()) {
            if (mVideoCacheFile != null) {
                FileUtils.deleteQuietly(mVideoCacheFile);
                mVideoCacheFile = null;
            }
            stopPlayVideo();
        }
    }

    /**
     * The progress bar and play layout are touched only for video shares; for image shares these
     * calls do nothing.
     */
    private void setProgressVisibility(int visibility) {
        if (isVideoShare()) {
            mPetstarProgressBar.setVisibility(visibility);
        }
    }

    private void setPlayButtonVisibility(int visibility) {
        if (isVideoShare()) {
            mPlayLayout.setVisibility(visibility);
        }
    }

    /**
     * Any existing player that reports not playing counts as paused, not only one paused by
     * pauseVideo.
     */
    public boolean isVideoPausing() {
        return isVideoShare() && mVideoView != null && !mVideoView.isPlaying();
    }

    public boolean isVideoPlaying() {
        return isVideoShare() && mVideoView != null && mVideoView.isPlaying();
    }

    public boolean isVideoShare() {
        return mShareBean != null && mShareBean.type == ShareBean.TYPE_VIDEO;
    }

    /**
     * Image shares get double-tap handling on the thumbnail and hide the video controls. Video
     * shares get it on the play layout, wire the play icon and show the volume checkbox synced to
     * mVolume. The checkbox listener is attached last so it is back after setupShareBean(null)
     * removed it. Other types leave the views as they were.
     */
    private void initViewAndListener() {
        if (mShareBean.type == ShareBean.TYPE_IMAGE) {
            mShareThumbView.setVisibility(View.VISIBLE);
            mShareThumbView.setOnClickListener(null);
            ViewUtils.registerDoubleClickListener(mShareThumbView, mShareThumbViewOnDoubleClickListener);
            mPlayLayout.setVisibility(View.GONE);
            mPlayView.setOnClickListener(null);
            mVolumnView.setVisibility(View.GONE);
        } else if (mShareBean.type == ShareBean.TYPE_VIDEO) {
            mShareThumbView.setVisibility(View.VISIBLE);
            mShareThumbView.setOnClickListener(null);
            mPlayLayout.setVisibility(View.VISIBLE);
            ViewUtils.registerDoubleClickListener(mPlayLayout, mShareThumbViewOnDoubleClickListener);
            mPlayView.setOnClickListener(mPlayIconOnClickListener);
            mVolumnView.setVisibility(View.VISIBLE);
            if (mVolume == MAX_VOLUME) {
                mVolumnView.setChecked(true);
            } else {
                mVolumnView.setChecked(false);
            }
            mVolumnView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    /**
     * The image comes from url for image shares and from attachment for video shares. The drawee
     * hierarchy is built once and reused. Full loads set a low-res request plus a high-res
     * request; other loads set one prioritised low-res request whose cache depth depends on the
     * device level.
     */
    public void loadContentImage(boolean isLoadFull) {
        if (mShareBean != null) {
            String image = null;
            if (mShareBean.type == ShareBean.TYPE_IMAGE) {
                image = mShareBean.url;
            } else if (mShareBean.type == ShareBean.TYPE_VIDEO) {
                image = mShareBean.attachment;
            }

            if (!TextUtils.isEmpty(image)) {
                if (mGenericDraweeHierarchy == null) {
                    LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
                    progressBarDrawable.setColor(getResources().getColor(R.color.vi));
                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                    mGenericDraweeHierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                            .setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.eeeeee)))
                            .setFailureImage(getResources().getDrawable(R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER)
                            .setPlaceholderImage(getResources().getDrawable(R.drawable.default_pic_l), ScalingUtils.ScaleType.CENTER)
                            .setProgressBarImage(progressBarDrawable).build();
                }
                mShareThumbView.setHierarchy(mGenericDraweeHierarchy);

                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                if (isLoadFull) {
                    Uri newLowImage = null;
                    if (!TextUtils.isEmpty(image)) {
                        if (image.indexOf("http") == 0) {
                            newLowImage = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(image));
                        } else {
                            newLowImage = UriUtils.parseUri(image);
                        }
                    }

                    Uri newHighImage = null;
                    if (!TextUtils.isEmpty(image)) {
                        if (image.indexOf("http") == 0) {
                            newHighImage = UriUtils.parseUri(ImageDisplayer.useWebpShareImage(getContext(), image));
                        } else {
                            newHighImage = UriUtils.parseUri(image);
                        }
                    }

                    // Fresco shows the low-res result while the high-res request is still loading.
                    if (newLowImage != null) {
                        ImageRequest lowResRequest = ImageRequestBuilder.newBuilderWithSource(newLowImage).build();
                        controllerBuilder.setLowResImageRequest(lowResRequest);
                    }
                    if (newHighImage != null) {
                        ImageRequest highResRequest = ImageRequestBuilder.newBuilderWithSource(newHighImage).build();
                        controllerBuilder.setImageRequest(highResRequest);
                    }

                    // Passing the old controller lets Fresco reuse it instead of building a new
                    // one.
                    controllerBuilder.setOldController(mShareThumbView.getController());
                    mShareThumbView.setController(controllerBuilder.build());
                } else {
                    Uri newLowImage = null;
                    if (!TextUtils.isEmpty(image)) {
                        if (image.indexOf("http") == 0) {
                            newLowImage = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(image));
                        } else {
                            newLowImage = UriUtils.parseUri(image);
                        }
                    }

                    if (newLowImage != null) {
                        ImageRequestBuilder lowResRequestBuild = ImageRequestBuilder.newBuilderWithSource(newLowImage);
                        // Level 1 allows only the encoded memory cache, level 2 reaches the disk
                        // cache and level 3 allows a full fetch; any other level keeps the
                        // builder's default.
                        int deviceLevel = DeviceYearUtils.getDeviceLevel(getContext());
                        if (deviceLevel == 1) {
                            lowResRequestBuild.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                        } else if (deviceLevel == 2) {
                            lowResRequestBuild.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
                        } else if (deviceLevel == 3) {
                            lowResRequestBuild.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
                        }
                        lowResRequestBuild.setRequestPriority(Priority.HIGH);
                        controllerBuilder.setImageRequest(lowResRequestBuild.build());

                        controllerBuilder.setOldController(mShareThumbView.getController());
                        mShareThumbView.setController(controllerBuilder.build());
                    } else {
                        mShareThumbView.setImageURI(Uri.EMPTY);
                    }
                }
            } else {
                // An empty image string clears the thumbnail and shows no image.
                mShareThumbView.setImageURI(Uri.EMPTY);
            }
        }
    }

    public void setOnShareViewListener(OnShareViewListener listener) {
        mOnShareViewListener = listener;
    }

    /**
     * Picks a random heart and scales and fades it in over 200 ms, while a fade-out with the
     * default 300 ms duration starts after 500 ms; the two alpha animators do not overlap, running
     * 0–200 ms and 500–800 ms.
     */
    public void showLikeAnim() {
        mLikeIcon.setImageResource(MainUtils.getInstance().getRandomHeartImageResource());

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mLikeIcon, "alpha", 1, 0);
        alphaAnim.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(mLikeIcon, "alpha", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(mLikeIcon, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(mLikeIcon, "scaleY", 0, 1).setDuration(200),
                alphaAnim);
        // Visibility changes are posted to the main thread, and errors in them are ignored; the
        // icon is shown at start and hidden on end or cancel.
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        set.start();
    }
}
