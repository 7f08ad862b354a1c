/*
 * Holds a game's display and download fields; status and downloadProgress are plain mutable ints,
 * and the only logic is isFindGame testing type.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * Details of a game.
 */
public class GameDetailBean {
    public String banner;
    public String icon;
    public String name;
    public String introduce;
    public String content;
    public String size;
    public List<String> imageUrls;
    public int status;
    public int downloadProgress;
    public String packageName;
    public String url;
    public String downloadUrl;
    public long id;
    public int type;

    /** type 1 is a game to download and install, others are played on the web. */
    public boolean isFindGame() {
        // Any other type, 0 included, returns false.
        return type == 1;
    }
}
