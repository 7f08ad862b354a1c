/*
 * Holds ExchangeHistoryBean entries under records, with no count field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExchangeHistoryBean;
import java.util.List;

public class GetExchangeHistoryListBean {
    public List<ExchangeHistoryBean> records;
}
