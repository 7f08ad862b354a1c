/*
 * A player is opened only once both a URI and a surface exist, so openVideo runs from setVideoURI
 * and again from surfaceCreated. mPrepared gates every call to the player; a start or seek asked
 * for earlier is stored and applied in onPrepared. When the surface is destroyed, the player is
 * released but its position is kept, so a recreated surface reopens the video where it was. The
 * controller is linked both ways through setMediaController.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Network video player of the news and study detail screens: a SurfaceView sized to the video's
 * aspect ratio inside its box, driven by an UniversalMediaController. Full screen is asked of the
 * screen through VideoViewCallback.onScaleChange.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(IMediaPlayer mediaPlayer);

        void onStart(IMediaPlayer mediaPlayer);

        void onBufferingStart(IMediaPlayer mediaPlayer);

        void onBufferingEnd(IMediaPlayer mediaPlayer);
    }

    private IMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private Uri mUri;
    private boolean mPrepared;
    /**
     * Remembers the wish to play; pause, completion, error and closePlayer clear it.
     */
    private boolean mStartWhenPrepared;
    /**
     * Applied in onPrepared only when above 0; set by an early seekTo or by surfaceDestroyed.
     */
    private long mSeekWhenPrepared;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mFullscreen;

    private UniversalMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opening the video waits for surfaceCreated.
        getHolder().addCallback(this);
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        // Gives the controller this player, so its buttons and drags act on it.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new video starts from the beginning, which drops any earlier seekTo.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Missing either part just returns; whichever of the URI or the surface arrives last calls
        // this again.
        if (mUri == null || mSurfaceHolder == null) {
            return;
        }
        // Frees the earlier player so only one exists.
        release();
        mMediaPlayer = new AndroidMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // Re-measures with the video's real size.
                scaleVideoSize();
                // Resumes a position saved before the player was ready.
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                }
                if (mStartWhenPrepared) {
                    // start() now gets past the prepared check because mPrepared is already true.
                    start();
                }
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                scaleVideoSize();
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Clearing this keeps a reopened surface from restarting a finished video.
                mStartWhenPrepared = false;
                if (mMediaController != null) {
                    mMediaController.show();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mStartWhenPrepared = false;
                // Returns the listener's answer, or false when none is set.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (mVideoViewCallback != null) {
                    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mVideoViewCallback.onBufferingStart(mp);
                    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mVideoViewCallback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, 1, 0);
            }
            release();
        }
    }

    public void start() {
        // Set even before the player is ready, so onPrepared starts it.
        mStartWhenPrepared = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
        }
    }

    public void pause() {
        // Also cancels a start still waiting for prepare.
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
        }
    }

    public boolean isPlaying() {
        // False until prepared, so the controller shows the play icon.
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        // 0 until prepared, which updateProgress shows as the start.
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // 0 until prepared, which turns off drag seeking in the controller.
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void seekTo(long msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Stored until onPrepared.
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        // Nothing happens when the state is unchanged, so the callbacks fire once per change.
        if (mFullscreen != fullscreen) {
            mFullscreen = fullscreen;
            if (mMediaController != null) {
                mMediaController.updateFullScreen(fullscreen);
            }
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onScaleChange(fullscreen);
            }
        }
    }

    /** Re-fits the video into the current box, after the box changed size. */
    public void scaleVideoSize() {
        // requestLayout leads to onMeasure, which fits the video to the box.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec's size when it is bounded and the video's size when it is
        // unspecified.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Compares aspect ratios by cross-multiplying in long. Example: a 1920×1080 video in a
            // 1080×1080 box gives 1920·1080 > 1080·1080, so the height becomes 1080·1080/1920 =
            // 607.
            if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            } else {
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    /** Stops playing and frees the player. */
    public void closePlayer() {
        mStartWhenPrepared = false;
        // A null URI keeps surfaceCreated from reopening the video.
        mUri = null;
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The getters return 0 again until the next prepare.
        mPrepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        openVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaPlayer != null && mPrepared) {
            // Saving the position lets the reopened player seek back to it.
            mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
        }
        // mStartWhenPrepared is kept, so a video that was playing starts again when the surface
        // returns.
        release();
    }
}
