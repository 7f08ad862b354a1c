/*
 * Backs the category editor list: index 0 is the head of the added categories, then those
 * categories, then a second head, then the categories that are not added, all worked out from the
 * two lists by position. Taps and long presses change the lists and the isEditing flag and then
 * call notifyDataSetChanged. Callers read getAddItems and hasChange to save the result. The first
 * added category can never be removed.
 */
package callara.client.android.petstar.ui.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Category editor: a head, the shown (added) categories, a second head, then the others. A tap
 * on a shown category picks it; a long press starts editing, where a tap moves a category between
 * the two groups. The first shown category always stays.
 */
public class NewsCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both head types use the head layout and span the whole width; both category types use the
     * item layout.
     */
    private static final int TYPE_HEAD_ADDED = 0;
    private static final int TYPE_HEAD_UNADDED = 1;
    private static final int TYPE_ADDED = 2;
    private static final int TYPE_UNADDED = 3;

    public interface OnCatesListener {
        void onCatesClick(long id);
    }

    /**
     * Kept only to scroll to a category that has just been added.
     */
    private final RecyclerView mRecyclerView;
    /**
     * The category currently chosen outside the editor; it is drawn selected when it is among the
     * added ones.
     */
    private final long mCurrentCategoryId;
    /**
     * The adapter owns both lists; the setters copy into them and getAddItems hands out a copy.
     */
    private final List<NewsCatesBean> mAddItems = new ArrayList<NewsCatesBean>();
    private final List<NewsCatesBean> mUnAddItems = new ArrayList<NewsCatesBean>();
    private OnCatesListener mOnCatesListener;
    private boolean isEditing;
    /**
     * Set by any move between the groups and never reset, so a move and its undo still count as a
     * change.
     */
    private boolean hasChange;

    public NewsCateAdapter(RecyclerView recyclerView, long currentCategoryId) {
        mRecyclerView = recyclerView;
        mCurrentCategoryId = currentCategoryId;
    }

    public void setOnCatesListener(OnCatesListener onCatesListener) {
        mOnCatesListener = onCatesListener;
    }

    /**
     * Replaces the contents with a copy, or clears them on null, but does not call
     * notifyDataSetChanged; the caller must do that.
     */
    public void setAddItems(List<NewsCatesBean> items) {
        mAddItems.clear();
        if (items != null) {
            mAddItems.addAll(items);
        }
    }

    public void setUnAddItems(List<NewsCatesBean> items) {
        mUnAddItems.clear();
        if (items != null) {
            mUnAddItems.addAll(items);
        }
    }

    public List<NewsCatesBean> getAddItems() {
        // A new list, so the caller cannot change the adapter's list through it.
        return new ArrayList<NewsCatesBean>(mAddItems);
    }

    public boolean hasChange() {
        return hasChange;
    }

    /**
     * Leaves the editing state; true when it was editing, so back was used for that.
     */
    public boolean checkAndCancel() {
        if (isEditing) {
            isEditing = false;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Two heads plus both groups; with both lists empty the count is still 2.
        return 2 + mAddItems.size() + mUnAddItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 added and 2 others: 0 is the first head, 1 to 3 are added, 4 is the second head,
        // and 5 and 6 are the others.
        if (position == 0) {
            return TYPE_HEAD_ADDED;
        } else if (position <= mAddItems.size()) {
            return TYPE_ADDED;
        } else if (position == mAddItems.size() + 1) {
            return TYPE_HEAD_UNADDED;
        }
        return TYPE_UNADDED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        boolean isHead = viewType == TYPE_HEAD_ADDED || viewType == TYPE_HEAD_UNADDED;
        // The last argument is false so the view is not attached yet; the RecyclerView attaches
        // it.
        View view = inflater.inflate(isHead ? R.layout.news_cate_head_item : R.layout.news_cate_item, parent, false);
        if (isHead) {
            // Heads get full-span staggered-grid parameters so each takes a whole row above its
            // group.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            view.setLayoutParams(params);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEAD_ADDED) {
            ((TextView) holder.itemView.findViewById(R.id.tv_head)).setText(isEditing ? R.string.news_cates_editing : R.string.news_cates_added);
            return;
        } else if (type == TYPE_HEAD_UNADDED) {
            ((TextView) holder.itemView.findViewById(R.id.tv_head)).setText(R.string.news_cates_more);
            return;
        }
        // Maps the position back to a list index; with 3 added, position 2 is added index 1 and
        // position 5 is other index 0 (5 - 3 - 2).
        final NewsCatesBean bean = type == TYPE_ADDED ? mAddItems.get(position - 1) : mUnAddItems.get(position - mAddItems.size() - 2);
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_cate);
        nameView.setText(bean.categoryName);
        // Only an added category can show as selected.
        nameView.setSelected(type == TYPE_ADDED && bean.categoryId == mCurrentCategoryId);
        // The delete mark shows only while editing, and never at position 1, the first added
        // category, which cannot be removed.
        holder.itemView.findViewById(R.id.img_delete).setVisibility(
                isEditing && type == TYPE_ADDED && position > 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because moves shift rows after this bind;
                // onClickCate drops taps on a row that is no longer in the adapter.
                onClickCate(holder.getAdapterPosition(), bean);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on any row, including heads-free rows of either group, enters
                // editing; it returns true so that no click follows the long press.
                if (!isEditing) {
                    isEditing = true;
                    notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private void onClickCate(int position, NewsCatesBean bean) {
        // NO_POSITION comes back for a row that was removed before the tap was handled.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Outside editing, a tap on an added category only reports its id and leaves the lists
        // alone.
        if (getItemViewType(position) == TYPE_ADDED) {
            if (!isEditing) {
                if (mOnCatesListener != null) {
                    mOnCatesListener.onCatesClick(bean.categoryId);
                }
            } else if (position > 1) {
                // A removed category goes to the front of the others, so it appears right under
                // the second head.
                mAddItems.remove(bean);
                mUnAddItems.add(0, bean);
                hasChange = true;
                notifyDataSetChanged();
            }
        } else {
            // A tap on another category adds it to the end of the added group whether or not the
            // editor is in editing.
            mUnAddItems.remove(bean);
            mAddItems.add(bean);
            hasChange = true;
            notifyDataSetChanged();
            // Position mAddItems.size() is the last added row, so the list scrolls to the category
            // just moved.
            mRecyclerView.scrollToPosition(mAddItems.size());
        }
    }
}
