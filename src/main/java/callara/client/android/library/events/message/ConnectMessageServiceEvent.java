package callara.client.android.library.events.message;

/**
 * The chat socket connected.
 */
public class ConnectMessageServiceEvent {
}
