/*
 * Holds two int fields and no logic; both are 0 until set.
 */
package callara.client.android.library.http.bean;

/**
 * Paging fields shared by list pages: the page number answered and the total count of items.
 */
public class BasePageBean {
    public int pageNum;
    public int count;
}
