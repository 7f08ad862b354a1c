/*
 * Plays one audio source at a time through a single MediaPlayer and reports each stage to one
 * listener. Every startPlaying overload passes its defaults on to the six-argument version. That
 * version stops the current player, picks a playable URI, sets speaker or earpiece routing and
 * prepares asynchronously. The prepared callback starts playback, asks for audio focus and starts
 * a timer that fires once a second. Completion, error, failed setup and stopPlaying each clear the
 * playing URI and tag and give up focus. The activity is held only through a WeakReference and is
 * used for audio settings and focus calls.
 */
package callara.client.android.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.commons.io.FileUtils;

/**
 * 封装音频播放器。
 */
public class AudioPlayer {

    /**
     * 播放器实例。
     */
    private MediaPlayer mMediaPlayer;
    /**
     * 用于请求和释放音频焦点的窗口。
     */
    private WeakReference<Activity> mActivityWeakReference;
    /**
     * 当前播放音频的地址。
     */
    private String mPlayingUri;
    /**
     * 当前播放音频的任务的标识。
     */
    private Object mPlayingTag;
    /**
     * 播放状态监听器。
     */
    private OnAudioPlayerListener mOnAudioPlayerListener;
    /**
     * 定位播放位置。
     */
    private int mSeekTo;
    /**
     * 获取播放实例。
     * @return MediaPlayer
     */
    public MediaPlayer getMediaPlayer() {
        // Null before the first start and after stopPlaying. Each startPlaying call creates a new
        // instance, so a caller should not keep a reference across calls.
        return mMediaPlayer;
    }

    /**
     * 开始播放。
     * @param activity 当前窗口
     * @param playUri 音频文件的Uri
     * @param tag 标识，和状态回调方法进行关联
     */
    public void startPlaying(Activity activity, Uri playUri, Object tag) {
        // Plays once, with speaker mode on and no seek offset.
        startPlaying(activity, playUri, tag, false);
    }

    /**
     * 开始播放。
     * @param activity 当前窗口
     * @param playUri 音频文件的Uri
     * @param tag 标识，和状态回调方法进行关联
     */
    public void startPlaying(Activity activity, Uri playUri, Object tag, boolean loop) {
        // Uses speaker mode and starts from position 0.
        startPlaying(activity, playUri, tag, true, 0, loop);
    }

    /**
     * 开始播放。
     * @param activity 当前窗口
     * @param playUri 音频文件的Uri
     * @param tag 标识，和状态回调方法进行关联
     * @param speakerEnable 是否使用扬声器模式，true：使用扬声器模式
     *                                         false：使用耳机模式
     * @param seekTo 定位播放位置，单位毫秒
     */
    public void startPlaying(Activity activity, Uri playUri, Object tag, boolean speakerEnable, int seekTo) {
        // Plays once with the given routing and seek offset.
        startPlaying(activity, playUri, tag, speakerEnable ,seekTo, false);
    }

