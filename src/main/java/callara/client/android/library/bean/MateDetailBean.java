/*
 * A mating post: pet, images, text, status, place, author, time and id.
 */
package callara.client.android.library.bean;

import java.util.List;

public class MateDetailBean {
    public List<String> imageUrls;
    public String content;
    public PetBean pet;
    public long createTime;
    public int status;
    public String address;
    public UserBean user;
    public long id;
}
