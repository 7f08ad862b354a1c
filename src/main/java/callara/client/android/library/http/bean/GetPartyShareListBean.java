/*
 * The activity is a single PartyBean beside the shares list; with no count field, the list's size
 * is all it tells.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import java.util.List;

/**
 * A page of an activity's shares, with the activity itself.
 */
public class GetPartyShareListBean {
    public PartyBean activity;
    public List<ShareBean> shares;
}
