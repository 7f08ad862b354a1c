/*
 * Holds a chat draft's text and its time; ChatModel keeps one in draft.
 */
package callara.client.android.library.entity;

public class ChatDraftBean {
    public String content;
    public long time;
}
