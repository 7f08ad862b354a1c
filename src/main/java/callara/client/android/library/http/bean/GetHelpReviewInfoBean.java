/*
 * Pairs one ExpertHelpBean with one ExpertHelpReviewBean; either stays null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpBean;

public class GetHelpReviewInfoBean {
    public ExpertHelpBean help;
    public ExpertHelpReviewBean review;
}
