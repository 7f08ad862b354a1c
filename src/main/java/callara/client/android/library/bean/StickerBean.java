/*
 * One sticker: icon, image and id.
 */
package callara.client.android.library.bean;

public class StickerBean {
    public String icon;
    public String image;
    public long id;
}
