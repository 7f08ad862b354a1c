/*
 * A past weekly activity: id, cover image and title.
 */
package callara.client.android.library.bean;

public class PartyPastWeeklyBean {
    public long id;
    public String coverImage;
    public String title;
}
