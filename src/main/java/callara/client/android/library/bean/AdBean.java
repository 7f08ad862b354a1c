package callara.client.android.library.bean;

import java.io.Serializable;

public class AdBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int openType;
    public String redirectUrl;
    public String content;
    public String imageUrl;
    public long id;
    public int placeType;
}
