/*
 * Notice payload with text, a type and a pet id.
 */
package callara.client.android.library.bean;

public class NoticeMaintainBean {
    public String content;
    public int type;
    public long petId;
}
