/*
 * Renders every activity of a PartyListBean as a stacked TextItemView inside one LinearLayout,
 * rebuilding all rows on each bind. Each row sends taps to the abstract onClickItem with its own
 * activity bean.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.TextItemView;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.List;

public abstract class PartyTextItem extends AdapterItem<PartyListBean> {
    private LinearLayout rootLayout;

    public abstract void onClickItem(PartyMainDetailBean bean);

    @Override
    public int getLayoutResId() {
        return R.layout.party_text_card_layout;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int positon) {
        super.onUpdateViews(model, positon);
        bindData(model.activities);
    }

    private void bindData(final List<PartyMainDetailBean> data) {
        // Old rows are removed first so a recycled card shows only the current list; null or empty
        // data leaves it with no rows.
        rootLayout.removeAllViews();
        if(data == null || data.isEmpty()) {
            return;
        }
        int size = data.size();
        for (int i = 0; i < size; i++) {
            final PartyMainDetailBean bean = data.get(i);
            // Null entries get no row.
            if (bean != null) {
                // Only index 0 is marked as the top row, and the bottom-border flag is true only
                // when the list holds exactly one entry, so a list of 3 gives false for every row.
                boolean isTop = i == 0;
                boolean bottomBolderVisibility = (size == 1 );
                // Rows are built with the application context rather than an activity.
                TextItemView view = new TextItemView(BaseApplication.app, bean, isTop, bottomBolderVisibility);
                view.setOnClickListener(new OnCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        onClickItem(bean);
                    }
                });
                rootLayout.addView(view);
            }
        }
    }

    /**
     * Row-level clicks do nothing; each child row carries its own listener.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {
    }

}
