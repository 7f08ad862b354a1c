/*
 * In-memory body used both for sending and for receiving: writeTo always writes the whole array,
 * while in() hands out one lazily created stream shared by all readers.
 */
package callara.client.android.retrofit.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte array with a mime type; it is read through one stream, so successive in() calls continue
 * where the last read stopped.
 */
public class TypedByteArray implements TypedInput, TypedOutput {
    private final String mMimeType;
    private final byte[] mBytes;
    private InputStream mIn;

    public TypedByteArray(String mimeType, byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        mMimeType = mimeType == null ? "application/unknown" : mimeType;
        mBytes = bytes;
    }

    public byte[] getBytes() {
        // Returns the held array itself, so changing its contents changes what writeTo sends.
        return mBytes;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }

    @Override
    public synchronized InputStream in() throws IOException {
        if (mIn == null) {
            mIn = new ByteArrayInputStream(mBytes);
        }
        return mIn;
    }
}
