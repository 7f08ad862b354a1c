package callara.client.android.library.bean;

public class FaceBean {
    public String downloadUrl;
    public String name;
    public int gold;
    public int oldGold;
    public String icon;
    public long buyTime;
    public int buyStatus;
    public long id;
    public int type;
    public int status;
    public int download;
    public String image;
    public String content;
    public String authorIcon;
    public String authorName;
    public String authorContent;
}
