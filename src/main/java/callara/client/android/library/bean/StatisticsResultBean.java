/*
 * Result that holds only a status code.
 */
package callara.client.android.library.bean;

public class StatisticsResultBean {
    public int status;
}
