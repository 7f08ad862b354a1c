package callara.client.android.library.bean;

public class AppBean {
    public String icon;
    public String name;
    public String summary;
    public boolean isInstall;
    public String packageName;
    public int downloadType;
    public String url;
    public String developer;
    public String introduce;
    /** When it was offered: the list's next page starts below the last app shown. */
    public long time;
}
