/*
 * Holds ExpertHelpReviewReplyBean entries under replyList plus a count separate from the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import java.util.List;

public class GetExpertHelpReviewReplyListBean {
    public List<ExpertHelpReviewReplyBean> replyList;
    public int count;
}
