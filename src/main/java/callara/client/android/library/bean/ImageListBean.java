package callara.client.android.library.bean;

import java.util.List;

public class ImageListBean {
    public boolean result;
    public List<String> mImageUrls;
    public long id;
}
