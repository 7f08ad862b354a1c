package callara.client.android.petstar.ui.main.share.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TagBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * One tag of the horizontal share tag bar; the host marks the chosen tag selected.
 */
public class TagItem extends AdapterItem<TagBean> {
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
    public void onUpdateViews(TagBean model, int position) {
        super.onUpdateViews(model, position);
        tvTag.setText(model.tagName);
    }

    @Override
    public void onClickItem(TagBean model, int position) {

    }

    @Override
    public void onLongClickItem(TagBean model, int position) {

    }
}
