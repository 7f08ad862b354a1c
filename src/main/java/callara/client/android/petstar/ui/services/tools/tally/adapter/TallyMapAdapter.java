/*
 * Shows a tally report as a RecyclerView with a fixed header at position 0 followed by one row per
 * TallyReportBean. The header holder is built once from a caller-supplied view. It carries the
 * date and total texts and a MultiColorCircleDrawable drawn from all report rows.
 * setHeadViewHolder must run before setDateText, setTotalText, setData or view creation, since all
 * of them use that holder. The date listener must be set before it for the date click to be wired.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.tally.MultiColorCircleDrawable;
import callara.client.android.petstar.ui.services.tools.tally.fragment.TallyDetailFragment;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class TallyMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_LIST = 2;
    private List<TallyReportBean> mTallReportBeans = new ArrayList<>();
    private OnDateSelectListener mListener;
    /**
     * Single header holder, returned as-is whenever the RecyclerView creates a TYPE_HEAD view.
     */
    private TallyMapHeadHolder mTallyMapHeadHolder;

    public interface OnDateSelectListener {
        void onDateSelect();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mListener = listener;
    }

    public void setHeadViewHolder(View headerView) {
        mTallyMapHeadHolder = new TallyMapHeadHolder(headerView);
        if (null != mListener) {
            // The click is wired only if a listener already exists; setting one later does not
            // attach it to this header.
            mTallyMapHeadHolder.dateText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    mListener.onDateSelect();
                }
            });
        }
    }

    public void setDateText(int year, int month) {
        // A month of 0 means a whole year, shown as the year plus a string resource. Otherwise the
        // month is zero-padded, so year 2024 and month 7 show as 2024-07.
        if (month == 0) {
            mTallyMapHeadHolder.dateText.setText(year + BaseApplication.app.getString(R.string.pet_text_2028));
        } else {
            mTallyMapHeadHolder.dateText.setText(year + "-" + (month < 10 ? "0" : "") + (month));
        }
    }

    public void setTotalText(long money) {
        String total = "¥ " + TallyDetailFragment.getMoneyFormatString(String.valueOf((money)));
        mTallyMapHeadHolder.totalText.setText(total);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType==TYPE_HEAD?mTallyMapHeadHolder:new TallyMapItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tally_map_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TallyMapHeadHolder) {
            TallyMapHeadHolder tallyMapHeadHolder = (TallyMapHeadHolder)holder;
            tallyMapHeadHolder.bindData(mTallReportBeans);
        } else if (holder instanceof TallyMapItemHolder) {
            TallyMapItemHolder tallyMapItemHolder = (TallyMapItemHolder) holder;
            // Position 0 is the header, so item rows are shifted down by one in the data list.
            tallyMapItemHolder.bindData(mTallReportBeans.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, which is shown even when there is no report data.
        return mTallReportBeans.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0? TYPE_HEAD:TYPE_LIST;
    }

    public static class TallyMapHeadHolder extends RecyclerView.ViewHolder {
        public View background;
        public TextView dateText;
        public TextView totalText;

        public TallyMapHeadHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.tally_map_background);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
            totalText = (TextView) itemView.findViewById(R.id.total_text);
        }

        public void bindData(List<TallyReportBean> data) {
            // The drawable is rebuilt from the full list on each header bind, so it follows the
            // latest setData.
            MultiColorCircleDrawable multiColorCircleDrawable = new MultiColorCircleDrawable(data);
            background.setBackgroundDrawable(multiColorCircleDrawable);
        }
    }

    public static class TallyMapItemHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon;
        TextView name;
        TextView percent;
        TextView money;
        public TallyMapItemHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.tally_title);
            percent = (TextView) itemView.findViewById(R.id.tally_percent);
            money = (TextView) itemView.findViewById(R.id.tally_money);
        }

        public void bindData(TallyReportBean tallyReportBean) {
            if (!TextUtils.isEmpty(tallyReportBean.icon)) {
                icon.setImageURI(UriUtils.parseUri(tallyReportBean.icon));
            }
            name.setText(tallyReportBean.name);
            long value = tallyReportBean.money;
            // pad to at least three digits, then put a decimal point before the last two
            String total = "¥ " + (value < 10?"00":(value<100?"0":"")) + value;
            // Example: 5 becomes "¥ 005", then "¥ 0.05"; 1234 becomes "¥ 12.34".
            money.setText(total.substring(0, total.length() - 2) + "." + total.substring(total.length() - 2, total.length()));
        }
    }

    /**
     * Copies the given list so later changes by the caller do not reach the adapter; null counts
     * as empty.
     */
    public void setData(List<TallyReportBean> tallyReportBeans) {
        if (tallyReportBeans == null) {
            mTallReportBeans = new ArrayList<>();
        } else {
            mTallReportBeans = new ArrayList<>(tallyReportBeans);
        }
        notifyDataSetChanged();
        // Hides the header's bottom line when there are no rows under it.
        mTallyMapHeadHolder.itemView.findViewById(R.id.bottom_line).setVisibility(mTallReportBeans.size() == 0?View.GONE:View.VISIBLE);
    }
}
