/*
 * A mating post's detail together with a distance.
 */
package callara.client.android.library.bean;

public class MateInfoBean {
    public MateDetailBean mateInfo;
    public double distance;
}
