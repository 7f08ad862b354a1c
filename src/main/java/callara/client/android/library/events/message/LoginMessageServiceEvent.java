/*
 * success is true when the socket login worked and false when it failed.
 */
package callara.client.android.library.events.message;

/**
 * Login to the chat socket ended.
 */
public class LoginMessageServiceEvent {
    public final boolean success;

    public LoginMessageServiceEvent(boolean success) {
        this.success = success;
    }
}
