/*
 * Activity card data; isPartyEnd follows the same rule as PartyBean.isEnd.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The card of an activity in the activity list; supported is the chosen item, 0 none.
 */
public class PartyCardCommonBean {
    public String title;
    public int joinCount;
    public String icon;
    public List<ShareBean> shares;
    public List<PartyDetailItemBean> items;
    public int supported;
    public long id;
    public List<PartyReviewBean> reviews;
    public long endTime;

    /**
     * With endTime 0 this is always false; an endTime one second in the past makes it true.
     */
    public boolean isPartyEnd() {
        return endTime > 0 && endTime < System.currentTimeMillis();
    }
}
