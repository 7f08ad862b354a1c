/*
 * Extra block of a weekly detail: title, banner, text, button label and a link with its open type.
 */
package callara.client.android.library.bean;

public class PartyWeekDetailOtherBean {
    public int openType;
    public String redirectUrl;
    public String title;
    public String banner;
    public String content;
    public String btnName;
}
