package callara.client.android.library.bean;

public class IdBean {
    public long id;
}
