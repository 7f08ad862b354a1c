/*
 * Holds NearUserBean entries under nearUsers plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NearUserBean;
import java.util.List;

public class NearUserListBean {
    public List<NearUserBean> nearUsers;
    public int count;
}
