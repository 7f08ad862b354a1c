/*
 * Holds ShareReviewBean entries under reviews plus a separate count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareReviewBean;
import java.util.List;

public class GetShareReviewsBean {
    public List<ShareReviewBean> reviews;
    public int count;
}
