/*
 * A circle with its post count.
 */
package callara.client.android.library.bean;

public class MomentsMineBean {
    public MomentsBean circle;
    public int postCount;
}
