/*
 * Serializable circle detail; joining is kept as an int code that is read and written through
 * isJoin and setJoin.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A circle with its counts and banners.
 */
public class MomentsDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public MomentsBean circle;
    public int postCount;
    public int dayNewPostCount;
    public int memberCount;
    public List<AdBean> banners;
    public int isJoin;

    /**
     * Only 1 counts as joined; setJoin writes 1 or 2, and any other stored value, such as 0, also
     * reads as not joined.
     */
    public boolean isJoin() {
        return isJoin == 1;
    }

    public void setJoin(boolean join) {
        isJoin = join ? 1 : 2;
    }
}
