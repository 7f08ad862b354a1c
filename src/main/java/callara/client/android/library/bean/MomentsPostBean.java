/*
 * Serializable circle post with images, counts, author, circle and an essence flag.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A post in a circle.
 */
public class MomentsPostBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<ImageUrlBean> imageUrls;
    public String content;
    public long createTime;
    public int reviewCount;
    public long id;
    public UserBean user;
    public String pageViews;
    public MomentsBean circle;
    public long replyTime;
    public int essence;

    /**
     * False both when the list is null and when it is empty, so callers need no null check.
     */
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    /**
     * Only the value 1 marks an essence post; 0 or any other value does not.
     */
    public boolean isEssence() {
        return essence == 1;
    }
}
