package callara.client.android.library.bean;

public class AttentionUserBean {
    public UserBean user;
    public boolean isCommon;
}
