package callara.client.android.library.bean;

public class MallScenes {
    public String icon;
    public String title;
    public int buyType;
    public double price;
    public int oriPrice;
    public int coin;
    public int stock;
}
