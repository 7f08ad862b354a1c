/*
 * Holds ShareBean entries plus a count and a long time, both separate.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;
import java.util.List;

public class GetUserSharesBean {
    public List<ShareBean> shares;
    public int count;
    public long time;
}
