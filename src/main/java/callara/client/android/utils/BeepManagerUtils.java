/*
 * Prepares a MediaPlayer for one raw sound at construction and replays it from the start on each
 * call, together with a one-pulse vibration pattern. After release(), later calls skip the sound
 * but still vibrate.
 */
package callara.client.android.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/** A short sound from a raw resource plus a vibration, e.g. when a voice message goes out. */
public class BeepManagerUtils {

    private static final long VIBRATE_MILLIS = 200;

    private final Context mContext;
    private MediaPlayer mMediaPlayer;

    public BeepManagerUtils(Context context, int rawResId) {
        // Holding the application context keeps this object from keeping an activity alive.
        mContext = context.getApplicationContext();
        // MediaPlayer.create returns null when the resource cannot be prepared; playing then only
        // vibrates.
        mMediaPlayer = MediaPlayer.create(mContext, rawResId);
    }

    /** Plays the sound and vibrates after delay ms; repeat is Vibrator's (-1 for once). */
    public void playBeepSoundAndVibrate(long delay, int repeat) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern waits delay ms, then vibrates for VIBRATE_MILLIS. A repeat of 0 would
            // loop it from index 0 until cancelled.
            vibrator.vibrate(new long[]{delay, VIBRATE_MILLIS}, repeat);
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
