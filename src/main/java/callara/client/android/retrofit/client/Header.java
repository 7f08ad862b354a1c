/*
 * An immutable name and value pair; RestAdapter builds these from the interceptor's addHeader
 * calls and passes them to the Client inside each Request.
 */
package callara.client.android.retrofit.client;

/**
 * One HTTP header.
 */
public final class Header {
    private final String mName;
    private final String mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
