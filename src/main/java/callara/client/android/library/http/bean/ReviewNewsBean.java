/*
 * Holds two review ids and a floor number, with no behavior.
 */
package callara.client.android.library.http.bean;

public class ReviewNewsBean {
    public long toReviewId;
    public long reviewId;
    public int floor;
}
