/*
 * One pet event: text, icon and name.
 */
package callara.client.android.library.bean;

public class PetEventBean {
    public String content;
    public String icon;
    public String name;
}
