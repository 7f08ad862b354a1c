/*
 * One report row: an amount, its percent, an icon and a name.
 */
package callara.client.android.library.bean;

public class TallyReportBean {
    public long money;
    public float percent;
    public String icon;
    public String name;
}
