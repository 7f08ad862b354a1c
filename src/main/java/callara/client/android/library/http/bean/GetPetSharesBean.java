/*
 * Holds ShareBean entries plus a long time and a count, both separate.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;
import java.util.List;

public class GetPetSharesBean {
    public List<ShareBean> shares;
    public long time;
    public int count;
}
