/*
 * A recommended circle with its post count and a joined flag stored as 1 or 2.
 */
package callara.client.android.library.bean;

/**
 * A recommended circle.
 */
public class MomentsRecommendBean {
    public MomentsBean circle;
    public int postCount;
    public int isJoin;

    public boolean isJoin() {
        return isJoin == 1;
    }

    public void setJoin(boolean join) {
        isJoin = join ? 1 : 2;
    }
}
