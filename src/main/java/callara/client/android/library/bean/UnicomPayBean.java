/*
 * Holds an html string only.
 */
package callara.client.android.library.bean;

public class UnicomPayBean {
    public String htmlStr;
}
