/*
 * Holds one value, coin, kept as a String rather than a number.
 */
package callara.client.android.library.http.bean;

public class ExchangeBean {
    public String coin;
}
