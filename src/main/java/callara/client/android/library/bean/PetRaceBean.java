/*
 * Race entry with an id, a name and an icon.
 */
package callara.client.android.library.bean;

public class PetRaceBean {
    public int id;
    public String name;
    public String icon;
}
