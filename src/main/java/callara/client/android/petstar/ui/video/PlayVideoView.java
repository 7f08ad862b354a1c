/*
 * Adds no behavior to VideoView; the two constructors let it be built in code or inflated from
 * layout XML.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of a single share: made in code and added to a container while it plays.
 */
public class PlayVideoView extends VideoView {

    public PlayVideoView(Context context) {
        super(context);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
