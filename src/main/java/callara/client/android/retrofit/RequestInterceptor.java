/*
 * Called once per request; headers added through the facade go with that request only.
 */
package callara.client.android.retrofit;

/**
 * Adds data to every request before it is sent.
 */
public interface RequestInterceptor {
    void intercept(RequestFacade request);

    interface RequestFacade {
        void addHeader(String name, String value);
    }
}
