/*
 * Wraps RecyclerView's layout pass. An IndexOutOfBoundsException thrown there is swallowed and
 * another layout is requested, instead of the exception propagating.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that survives a layout pass run while its data changed under it (an index out
 * of bounds there is dropped; the next pass draws the new data).
 */
public class FixedRecyclerView extends RecyclerView {

    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (IndexOutOfBoundsException e) {
            // Requesting a new pass lets the next layout run against the adapter's current data.
            requestLayout();
        }
    }
}
