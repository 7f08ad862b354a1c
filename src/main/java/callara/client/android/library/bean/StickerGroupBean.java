/*
 * Sticker group: icon, name, text and id.
 */
package callara.client.android.library.bean;

public class StickerGroupBean {
    public String icon;
    public String name;
    public String content;
    public long id;
}
