package callara.client.android.library.bean;

/**
 * One condition for verification.
 */
public class ConditionBean {
    public long id;
    public int status;
    public String condition;
    public String content;
    public String icon;

    /** status 1 means the condition is met. */
    public boolean isAuth() {
        return status == 1;
    }
}
