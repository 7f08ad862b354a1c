/*
 * Pairs one MomentsPostReviewBean with one MomentsPostBean; either stays null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.MomentsPostBean;

public class GetMomentsPostReviewInfoBean {
    public MomentsPostReviewBean review;
    public MomentsPostBean post;
}
