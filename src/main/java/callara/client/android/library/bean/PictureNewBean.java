/*
 * Serializable picture with an id and an image.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PictureNewBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String image;
}
