/*
 * A Robolectric test that frames written by SocketMessage.getBytes are read back by
 * SocketMessageParser over a loopback socket pair. A chat frame with encryption and gzip set is
 * written, followed at once by a heartbeat frame. The test then parses them one at a time,
 * checking ids, flags and bodies, and expects a read after the writer closes to throw.
 */
package callara.client.android.library.socket;

import android.app.Application;

import callara.client.android.library.socket.bean.SocketMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A plain Application, so no messaging services start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketMessageParserTest {

    /**
     * A frame written by SocketMessage.getBytes reads back whole from a socket, with its flags, its
     * encrypted and gzipped body, and the one after it.
     */
    @Test
    public void frameRoundTripOverSocket() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open();
        // Port 0 takes any free port on the loopback address, and client connects to whatever was
        // bound.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        SocketChannel client = SocketChannel.open(server.getLocalAddress());
        SocketChannel peer = server.accept();

        SocketMessage chat = new SocketMessage();
        chat.setMessageID(81002);
        chat.setContentBody("{\"flag\":7,\"content\":\"你好\"}");
        chat.setEncrypted(true);
        chat.setGzip(true);
        byte[] bytes = chat.getBytes(null);
        assertEquals((byte) 0xC0, bytes[0]);
        assertEquals((byte) 0xC0, bytes[1]); // encrypted and gzip bits
        client.write(ByteBuffer.wrap(bytes));
        // Written directly behind the first frame, so the parser must stop exactly at the first
        // frame's end.
        client.write(ByteBuffer.wrap(SocketMessage.getHeartRequestMessage().getBytes(null)));

        SocketMessage read = SocketMessageParser.parserBytesToSocketMessage(null, peer);
        assertEquals(81002, read.getMessageID());
        assertTrue(read.isEncrypted() && read.isGzip());
        // The body comes back equal after the encryption and gzip round trip, including its
        // non-ASCII text.
        assertEquals(chat.getContentBody(), read.getContentBody());
        SocketMessage heart = SocketMessageParser.parserBytesToSocketMessage(null, peer);
        assertEquals(81004, heart.getMessageID());
        // A heartbeat carries an empty body, which reads back as "" rather than null.
        assertEquals("", heart.getContentBody());

        // a closed peer is an error, which makes the read thread reconnect
        client.close();
        try {
            // Reading from the peer after the writer closed must throw, and fail() catches a
            // parser that returned instead.
            SocketMessageParser.parserBytesToSocketMessage(null, peer);
            fail();
        } catch (Exception expected) {
        }
        peer.close();
        server.close();
    }
}
