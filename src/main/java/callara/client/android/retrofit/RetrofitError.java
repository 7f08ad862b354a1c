/*
 * The static factories fix the Kind for each failure point in RestAdapter and fill in the message,
 * URL, response and cause to match. The private constructor means every instance comes from them.
 */
package callara.client.android.retrofit;

import callara.client.android.retrofit.client.Response;

import java.io.IOException;

/**
 * A request that failed on the network, with a non-2xx status, or in conversion.
 */
public class RetrofitError extends RuntimeException {

    public enum Kind {
        NETWORK, CONVERSION, HTTP, UNEXPECTED
    }

    private final String mUrl;
    private final Response mResponse;
    private final Kind mKind;

    public static RetrofitError networkError(String url, IOException exception) {
        // No response exists here, so getResponse() returns null for NETWORK errors, and also for
        // UNEXPECTED ones.
        return new RetrofitError(exception.getMessage(), url, null, Kind.NETWORK, exception);
    }

    public static RetrofitError conversionError(String url, Response response, Throwable exception) {
        // The response is kept so callers can inspect what failed to convert.
        return new RetrofitError(exception.getMessage(), url, response, Kind.CONVERSION, exception);
    }

    public static RetrofitError httpError(String url, Response response) {
        // The message is the status and the reason, for example "404 Not Found"; an HTTP error has
        // no cause.
        return new RetrofitError(response.getStatus() + " " + response.getReason(), url, response, Kind.HTTP, null);
    }

    public static RetrofitError unexpectedError(String url, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, null, Kind.UNEXPECTED, exception);
    }

    private RetrofitError(String message, String url, Response response, Kind kind, Throwable exception) {
        super(message, exception);
        mUrl = url;
        mResponse = response;
        mKind = kind;
    }

    public String getUrl() {
        return mUrl;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Kind getKind() {
        return mKind;
    }
}
