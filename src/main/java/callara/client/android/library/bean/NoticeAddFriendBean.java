/*
 * Notice payload that holds only its text.
 */
package callara.client.android.library.bean;

public class NoticeAddFriendBean {
    public String content;
}
