/*
 * Animates a level-list drawable by stepping its image level from a self-reposting Runnable on the
 * view's message queue. startLevelAnim begins the cycle and stopLevelAnim removes the Runnable and
 * returns to the resting level set by setInitValue. Detaching from the window also stops the
 * cycle.
 */
package callara.client.android.petstar.ui.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The sound-wave icon of a voice message: its drawable is a level list, and while the message
 * plays the levels 0, 1, 2 follow one another every 300 ms; at rest it shows the initial level.
 */
public class AutoPlayImageView extends ImageView {
    private static final int LEVEL_COUNT = 3;
    private static final long FRAME_TIME = 300;
    private int mInitValue;
    private int mLevel;
    private boolean mPlaying;

    /**
     * Reposts itself every FRAME_TIME until removeCallbacks takes it off the queue.
     */
    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            mLevel = (mLevel + 1) % LEVEL_COUNT;
            setImageLevel(mLevel);
            postDelayed(this, FRAME_TIME);
        }
    };

    public AutoPlayImageView(Context context) {
        super(context);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitValue(int initValue) {
        mInitValue = initValue;
    }

    /** Back to the resting level. */
    public void reset() {
        mLevel = mInitValue;
        setImageLevel(mLevel);
    }

    public void startLevelAnim() {
        // The mPlaying guard keeps a second start from queuing a second copy of the Runnable,
        // which would double the frame rate.
        if (!mPlaying) {
            mPlaying = true;
            // Starting from -1 makes the first frame level 0, then 1, 2, 0 and so on.
            mLevel = -1;
            post(mNextFrame);
        }
    }

    public void stopLevelAnim() {
        mPlaying = false;
        removeCallbacks(mNextFrame);
        reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so the queued Runnable does not keep stepping a view that is off screen.
        removeCallbacks(mNextFrame);
        mPlaying = false;
    }
}
