package callara.client.android.petstar.ui.news.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * One child category of the news sub tag bar; the host marks the chosen category selected.
 */
public class NewsChildCateItem extends AdapterItem<NewsCatesBean> {
    public TextView tvTag;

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
    public void onUpdateViews(NewsCatesBean model, int position) {
        super.onUpdateViews(model, position);
        tvTag.setText(model.categoryName);
    }

    @Override
    public void onClickItem(NewsCatesBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsCatesBean model, int position) {

    }
}
