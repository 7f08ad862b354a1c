/*
 * Draws recording progress from a MediaObject's parts. Each part becomes a bar whose width is its
 * share of mMaxDuration times the view width, laid left to right with GAP pixels after each, and
 * coloured by its remove flag. While the summed duration stays below mMinDuration, a GAP-wide
 * white mark sits at the minimum's position. setData and clear redraw the view; the duration
 * setters do not.
 */
package callara.client.android.media.video.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.video.model.MediaObject;

/**
 * Recording progress bar: each part of the MediaObject is a segment of the width in proportion to
 * the maximum duration, split by gaps; a part marked for deletion is drawn in the delete colour,
 * and a mark shows the minimum duration until it is reached.
 */
public class RecordProgressView extends View {

    private static final int COLOR_PART = 0xFFFFCC00;
    private static final int COLOR_REMOVE = 0xFFE03C3C;
    private static final int COLOR_MIN = Color.WHITE;
    private static final int GAP = 2;

    private final Paint mPaint = new Paint();
    private MediaObject mMediaObject;
    /**
     * Starts at 1, and the setter keeps it at least 1, so the width divisions never divide by
     * zero.
     */
    private int mMaxDuration = 1;
    private int mMinDuration;

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = Math.max(1, maxDuration);
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
    }

    public void setData(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        invalidate();
    }

    public void clear() {
        mMediaObject = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int left = 0;
        int duration = 0;
        if (mMediaObject != null) {
            for (MediaObject.MediaPart part : mMediaObject.mMediaList) {
                // Computed in long to avoid overflowing duration × width. Example: 3000 ms of a
                // 15000 ms maximum on 1080 px gives 216 px.
                int partWidth = (int) ((long) part.getDuration() * width / mMaxDuration);
                mPaint.setColor(part.remove ? COLOR_REMOVE : COLOR_PART);
                // The right edge is clipped to the view width; later parts may start past it and
                // then draw nothing visible.
                canvas.drawRect(left, 0, Math.min(width, left + partWidth), height, mPaint);
                // Each gap advances the start, so n parts use n × GAP extra pixels beyond their
                // durations.
                left += partWidth + GAP;
                duration += part.getDuration();
            }
        }
        // The mark disappears once the minimum is reached, and never shows when the minimum is 0
        // or less.
        if (mMinDuration > 0 && duration < mMinDuration) {
            int x = (int) ((long) mMinDuration * width / mMaxDuration);
            mPaint.setColor(COLOR_MIN);
            canvas.drawRect(x, 0, x + GAP, height, mPaint);
        }
    }
}
