/*
 * Holds ExpertBean entries under expertList plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertBean;
import java.util.List;

public class ExpertListBean {
    public List<ExpertBean> expertList;
    public int count;
}
