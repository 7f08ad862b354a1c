package callara.client.android.library.bean;

public class FaceChildBean {
    public long id;
    public String name;
    public String image;
}
