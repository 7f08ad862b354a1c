/*
 * Holds AdoptInfoBean entries under adopts plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptInfoBean;
import java.util.List;

public class GetAdoptListBean {
    public List<AdoptInfoBean> adopts;
    public int count;
}
