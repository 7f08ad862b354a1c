package callara.client.android.library.bean;

import android.net.Uri;

/**
 * A chat or personal page background: a server picture, the default, or a local photo.
 */
public class ChatBackgroundBean {
    public String icon;
    public String bigImage;
    public long id;

    /** The id of the plain default background. */
    public static final long ID_DEFAULT = 0;
    /** The id of a background taken from the user's own photo; bigImage is then its uri. */
    public static final long ID_PHOTO = -1;

    public boolean isDefault() {
        return id == ID_DEFAULT;
    }

    public boolean isPhoto() {
        return id == ID_PHOTO;
    }

    public static ChatBackgroundBean makeDefault() {
        ChatBackgroundBean bean = new ChatBackgroundBean();
        bean.id = ID_DEFAULT;
        return bean;
    }

    /** The default, shown with this picture (e.g. the default cover of a personal page). */
    public static ChatBackgroundBean makeDefault(String image) {
        ChatBackgroundBean bean = makeDefault();
        bean.bigImage = image;
        bean.icon = image;
        return bean;
    }

    public static ChatBackgroundBean makePhoto(Uri uri) {
        ChatBackgroundBean bean = new ChatBackgroundBean();
        bean.id = ID_PHOTO;
        bean.bigImage = uri.toString();
        bean.icon = bean.bigImage;
        return bean;
    }
}
