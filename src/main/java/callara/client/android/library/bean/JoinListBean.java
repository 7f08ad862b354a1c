/*
 * Plain record for one entry of a join list, with its time and type.
 */
package callara.client.android.library.bean;

public class JoinListBean {
    public String icon;
    public String title;
    public String content;
    public long joinTime;
    public int type;
}
