package callara.client.android.library.bean;

public class FaceSourceBean {
    public long package_id;
}
