/*
 * Builds its own views in code: the title is the top bar, and the bottom bar holds play/pause, the
 * seek bar, the time and the full-screen button. UniversalVideoView links itself through
 * setMediaPlayer and calls updatePausePlay and updateFullScreen back. Two runnables posted on this
 * view hide the bars after SHOW_TIMEOUT and refresh progress every second while the bars show and
 * the video plays. Touches go through a GestureDetector, and a drag seek is only applied when the
 * finger lifts.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls over an UniversalVideoView: a title, play/pause, a seek bar with times and a full
 * screen switch. A tap shows or hides them (reported to MediaPlayerViewChangeListener); they hide
 * by themselves after a while. With "ward" enabled (full screen), a horizontal drag seeks
 * forward or backward, shown in the UniversalPannel.
 */
public class UniversalMediaController extends FrameLayout {

    public interface MediaPlayerViewChangeListener {
        void onShow();

        void onHide();
    }

    /**
     * Milliseconds the bars stay up after each show().
     */
    private static final int SHOW_TIMEOUT = 3000;

    private UniversalVideoView mPlayer;
    private UniversalPannel mPannel;
    private MediaPlayerViewChangeListener mViewChangeListener;
    private final TextView mTitleView;
    private final ImageView mPauseView;
    private final TextView mTimeView;
    private final ImageView mFullScreenView;
    private final SeekBar mSeekBar;
    private final View mTopBar;
    private final View mBottomBar;
    private final GestureDetector mGestureDetector;
    /**
     * Governs the progress loop and, in full screen, the title's visibility.
     */
    private boolean mShowing;
    private boolean mFullScreen;
    private boolean mWardEnable;
    private boolean mDragging;
    /**
     * -1 means no drag seek is pending; onScroll sets a target and onTouchEvent applies it on
     * finger up or cancel.
     */
    private long mSeekTarget = -1;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only while the bars show and the video plays, so pausing or
            // hiding ends it; updatePausePlay starts it again.
            updateProgress();
            if (mShowing && mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleView = newText(context);
        // The title view doubles as the whole top bar.
        mTopBar = mTitleView;
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        // Translucent black behind the bottom controls.
        bottom.setBackgroundColor(0x66000000);
        mPauseView = new ImageView(context);
        mSeekBar = new SeekBar(context);
        mTimeView = newText(context);
        mFullScreenView = new ImageView(context);
        bottom.addView(mPauseView);
        // A width of 0 with weight 1 gives the seek bar all the width left over by the other
        // controls.
        bottom.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(mTimeView);
        bottom.addView(mFullScreenView);
        mBottomBar = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else {
                        mPlayer.start();
                    }
                    // show() refreshes the icon and restarts the hide countdown.
                    show();
                }
            }
        });
        mFullScreenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!mFullScreen);
            }
        });
        // Progress is in thousandths of the duration: 250 of a 200000 ms video is 50000 ms.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    long duration = mPlayer.getDuration();
                    // The player seeks on every move of the thumb, not only when the drag ends.
                    mPlayer.seekTo(duration * progress / 1000);
                    mTimeView.setText(formatTime(duration * progress / 1000) + "/" + formatTime(duration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Stops the hide countdown so the bars stay up while dragging; mDragging also
                // keeps updateProgress from moving the thumb.
                removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show();
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture, which
                // scrolls and taps need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, not part of a double tap, toggles the bars.
                if (mShowing) {
                    hide();
                } else {
                    show();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drag seeking needs ward enabled, a player and a known duration; before
                // preparing, the duration reads 0.
                if (!mWardEnable || mPlayer == null || e1 == null || mPlayer.getDuration() <= 0) {
                    return false;
                }
                long duration = mPlayer.getDuration();
                // A drag across the whole width moves by up to two minutes, never past either end.
                long delta = (long) ((e2.getX() - e1.getX()) / getWidth() * Math.min(duration, 120000));
                // Clamped to the range from 0 to the duration.
                mSeekTarget = Math.max(0, Math.min(duration, mPlayer.getCurrentPosition() + delta));
                if (mPannel != null) {
                    mPannel.showSeek(mSeekTarget, duration);
                }
                return true;
            }
        });
        // Starts out not full screen, showing the play icon because no player is linked yet, with
        // both bars hidden.
        updateFullScreen(false);
        updatePausePlay();
        hideBars();
    }

    private static TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        // 8 dp converted to pixels.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /**
     * Example: 65000 ms gives "01:05"; 3725000 ms is 3725 s, at least an hour, so it gives
     * "1:02:05". Locale.US keeps the digits ASCII.
     */
    static String formatTime(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Called by UniversalVideoView.setMediaController, so the link is made from the player side.
     */
    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
    }

    public void setMediaPannel(UniversalPannel pannel) {
        mPannel = pannel;
    }

    public void setMediaPlayerViewChangeListener(MediaPlayerViewChangeListener l) {
        mViewChangeListener = l;
    }

    public void setWardEnable(boolean enable) {
        mWardEnable = enable;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * The player calls updateFullScreen and onScaleChange back only when its state changes;
     * calling updateFullScreen here as well updates the icon even with no player linked.
     */
    public void setFullScreen(boolean fullScreen) {
        if (mPlayer != null) {
            mPlayer.setFullscreen(fullScreen);
        }
        updateFullScreen(fullScreen);
    }

    void updateFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        mFullScreenView.setImageResource(fullScreen ? android.R.drawable.ic_menu_revert : android.R.drawable.ic_menu_zoom);
        // The title shows only in full screen while the bars are up.
        mTitleView.setVisibility(fullScreen && mShowing ? VISIBLE : GONE);
    }

    void updatePausePlay() {
        mPauseView.setImageResource(mPlayer != null && mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (mShowing) {
            // Removing before posting keeps only one progress loop running.
            removeCallbacks(mProgressRunnable);
            post(mProgressRunnable);
        }
    }

    private void updateProgress() {
        // Skipped while the user drags, so the thumb does not jump back under the finger.
        if (mPlayer == null || mDragging) {
            return;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // Example: 30000 of 120000 ms gives progress 250; with an unknown duration of 0 the
        // progress stays 0.
        mSeekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        mTimeView.setText(formatTime(position) + "/" + formatTime(duration));
    }

    public void show() {
        mShowing = true;
        mBottomBar.setVisibility(VISIBLE);
        // The top bar, which is the title, appears only in full screen.
        mTopBar.setVisibility(mFullScreen ? VISIBLE : GONE);
        updatePausePlay();
        removeCallbacks(mHideRunnable);
        // Each show() restarts the full countdown.
        postDelayed(mHideRunnable, SHOW_TIMEOUT);
        if (mViewChangeListener != null) {
            mViewChangeListener.onShow();
        }
    }

    public void hide() {
        // The listener hears about a hide only when the bars were showing; the hideBars call in
        // the constructor is not reported.
        if (mShowing) {
            hideBars();
            if (mViewChangeListener != null) {
                mViewChangeListener.onHide();
            }
        }
    }

    private void hideBars() {
        mShowing = false;
        mBottomBar.setVisibility(GONE);
        mTopBar.setVisibility(GONE);
        // Both runnables are removed so nothing fires after the bars hide.
        removeCallbacks(mHideRunnable);
        removeCallbacks(mProgressRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A non-negative target means a drag seek happened; it is applied on finger up or cancel,
        // the panel closes, and the bars come back.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSeekTarget >= 0) {
            if (mPlayer != null) {
                mPlayer.seekTo(mSeekTarget);
            }
            mSeekTarget = -1;
            if (mPannel != null) {
                mPannel.hide();
            }
            show();
        }
        // Falls back to FrameLayout's handling when the detector did not use the event.
        return handled || super.onTouchEvent(event);
    }
}
