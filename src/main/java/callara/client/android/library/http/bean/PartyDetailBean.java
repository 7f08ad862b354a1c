/*
 * Holds an activity's fields and answers two questions from them: whether it has ended and whether
 * the user voted.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import java.util.List;

/**
 * Details of an activity; supported is the item the user voted for, 0 none.
 */
public class PartyDetailBean {
    public String body;
    public List<AdBean> banners;
    public String title;
    public List<PartyDetailItemBean> items;
    public int supported;
    public String icon;
    public long id;
    public long endTime;

    public boolean isPartyEnd() {
        // endTime is compared with System.currentTimeMillis, so it is in epoch milliseconds; 0 or
        // less never reads as ended.
        return endTime > 0 && endTime < System.currentTimeMillis();
    }

    public boolean isSupported() {
        return supported > 0;
    }
}
