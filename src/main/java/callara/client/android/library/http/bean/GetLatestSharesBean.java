/*
 * Holds ShareBean entries under shares, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

public class GetLatestSharesBean {
    public List<ShareBean> shares;
}
