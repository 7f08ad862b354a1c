package callara.client.android.library.bean;

public class BowlFeedSettingBean {
    public int up;
    public int down;
}
