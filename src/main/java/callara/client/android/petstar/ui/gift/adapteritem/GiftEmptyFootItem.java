/*
 * Builds a footer row whose height comes from a spacer view sized by the subclass. After the base
 * class inflates the footer layout, onBindViews caches the spacer. onSetViews then stretches the
 * row across every column of a staggered grid and converts getFlagHeight from dp to pixels for the
 * spacer's height.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.utils.ScreenUtils;

public abstract class GiftEmptyFootItem extends AdapterFootItem {

    /**
     * Spacer whose height alone sets how tall the footer is.
     */
    private View flag;

    public GiftEmptyFootItem(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public GiftEmptyFootItem(Context context, ListView listView) {
        super(context, listView);
    }

    public GiftEmptyFootItem(Context context, StickyListHeadersListView listView) {
        super(context, listView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gift_empty_foot_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        flag = root.findViewById(R.id.flag);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // The params are only adjusted when the host is a StaggeredGridLayoutManager; in a list view
        // or another layout manager they may be null or of another type and are left alone.
        ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        if (rootParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) rootParams;
            lp.setFullSpan(true);
            root.setLayoutParams(lp);
        }
        // flag is assigned only in onBindViews, so this step needs that binding to have run.
        ViewGroup.LayoutParams layoutParams = flag.getLayoutParams();
        // The subclass value is in dp: a getFlagHeight of 40 becomes 40dp in pixels for the
        // current screen density.
        layoutParams.height = ScreenUtils.dp2px(flag.getContext(), getFlagHeight());
        flag.setLayoutParams(layoutParams);
    }

    /**
     * Spacer height in dp, read again each time onSetViews runs.
     */
    public abstract int getFlagHeight();

}
