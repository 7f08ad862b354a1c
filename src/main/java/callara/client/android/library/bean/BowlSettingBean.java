package callara.client.android.library.bean;

public class BowlSettingBean {
    public int value;
    public String aboutUrl;
    public String buyUrl;
}
