/*
 * Acts as another user's phone on a raw socket. connect() logs in with the session captured when
 * the object was built, checks the reply synchronously, then leaves a daemon thread that reads
 * every later frame and keeps the chat message bodies in received. send() writes request frames
 * the same way the app builds them. connect() must be called before send(), because mChannel is
 * only set there.
 */
package callara.client.android.petstar.ui.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import callara.client.android.library.account.Account;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.utils.java.SocketChannelUtils;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * Another user's phone in the chat tests: a plain socket logged in to the chat server with his
 * session, which keeps the chat messages pushed to him and sends his own as the app frames them.
 */
public class OtherPhone {
    public final Account account;
    /**
     * The session is read when the object is built, so the account must be logged in at that
     * moment.
     */
    private final String mSession;
    private SocketChannel mChannel;
    /** The bodies of the chat messages (81003) pushed to this phone, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    /** Keeps the account and its session (read while it is the logged-in account). */
    public OtherPhone(Account account) {
        this.account = account;
        mSession = account.getAccountSessionKey();
    }

    public OtherPhone connect() throws Exception {
        // chatHost is split into a host and a port at its colon.
        String[] host = StubServer.get().chatHost.split(":");
        mChannel = SocketChannelUtils.connect(host[0], Integer.parseInt(host[1]));
        mChannel.write(ByteBuffer.wrap(SocketMessage.getLoginRequestMessage(mSession).getBytes(RuntimeEnvironment.getApplication())));
        // The login reply is read before the reader thread starts, so the reader never sees it.
        assertEquals(82001, SocketMessageParser.parserBytesToSocketMessage(RuntimeEnvironment.getApplication(), mChannel).getMessageID());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop only ends when a read throws.
                    while (true) {
                        SocketMessage m = SocketMessageParser.parserBytesToSocketMessage(RuntimeEnvironment.getApplication(), mChannel);
                        // Frames with other ids are read and dropped.
                        if (m.getMessageID() == 81003) {
                            received.add(new JsonParser().parse(m.getContentBody()).getAsJsonObject());
                        }
                    }
                } catch (Exception e) {
                    // the socket was closed
                }
            }
        }, "other-phone");
        // Daemon, so a reader still blocked on the socket does not keep the test JVM running.
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /** Sends a text to the user with this uid, as the app sends it. */
    public void sendText(long toUid, String text) throws Exception {
        send(toUid, 1, text, null);
    }

    /** Sends a message of this type (its content a text or JSON, its attachment's address) to the user with this uid. */
    public void send(long toUid, int type, Object content, String attachment) throws Exception {
        SendMessageRequestBody body = new SendMessageRequestBody();
        // nanoTime gives each request a different flag.
        body.flag = System.nanoTime();
        // msgtype is always 1, while type carries the kind of content, such as 1 for a text in
        // sendText.
        body.msgtype = 1;
        body.touid = toUid;
        body.type = type;
        body.content = content;
        body.attachment = attachment;
        mChannel.write(ByteBuffer.wrap(SocketMessage.getSendRequestMessage(body).getBytes(RuntimeEnvironment.getApplication())));
    }

    public void close() throws Exception {
        mChannel.close();
    }
}
