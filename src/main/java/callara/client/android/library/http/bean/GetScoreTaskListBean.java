/*
 * Holds ScoreTaskBean entries under tasks, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ScoreTaskBean;
import java.util.List;

public class GetScoreTaskListBean {
    public List<ScoreTaskBean> tasks;
}
