/*
 * Pairs a String diamond with a list of DiamondChargeBean entries.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DiamondChargeBean;
import java.util.List;

public class GetDiamondListBean {
    public String diamond;
    public List<DiamondChargeBean> diamonds;
}
