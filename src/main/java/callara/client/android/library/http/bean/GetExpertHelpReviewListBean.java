/*
 * Holds three lists of ExpertHelpReviewBean, expertReviews, hotReviews and reviewList, plus one
 * count not tied to any of them.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewBean;
import java.util.List;

public class GetExpertHelpReviewListBean {
    public List<ExpertHelpReviewBean> expertReviews;
    public List<ExpertHelpReviewBean> hotReviews;
    public List<ExpertHelpReviewBean> reviewList;
    public int count;
}
