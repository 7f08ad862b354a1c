/*
 * Serializable banner entry linking a news id to a title, an icon and a showType code.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsCateBannerBean implements Serializable {
    private static final long serialVersionUID = -33644611127843977L;
    public long newsId;
    public String title;
    public String icon;
    public int showType;
}
