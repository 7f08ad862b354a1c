package callara.client.android.library.bean;

public class PartyPastWeeklyBean {
    public String coverImage;
    public String title;
}
