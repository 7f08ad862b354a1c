/*
 * Renders one day of the bowl eating chart in a list. The subclass supplies the day's chart data
 * through getChartBean and handles taps through onSingleTabUp. This item binds the
 * BowlEatingItemView and pushes the value, the percent and the today flag into it on each update.
 */
package callara.client.android.petstar.ui.hardware.bowl.adapteritem;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.bowl.BowlEatingChart;
import callara.client.android.petstar.ui.hardware.bowl.view.BowlEatingItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.utils.TimeUtils;

/**
 * One day's bar of the bowl eating chart; the model is the day's start in milliseconds. The bar
 * shows getChartBean (nothing for a day without data) and a tap selects the day.
 */
public abstract class BowlEatingItem extends AdapterItem<Long> {
    private BowlEatingItemView mItemView;

    public abstract BowlEatingChart.SimpleChartBean getChartBean();

    public abstract void onSingleTabUp();

    @Override
    public int getLayoutResId() {
        return R.layout.bowl_eating_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mItemView = (BowlEatingItemView) root.findViewById(R.id.eating_item_view);
    }

    @Override
    public void onUpdateViews(Long model, int position) {
        super.onUpdateViews(model, position);
        BowlEatingChart.SimpleChartBean bean = getChartBean();
        // The model counts as today when it equals the day start of the current time, so models
        // must be day starts as well.
        mItemView.setIsToday(model == TimeUtils.getDayMills(System.currentTimeMillis()));
        // A missing bean shows a null value with a percent of 0, so a day without data still gets
        // an empty bar.
        mItemView.setValue(bean == null ? null : bean.value, bean == null ? 0 : bean.percent);
        // Redraws straight away, since the view's state was changed directly rather than through a
        // relayout.
        mItemView.invalidate();
    }

    @Override
    public void onClickItem(Long model, int position) {
        onSingleTabUp();
    }

    @Override
    public void onLongClickItem(Long model, int position) {
    }
}
