package callara.client.android.library.bean;

public class DiamondChargeBean {
    public String icon;
    public String goodsName;
    public String content;
    public String color;
    public String price;
    public String goodsId;
}
