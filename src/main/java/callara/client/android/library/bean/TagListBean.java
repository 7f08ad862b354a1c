/*
 * Wraps a list of tags.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TagListBean {
    public List<TagBean> tagList;
}
