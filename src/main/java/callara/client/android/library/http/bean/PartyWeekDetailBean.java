/*
 * Holds a weekly's texts, images, users and one related activity; body, content and htmlUrl are
 * separate fields, and nothing here chooses between them.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.WebImageBean;
import java.util.List;

public class PartyWeekDetailBean {
    public PartyWeekDetailOtherBean relativeActivity;
    public List<UserBean> users;
    public List<WebImageBean> images;
    public String body;
    public String title;
    public String content;
    public String icon;
    public String htmlUrl;
}
