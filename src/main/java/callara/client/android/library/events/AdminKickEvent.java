/*
 * Holds the kick reason in one final field, set once by the constructor.
 */
package callara.client.android.library.events;

/**
 * An administrator logged this account out; content is the reason shown.
 */
public class AdminKickEvent {
    public final String content;

    public AdminKickEvent(String content) {
        this.content = content;
    }
}
