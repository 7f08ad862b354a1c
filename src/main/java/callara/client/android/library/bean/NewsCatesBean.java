/*
 * Serializable news category: a numeric id and a display name.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsCatesBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int categoryId;
    public String categoryName;
}
