/*
 * Builds every row eagerly. fillRows clears the children and asks the adapter for a fresh view for
 * each position, with no recycling. Before every row except the first, it inflates a divider from
 * mDividerLayout. A DataSetObserver registered on the adapter calls fillRows on any change, and so
 * do the setters that affect rows. The click listener is read when a row is clicked, but the
 * long-click listener is read when rows are built, which is why only its setter rebuilds.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A non-scrolling list for use inside scrolling screens: every row of the adapter is laid out as
 * a child, with an optional divider layout between rows, and rebuilt when the adapter's data
 * changes.
 */
public class SimpleListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(Object item, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Object item, View view, int position);
    }

    private ListAdapter mAdapter;
    /**
     * Zero means no dividers are added.
     */
    private int mDividerLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * This is kept as one final instance so setAdapter can unregister the exact observer it
     * registered on the previous adapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public SimpleListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from rebuilding this view
        // after it has been replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    public void setDividerView(int layoutResId) {
        mDividerLayout = layoutResId;
        fillRows();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // No rebuild is needed, because the row click handlers read this field at click time.
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        // A rebuild is needed because rows only get a long-click handler if a listener was present
        // during fillRows.
        fillRows();
    }

    private void fillRows() {
        // Every child, dividers included, is removed before the rows are created again.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (i > 0 && mDividerLayout != 0) {
                // attachToRoot true adds the divider directly into this layout, between row i-1
                // and row i.
                LayoutInflater.from(getContext()).inflate(mDividerLayout, this, true);
            }
            final int position = i;
            // convertView is always null, so the adapter inflates a new view for every row on
            // every rebuild.
            final View row = mAdapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mAdapter.getItem(position), row, position);
                    }
                }
            });
            if (mOnItemLongClickListener != null) {
                row.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemLongClickListener.onItemLongClick(mAdapter.getItem(position), row, position);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
            addView(row);
        }
    }
}
