/*
 * One item of an activity: text, icon, id, item type and count.
 */
package callara.client.android.library.bean;

public class PartyDetailItemBean {
    public String content;
    public String icon;
    public long id;
    public int itemType;
    public int count;
}
