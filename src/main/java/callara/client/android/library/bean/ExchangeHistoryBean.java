package callara.client.android.library.bean;

public class ExchangeHistoryBean {
    public OrderInfoBean orderInfo;
    public GoodsInfoBean goodsInfo;
}
