package callara.client.android.library.bean;

import java.io.Serializable;

public class AttentionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public UserBean user;
    public String content;
}
