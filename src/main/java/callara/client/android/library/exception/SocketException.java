/*
 * Holds only a detail text, passed straight to ClientException's single-argument constructor; it
 * adds no state.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * A chat message could not be written to the chat socket.
 */
public class SocketException extends ClientException {

    public SocketException(String detail) {
        super(detail);
    }
}
