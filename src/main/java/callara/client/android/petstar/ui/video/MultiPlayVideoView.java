/*
 * Every instance shares the static sPlaying, so starting one view stops whichever view played
 * before it. stopPlay clears the field only when it points at this view, then releases the player.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A video player inside a list (chat messages): starting one stops the one that played before, so
 * only one of them plays at a time.
 */
public class MultiPlayVideoView extends VideoView {

    /**
     * Holds the playing view until that view's own stopPlay clears it.
     */
    private static MultiPlayVideoView sPlaying;

    public MultiPlayVideoView(Context context) {
        super(context);
    }

    public MultiPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        // Restarting the view that is already playing does not stop it.
        if (sPlaying != null && sPlaying != this) {
            sPlaying.stopPlay();
        }
        sPlaying = this;
        super.start();
    }

    public void stopPlay() {
        if (sPlaying == this) {
            sPlaying = null;
        }
        releasePlayer();
    }
}
