/*
 * Holds PartyReviewReplyBean entries under replyList plus a count separate from the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewReplyBean;
import java.util.List;

public class GetPartyReviewReptyListBean {
    public List<PartyReviewReplyBean> replyList;
    public int count;
}
