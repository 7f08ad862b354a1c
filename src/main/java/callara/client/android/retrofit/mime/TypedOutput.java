/*
 * Write side of a body: Ok3Client streams it into OkHttp request bodies, and GsonConverter
 * produces one from an object.
 */
package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary data with a mime type, written to the server.
 */
public interface TypedOutput {
    String mimeType();

    /** Length in bytes, or -1 when unknown. */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
