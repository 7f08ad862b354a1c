package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An uploaded image and its size.
 */
public class ImageUrlBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String image;
    public String size;

    /** size is "width,height"; {0, 0} when it is missing or broken. */
    public int[] getSize() {
        int[] wh = new int[2];
        if (size != null) {
            String[] parts = size.split(",");
            try {
                if (parts.length == 2) {
                    wh[0] = Integer.parseInt(parts[0].trim());
                    wh[1] = Integer.parseInt(parts[1].trim());
                }
            } catch (NumberFormatException e) {
                wh[0] = 0;
                wh[1] = 0;
            }
        }
        return wh;
    }
}
