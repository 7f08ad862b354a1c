/*
 * Base row for a tag bar: it inflates item_tag_label, finds its tv_tag text view once in
 * onBindViews, and sets that text on each update from the subclass's getLabel.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * One text label of a horizontal tag bar; the host marks the chosen label selected.
 */
public abstract class TagLabelItem<T> extends AdapterItem<T> {
    /**
     * Null until onBindViews runs, so onUpdateViews relies on binding having happened first.
     */
    public TextView tvTag;

    /** The text shown for this model. */
    protected abstract String getLabel(T model);

    @Override
    public int getLayoutResId() {
        return R.layout.item_tag_label;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        tvTag = (TextView) root.findViewById(R.id.tv_tag);
    }

    @Override
    public void onUpdateViews(T model, int position) {
        super.onUpdateViews(model, position);
        tvTag.setText(getLabel(model));
    }

    /**
     * The row itself handles neither taps nor long presses.
     */
    @Override
    public void onClickItem(T model, int position) {

    }

    @Override
    public void onLongClickItem(T model, int position) {

    }
}
