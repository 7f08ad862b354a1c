/*
 * Supplies each tag's name as the label text for the shared tag label row.
 */
package callara.client.android.petstar.ui.main.share.adapteritem;

import callara.client.android.library.bean.TagBean;

/**
 * One tag of the horizontal share tag bar; the host marks the chosen tag selected.
 */
public class TagItem extends TagLabelItem<TagBean> {

    @Override
    protected String getLabel(TagBean model) {
        return model.tagName;
    }
}
