/*
 * Sends the start of each touch gesture to the listener's onTouch and its end, whether a lift or a
 * cancel, to onTouchUp. It then hands the event to ImageView, so click and long-click handling
 * stay as they are.
 */
package callara.client.android.media.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports the press and the release of a finger to a CustomTouchListener,
 * while its ordinary click still works.
 */
public class TouchImageView extends ImageView {

    public interface CustomTouchListener {
        void onTouch();

        void onTouchUp();
    }

    /**
     * When this is null, nothing is reported and events still reach ImageView.
     */
    private CustomTouchListener mCustomTouchListener;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomTouchListener(CustomTouchListener l) {
        mCustomTouchListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCustomTouchListener != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mCustomTouchListener.onTouch();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCustomTouchListener.onTouchUp();
            }
        }
        // onTouchUp needs the view to be clickable or long-clickable. Otherwise super returns
        // false on ACTION_DOWN, and the later events of that gesture never reach this view.
        return super.onTouchEvent(event);
    }
}
