package callara.client.android.library.bean;

import java.io.Serializable;

public class TallyCategoryBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
