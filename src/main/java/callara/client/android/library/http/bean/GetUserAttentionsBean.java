/*
 * Holds a list of AttentionUserBean with three separate counts, count, commonAttentionCount and
 * commonAttentionTotalCount, none derived from the list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AttentionUserBean;
import java.util.List;

public class GetUserAttentionsBean {
    public int count;
    public int commonAttentionCount;
    public List<AttentionUserBean> attentions;
    public int commonAttentionTotalCount;
}
