/*
 * Holds hotReviews apart from reviewList, both PartyReviewBean lists, plus one count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewBean;
import java.util.List;

public class GetPartyReviewListBean {
    public List<PartyReviewBean> hotReviews;
    public List<PartyReviewBean> reviewList;
    public int count;
}
