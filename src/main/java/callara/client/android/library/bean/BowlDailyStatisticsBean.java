package callara.client.android.library.bean;

public class BowlDailyStatisticsBean {
    public int consumption;
    public long day;
}