    /**
     * 开始播放。
     * @param activity 当前窗口
     * @param playUri 音频文件的Uri
     * @param tag 标识，和状态回调方法进行关联
     * @param speakerEnable 是否使用扬声器模式，true：使用扬声器模式
     *                                         false：使用耳机模式
     * @param seekTo 定位播放位置，单位毫秒
     */
    public void startPlaying(Activity activity, Uri playUri, Object tag, boolean speakerEnable, int seekTo, boolean loop) {
        try {
            // stopPlaying returns this value as the position whenever the player is not playing.
            // Because it is set before stopPlaying below, that call sees the new offset.
            mSeekTo = seekTo;
            if (mActivityWeakReference != null) {
                mActivityWeakReference.clear();
                mActivityWeakReference = null;
            }
            // The activity reference is replaced before stopPlaying. resetAudioMode and the focus
            // release in that call therefore run against the new activity.
            mActivityWeakReference = new WeakReference<Activity>(activity);
            // Releases any previous player and always fires onStopPlay, even if nothing was
            // playing. A listener therefore sees onStopPlay and then onPrepare.
            stopPlaying();

            Uri newPlayUri = null;
            // Accepted sources are as follows. A "file" URI whose name ends in ".tmp" (any case)
            // is replaced by a sibling ".mp3" file, used only if that file exists. Any other
            // "file" URI is used only if the file exists. An "http" URI is passed through
            // unchecked. Any other scheme, such as "https", leaves the URI null.
            if ("file".equals(playUri.getScheme())) {
                File file = new File(playUri.getPath());
                if (file.getName().toLowerCase().endsWith(".tmp")) {
                    File toFile = new File(file.getParentFile(), Helper.getFileNameNoExtension(file.getName()) + ".mp3");
                    if (toFile.exists()) {
                        newPlayUri = Uri.fromFile(toFile);
                    }
                } else if (file.exists()) {
                    newPlayUri = Uri.fromFile(file);
                }
            } else if ("http".equals(playUri.getScheme())) {
                newPlayUri = playUri;
            }

            if (newPlayUri == null) {
                // Caught below like any other setup failure, so the listener gets onStopPlay.
                // mPlayingUri is still null from stopPlaying, so no file is deleted.
                throw new IllegalStateException();
            }

            // Set before the player is built. If setDataSource or a later step throws, the catch
            // block deletes the file at this path.
            mPlayingUri = newPlayUri.toString();
            mPlayingTag = tag;
            if (mOnAudioPlayerListener != null) {
                // Fires before the MediaPlayer exists, so the listener cannot query it yet.
                mOnAudioPlayerListener.onPrepare();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(activity.getApplicationContext(), newPlayUri);

            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Both branches use STREAM_MUSIC. They differ only in the speakerphone flag and the
            // mode: MODE_NORMAL for the speaker, MODE_IN_CALL for the earpiece. resetAudioMode
            // puts the mode back to MODE_NORMAL later.
            if (speakerEnable) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }

            // The player is not released here and stays in mMediaPlayer until the next stopPlaying
            // or startPlaying. With looping on, MediaPlayer does not call this listener.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetAudioMode();
                    mPlayingUri = null;
                    mPlayingTag = null;
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                        AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
                    }
                    if (mOnAudioPlayerListener != null) {
                        mOnAudioPlayerListener.onPlayComplete();
                    }
                }
            });
            // The audio mode is not reset here. Returning false makes MediaPlayer call the
            // completion listener after this one, which resets the mode. The listener then gets
            // onStopPlay followed by onPlayComplete.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPlayingUri = null;
                    mPlayingTag = null;
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                        AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
                    }
                    if (mOnAudioPlayerListener != null) {
                        mOnAudioPlayerListener.onStopPlay();
                    }
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A positive offset is applied between a start/pause pair, and playback then
                    // starts again. Zero or a negative offset starts from the beginning.
                    if (seekTo > 0) {
                        mp.start();
                        mp.pause();
                        mp.seekTo(seekTo);
                        mp.start();
                    } else {
                        mp.start();
                    }
                    if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                        // Focus is requested only once playback has begun. It is released on
                        // completion, on error, on failure and in stopPlaying.
                        AudioUtil.requestFocus(mActivityWeakReference.get());
                    }
                    if (mOnAudioPlayerListener != null) {
                        mOnAudioPlayerListener.onStartPlay();
                    }
                    // The first tick runs after 0 ms. Each later tick comes 1000 ms after the
                    // previous one.
                    callTimeChange(0);
                }
            });
            if(loop) {
                mMediaPlayer.setLooping(true);
            }
            // Returns at once. Playback begins in the onPrepared callback above.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Runs only when setup failed after a URI was chosen. For an http URI the path usually
            // names no local file, and deleteQuietly does nothing on a missing file.
            if (mPlayingUri != null) {
                Uri uri = UriUtils.parseUri(mPlayingUri);
                if (uri != null) {
                    FileUtils.deleteQuietly(new File(uri.getPath()));
                }
            }
            mPlayingUri = null;
            mPlayingTag = null;
            // Focus is released even if it was never requested, so every failure path ends in the
            // same state.
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
            }
            if (mOnAudioPlayerListener != null) {
                mOnAudioPlayerListener.onStopPlay();
            }
        }
    }

    /**
     * 结束音频播放。
     * @return 播放进度
     */
    public int stopPlaying() {
        // Returns 0 when there is no player. onStopPlay fires before the player is stopped, so the
        // listener still sees the old instance through getMediaPlayer.
        int time = 0;
        resetAudioMode();
        mPlayingUri = null;
        mPlayingTag = null;
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            AudioUtil.abandonAudioFocus(mActivityWeakReference.get());
        }
        if (mOnAudioPlayerListener != null) {
            mOnAudioPlayerListener.onStopPlay();
        }
        if (mMediaPlayer != null) {
            // While playing, this reports the live position in ms. Otherwise (paused, or still
            // preparing) it reports the last requested seek offset.
            if (mMediaPlayer.isPlaying()) {
                time = mMediaPlayer.getCurrentPosition();
            } else {
                time = mSeekTo;
            }
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Clearing the field makes the pending timer tick fail its identity check, so the
            // one-second reports stop.
            mMediaPlayer = null;
        }
        return time;
    }

    /**
     * 判断是否正在播放音频。
     * @return true：正在播放
     */
    public boolean isPlaying() {
        // False when no player exists.
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 获取正在播放的音频地址。
     * @return 音频地址
     */
    public String getPlayingUri() {
        // Null when no URI was accepted, and after completion, error or stop.
        return mPlayingUri;
    }

    /**
     * 获取当前播放音频任务的标识。
     * @return 当前播放音频任务的标识
     */
    public Object getPlayingTag() {
        return mPlayingTag;
    }

    /**
     * 设置音频播放监听器。
     * @param onAudioPlayerListener 音频播放监听器OnAudioPlayerListener
     */
    public void setOnAudioPlayerListener(OnAudioPlayerListener onAudioPlayerListener) {
        mOnAudioPlayerListener = onAudioPlayerListener;
    }
    /**
     * 获取音频播放监听器。
     * @return 音频播放监听器OnAudioPlayerListener
     */
    public OnAudioPlayerListener getOnAudioPlayerListener() {
        return mOnAudioPlayerListener;
    }

    /**
     * 音频播放状态监听回调方法。
     */
    public interface OnAudioPlayerListener {

        /**
         * 准备播放。
         */
        public void onPrepare();
        /**
         * 开始播放。
         */
        public void onStartPlay();
        /**
         * 停止播放或播放错误。
         */
        public void onStopPlay();
        /**
         * 播放完毕。
         */
        public void onPlayComplete();

        public void onProgress(long duration, long currentTime, int pitchLevel);

        /**
         * 播放位置变化，单位毫秒。
         */
        public void onTimerChange(long currentTime);

    }

    /**
     * 播放定时器。
     * @param nextTime 延时时间
     */
    private void callTimeChange(final long nextTime) {
        // Captures the player that exists when the tick is scheduled. The run below compares it
        // with the current field.
        final MediaPlayer player = mMediaPlayer;
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick reschedules itself only while the same player is still current. It
                // only reports while both a listener and a player are present.
                if (player == null || mMediaPlayer != player) {
                    return;
                }
                if (mOnAudioPlayerListener != null && mMediaPlayer != null) {
                    mOnAudioPlayerListener.onTimerChange(mMediaPlayer.getCurrentPosition());
                }
                callTimeChange(1000);
            }
        }, nextTime);
    }

    private void resetAudioMode() {
        // Only the mode is restored; the speakerphone flag is left as startPlaying set it. Does
        // nothing once the activity has been garbage collected.
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            AudioManager audioManager = (AudioManager) mActivityWeakReference.get().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
