/*
 * Order summary: express status code and name, goods count and coin count.
 */
package callara.client.android.library.bean;

public class OrderInfoBean {
    public String expressStatusName;
    public int expressStatus;
    public int goodsCount;
    public int coinCount;
}
