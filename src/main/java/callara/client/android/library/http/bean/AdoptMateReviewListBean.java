/*
 * Holds AdoptMateReviewBean entries plus a count and a long time, both separate from the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptMateReviewBean;
import java.util.List;

public class AdoptMateReviewListBean {
    public List<AdoptMateReviewBean> reviews;
    public int count;
    public long time;
}
