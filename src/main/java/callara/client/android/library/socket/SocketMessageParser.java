/*
 * Turns SocketMessages into socket frames and back. Writing encodes the content body as UTF-8,
 * applies the transforms named by the message's own flags and prepends the ten-byte head. Reading
 * blocks on the channel until a full head and then a full body arrive, checks the head and
 * rebuilds the message. Every failure comes out as a ClientException, so callers handle one
 * exception type.
 */
package callara.client.android.library.socket;

import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.socket.bean.SocketMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import yourpet.client.android.sign.NativeLibUtil;

/**
 * Wire format of one socket frame (big-endian):
 * byte 0 = 0xC0; byte 1 flags (bit 7 encrypted, bit 6 gzip); 4 bytes message ID; 4 bytes body
 * length; body. The body is the UTF-8 JSON text, encrypted through NativeLibUtil.sign1 when the
 * encrypted flag is set and then gzipped when the gzip flag is set; reading undoes both in
 * reverse order.
 */
public class SocketMessageParser {
    public static final int HEAD_LENGTH = 10;
    private static final byte MAGIC = (byte) 0xC0;
    private static final int FLAG_ENCRYPTED = 0x80;
    private static final int FLAG_GZIP = 0x40;
    /**
     * Larger lengths are taken as a corrupt stream rather than allocated.
     */
    private static final int MAX_BODY_LENGTH = 8 * 1024 * 1024;

    private SocketMessageParser() {
    }

    public static byte[] parserSocketMessageToBytes(Context appContext, SocketMessage socketMessage) throws ClientException {
        try {
            String content = socketMessage.getContentBody();
            // A null content body is sent as an empty body of length 0; the flags are still
            // written as set, but neither transform runs on an empty body.
            byte[] body = content == null ? new byte[0] : content.getBytes("UTF-8");
            if (body.length > 0 && socketMessage.isEncrypted()) {
                body = NativeLibUtil.getInstance().sign1(appContext, false, body, 1, 1);
            }
            if (body.length > 0 && socketMessage.isGzip()) {
                body = gzip(body);
            }
            // The frame is head plus body; for example a 5-byte body gives a 15-byte array.
            ByteBuffer buffer = ByteBuffer.allocate(HEAD_LENGTH + body.length);
            buffer.put(MAGIC);
            // For example, encrypted and gzip gives 0x80 | 0x40 = 0xC0, and neither flag gives 0.
            buffer.put((byte) ((socketMessage.isEncrypted() ? FLAG_ENCRYPTED : 0) | (socketMessage.isGzip() ? FLAG_GZIP : 0)));
            buffer.putInt(socketMessage.getMessageID());
            buffer.putInt(body.length);
            buffer.put(body);
            return buffer.array();
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }

    /**
     * Blocks until one whole frame is read from the channel. A closed channel or a bad head
     * throws, which makes the read thread drop the connection and reconnect.
     */
    public static SocketMessage parserBytesToSocketMessage(Context appContext, SocketChannel channel) throws ClientException {
        try {
            ByteBuffer head = readFully(channel, HEAD_LENGTH);
            // The reads on head follow the wire order: magic byte, flags byte, message ID, body
            // length.
            if (head.get() != MAGIC) {
                throw new ClientException("SocketChannel 读取消息头时发生异常!");
            }
            // Masking with 0xFF turns the signed byte into 0 to 255 before the bit tests.
            int flags = head.get() & 0xFF;
            int messageId = head.getInt();
            int length = head.getInt();
            // A negative length cannot be allocated, and one above 8 MiB is refused before any
            // buffer is made.
            if (length < 0 || length > MAX_BODY_LENGTH) {
                throw new ClientException("SocketChannel 读取消息头时发生异常!");
            }
            byte[] body = readFully(channel, length).array();
            return parserBodyToSocketMessage(appContext, messageId, flags, body);
        } catch (ClientException e) {
            throw e;
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }

    private static SocketMessage parserBodyToSocketMessage(Context appContext, int messageId, int flags, byte[] body) throws IOException {
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(messageId);
        socketMessage.setEncrypted((flags & FLAG_ENCRYPTED) != 0);
        socketMessage.setGzip((flags & FLAG_GZIP) != 0);
        // Gzip is undone first because it was the last step when writing; an empty body skips both
        // steps and gives an empty content string.
        if (body.length > 0 && socketMessage.isGzip()) {
            body = unGzip(body);
        }
        if (body.length > 0 && socketMessage.isEncrypted()) {
            body = NativeLibUtil.getInstance().sign1(appContext, false, body, 1, 2);
        }
        socketMessage.setContentBody(new String(body, "UTF-8"));
        return socketMessage;
    }

    private static ByteBuffer readFully(SocketChannel channel, int length) throws IOException, InterruptedException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            // Read returns 0 when no bytes are ready; the loop sleeps 20 ms and tries again, so
            // the method only returns once the whole length has arrived. A read of -1 means the
            // peer closed the channel.
            int read = channel.read(buffer);
            if (read < 0) {
                throw new IOException("SocketChannel closed");
            } else if (read == 0) {
                Thread.sleep(20);
            }
        }
        // Flip sets the position back to 0 and the limit to the bytes read, so the caller reads
        // from the start.
        buffer.flip();
        return buffer;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Close writes the gzip trailer into out; toByteArray before closing would give an
        // incomplete stream.
        gzip.close();
        return out.toByteArray();
    }

    private static byte[] unGzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies at most 4096 bytes per read until the stream reports its end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
