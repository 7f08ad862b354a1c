/*
 * Immutable result of Client.execute: Ok3Client fills it with the requested URL, the status code,
 * the reason phrase, and the body as a TypedInput, which is null when OkHttp gives no body.
 */
package callara.client.android.retrofit.client;

import callara.client.android.retrofit.mime.TypedInput;

/**
 * An HTTP response as a Client returns it.
 */
public final class Response {
    private final String mUrl;
    private final int mStatus;
    private final String mReason;
    private final TypedInput mBody;

    public Response(String url, int status, String reason, TypedInput body) {
        mUrl = url;
        mStatus = status;
        mReason = reason;
        mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getReason() {
        return mReason;
    }

    public TypedInput getBody() {
        return mBody;
    }
}
