/*
 * If a handler returns null, RestAdapter throws the original RetrofitError instead.
 */
package callara.client.android.retrofit;

/**
 * Turns a failed request into the exception the protocol method throws.
 */
public interface ErrorHandler {
    Throwable handleError(RetrofitError cause);
}
