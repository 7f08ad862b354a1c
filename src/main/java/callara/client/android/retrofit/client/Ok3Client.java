/*
 * Adapts the library's Client interface to OkHttp 3. execute copies a Request's method, URL,
 * headers, body and optional tag onto an OkHttp request. It runs the request synchronously on the
 * calling thread and wraps status, reason and body into a Response. The two static helpers bridge
 * TypedOutput and TypedInput to OkHttp's body types. cancel finds in-flight calls by that same tag
 * through the shared client's dispatcher.
 */
package callara.client.android.retrofit.client;

import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Client over OkHttp 3; each call carries the request's tag so cancel(tag) can stop it.
 */
public class Ok3Client implements Client {
    private final OkHttpClient mClient;

    public Ok3Client(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        // OkHttp rejects a null body for a method that requires one, such as POST, and rejects any
        // body for GET, so the Request's method and body must agree.
        builder.method(request.getMethod(), createRequestBody(request.getBody()));
        if (request.getTag() != null) {
            builder.tag(request.getTag());
        }
        okhttp3.Response response = mClient.newCall(builder.build()).execute();
        // The Response keeps the URL that was asked for, and its body wraps OkHttp's response
        // stream still unread.
        return new Response(request.getUrl(), response.code(), response.message(), createTypedInput(response.body()));
    }

    /**
     * Cancels every queued or running call whose tag equals the given one.
     */
    public void cancel(String tag) {
        if (tag == null) {
            return;
        }
        // Both lists are searched; a synchronous execute counts as running, and cancelling it
        // makes that execute throw an IOException.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static RequestBody createRequestBody(final TypedOutput body) {
        if (body == null) {
            return null;
        }
        // MediaType.parse yields null for a string it cannot read, and OkHttp then sends no
        // content type.
        final MediaType mediaType = MediaType.parse(body.mimeType());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return body.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                body.writeTo(sink.outputStream());
            }
        };
    }

    private static TypedInput createTypedInput(final ResponseBody body) {
        if (body == null) {
            return null;
        }
        return new TypedInput() {
            @Override
            public String mimeType() {
                MediaType mediaType = body.contentType();
                return mediaType == null ? null : mediaType.toString();
            }

            @Override
            public long length() {
                return body.contentLength();
            }

            @Override
            public InputStream in() throws IOException {
                return body.byteStream();
            }
        };
    }
}
