/*
 * Holds only weeklys, a list of PartyPastWeeklyBean, with no count or paging field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyPastWeeklyBean;
import java.util.List;

/**
 * The weeklies published so far, newest first.
 */
public class PartyPastWeeklyListBean {
    public List<PartyPastWeeklyBean> weeklys;
}
