/*
 * System notice with an image, text, an open type and a redirect url.
 */
package callara.client.android.library.bean;

public class NoticeSystemUserBean {
    public String imageUrl;
    public String content;
    public int openType;
    public String redirectUrl;
}
