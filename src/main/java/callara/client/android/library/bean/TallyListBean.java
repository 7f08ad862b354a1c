/*
 * Wraps the list of tally entries.
 */
package callara.client.android.library.bean;

import java.util.List;

/** One page of tally entries, newest first. */
public class TallyListBean {
    public List<TallyBean> tallys;
}
