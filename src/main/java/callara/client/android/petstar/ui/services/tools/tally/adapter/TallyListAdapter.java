/*
 * Shows a list of tally entries as a RecyclerView on top of a header/footer base adapter: one 48dp
 * blank header, a caller-supplied load-more footer, and items whose view type comes from each
 * TallyBean. Total rows bind through TallyMoneyHolder into a date-bubble layout. Other rows bind
 * through TallyItemHolder, using one of two layouts depending on whether the entry has a note.
 * addData, addTally and deleteTally each build a fresh copy of the list, change the copy, then
 * hand it to setItems and refresh the whole list. Long-pressing an entry passes its bean to the
 * registered OnTallyAdapterListener, which decides what deletion means.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.DateUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class TallyListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, TallyBean, Object> {
    /**
     * Working copy that is always replaced, never edited in place, so the list already given to
     * setItems is not changed under the base adapter.
     */
    private List<TallyBean> mTallyBeans = new ArrayList<>();
    /**
     * The single footer holder returned by onCreateFooterViewHolder, so setLoadMoreView must run
     * before the RecyclerView asks for a footer.
     */
    private RecyclerView.ViewHolder mLoadMoreViewHolder;
    public OnTallyAdapterListener mOnTallyAdapterListener;

    /**
     * Callback raised by a long press on an entry row; the adapter removes nothing itself, so the
     * receiver must call deleteTally.
     */
    public interface OnTallyAdapterListener {
        void onClickDelete(TallyBean tallyBean);
    }

    public void setLoadMoreView(View loadMoreView) {
        // The footer view gets full width and its own content height, because it was not inflated
        // against the RecyclerView.
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadMoreViewHolder = new RecyclerView.ViewHolder(loadMoreView){};
    }

    public void setOnTallyAdapterListener(OnTallyAdapterListener onTallyAdapterListener) {
        mOnTallyAdapterListener = onTallyAdapterListener;
    }

    @Override
    public int getItemViewType(int position) {

        // Header and footer types come from the base class, so item types 1 to 3 must not clash
        // with them. Total rows win over notes: a total bean with a note still gets type 1.
        int type;
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            type = super.getItemViewType(position);
        } else {
            TallyBean tallyBean = getItem(position);
            if (tallyBean.isTotal()) {
                type = 1;
            } else if (tallyBean.hasNote()) {
                type = 2;
            } else {
                type = 3;
            }

        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return create48dpEmptyView(parent);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the total/date layout into TallyMoneyHolder. Type 2 inflates the layout
        // with a note field. Any other type, in practice 3, inflates the layout without a note
        // field, still into TallyItemHolder.
        return viewType==1?new TallyMoneyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_money_item, parent, false)):viewType==2?new TallyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_list_item, parent, false)): new TallyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_list_item_no_content, parent, false) );
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return mLoadMoreViewHolder;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the bean, chooses the binding here, and it always matches the type
        // picked in getItemViewType.
        TallyBean tallyBean = getItem(position);
        if (holder instanceof TallyItemHolder) {
            final TallyItemHolder tallyItemHolder = (TallyItemHolder) holder;
            tallyItemHolder.bindData(tallyBean);
        } else if (holder instanceof TallyMoneyHolder) {
            final TallyMoneyHolder moneyHolder = (TallyMoneyHolder) holder;
            moneyHolder.bindData(tallyBean);
        }
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Appends a page of entries after the current ones; a null page still refreshes the list with
     * the current contents.
     */
    public void addData(List<TallyBean> tallyBeans) {
        List<TallyBean> newTallyBeans;
        if (mTallyBeans == null) {
            newTallyBeans = new ArrayList<>();
        } else {
            newTallyBeans = new ArrayList<>(mTallyBeans);
        }
        if (tallyBeans != null) {
            newTallyBeans.addAll(tallyBeans);
        }
        mTallyBeans = newTallyBeans;
        setItems(mTallyBeans);
        notifyDataSetChanged();
    }

    /**
     * Appends one entry at the end; a null entry is ignored but the list is still refreshed.
     */
    public void addTally(TallyBean tallyBean) {
        List<TallyBean> newTallyBeans;
        if (mTallyBeans == null) {
            newTallyBeans = new ArrayList<>();
        } else {
            newTallyBeans = new ArrayList<>(mTallyBeans);
        }
        if (tallyBean != null) {
            newTallyBeans.add(tallyBean);
        }
        mTallyBeans = newTallyBeans;
        setItems(mTallyBeans);
        notifyDataSetChanged();
    }

    /**
     * Matches on tallybookId and removes only the first matching entry. If nothing matches, the
     * list is reset unchanged and redrawn.
     */
    public void deleteTally(long tallyId) {
        List<TallyBean> newTallyBeans;
        if (mTallyBeans == null) {
            newTallyBeans = new ArrayList<>();
        } else {
            newTallyBeans = new ArrayList<>(mTallyBeans);
        }
        Iterator<TallyBean> newTallyBeanIterator = newTallyBeans.iterator();
       while (newTallyBeanIterator.hasNext()) {
           TallyBean tallyBean = newTallyBeanIterator.next();
           if (tallyBean.tallybookId == tallyId) {
               newTallyBeanIterator.remove();
               break;
           }
       }
        mTallyBeans = newTallyBeans;
        setItems(mTallyBeans);
        notifyDataSetChanged();
    }

    /**
     * Non-static so the long-press handler can read the adapter's current listener at press time,
     * not at holder creation.
     */
    public class TallyItemHolder extends RecyclerView.ViewHolder {
        /**
         * Bean last bound to this holder; both click handlers read it, so they act on whatever row
         * the holder shows now.
         */
        private TallyBean tallyBean;
        private TextView tallyText;
        private TextView tallyNote;
        private SimpleDraweeView icon;
        private SimpleDraweeView pic;
        private RelativeLayout mPicLayout;

        public TallyItemHolder(View itemView) {
            super(itemView);
            tallyText = (TextView) itemView.findViewById(R.id.tally_text);
            tallyNote = (TextView) itemView.findViewById(R.id.tally_note);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            pic = (SimpleDraweeView) itemView.findViewById(R.id.tally_pic);
            mPicLayout = (RelativeLayout) itemView.findViewById(R.id.tally_pic_layout);

            mPicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    // Opens the full image URL, while the row itself shows only the thumbnail
                    // form; this assumes the row's context is an Activity.
                    ShowImagesActivity.launch((Activity) itemView.getContext(), tallyBean.url);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnTallyAdapterListener != null) {
                        mOnTallyAdapterListener.onClickDelete(tallyBean);
                    }
                    // Returning true consumes the long press even with no listener, so no ordinary
                    // click follows it.
                    return true;
                }
            });
        }

        public void bindData(final TallyBean tallyBean) {
            this.tallyBean = tallyBean;
            // Money is formatted by TallyDetailFragment and put after the name with two spaces and
            // a yuan sign.
            tallyText.setText(tallyBean.name + "  ¥" + TallyDetailFragment.getMoneyFormatString(String.valueOf(tallyBean.money)));
            if (!TextUtils.isEmpty(tallyBean.icon)) {
                icon.setImageURI(UriUtils.parseUri(tallyBean.icon));
            }
            if (!TextUtils.isEmpty(tallyBean.url)) {
                mPicLayout.setVisibility(View.VISIBLE);
                pic.setImageURI(UriUtils.parseUri(ImageDisplayer.getS100PicUrl(tallyBean.url)));
            } else {
                // INVISIBLE rather than GONE keeps the picture's space, so rows with and without
                // photos stay aligned.
                mPicLayout.setVisibility(View.INVISIBLE);
            }

            // Type-3 layouts have no note to show, so the note is only written when the bean
            // reports one.
            if (tallyBean.hasNote()) {
                tallyNote.setText(tallyBean.content);
            }
        }
    }

    public static class TallyMoneyHolder extends RecyclerView.ViewHolder {
        private TextView tallyText;
        private TextView tallyDate;
        private View date;

        public TallyMoneyHolder(View itemView) {
            super(itemView);
            tallyText = (TextView) itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date_icon);
            tallyDate = (TextView) itemView.findViewById(R.id.date_text);
        }

        public void bindData(final TallyBean tallyBean) {
            // Converts the entry's epoch-millisecond createTime into calendar fields for the date
            // label.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(tallyBean.createTime);
            // Resets the dot background on every bind, because a recycled holder may still have
            // the same-day background from an earlier row.
            date.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.corners_point_gray));
            if (tallyBean.isDisplayYear()) {
                // Year rows show the year above month-day. Calendar.MONTH counts from 0, hence the
                // +1: a MONTH field of 0 shows as 1.
                tallyDate.setText(calendar.get(Calendar.YEAR) + "\n" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                tallyDate.setTextColor(0xff999999);
            } else {
                // Entries created on the current day get a string label, their own text color and
                // the alternative dot background. Entries from the previous day get a different
                // label, and older ones show month-day without the year.
                if (DateUtils.isSameDay(DateUtils.now().getTime(), tallyBean.createTime)) {
                    tallyDate.setText(PetStringUtil.getString(R.string.pet_text_624));
                    tallyDate.setTextColor(0xff507daf);
                    date.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.corners_point_gray_blue));
                } else if (DateUtils.isYesToday(tallyBean.createTime)) {
                    tallyDate.setText(PetStringUtil.getString(R.string.pet_text_10));
                    tallyDate.setTextColor(0xff999999);
                } else {
                    tallyDate.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    tallyDate.setTextColor(0xff999999);
                }
            }
            tallyText.setText(tallyBean.name);
        }
    }

    public RecyclerView.ViewHolder create48dpEmptyView(ViewGroup parent) {
        View view = new View(parent.getContext());
        // Full width and 48dp high, converted to pixels for the current screen density.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(parent.getContext(), 48f)));
        view.setBackgroundColor(0xffffffff);
        return new RecyclerView.ViewHolder(view) {};
    }
}
