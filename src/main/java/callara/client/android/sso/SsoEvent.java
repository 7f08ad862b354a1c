/*
 * Carries only whether the flow succeeded; SsoActivity still checks the logged-in account before
 * answering.
 */
package callara.client.android.sso;

/**
 * Posted on the common event bus when a log-in or sign-up started from SsoActivity ends.
 */
public class SsoEvent {

    public final boolean isSuccess;

    public SsoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
