/*
 * Models one entry on a pet's record timeline, with type constants for text, image, video, event
 * and system entries. It converts between these entries and ShareBean posts.
 */
package callara.client.android.library.bean;

public class PetRecordBean {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_EVENT = 4;

    public static final int TYPE_SYSTEM = 5;

    public long recordId;
    public int type;
    public String url;
    public String icon;
    public String content;
    public long createTime;

    public int yearDisplay;

    public long targetId;

    public PetRecordBean() {
    }

    /**
     * The recordId comes from the current clock, not from the post. Any share type other than
     * image, voice included, becomes TYPE_VIDEO. The url is taken from the post's url for images
     * and from its attachment otherwise, and the post id is kept in targetId.
     */
    public PetRecordBean(ShareBean shareBean) {
        recordId = System.currentTimeMillis();
        type = ShareBean.TYPE_IMAGE == shareBean.type ? TYPE_IMAGE : TYPE_VIDEO;
        content = shareBean.content;
        createTime = shareBean.createTime;
        if (type == TYPE_IMAGE) {
            url = shareBean.url;
        } else {
            url = shareBean.attachment;
        }
        targetId = shareBean.id;
    }

    /**
     * Returns true for types 2 and 3, the only types the ShareBean constructor produces.
     */
    public boolean isShareRecord() {
        return type == TYPE_IMAGE || type == TYPE_VIDEO;
    }

    /**
     * Builds only a skeleton post holding targetId as its id plus the given user and pet. Its
     * type, content and url stay at their defaults.
     */
    public ShareBean toShareBean(UserBean userBean, PetBean petBean) {
        ShareBean shareBean = new ShareBean();
        shareBean.id = targetId;
        shareBean.user = userBean;
        shareBean.pet = petBean;
        return shareBean;
    }

    public boolean isDisplayYear() {
        return yearDisplay == 1;
    }
}
