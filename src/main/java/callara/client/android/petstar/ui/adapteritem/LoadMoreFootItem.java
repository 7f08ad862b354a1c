/*
 * A footer item for a RecyclerView or StickyListHeadersListView that shows a loading title next to
 * a spinning ProgressWheel. onBindViews caches the root, title and wheel, and onSetViews then
 * styles them, so binding has to come first because onSetViews reads those fields. onUpdateViews
 * changes nothing, so the footer keeps the state onSetViews gave it.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.utils.ScreenUtils;

public class LoadMoreFootItem extends AdapterFootItem {

    /**
     * Holds the same view as the inherited root and is kept protected so subclasses can reach the
     * whole footer.
     */
    protected View mLoadingMoreView;
    private TextView mLoadMoreTitle;
    private ProgressWheel mProgressWheel;

    public LoadMoreFootItem(Context context, RecyclerView recyclerview) {
        super(context, recyclerview);
    }

    public LoadMoreFootItem(Context context, StickyListHeadersListView listview) {
        super(context, listview);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.load_more_layout;
    }

    @Override
    public void onBindViews(View root) {
        mLoadingMoreView = root;
        mLoadMoreTitle = (TextView) root.findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) root.findViewById(R.id.progress_wheel);
    }

    @Override
    public void onSetViews() {
        root.setBackgroundColor(Color.TRANSPARENT);
        // The footer takes no taps, and its transparent background lets the list show through.
        root.setClickable(false);
        // The bar width is 2 dp, turned into pixels for the current screen.
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(BaseApplication.app, 2.0F));
        mLoadMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_564));

        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateViews() {

    }


}
