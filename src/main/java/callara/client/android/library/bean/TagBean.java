/*
 * A tag id with its name.
 */
package callara.client.android.library.bean;

public class TagBean {
    public int tagId;
    public String tagName;
}
