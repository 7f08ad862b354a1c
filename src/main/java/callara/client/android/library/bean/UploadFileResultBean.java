/*
 * Holds the url of an uploaded file.
 */
package callara.client.android.library.bean;

public class UploadFileResultBean {
    public String url;
}
