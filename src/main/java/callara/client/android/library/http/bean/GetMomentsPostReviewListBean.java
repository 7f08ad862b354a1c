/*
 * Holds MomentsPostReviewBean entries under reviews plus a count separate from the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostReviewBean;
import java.util.List;

public class GetMomentsPostReviewListBean {
    public List<MomentsPostReviewBean> reviews;
    public int count;
}
