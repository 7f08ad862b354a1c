/*
 * Holds ThemeBean entries under themes plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ThemeBean;
import java.util.List;

public class GetThemeList {
    public List<ThemeBean> themes;
    public int count;
}
