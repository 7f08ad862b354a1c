/*
 * Same shape as ReviewHelpBean: a long id and an int cell.
 */
package callara.client.android.library.http.bean;

public class ReviewPartyBean {
    public long id;
    public int cell;
}
