/*
 * Holds a long id and an int cell, with no logic.
 */
package callara.client.android.library.http.bean;

public class ReviewHelpBean {
    public long id;
    public int cell;
}
