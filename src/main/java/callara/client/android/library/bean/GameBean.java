package callara.client.android.library.bean;

/**
 * A game in the game list; uiType marks the list's own header (1, 2) and more (3) rows.
 */
public class GameBean {
    public String downloadUrl;
    public long id;
    public String packageName;
    public int uiType;
    public int downloadProgress;
    public int status;
    public String name;
    public String icon;
    public String introduce;
    public String url;
    public int type;
    public String typeName;
    /** When it was offered: the game list's next page starts below the last game shown. */
    public long time;

    public String getItemTypeName() {
        return typeName;
    }
}
