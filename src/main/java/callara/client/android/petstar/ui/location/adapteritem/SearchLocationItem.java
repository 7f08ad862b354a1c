/*
 * Renders one POIBean search result as a list row: it supplies a fixed layout, keeps two
 * HighlightedTextView references once views are bound, and on each update writes the place name
 * and address into them. Subclasses supply the keyword, and matches of a non-empty keyword are
 * highlighted in the colour R.color.vi. Clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.location.adapteritem;

import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.HighlightedTextView;

public abstract class SearchLocationItem extends AdapterItem<POIBean> {

    public HighlightedTextView title;
    public HighlightedTextView content;

    @Override
    public int getLayoutResId() {
        return R.layout.item_location_search_result_list;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        // onBindViews must run before onUpdateViews, because the update writes into these two
        // fields.
        title = (HighlightedTextView) root.findViewById(R.id.search_item_view_name);
        content = (HighlightedTextView) root.findViewById(R.id.search_item_view_content);
    }

    @Override
    public void onUpdateViews(POIBean model, int position) {
        super.onUpdateViews(model, position);
        String keyword = getKeyword();
        // A null or empty keyword falls back to plain setText, so no highlight call ever receives
        // an empty search term.
        if (!TextUtils.isEmpty(keyword)) {
            title.setText(model.name, keyword, BaseApplication.app.getResources().getColor(R.color.vi));
            content.setText(model.address, keyword, BaseApplication.app.getResources().getColor(R.color.vi));
        } else {
            title.setText(model.name);
            content.setText(model.address);
        }
    }

    @Override
    public void onClickItem(POIBean model, int position) {

    }

    @Override
    public void onLongClickItem(POIBean model, int position) {

    }

    public abstract String getKeyword();
}
