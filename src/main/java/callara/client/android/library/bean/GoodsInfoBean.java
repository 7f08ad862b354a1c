package callara.client.android.library.bean;

public class GoodsInfoBean {
    public String icon;
    public String name;
}
