/*
 * Plays one video from a URI onto this view's surface with a single MediaPlayer. The player is
 * built only when both the URI (from setVideoURI) and the surface (from onSurfaceTextureAvailable)
 * exist, in either order. Preparation is asynchronous, so start and seekTo calls made too early
 * are remembered in mStartWhenPrepared and mSeekWhenPrepared and applied in the prepared callback.
 * When the surface is lost, the player is released but its position is kept. The next available
 * surface, or resume(), reopens the URI and seeks back.
 */
package callara.client.android.media.video.record.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView that plays one video with MediaPlayer. The player is made when both a URI and
 * the surface are there; start() before preparing plays as soon as it is prepared.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPrepared(MediaPlayer mediaPlayer);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    /**
     * Read each time a size event arrives, so a subclass may set it before or after the player
     * exists.
     */
    protected MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private VideoViewCallback mVideoViewCallback;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    /**
     * True only between the prepared callback and the next release. start, pause, seekTo and
     * isPlaying touch the player only while it is true.
     */
    private boolean mPrepared;
    /**
     * The wanted play state: set by start, cleared by pause and by completion. It survives
     * releasePlayer, so a reopened player resumes playing if it was playing.
     */
    private boolean mStartWhenPrepared;
    /**
     * Position in ms to seek to after the next prepare; zero means no seek. releasePlayer fills it
     * from the player, and setVideoURI resets it.
     */
    private int mSeekWhenPrepared;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        releasePlayer();
        // The reset must come after releasePlayer, because releasePlayer writes the old video's
        // position here. Otherwise a new video would start where the old one stopped.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // If either piece is missing, nothing happens now; the setter or surface callback that
        // supplies it calls back here later.
        if (mUri == null || mSurface == null) {
            return;
        }
        // Releases any existing player, so a new surface or a repeated open never leaves two
        // players.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mVideoViewCallback != null) {
                    mVideoViewCallback.onPrepared(mp);
                }
                // Example: the surface is destroyed at 12000 ms, releasePlayer saves 12000, and
                // after reopening this seeks back to 12000 before playing resumes.
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                }
                if (mStartWhenPrepared) {
                    // Goes through start() rather than the player directly, so onStart is reported
                    // here as well.
                    start();
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangeListener != null) {
                    mOnVideoSizeChangeListener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the video ends, a later reopen does not auto-play it.
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mVideoViewCallback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mVideoViewCallback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mVideoViewCallback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
        }
    }

    public void start() {
        // Recorded first, so a call made before preparation, or before any surface exists, plays
        // once prepared.
        mStartWhenPrepared = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
        }
    }

    public void pause() {
        // Cleared even when unprepared, which cancels a pending start.
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
        }
    }

    /** Re-opens the video after the surface was lost (e.g. the screen was left). */
    public void resume() {
        // Does nothing while a player exists. Without a surface, openVideo returns at once and
        // waits for onSurfaceTextureAvailable.
        if (mMediaPlayer == null) {
            openVideo();
        }
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Stored until prepared; the prepared callback applies it only when it is above 0.
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            if (mPrepared) {
                // Only a prepared player is asked for its position; otherwise the pending seek is
                // kept.
                mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even when there was no player, so the next player waits for its own prepared
        // callback.
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself; the Surface wrapped
        // around it is released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
