/*
 * Supplies the tag label for a child category as its categoryName.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.ui.main.share.adapteritem.TagLabelItem;

/**
 * One child category of the news sub tag bar; the host marks the chosen category selected.
 */
public class NewsChildCateItem extends TagLabelItem<NewsCatesBean> {

    @Override
    protected String getLabel(NewsCatesBean model) {
        return model.categoryName;
    }
}
