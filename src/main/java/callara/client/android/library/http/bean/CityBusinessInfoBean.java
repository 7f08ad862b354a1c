/*
 * Wraps one BusinessInfoBean, whose getters decode its coordinates and collect flag.
 */
package callara.client.android.library.http.bean;

public class CityBusinessInfoBean {
    public BusinessInfoBean businessInfo;
}
