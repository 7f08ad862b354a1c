/*
 * Same shape as AllPartyListBean: PartyBean entries under activitys and a count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyBean;
import java.util.List;

public class FeedPartyListBean {
    public List<PartyBean> activitys;
    public int count;
}
