/*
 * Read side of a body: Ok3Client wraps OkHttp response bodies in it, and GsonConverter parses JSON
 * from its stream.
 */
package callara.client.android.retrofit.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary data with a mime type, read from the server.
 */
public interface TypedInput {
    String mimeType();

    /** Length in bytes, or -1 when unknown. */
    long length();

    /** The stream to read the data from; repeated calls go on reading the same stream. */
    InputStream in() throws IOException;
}
