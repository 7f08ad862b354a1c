package callara.client.android.library.events.message;

/**
 * Chat records changed.
 */
public class ChatRecordChangeEvent {
}
