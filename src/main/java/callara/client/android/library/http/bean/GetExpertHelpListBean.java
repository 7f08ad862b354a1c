/*
 * Holds ExpertHelpBean entries under helps, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpBean;
import java.util.List;

public class GetExpertHelpListBean {
    public List<ExpertHelpBean> helps;
}
