/*
 * Backs a sticky-header list with an optional leading head row, the data rows, and optional
 * trailing count and foot rows, all mapped onto one adapter position range. The head and foot
 * lists hold only null placeholders, and their sizes shift positions. resetHeadFoot refills them
 * from the overridable hasHeadView, hasCountView and hasFootView hooks and caches those answers in
 * the lastHas flags. Every data change ends in notifyDataSetChanged, which re-runs that reset
 * before observers are told, so position checks, view types and getView agree with the hooks as of
 * the last notify. Each row's item object is kept in its view's tag and reused when the list
 * recycles that view.
 */
package callara.client.android.uilibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import callara.client.android.uilibrary.R;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class CommonStickyHeaderAdapter<T> extends BaseAdapter implements IAdapter<T>, StickyListHeadersAdapter {

    /**
     * 头的个数个数为1,或0
     */
    private final List<Object> mHeadList = new ArrayList<>();
    /**
     * 数据列表
     */
    private LinkedList<T> mDataList = new LinkedList<T>();
    /**
     * 计数和脚的个数,为0到2
     */
    private final List<Object> mFootList = new ArrayList<>();

    /**
     * Answer of hasHeadView at the last reset; position and view-type checks read this flag
     * instead of calling the hook, so a changed hook takes effect only after a notify.
     */
    private boolean lastHasHeadView = false;

    /**
     * Cached answer of hasCountView, used the same way as the head flag.
     */
    private boolean lastHasCountView = false;

    /**
     * Cached answer of hasFootView, used the same way as the head flag.
     */
    private boolean lastHasFootView = false;

    /**
     * Number of data view types a subclass uses; getViewTypeCount adds four more for head, foot,
     * counter and the empty-data type.
     */
    private int mViewTypeCount;

    protected CommonStickyHeaderAdapter(List<T> data) {
        // Defaults to a single data view type.
        this(data, 1);
    }

    protected CommonStickyHeaderAdapter(List<T> data, int viewTypeCount) {
        if (data != null) {
            // The list is copied, so later edits to the caller's list don't reach the adapter; a
            // null list gives an empty adapter.
            mDataList = new LinkedList<>(data);
        } else {
            mDataList = new LinkedList<>();
        }
        resetHeadFoot();
        mViewTypeCount = viewTypeCount;
        notifyDataSetChanged();
    }

    /**
     * 是否需要在ListView的Header显示View,需要时重写这个方法。
     */
    @Override
    public boolean hasHeadView() {
        return false;
    }

    /**
     * 是否需要在ListView的Counter显示View,需要时重写这个方法。
     */
    @Override
    public boolean hasCountView() {
        return false;
    }

    /**
     * 是否需要在ListView的Footer显示View,需要时重写这个方法。
     */
    @Override
    public boolean hasFootView() {
        return false;
    }

    /**
     * 初始化head对应的item,需要时重写这个方法。
     */
    @Override
    public AdapterHeadItem onCreateHeadItem() {
        return null;
    }

    /**
     * 初始化foot对应的item,需要时重写这个方法。
     */
    @Override
    public AdapterFootItem onCreateFootItem() {
        return null;
    }

    /**
     * 初始化count对应的item,需要时重写这个方法。
     */
    @Override
    public AdapterCountItem onCreateCountItem() {
        return null;
    }

    @Override
    public void updateHeaderAndFooter() {
        resetHeadFoot();
        notifyDataSetChanged();
    }

    @Override
    public void updateFooter() {
        resetHeadFoot();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the placeholder slots from the hooks; the count slot is added before the foot slot
     * so the foot ends up last. For example, with all three hooks true and 5 data items, getCount
     * is 1 + 5 + 2 = 8, the counter sits at 6 and the foot at 7.
     */
    private void resetHeadFoot() {
        mHeadList.clear();
        mFootList.clear();

        // The assignment inside the condition both caches the hook's answer and tests it.
        if (lastHasHeadView = hasHeadView()) {
            mHeadList.add(null);
        }

        if (lastHasCountView = hasCountView()) {
            mFootList.add(null);
        }

        if (lastHasFootView = hasFootView()) {
            mFootList.add(null);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Resetting first keeps getCount and the position checks consistent before any observer
        // asks for views.
        resetHeadFoot();
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Data reads and edits lock on the adapter itself, so counts and items are seen
        // consistently across threads that use these methods.
        synchronized (this) {
            return mHeadList.size() + mDataList.size() + mFootList.size();
        }
    }

    @Override
    public final T getItem(int position) {
        synchronized (this) {
            // Adapter positions are shifted by the head slot; positions on the head, counter or
            // foot fall outside the data range and yield null.
            int dataPosition = position - mHeadList.size();
            T item = null;
            if (dataPosition >= 0 && dataPosition < mDataList.size()) {
                item = mDataList.get(dataPosition);
            }
            return item;
        }
    }

    @Override
    public final void setData(List<T> data) {
        synchronized (this) {
            if (data != null) {
                mDataList = new LinkedList<>(data);
            } else {
                mDataList = new LinkedList<>();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public final List<T> getData() {
        synchronized (this) {
            // Returns a copy, so callers can't change the adapter's list without going through the
            // notifying methods.
            return mDataList == null ? new ArrayList<T>() : new ArrayList<>(mDataList);
        }
    }

    @Override
    public final int getDataCount() {
        synchronized (this) {
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    @Override
    public final void addData(T data) {
        synchronized (this) {
            // A null item is ignored and causes no refresh.
            if (data != null) {
                mDataList.add(data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                // Nulls are filtered out before the bulk add; an empty result still triggers a
                // refresh.
                List<T> tmpData = new ArrayList<>();
                for (T data : datas) {
                    if (data != null) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertData(int location, T data) {
        synchronized (this) {
            // location may equal the data size to append; out-of-range positions or a null item
            // are silently ignored.
            if (location >= 0 && location <= mDataList.size() && data != null) {
                mDataList.add(location, data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertDatas(int location, List<T> datas) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<>();
                for (T data : datas) {
                    if (data != null) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(location, tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addNoRepeatData(T data) {
        synchronized (this) {
            if (data != null) {
                // Duplicates are found with equals on a linear scan; the refresh runs even when
                // nothing was added.
                if (!mDataList.contains(data)) {
                    mDataList.add(data);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void addNoRepeatDatas(List<T> datas) {
        synchronized (this) {
            if (datas != null) {
                List<T> tmpData = new ArrayList<>();
                for (T data : datas) {
                    // Only items already in the adapter are checked, so duplicates inside datas
                    // itself are all kept.
                    if (data != null && !mDataList.contains(data)) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertNoRepeatData(int location, T data) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && data != null) {
                if (!mDataList.contains(data)) {
                    mDataList.add(location, data);
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void insertNoRepeatDatas(int location, List<T> datas) {
        synchronized (this) {
            if (location >= 0 && location <= mDataList.size() && datas != null) {
                List<T> tmpData = new ArrayList<>();
                for (T data : datas) {
                    if (data != null && !mDataList.contains(data)) {
                        tmpData.add(data);
                    }
                }
                mDataList.addAll(location, tmpData);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void removeData(int location) {
        synchronized (this) {
            if (location >= 0 && location < mDataList.size()) {
                mDataList.remove(location);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void removeDatas(int startLocation, int count) {
        synchronized (this) {
            // Removes up to count items at the same index, since each removal shifts the rest
            // left; e.g. with 5 items, removeDatas(3, 4) removes indexes 3 and 4 and then stops. A
            // count of zero or less removes nothing but still refreshes.
            if (startLocation >= 0 && startLocation < mDataList.size()) {
                for (int i = 0; i < count; i++) {
                    if (startLocation < mDataList.size()) {
                        mDataList.remove(startLocation);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeAllDatas() {
        synchronized (this) {
            mDataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void clearDatas() {
        synchronized (this) {
            mDataList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateData(int location, T data) {
        synchronized (this) {
            if (location >= 0 && location < mDataList.size() && data != null) {
                // Removing then adding at the same index replaces the item in place; a null
                // replacement is ignored.
                mDataList.remove(location);
                mDataList.add(location, data);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void replaceDatas(List<T> datas) {
        synchronized (this) {
            // Unlike setData, a null list leaves the data unchanged; null elements are not
            // filtered here.
            if (datas != null) {
                mDataList.clear();
                mDataList.addAll(datas);
                notifyDataSetChanged();
            }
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
        synchronized (this) {
            // The head and foot lists are cleared, but notifyDataSetChanged refills them from the
            // hooks, so only the data stays empty.
            mDataList.clear();
            mHeadList.clear();
            mFootList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public final void updateItem(int location) {
        // Refreshes the whole list; location is not used.
        notifyDataSetChanged();
    }

    @Override
    public final boolean contains(T data) {
        synchronized (this) {
            return mDataList.contains(data);
        }
    }

    @Override
    public final long getItemId(int position) {
        // IDs are positions, so they are not stable across inserts or removals.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Types 0, 1 and 2 are head, foot and counter; data types from getItemType are shifted up
        // by 3, and a position with no data item gets the last type. With viewTypeCount 1 there
        // are 5 types: a data row of type 0 maps to 3 and the fallback is 4.
        if (isHeaderPosition(position)) {
            return 0;
        } else if (isFooterPosition(position)) {
            return 1;
        } else if (isCounterPosition(position)) {
            return 2;
        } else {
            T model = getItem(position);
            if (model == null) {
                return getViewTypeCount() - 1;
            } else {
                // getItemType receives the data index, not the adapter position.
                return getItemType(position - (!lastHasHeadView ? 0 : 1), model) + 3;
            }
        }
    }

    public final boolean isDataPosition(int position) {
        return !isHeaderPosition(position) && !isFooterPosition(position) && !isCounterPosition(position);
    }

    public final boolean isHeaderPosition(int position) {
        return lastHasHeadView && position == 0;
    }

    public final boolean isFooterPosition(int position) {
        // Uses getCount, which includes the placeholder slots, so the foot is always the final
        // position.
        final int lastPosition = getCount() - 1;
        return lastHasFootView && position == lastPosition;
    }

    public final boolean isCounterPosition(int position) {
        if (lastHasCountView) {
            // The counter sits just before the foot when both exist, otherwise in the last slot.
            return lastHasFootView ? (position == getCount() - 2) : (position == getCount() - 1);
        } else {
            return false;
        }
    }

    /**
     * view类型,比如广告条由于显示为另一种视图,所以他的类型就与普通Item不同.
     */
    @Override
    public int getItemType(int position, T model) {
        return 0;
    }

    public abstract AdapterItem<T> onCreateStickyHeaderItem();

    @Override
    public final int getViewTypeCount() {
        // Four extra types: head, foot, counter, and the empty-data type that getItemViewType
        // returns when getItem yields null.
        return mViewTypeCount + 4;
    }

    private LayoutInflater mInflater;

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        // The inflater is created lazily from the first parent's context and reused afterwards.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        int itemViewType = getItemViewType(position);
        if (lastHasHeadView && itemViewType == 0) {
            AdapterHeadItem item;
            // A fresh head item supplies its own root view rather than an inflated layout; the
            // view is tagged so a recycled view hands back the same item. The cast on reuse relies
            // on the list passing only views of the same view type.
            if (convertView == null) {
                item = onCreateHeadItem();
                item.onSetViews();
                convertView = item.root;
                convertView.setTag(R.id.tag_item, item);
            } else {
                item = (AdapterHeadItem) convertView.getTag(R.id.tag_item);
            }
            item.onUpdateViews();
        } else if (lastHasFootView && itemViewType == 1) {
            AdapterFootItem item;
            if (convertView == null) {
                item = onCreateFootItem();
                item.onSetViews();
                convertView = item.root;
                convertView.setTag(R.id.tag_item, item);
            } else {
                item = (AdapterFootItem) convertView.getTag(R.id.tag_item);
            }
            item.onUpdateViews();
        } else if (lastHasCountView && itemViewType == 2) {
            AdapterCountItem item;
            if (convertView == null) {
                item = onCreateCountItem();
                item.onSetViews();
                convertView = item.root;
                convertView.setTag(R.id.tag_item, item);
            } else {
                item = (AdapterCountItem) convertView.getTag(R.id.tag_item);
            }
            item.onUpdateViews();
        } else {
            AdapterItem<T> item;
            if (convertView == null) {
                // Subtracting 3 undoes the shift from getItemViewType, so the empty-data type
                // arrives here as viewTypeCount. A null result is replaced by a placeholder item
                // that uses the empty layout and ignores clicks.
                item = onCreateItem(itemViewType - 3);
                if (item == null) {
                    item = new AdapterItem<T>() {

                        @Override
                        public int getLayoutResId() {
                            return R.layout.empty_item;
                        }

                        @Override
                        public void onClickItem(T model, int position) {

                        }

                        @Override
                        public void onLongClickItem(T model, int position) {

                        }
                    };
                }
                // The view is inflated and tagged, then bound, then set up once; only
                // onUpdateViews runs again when the view is reused.
                convertView = mInflater.inflate(item.getLayoutResId(), parent, false);
                convertView.setTag(R.id.tag_item, item);
                item.onBindViews(convertView);
                item.onSetViews();
            } else {
                item = (AdapterItem<T>) convertView.getTag(R.id.tag_item);
            }
            // The data index is found by removing the head slot from the adapter position.
            item.onUpdateViews(getItem(position), lastHasHeadView ? position - 1 : position);
        }
        return convertView;
    }

    @Override
    public final View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        AdapterItem<T> item;
        if (convertView == null) {
            // Sticky headers share one item type, so a recycled header view always carries an item
            // from onCreateStickyHeaderItem.
            item = onCreateStickyHeaderItem();
            convertView = mInflater.inflate(item.getLayoutResId(), parent, false);
            convertView.setTag(R.id.tag_item, item);
            item.onBindViews(convertView);
            item.onSetViews();
        } else {
            item = (AdapterItem<T>) convertView.getTag(R.id.tag_item);
        }
        // Unlike getView, the position is passed unshifted; getItem returns null for head, counter
        // and foot positions.
        item.onUpdateViews(getItem(position), position);
        return convertView;
    }

    @Override
    public final long getHeaderId(int position) {
        // getHeaderItemId receives null when the position is a head, counter or foot slot.
        return getHeaderItemId(getItem(position));
    }

    /**
     * Implementations must handle a null argument, because getHeaderId passes getItem's result
     * straight through.
     */
    public abstract long getHeaderItemId(T data);
}
