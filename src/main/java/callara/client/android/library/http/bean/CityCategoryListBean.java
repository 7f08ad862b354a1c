/*
 * Holds a list of CityCategoryBean, each an icon, a name and an id.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class CityCategoryListBean {
    public List<CityCategoryBean> categoryList;
}
