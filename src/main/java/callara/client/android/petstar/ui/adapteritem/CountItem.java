/*
 * A list item that shows a count text and turns taps on it into a call to onClickItem. It can be
 * built for a ListView, RecyclerView or StickyListHeadersListView, and its layout is
 * user_message_count_foot_list_item.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.utils.OnClickListener;

public class CountItem extends AdapterCountItem {

    /**
     * Set in onBindViews, so it stays null until the views are bound; callers write the count text
     * through it.
     */
    public TextView count;

    public CountItem(Context context, ListView listview) {
        super(context, listview);
    }

    public CountItem(Context context, RecyclerView recyclerview) {
        super(context, recyclerview);
    }

    public CountItem(Context context, StickyListHeadersListView listview) {
        super(context, listview);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_message_count_foot_list_item;
    }

    @Override
    public void onBindViews(View root) {
        count = (TextView) root.findViewById(R.id.count_text);
        count.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickItem();
            }
        });
    }

    @Override
    public void onSetViews() {

    }

    @Override
    public void onUpdateViews() {

    }

    /**
     * Empty hook reached from the count view's click listener; override it to react to taps.
     */
    public void onClickItem() {

    }
}
