/*
 * Maps RecyclerView positions onto an optional header row, a list of items and an optional footer
 * row. A row exists for the header or footer exactly while its object is non-null. getItemCount,
 * getItemViewType, onCreateViewHolder and onBindViewHolder all use the same position tests, so
 * subclasses supply only the per-row create and bind methods. None of the setters notify the
 * adapter, so the caller must notify after changing them.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header row (shown while a header object is set), the
 * item rows, and an optional footer row (shown while a footer object is set).
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    /**
     * These three negative values are what getItemViewType returns and what the create methods
     * receive.
     */
    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;
    protected static final int TYPE_FOOTER = -3;

    private H mHeader;
    private List<T> mItems = new ArrayList<>();
    private F mFooter;

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);

    public H getHeader() {
        return mHeader;
    }

    public void setHeader(H header) {
        // Setting or clearing the header shifts every item position by one.
        mHeader = header;
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    public F getFooter() {
        return mFooter;
    }

    public void setFooter(F footer) {
        mFooter = footer;
    }

    public boolean hasFooter() {
        return mFooter != null;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        // A null list becomes an empty one; a non-null list is kept as given, so later edits to it
        // show up directly.
        mItems = items == null ? new ArrayList<T>() : items;
    }

    /**
     * The item at an adapter position (the header row counted).
     */
    public T getItem(int position) {
        // Removes the header offset: with a header, adapter position 3 is item 2. Header or footer
        // positions are not valid here.
        return mItems.get(hasHeader() ? position - 1 : position);
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // The footer is always the last row: with a header, 5 items and a footer, the count is 7
        // and the footer is at position 6.
        return hasFooter() && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first, so with no items position 0 is the header and position 1 is
        // the footer.
        return isHeaderPosition(position) ? TYPE_HEADER : isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        // Every type other than header and footer goes to the item factory.
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Chooses the bind method by position, using the same tests as getItemViewType.
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }
}
