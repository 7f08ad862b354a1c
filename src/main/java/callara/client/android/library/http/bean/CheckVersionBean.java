/*
 * Plain holder of two ints and three strings, with no methods.
 */
package callara.client.android.library.http.bean;

public class CheckVersionBean {
    public int flag;
    public String url;
    public int openType;
    public String content;
    public String title;
}
