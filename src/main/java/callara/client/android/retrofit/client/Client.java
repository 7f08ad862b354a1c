/*
 * Implementations return the response or throw IOException, which RestAdapter reports as a network
 * error.
 */
package callara.client.android.retrofit.client;

import java.io.IOException;

/**
 * Runs one HTTP request synchronously.
 */
public interface Client {
    Response execute(Request request) throws IOException;
}
