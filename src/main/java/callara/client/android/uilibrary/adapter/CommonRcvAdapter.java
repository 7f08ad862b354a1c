/*
 * Keeps the models in a LinkedList guarded by the adapter's own monitor and lays out rows as head,
 * data, count, foot, so every data index is shifted by headCount() when it goes to or from
 * RecyclerView. Whether each fixed row exists is cached in three flags that resetHeadFoot fills
 * from the has*View hooks, lazily on the first count and then from the registered observer.
 * Mutators change the list under the lock and notify after releasing it. onCreateViewHolder maps a
 * view type to a fixed item's ready-made root or to a freshly inflated AdapterItem, and
 * onBindViewHolder feeds that item its model.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFixedItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * RecyclerView adapter over a data list with an optional head row, then the data rows, then an
 * optional count row and an optional foot row. View types: 0 head, 1 foot, 2 count, and
 * getItemType() + 3 for data rows. The has*View() hooks are asked again on every notify.
 */
public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<CommonRcvAdapter.RcvAdapterItem> implements IAdapter<T> {

    /**
     * Data view types start at 3, so the values a subclass returns from getItemType, counting from
     * 0, never collide with the fixed rows; type 2 from getItemType becomes 5.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_FOOT = 1;
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_DATA = 3;

    private List<T> mDataList;
    private boolean mHasHead;
    private boolean mHasCount;
    private boolean mHasFoot;
    /**
     * False until resetHeadFoot first runs; headCount checks it so the flags are read from the
     * hooks before the first count.
     */
    private boolean mFlagsSet;

    protected CommonRcvAdapter(List<T> data) {
        mDataList = data == null ? new LinkedList<T>() : new LinkedList<>(data);
        // The hooks are first asked when the list first counts its rows, then on every full notify.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so item-level notifies such as those from
                // updateData and updateItem keep the cached flags as they were.
                resetHeadFoot();
            }
        });
    }

    /**
     * The holder of one row; getItem() is the AdapterItem (or head, count or foot item) drawing it.
     */
    public static class RcvAdapterItem extends RecyclerView.ViewHolder {
        private final Object mItem;

        RcvAdapterItem(View itemView, Object item) {
            super(itemView);
            mItem = item;
        }

        public Object getItem() {
            return mItem;
        }
    }

    @Override
    public boolean hasHeadView() {
        return false;
    }

    @Override
    public boolean hasCountView() {
        return false;
    }

    @Override
    public boolean hasFootView() {
        return false;
    }

    @Override
    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

    @Override
    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    @Override
    public AdapterCountItem onCreateCountItem() {
        return null;
    }

    @Override
    public int getItemType(int position, T model) {
        return 0;
    }

    /**
     * Reads all three hooks together so the flags always describe one state; a subclass whose
     * answer changes needs updateHeaderAndFooter or another full notify before it shows.
     */
    private void resetHeadFoot() {
        mFlagsSet = true;
        mHasHead = hasHeadView();
        mHasCount = hasCountView();
        mHasFoot = hasFootView();
    }

    private int headCount() {
        if (!mFlagsSet) {
            resetHeadFoot();
        }
        // headCount is the only accessor that fills the flags lazily, which is why getItemCount
        // calls it before it reads mHasCount and mHasFoot.
        return mHasHead ? 1 : 0;
    }

    @Override
    public void updateHeaderAndFooter() {
        // Both updateHeaderAndFooter and updateFooter rely on the observer: the full notify makes
        // resetHeadFoot ask all three hooks again.
        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Example: head on, 5 models, count off and foot on give 1 + 5 + 0 + 1 = 7 rows.
        synchronized (this) {
            return headCount() + mDataList.size() + (mHasCount ? 1 : 0) + (mHasFoot ? 1 : 0);
        }
    }

    /**
     * The model at an adapter position (the head row counted), or null for head, count and foot rows.
     */
    public final T getItem(int position) {
        synchronized (this) {
            // With a head row, adapter position 1 is data index 0, and position 0 gives -1 and so
            // null.
            int dataPosition = position - headCount();
            return dataPosition >= 0 && dataPosition < mDataList.size() ? mDataList.get(dataPosition) : null;
        }
    }

    public final boolean isHeaderPosition(int position) {
        return mHasHead && position == 0;
    }

    public final boolean isFooterPosition(int position) {
        return mHasFoot && position == getItemCount() - 1;
    }

    public final boolean isCounterPosition(int position) {
        // The count row comes after the data and before the foot: with 7 rows it is position 5
        // when there is a foot and position 6 when there is none.
        return mHasCount && position == getItemCount() - (mHasFoot ? 2 : 1);
    }

    public final boolean isDataPosition(int position) {
        // Any position that is not a fixed row counts as data, including positions outside the
        // list.
        return !isHeaderPosition(position) && !isFooterPosition(position) && !isCounterPosition(position);
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEAD;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOT;
        } else if (isCounterPosition(position)) {
            return TYPE_COUNT;
        }
        // getItemType receives the data index, not the adapter position, and its result is shifted
        // past the fixed types.
        return getItemType(position - headCount(), getItem(position)) + TYPE_DATA;
    }

    @Override
    public final RcvAdapterItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fixed rows reuse the view their item already inflated in its constructor, first taking
        // it out of any former parent, because a view can have only one parent.
        if (viewType < TYPE_DATA) {
            AdapterFixedItem item = viewType == TYPE_HEAD ? onCreateHeadItem()
                    : viewType == TYPE_FOOT ? onCreateFootItem() : onCreateCountItem();
            if (item.root.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.root.getParent()).removeView(item.root);
            }
            // onBindViews already ran in the AdapterFixedItem constructor, so only onSetViews is
            // called here.
            item.onSetViews();
            return new RcvAdapterItem(item.root, item);
        }
        AdapterItem<T> item = onCreateItem(viewType - TYPE_DATA);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        item.onBindViews(view);
        item.onSetViews();
        return new RcvAdapterItem(view, item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RcvAdapterItem holder, int position) {
        Object item = holder.getItem();
        // Fixed items only refresh; data items get their model and the data index, so the position
        // they see leaves out the head row.
        if (item instanceof AdapterFixedItem) {
            ((AdapterFixedItem) item).onUpdateViews();
        } else {
            ((AdapterItem<T>) item).onUpdateViews(getItem(position), position - headCount());
        }
    }

    @Override
    public final void setData(List<T> data) {
        synchronized (this) {
            mDataList = data == null ? new LinkedList<T>() : new LinkedList<>(data);
        }
        notifyDataSetChanged();
    }

    /**
     * A copy: changes to it do not reach the adapter.
     */
    @Override
    public final List<T> getData() {
        synchronized (this) {
            return new ArrayList<>(mDataList);
        }
    }

    @Override
    public final int getDataCount() {
        synchronized (this) {
            return mDataList.size();
        }
    }

    @Override
    public final void addData(T data) {
        insertData(getDataCount(), data);
    }

    @Override
    public final void addDatas(List<T> datas) {
        insertDatas(getDataCount(), datas);
    }

    @Override
    public final void insertData(int location, T data) {
        if (data != null) {
            List<T> list = new ArrayList<>();
            list.add(data);
            insertDatas(location, list);
        }
    }

    /**
     * Null elements are dropped; a location outside 0..size is ignored.
     */
    @Override
    public final void insertDatas(int location, List<T> datas) {
        synchronized (this) {
            // A location equal to the size appends; a null list or a location out of range returns
            // without a notify.
            if (datas == null || location < 0 || location > mDataList.size()) {
                return;
            }
            List<T> tmp = new ArrayList<>();
            for (T data : datas) {
                if (data != null) {
                    tmp.add(data);
                }
            }
            // Example: list [a, b], location 1 and datas [x, null, y] give [a, x, y, b].
            mDataList.addAll(location, tmp);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void addNoRepeatData(T data) {
        insertNoRepeatData(getDataCount(), data);
    }

    @Override
    public final void addNoRepeatDatas(List<T> datas) {
        insertNoRepeatDatas(getDataCount(), datas);
    }

    @Override
    public final void insertNoRepeatData(int location, T data) {
        if (data != null) {
            List<T> list = new ArrayList<>();
            list.add(data);
            insertNoRepeatDatas(location, list);
        }
    }

    /**
     * Items already in the list are skipped.
     */
    @Override
    public final void insertNoRepeatDatas(int location, List<T> datas) {
        if (datas == null) {
            return;
        }
        List<T> tmp = new ArrayList<>();
        synchronized (this) {
            for (T data : datas) {
                // Duplicates are judged by equals, both against the list and within datas, so [a,
                // a] into an empty list adds a once.
                if (data != null && !mDataList.contains(data) && !tmp.contains(data)) {
                    tmp.add(data);
                }
            }
        }
        // The filtered list goes through insertDatas, which does its own range check; an empty
        // result at a valid location still ends in a full redraw.
        insertDatas(location, tmp);
    }

    @Override
    public final void removeData(int location) {
        removeDatas(location, 1);
    }

    @Override
    public final void removeDatas(int startLocation, int count) {
        synchronized (this) {
            // Only the start is checked, and the loop stops at the end of the list, so
            // removeDatas(3, 10) on 5 models removes 2; a count of zero removes nothing but still
            // redraws.
            if (startLocation < 0 || startLocation >= mDataList.size()) {
                return;
            }
            for (int i = 0; i < count && startLocation < mDataList.size(); i++) {
                mDataList.remove(startLocation);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void removeAllDatas() {
        clearDatas();
    }

    @Override
    public final void clearDatas() {
        synchronized (this) {
            mDataList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public final void updateData(int location, T data) {
        synchronized (this) {
            // Null models and indexes out of range are ignored without a notify.
            if (data == null || location < 0 || location >= mDataList.size()) {
                return;
            }
            mDataList.set(location, data);
        }
        // Only this row is redrawn, shifted by the head row, and the has*View hooks are not asked
        // again.
        notifyItemChanged(location + headCount());
    }

    /**
     * Unlike addDatas, null elements are kept.
     */
    @Override
    public void replaceDatas(List<T> datas) {
        if (datas != null) {
            synchronized (this) {
                mDataList.clear();
                mDataList.addAll(datas);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final boolean isDataEmpty() {
        synchronized (this) {
            return mDataList.isEmpty();
        }
    }

    @Override
    public void release() {
        clearDatas();
    }

    /**
     * Redraws the row of the data item at location.
     */
    @Override
    public final void updateItem(int location) {
        // location is a data index; with a head row the adapter position is one higher.
        notifyItemChanged(location + headCount());
    }

    @Override
    public final boolean contains(T data) {
        synchronized (this) {
            return mDataList.contains(data);
        }
    }
}
