/*
 * Opens a TCP channel with a bounded connect wait, tells whether one is open and connected, and
 * closes one without throwing.
 */
package callara.client.android.utils.java;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/** A blocking socket channel for the chat connection. */
public class SocketChannelUtils {

    public static SocketChannel connect(String host, int port) throws IOException {
        SocketChannel channel = SocketChannel.open();
        try {
            // Connecting through the socket allows a 15000 ms timeout. On IOException the channel
            // is closed before the exception is rethrown, so no open channel is left behind.
            channel.socket().connect(new InetSocketAddress(host, port), 15000);
            channel.socket().setKeepAlive(true);
            return channel;
        } catch (IOException e) {
            closeSocketChannel(channel);
            throw e;
        }
    }

    public static boolean isConnect(SocketChannel channel) {
        return channel != null && channel.isOpen() && channel.isConnected();
    }

    public static void closeSocketChannel(SocketChannel channel) {
        if (channel != null) {
            try {
                // A close failure is swallowed, so callers can use this in cleanup paths.
                channel.close();
            } catch (IOException ignored) {
            }
        }
    }
}
