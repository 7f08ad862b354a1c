/*
 * Draws a vertical column of section labels, each in an equal-height slot between top and bottom
 * margins. Touches arrive in the parent's coordinates, so they are compared with getLeft and
 * getTop. A down event inside the bar starts indexing, and moves inside it keep picking a slot.
 * Each picked slot sends the filter the list position stored at the same index as the label. Up or
 * cancel ends indexing.
 */
package callara.client.android.uilibrary.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of section letters, one equal slot each, laid over the right side of a list. Touches
 * are taken in the parent's coordinates (the list forwards its own touches here): a touch at or
 * right of the bar's left edge and within its height picks the section under it, and the filter
 * is told the list position where that section starts.
 */
public class IndexBarView extends View {
    /**
     * 8dp of empty space above the first slot and below the last one.
     */
    private float mIndexbarMargin;
    /**
     * Set by a down event inside the bar and cleared on up or cancel; moves only count while it is
     * set.
     */
    private boolean mIsIndexing;
    /**
     * -1 means no section is picked.
     */
    private int mCurrentSectionPosition = -1;
    /**
     * Parallel to mListSectionPos: the same index gives a section's label and its starting list
     * position.
     */
    private List<Object> mListSectionString = new ArrayList<>();
    private List<Integer> mListSectionPos = new ArrayList<>();
    private IIndexBarFilter mIndexBarFilter;
    private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIndexbarMargin = 8 * density;
        mIndexPaint.setColor(Color.GRAY);
        mIndexPaint.setTextSize(12 * density);
    }

    public void setData(IIndexBarFilter filter, List<Object> sectionStrings, List<Integer> sectionPositions) {
        mIndexBarFilter = filter;
        // Both lists are kept as given, and no redraw is requested here.
        mListSectionString = sectionStrings;
        mListSectionPos = sectionPositions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mListSectionString == null ? 0 : mListSectionString.size();
        if (count == 0) {
            return;
        }
        // For example, a height of 500px at density 2 (margin 16px) with 26 sections gives (500 -
        // 32) / 26 = 18px per slot.
        float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / count;
        // Spare space above the text, half of what the slot leaves after the text height, so the
        // label sits centred.
        float textTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;
        for (int i = 0; i < count; i++) {
            String text = String.valueOf(mListSectionString.get(i));
            float x = (getMeasuredWidth() - mIndexPaint.measureText(text)) / 2;
            // The baseline is the slot top plus that spare space minus the ascent; the ascent is
            // negative, so subtracting it moves down by the text's height above the baseline.
            canvas.drawText(text, x, mIndexbarMargin + sectionHeight * i + textTop - mIndexPaint.ascent(), mIndexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are in the parent's space, which is why contains compares them with
                // getLeft and getTop.
                if (contains(event.getX(), event.getY())) {
                    mIsIndexing = true;
                    filterListItem(event.getY());
                    return true;
                }
                mCurrentSectionPosition = -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing && contains(event.getX(), event.getY())) {
                    filterListItem(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    mCurrentSectionPosition = -1;
                }
                // Returns false even when it ends indexing.
                return false;
            default:
                return false;
        }
    }

    private boolean contains(float x, float y) {
        // Anything at or right of the left edge counts, with no right bound, and the bottom edge
        // is included.
        return x >= getLeft() && y >= getTop() && y <= getTop() + getMeasuredHeight();
    }

    private void filterListItem(float sideIndexY) {
        int count = mListSectionString == null ? 0 : mListSectionString.size();
        if (count == 0 || mIndexBarFilter == null) {
            return;
        }
        float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / count;
        // With the bar's top at 100, a 16px margin and 18px slots, y = 170 gives floor(54 / 18) =
        // 3. floor makes a touch in the top margin -1; a plain int cast would round -0.5 up to 0.
        mCurrentSectionPosition = (int) Math.floor((sideIndexY - getTop() - mIndexbarMargin) / sectionHeight);
        // Also guards against a positions list shorter than the labels list.
        if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < count && mCurrentSectionPosition < mListSectionPos.size()) {
            mIndexBarFilter.filterList(sideIndexY, mListSectionPos.get(mCurrentSectionPosition),
                    String.valueOf(mListSectionString.get(mCurrentSectionPosition)));
        }
    }
}
