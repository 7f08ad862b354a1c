/*
 * Holds one category's icon, name and long id, with no logic.
 */
package callara.client.android.library.http.bean;

public class CityCategoryBean {
    public String icon;
    public String name;
    public long id;
}
