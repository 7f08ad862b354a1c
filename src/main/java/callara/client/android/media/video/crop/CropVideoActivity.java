/*
 * Lets the user choose a time range and a framing for a video, then crops it and returns the
 * result. The activity shows the video in a square CropVideoLayout above a VideoCropView range
 * selector. The player's prepare, start and pause events drive the selector's data and animation,
 * and drags on the selector drive seeking and a still preview. On done, the range and framing go
 * to VideoController, whose listeners show progress, build a thumbnail and return both file URIs
 * with RESULT_OK.
 */
package callara.client.android.media.video.crop;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.VideoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.media.video.crop.widget.CropVideoLayout;
import callara.client.android.media.video.crop.widget.CropView;
import callara.client.android.media.video.crop.widget.VideoCropProgressView;
import callara.client.android.media.video.record.widget.BaseVideoView;
import callara.client.android.media.video.record.widget.ScaleManager;
import callara.client.android.media.video.record.widget.VideoCropView;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;

import yourpet.client.android.R;

public class CropVideoActivity extends PetstarActivity {

    /**
     * Computed once, when the class is first initialized, so BaseApplication.app must already be
     * set by then. It uses integer division: a 1080 px wide screen where 40 dp is 120 px gives 9.
     */
    public static int _preViewCount = ScreenUtils.getScreenWidth(BaseApplication.app) / ScreenUtils
            .dp2px(BaseApplication.app, 40);
    private VideoCropView mVideoCropView;
    private CropVideoLayout mVideoLayout;
    private String mVideoPath;
    private DialogUtils mDialogUtils;
    private VideoCropProgressView mProgress;
    /**
     * Duration in milliseconds as MediaPlayer reports it on the first prepare; it stays 0 until
     * then.
     */
    private int mVideoDuration = 0;
    /**
     * Set after the first onPrepared, so the range selector is loaded only once even if the player
     * prepares again.
     */
    private boolean mHasLoad = false;

    /**
     * Passes the two paths as the videoPath and thumbPath extras. A null activity starts nothing.
     */
    public static void launchForResult(Activity activity, String videoUri, String thumbUri,
                                       int requestCode) {
        if(activity != null) {
            Intent intent = new Intent(activity, CropVideoActivity.class);
            intent.putExtra("videoPath", videoUri);
            intent.putExtra("thumbPath", thumbUri);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        mDialogUtils = new DialogUtils();
        initData();
        mProgress = (VideoCropProgressView) findViewById(R.id.crop_progress_view);
        initTitleBar();
        initVideoView();
        initCropView();
        initOtherButton();
    }

    @Override
    public void finish() {
        if(mDialogUtils != null) {
            mDialogUtils.dismissDialog(getActivity());
        }
        super.finish();
    }

    private void initData() {
        // A missing or empty path finishes the activity, since there is nothing to play.
        mVideoPath = getIntent().getStringExtra("videoPath");
        if(TextUtils.isEmpty(mVideoPath)) {
            finish();
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        mVideoLayout.setVideoURI(Uri.parse(mVideoPath));
        mDialogUtils.showProgressDialog(getActivity(), getString(R.string.loading), true);
    }

    private void initVideoView() {
        mVideoLayout = (CropVideoLayout) findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoLayout
                .getLayoutParams();
        // The height is set to the screen width, making the video area square. CropVideoLayout's
        // hit tests and preview size assume the same square.
        layoutParams.height = ScreenUtils.getScreenWidth(getContext());
        mVideoLayout.setVideoViewCallBack(new BaseVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mDialogUtils.dismissDialog(getActivity());
                if(!mHasLoad) {
                    mVideoDuration = mediaPlayer.getDuration();
                    mVideoCropView.loadData(mVideoPath, mVideoDuration);
                    mHasLoad = true;
                }
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                mVideoCropView.pauseAnim();
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                mVideoCropView.startCropAnim(new CropView.OnCropVideoPlayListener() {
                    @Override
                    public void onPlayVideoEnd() {
                        resetVideo();
                        // The left offset is in seconds; seekTo turns it into milliseconds.
                        mVideoLayout.seekTo(mVideoCropView.getLeftOffset());
                    }
                });
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
            }
        });
    }

