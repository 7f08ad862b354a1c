package callara.client.android.library.bean;

public class ContentBean {
    public String content;
}
