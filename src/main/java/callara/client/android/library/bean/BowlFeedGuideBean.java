package callara.client.android.library.bean;

public class BowlFeedGuideBean {
    public String normalRange;
    public int averageConsumption;
}
