/*
 * Starts hidden; UniversalMediaController's onScroll fills it through showSeek during a drag, and
 * its onTouchEvent hides it again when the finger lifts. The times use the controller's
 * formatTime.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The box in the middle of the video that shows where a horizontal drag will seek to
 * ("01:05 / 03:20") while the drag lasts.
 */
public class UniversalPannel extends FrameLayout {

    private final TextView mTextView;

    public UniversalPannel(Context context) {
        this(context, null);
    }

    public UniversalPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        // Translucent black box behind the text.
        mTextView.setBackgroundColor(0x99000000);
        mTextView.setGravity(Gravity.CENTER);
        // 12 dp of padding on the sides and half that above and below.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mTextView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void showSeek(long position, long duration) {
        // Uses the same time format as the controller's time label, with spaces around the slash.
        mTextView.setText(UniversalMediaController.formatTime(position) + " / " + UniversalMediaController.formatTime(duration));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
