/*
 * Serializable activity with its content, shares, banners and an end time.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An activity.
 */
public class PartyBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int isSubscribe;
    public long id;
    public List<ShareBean> shares;
    public String icon;
    public String title;
    public String body;
    public String content;
    public int levelLimit;
    public int replyType;
    public List<AdBean> banners;
    public long endTime;

    /**
     * Needs endTime in epoch milliseconds; 0 or a negative value means no end is set, so the
     * activity never reads as ended.
     */
    public boolean isEnd() {
        return endTime > 0 && endTime < System.currentTimeMillis();
    }
}
