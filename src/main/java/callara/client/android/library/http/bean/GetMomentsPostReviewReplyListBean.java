/*
 * Uses MomentsPostReviewReplyBean from this same package, so it needs no import.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GetMomentsPostReviewReplyListBean {
    public List<MomentsPostReviewReplyBean> replyList;
    public int count;
}
