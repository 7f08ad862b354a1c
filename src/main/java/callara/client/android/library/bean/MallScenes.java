/*
 * One item of a mall block, with its prices, coin cost and stock; price is fractional while
 * oriPrice and coin are whole numbers.
 */
package callara.client.android.library.bean;

public class MallScenes {
    public String icon;
    public String title;
    public int buyType;
    public double price;
    public int oriPrice;
    public int coin;
    public int stock;
    /** Where a tap on it leads, opened as urlOpenType says: 1 a web page, 2 an app command, 3 another app. */
    public String url;
    public int urlOpenType;
}
