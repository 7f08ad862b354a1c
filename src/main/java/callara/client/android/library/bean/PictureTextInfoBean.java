/*
 * A picture and text link: icon, open type, url and title.
 */
package callara.client.android.library.bean;

public class PictureTextInfoBean {
    public String icon;
    public int openType;
    public String url;
    public String title;
}
