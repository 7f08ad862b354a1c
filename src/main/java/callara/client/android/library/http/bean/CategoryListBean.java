/*
 * Holds a list of HelpCategoryBean under the field name categorys.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HelpCategoryBean;
import java.util.List;

public class CategoryListBean {
    public List<HelpCategoryBean> categorys;
}
