/*
 * Holds MateInfoBean entries under mates plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MateInfoBean;
import java.util.List;

public class GetMateListBean {
    public List<MateInfoBean> mates;
    public int count;
}
