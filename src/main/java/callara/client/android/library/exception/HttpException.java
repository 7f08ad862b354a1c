/*
 * Passes the server's code and detail text unchanged to ClientException's two-argument constructor
 * and adds no state of its own.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * An error answer of the app's servers: the server's error code and the text to show for it.
 */
public class HttpException extends ClientException {

    public HttpException(int code, String detail) {
        super(code, detail);
    }
}
