/*
 * Immutable description of one HTTP call, which Ok3Client turns into an OkHttp request; every
 * field is set once in the constructor and only read afterwards.
 */
package callara.client.android.retrofit.client;

import callara.client.android.retrofit.mime.TypedOutput;

import java.util.Collections;
import java.util.List;

/**
 * An HTTP request as the adapter hands it to a Client; the tag lets the client cancel it.
 */
public final class Request {
    private final String mMethod;
    private final String mUrl;
    private final List<Header> mHeaders;
    private final TypedOutput mBody;
    private final String mTag;

    public Request(String method, String url, List<Header> headers, TypedOutput body, String tag) {
        mMethod = method;
        mUrl = url;
        // A null list becomes empty so callers can loop without a check; otherwise the wrapper is
        // a read-only view, so later changes to the passed list still show through.
        mHeaders = headers == null ? Collections.<Header>emptyList() : Collections.unmodifiableList(headers);
        mBody = body;
        mTag = tag;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    public TypedOutput getBody() {
        return mBody;
    }

    public String getTag() {
        return mTag;
    }
}
