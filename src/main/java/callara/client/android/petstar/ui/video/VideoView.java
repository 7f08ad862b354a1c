/*
 * Plays a video into this view's texture. setVideoURI stores the source and its settings, and
 * onSurfaceTextureAvailable supplies the Surface. Both call openVideo, which builds a MediaPlayer
 * only once it has both, so either may come first. Preparation is asynchronous, and the flags
 * mPrepared and mStartWhenPrepared carry state between the public calls and the player callbacks.
 * Errors, surface loss and releasePlayer all drop the player through releaseMediaPlayer, which
 * also clears mPrepared.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A TextureView playing one video with MediaPlayer at a given volume, reporting prepare, start,
 * stop, completion and errors to a MediaControllListener. The player opens once both the URI and
 * the surface are there; start() before that plays as soon as it is prepared.
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaControllListener {
        void onPrepare();

        void onStart();

        void onStop();

        void onComplete();

        void onError();
    }

    protected MediaPlayer mMediaPlayer;
    private MediaControllListener mMediaControllListener;
    private Surface mSurface;
    private Uri mUri;
    /**
     * Applied to both the left and right channels; the default 1f is full volume.
     */
    private float mVolumn = 1f;
    private boolean mLooping;
    /**
     * True only between onPrepared and the next release, and start, pause and isPlaying all check
     * it, because the MediaPlayer may exist before it is prepared.
     */
    private boolean mPrepared;
    /**
     * Records that playback is wanted. start() sets it; pause, completion, error and releasePlayer
     * clear it. onPrepared reads it to start playback that was asked for too early.
     */
    private boolean mStartWhenPrepared;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own texture, so surface creation opens the player and surface
        // destruction releases it.
        setSurfaceTextureListener(this);
    }

    public void setMediaControllListener(MediaControllListener l) {
        mMediaControllListener = l;
    }

    public void setVideoURI(Uri uri, float volumn) {
        setVideoURI(uri, false, volumn);
    }

    public void setVideoURI(Uri uri, boolean looping, float volumn) {
        mUri = uri;
        mLooping = looping;
        mVolumn = volumn;
        // Nothing opens yet if the surface has not arrived; onSurfaceTextureAvailable opens it
        // later with the stored URI, looping flag and volume.
        openVideo();
    }

    public void setVolumn(float volumn) {
        mVolumn = volumn;
        // Without a player only the field changes, and openVideo applies the value to the next
        // player it builds.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volumn, volumn);
        }
    }

    private void openVideo() {
        if (mUri == null || mSurface == null) {
            return;
        }
        // Any previous player is released first, so a second setVideoURI replaces the first video,
        // and mPrepared starts false for the new one.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(mLooping);
        mMediaPlayer.setVolume(mVolumn, mVolumn);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // This honours a start() that came before preparation finished; start() now sees
                // mPrepared as true, so it plays and reports onStart.
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the flag keeps a player reopened later, for example when the surface
                // comes back, from starting again by itself.
                mStartWhenPrepared = false;
                if (mMediaControllListener != null) {
                    mMediaControllListener.onComplete();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            // onPrepare is reported when loading begins, before prepareAsync, not when preparation
            // ends.
            if (mMediaControllListener != null) {
                mMediaControllListener.onPrepare();
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            onPlayError();
        }
    }

    private void onPlayError() {
        mStartWhenPrepared = false;
        releaseMediaPlayer();
        if (mMediaControllListener != null) {
            mMediaControllListener.onError();
        }
    }

    public void start() {
        // The flag is set even when playback cannot start yet, so that onPrepared starts it later.
        // A player that is already playing is left alone, and onStart is not repeated.
        mStartWhenPrepared = true;
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mMediaControllListener != null) {
                mMediaControllListener.onStart();
            }
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        // isPlaying also checks mPrepared, so pausing an unprepared player only cancels the
        // deferred start and reports nothing.
        if (isPlaying()) {
            mMediaPlayer.pause();
            if (mMediaControllListener != null) {
                mMediaControllListener.onStop();
            }
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    /** Stops and frees the player; the view can be given a new URI afterwards. */
    public void releasePlayer() {
        // Captured before the release, so onStop is reported only when there was a player to stop.
        boolean wasOpen = mMediaPlayer != null;
        mStartWhenPrepared = false;
        // Clearing the URI keeps a later onSurfaceTextureAvailable from reopening the old video.
        mUri = null;
        releaseMediaPlayer();
        if (wasOpen && mMediaControllListener != null) {
            mMediaControllListener.onStop();
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The texture is wrapped in a Surface for MediaPlayer. Opening here covers a URI that was
        // set before the view had a texture.
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before its Surface. mUri is kept, so a new texture reopens the
        // same video. Returning true lets the TextureView release the SurfaceTexture itself.
        releaseMediaPlayer();
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
