/*
 * Holds only a list of PartyListBean, with no count or paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyListBean;
import java.util.List;

/**
 * The cards of the activities' main list.
 */
public class PartyMainListBean {
    public List<PartyListBean> partyList;
}