    private void initCropView() {
        mVideoCropView = (VideoCropView) findViewById(R.id.video_crop_view);
        mVideoCropView.setOnCropListener(new CropView.OnCropListener() {

            @Override
            public void onCrop() {
                resetVideo();
                File thumb = VideoController.getInstance().getVideoThumb(getLoginAccount(),
                        mVideoPath, (int)mVideoCropView.getLeftOffset());
                if(thumb != null && thumb.exists()) {
                    mVideoLayout.preView(Uri.fromFile(thumb));
                }
            }

            @Override
            public void onCropUp() {
                mVideoLayout.seekTo(mVideoCropView.getLeftOffset());
                mVideoLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoLayout.hidePreView();
                    }
                }, 100);
            }
        });
    }




    private void initTitleBar() {
        // The left view is hidden, so leaving goes through the cancel button or a back press.
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.pet_text_2029));
        titleBar.setTitleViewColor(getResources().getColor(android.R.color.white));
        titleBar.setLeftViewIsGone();
    }

    private void initOtherButton() {
        View done = findViewById(R.id.done);
        View cancel = findViewById(R.id.cancel);
        final ImageView switchMode = (ImageView) findViewById(R.id.switch_mode);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onBackPressed();
            }
        });
        // Toggles between FOCUS_CROP and FIT_CENTER and changes the icon on each switch. The mode
        // chosen here decides which crop call done makes.
        switchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                    switchMode.setImageResource(R.drawable.photo_crop_scale);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FIT_CENTER);
                } else {
                    switchMode.setImageResource(R.drawable.photo_crop_centercrop);
                    mVideoLayout.setCropMode(ScaleManager.ScalableType.FOCUS_CROP);
                }
            }
        });
        // Handles the crop result. On success, a thumbnail of the cropped file is made in a second
        // asynchronous step, and only then are both file URIs returned as uri and thumb with
        // RESULT_OK. An error in either step hides the progress and shows the error detail,
        // leaving the activity open.
        final Listener<File> cropListener = new Listener<File>() {
            @Override
            public void onStart(Controller controller) {
                mProgress.showCropVideoProgress(getString(R.string.pet_text_2030));
            }

            @Override
            public void onNext(Controller controller, final File value) {
                VideoController.getInstance().getVideoThumb(getLoginAccount(), value.getAbsolutePath(),
                        new Listener<File>() {
                            @Override
                            public void onNext(Controller controller, File thumb) {
                                mProgress.hideCropVideoProgress();
                                Intent intent = new Intent();
                                intent.putExtra("uri", Uri.fromFile(value).toString());
                                intent.putExtra("thumb", Uri.fromFile(thumb).toString());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                mProgress.hideCropVideoProgress();
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), e.getDetail());
                mProgress.hideCropVideoProgress();
            }
        };
        final ProgressListener cropProgressListener = new ProgressListener() {
            @Override
            public void onProgress(Controller controller, float value) {
                mProgress.showCropVideoProgress(
                        String.format(getString(R.string.pet_text_2021), (int)(value*100)));
            }
        };
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The offsets are in seconds. The multiply comes before the cast to long, so
                // fractions are kept: 2.7 s gives 2700 ms.
                long startMills = (long)(mVideoCropView.getLeftOffset() * 1000);
                long endMills = (long)(mVideoCropView.getRightOffset() * 1000);
                // The selector is released and playback paused before cropping starts.
                mVideoCropView.release();
                mVideoLayout.pausePlay();
                // FOCUS_CROP passes the focus fraction along the cropped axis, scaled by 480 and
                // truncated, so 0.25 gives 120. FIT_CENTER instead passes the background flag from
                // CropVideoLayout.
                if(mVideoLayout.getCropMode() == ScaleManager.ScalableType.FOCUS_CROP) {
                    VideoController.getInstance().cropVideoWithOffset(getLoginAccount(), mVideoPath,
                            startMills, endMills, (int) (480 * mVideoLayout.getCropOffset()),
                            cropListener, cropProgressListener);
                }else {
                    VideoController.getInstance().cropVideoWithScaleCenter(getLoginAccount(),
                            mVideoPath, startMills, endMills, mVideoLayout.isBackGround(),
                            cropListener, cropProgressListener);
                }
            }
        });
    }

    private void resetVideo() {
        mVideoLayout.pausePlay();
        mVideoCropView.stopAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoLayout.pausePlay();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoLayout.resumePlay();
    }

    @Override
    protected void onDestroy() {
        // Releases the selector before the activity is destroyed.
        mVideoCropView.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(!isCropping()) {
            mDialogUtils.showTwoBtnDialog(getActivity(), getResources().getString(R.string
                            .pet_text_2031), getResources().getString(R.string.pet_text_136),
                    getResources().getString(R.string.pet_text_802), new
                    MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull
                        DialogAction which) {
                            finish();
                        }
                    }, null);
        }
    }

    /**
     * The cropping state is read from the progress view's visibility, so it is true from the
     * crop's start until either listener hides the progress.
     */
    private boolean isCropping() {
        return mProgress.getVisibility() == View.VISIBLE;
    }
}
