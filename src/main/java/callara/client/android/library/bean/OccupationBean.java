/*
 * Plain data holder for one occupation: its id, name and icon link.
 */
package callara.client.android.library.bean;

public class OccupationBean {
    public long id;                 //职业ID
    public String name;             //职业名称
    public String icon;             //职业图标链接
}
