/*
 * Renders a section title over followed users: the model's isCommon flag picks between the common
 * title and the other title, and clicks on the header do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * Sticky header over someone's followed users: the ones the viewer follows too come first under
 * one title, all the others under a second one.
 */
public class AttentionUserStickyItem extends AdapterItem<AttentionUserBean> {
    private TextView mTitleView;

    @Override
    public int getLayoutResId() {
        return R.layout.attention_user_sticky_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTitleView = (TextView) root.findViewById(R.id.sticky_title);
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        // A null model gets the other title.
        mTitleView.setText(PetStringUtil.getString(model != null && model.isCommon
                ? R.string.attention_common_title : R.string.attention_other_title));
    }

    /**
     * The header is only a label, so taps and long presses are left empty.
     */
    @Override
    public void onClickItem(AttentionUserBean model, int position) {
    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {
    }
}
