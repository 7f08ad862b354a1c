/*
 * Serializable web image with src, ref and pixel strings.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class WebImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String src;
    public String ref;
    public String pixel;
}
