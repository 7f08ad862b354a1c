/*
 * Serializable link with a title.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class RecommondStarUserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String title;
}
