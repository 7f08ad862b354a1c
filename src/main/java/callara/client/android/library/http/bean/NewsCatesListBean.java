/*
 * Holds defaultList and cateList, both NewsCatesBean lists; Serializable with a fixed
 * serialVersionUID, so NewsCatesBean must be serializable too.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsCatesBean;
import java.io.Serializable;
import java.util.List;

public class NewsCatesListBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<NewsCatesBean> defaultList;
    public List<NewsCatesBean> cateList;
}
