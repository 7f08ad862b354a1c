package callara.client.android.library.socket.bean;

/**
 * Common type of the JSON bodies carried in SocketMessage content.
 */
public class SocketMessageBody {
}
