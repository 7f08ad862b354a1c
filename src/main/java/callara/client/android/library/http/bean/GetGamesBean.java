/*
 * Holds GameBean entries under games plus a separate count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.GameBean;
import java.util.List;

public class GetGamesBean {
    public List<GameBean> games;
    public int count;
}
