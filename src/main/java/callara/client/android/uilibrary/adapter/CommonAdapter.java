/*
 * Adapts a copied list of models to a ListView-style list, leaving each row's drawing to an
 * AdapterItem that the subclass makes in onCreateItem. getView makes a new item only when the list
 * hands over no recycled view. It then inflates the item's layout, stores the item in the view's
 * tag, and runs onBindViews and onSetViews once. Every call, for a new row or a recycled one, ends
 * in onUpdateViews with the current model and position. setData and release swap the list and ask
 * for a full redraw.
 */
package callara.client.android.uilibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Plain list adapter (ListView, SimpleListView) whose rows are drawn by AdapterItems; recycled row
 * views keep their item in the R.id.tag_item tag.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private List<T> mDataList;

    protected CommonAdapter(List<T> data) {
        // The list is copied, so later changes to the caller's list do not show until setData;
        // null becomes an empty list.
        mDataList = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    public abstract AdapterItem<T> onCreateItem(int itemViewType);

    public void setData(List<T> data) {
        mDataList = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataList;
    }

    public void release() {
        setData(null);
    }

    public boolean isDataEmpty() {
        return mDataList.isEmpty();
    }

    /**
     * Redraws the row at location; a ListView adapter can only refresh the whole list.
     */
    public void updateItem(int location) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range give null rather than an exception, so onUpdateViews can receive
        // a null model.
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<T> item;
        if (convertView == null) {
            item = onCreateItem(getItemViewType(position));
            convertView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
            convertView.setTag(R.id.tag_item, item);
            item.onBindViews(convertView);
            item.onSetViews();
        } else {
            item = (AdapterItem<T>) convertView.getTag(R.id.tag_item);
        }
        item.onUpdateViews(getItem(position), position);
        return convertView;
    }
}
