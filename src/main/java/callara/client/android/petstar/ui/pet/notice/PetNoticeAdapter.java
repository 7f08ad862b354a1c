/*
 * Binds PetNoticeBean items to pet_notice_list_item rows. bindData replaces the adapter's own copy
 * of the list and notifies the view. getView fills each row's name and next-time text from
 * getItem, and row ids are positions.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.petstar.R;

/**
 * Rows of a pet's reminders: the reminder's name and the day it is next due. getItem gives the
 * PetNoticeBean itself, which the pet page opens on a tap.
 */
public class PetNoticeAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<PetNoticeBean> mNotices = new ArrayList<>();

    public PetNoticeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the list, so later changes to the caller's list show only after the next bind.
     */
    public void bindData(List<PetNoticeBean> notices) {
        mNotices.clear();
        if (notices != null) {
            mNotices.addAll(notices);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNotices.size();
    }

    @Override
    public PetNoticeBean getItem(int position) {
        return mNotices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across bindData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered; both texts are always rewritten, so no old
        // values remain.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pet_notice_list_item, parent, false);
        }
        PetNoticeBean notice = getItem(position);
        ((TextView) convertView.findViewById(R.id.notice_name)).setText(notice.getName());
        ((TextView) convertView.findViewById(R.id.notice_time)).setText(TimeUtils.timeFormat3(notice.nextTime));
        return convertView;
    }
}
