// Stand-in for the app's chat socket server, which can't be had: the socket side of StubServer, on loopback.
// Frames as library.socket.SocketMessageParser writes them: 0xC0; flags (bit 7 encrypted with NativeLibUtil.sign1,
// bit 6 gzip); 4-byte message ID; 4-byte body length; UTF-8 JSON body. A socket logs in (81001) with its HTTP
// session key; chat messages (81002) go to the target user's logged-in socket (81003) and stay queued for that user
// until acked (81009), so a user who was offline gets them in one batch (81010) at the next socket log-in.
// New comments and likes for a user (81014, 81015, pushed by the parts that take reviews and likes) are counted
// while he is offline; his notices (81013: someone followed him) and the coins credited to him (81016: what for and
// how many) wait for him the same way.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import yourpet.client.android.sign.NativeLibUtil;

public class ChatServer implements StubServer.Part {
    public static final int LOGIN = 81001, LOGIN_OK = 82001, LOGIN_FAIL = 83001, CHAT = 81002, CHAT_OK = 82002,
            CHAT_FAIL = 83002, PUSH = 81003, PING = 81004, PONG = 82004, LOGOUT = 81005, RELOGIN = 81006,
            TOKEN_INVALID = 81008, ACK = 81009, PUSH_BATCH = 81010, KICKED = 81011, COMMENT_COUNT = 81014,
            NOTICES = 81013, LIKE_COUNT = 81015, COIN = 81016;

    private StubServer mServer;
    private ServerSocketChannel mChannel;
    private final Map<Long, Conn> mOnline = new ConcurrentHashMap<>();
    /** Messages not yet acked, per receiving uid, oldest first. */
    private final Map<Long, List<JsonObject>> mPending = new ConcurrentHashMap<>();
    private final AtomicLong mNextMsgId = new AtomicLong(1);
    /** The unread comment count (81014 body) held for each uid whose socket was not logged in. */
    private final Map<Long, JsonObject> mUnreadComments = new ConcurrentHashMap<>();
    /** The same for likes (81015). */
    private final Map<Long, JsonObject> mUnreadLikes = new ConcurrentHashMap<>();
    /** The notices (UserNoticeBean) held for each uid whose socket was not logged in, oldest first. */
    private final Map<Long, JsonArray> mHeldNotices = new ConcurrentHashMap<>();
    private final AtomicLong mNextNoticeId = new AtomicLong(1);
    /** The coin pushes (81016 bodies) held for each uid whose socket was not logged in, oldest first. */
    private final Map<Long, List<JsonObject>> mHeldCoins = new ConcurrentHashMap<>();
    private volatile boolean mRunning;
    private static volatile ChatServer sInstance;

    /** The running chat socket part of StubServer, or null. */
    public static ChatServer get() {
        return sInstance;
    }

    @Override
    public void start(StubServer server) throws IOException {
        mServer = server;
        mChannel = ServerSocketChannel.open();
        mChannel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        mRunning = true;
        server.chatHost = "127.0.0.1:" + mChannel.socket().getLocalPort();
        sInstance = this;
        Thread accept = new Thread(() -> {
            while (mRunning) {
                try {
                    Conn conn = new Conn(mChannel.accept());
                    Thread t = new Thread(conn::run, "chat-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "chat-accept");
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void stop() {
        mRunning = false;
        sInstance = null;
        try {
            mChannel.close();
        } catch (IOException ignored) {
        }
        for (Conn conn : mOnline.values()) {
            conn.close();
        }
    }

    /** Drops every socket of this uid as a lost network would (tests of the reconnect). */
    public void dropConnection(long uid) {
        Conn conn = mOnline.get(uid);
        if (conn != null) {
            conn.close();
        }
    }

    public boolean isOnline(long uid) {
        return mOnline.containsKey(uid);
    }

    /** Sends a bare control message (such as 81008 or 81011) to the uid's socket. */
    public boolean push(long uid, int messageId, JsonObject body) {
        Conn conn = mOnline.get(uid);
        return conn != null && conn.send(messageId, body);
    }

    /**
     * A message from an operator's account (sender: its UserBean, e.g. the news account) to uid, delivered as a
     * chat message from that account: pushed at once when his socket is logged in, else at his next log-in.
     */
    public long deliver(JsonObject sender, long to, int type, JsonElement content) {
        JsonObject message = new JsonObject();
        long msgId = mNextMsgId.getAndIncrement();
        message.addProperty("msgid", msgId);
        message.addProperty("msgtype", 1);
        message.addProperty("type", type);
        message.addProperty("datetime", System.currentTimeMillis());
        message.add("content", content);
        message.add("user", sender);
        List<JsonObject> pending = pending(to);
        synchronized (pending) {
            pending.add(message);
        }
        Conn receiver = mOnline.get(to);
        if (receiver != null) {
            receiver.send(PUSH, message);
        }
        return msgId;
    }

    /**
     * Tells uid that someone else (from) left a comment for him: one more unread comment, with its text
     * (the comment entry of his message list shows it). While his socket is not logged in the count adds
     * up, and goes to him at his next socket log-in.
     */
    public static void pushComment(long uid, long from, String content, long time) {
        ChatServer chat = sInstance;
        if (chat != null) {
            chat.pushCount(chat.mUnreadComments, COMMENT_COUNT, uid, from, content, time);
        }
    }

    /** As pushComment, for a like another user (from) gave to something of uid's. */
    public static void pushLike(long uid, long from, String content, long time) {
        ChatServer chat = sInstance;
        if (chat != null) {
            chat.pushCount(chat.mUnreadLikes, LIKE_COUNT, uid, from, content, time);
        }
    }

    private void pushCount(Map<Long, JsonObject> heldCounts, int messageId, long uid, long from, String content, long time) {
        if (uid <= 0 || uid == from) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("num", 1);
        body.addProperty("createTime", time);
        synchronized (heldCounts) {
            if (push(uid, messageId, body)) {
                return;
            }
            JsonObject held = heldCounts.get(uid);
            if (held != null) {
                body.addProperty("num", held.get("num").getAsInt() + 1);
            }
            heldCounts.put(uid, body);
        }
    }

    /** A notice (UserNoticeBean: type 1 someone followed uid, with that user) for uid, held while he is offline. */
    public static void pushNotice(long uid, int type, String content, JsonObject user) {
        ChatServer chat = sInstance;
        if (chat == null || uid <= 0) {
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", chat.mNextNoticeId.getAndIncrement());
        notice.addProperty("type", type);
        notice.addProperty("createTime", System.currentTimeMillis());
        notice.addProperty("content", content);
        notice.add("user", user);
        synchronized (chat.mHeldNotices) {
            JsonArray notices = new JsonArray();
            notices.add(notice);
            JsonObject body = new JsonObject();
            body.add("notices", notices);
            if (!chat.push(uid, NOTICES, body)) {
                chat.mHeldNotices.computeIfAbsent(uid, k -> new JsonArray()).add(notice);
            }
        }
    }

    /** Tells uid that the server credited him coins (ReceiveCoinRequestBody: what for, how many), held while he is offline. */
    public static void pushCoin(long uid, String content, long coinCount) {
        ChatServer chat = sInstance;
        if (chat == null || uid <= 0) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("coinCount", coinCount);
        synchronized (chat.mHeldCoins) {
            if (!chat.push(uid, COIN, body)) {
                chat.mHeldCoins.computeIfAbsent(uid, k -> new ArrayList<>()).add(body);
            }
        }
    }

    private class Conn {
        final SocketChannel channel;
        volatile long uid;
        volatile String key;

        Conn(SocketChannel channel) {
            this.channel = channel;
        }

        void run() {
            try {
                while (true) {
                    ByteBuffer head = read(10);
                    if (head.get() != (byte) 0xC0) {
                        break;
                    }
                    int flags = head.get() & 0xFF;
                    int id = head.getInt();
                    int length = head.getInt();
                    if (length < 0 || length > (1 << 23)) {
                        break;
                    }
                    byte[] body = read(length).array();
                    if ((flags & 0x40) != 0) {
                        break; // the app never compresses what it sends
                    }
                    if (body.length > 0 && (flags & 0x80) != 0) {
                        body = NativeLibUtil.getInstance().sign1(null, false, body, 1, 2);
                    }
                    String text = new String(body, StandardCharsets.UTF_8);
                    handle(id, text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject());
                }
            } catch (Exception ignored) {
            }
            close();
        }

        ByteBuffer read(int length) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(length);
            while (buffer.hasRemaining()) {
                if (channel.read(buffer) < 0) {
                    throw new IOException("closed");
                }
            }
            buffer.flip();
            return buffer;
        }

        synchronized boolean send(int id, JsonElement body) {
            try {
                byte[] out = body == null ? new byte[0] : NativeLibUtil.getInstance().sign1(null, false,
                        body.toString().getBytes(StandardCharsets.UTF_8), 1, 1);
                ByteBuffer frame = ByteBuffer.allocate(10 + out.length).put((byte) 0xC0).put((byte) 0x80).putInt(id)
                        .putInt(out.length).put(out);
                frame.flip();
                while (frame.hasRemaining()) {
                    channel.write(frame);
                }
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (uid != 0) {
                mOnline.remove(uid, this);
            }
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }

        /** The socket's HTTP session is no longer the user's live one: the app must log in again. */
        boolean sessionLost() {
            return uid != 0 && mServer.uidOfSession(key) != uid;
        }

        void handle(int id, JsonObject body) {
            if (id == LOGIN) {
                login(body);
            } else if (id == PING) {
                if (sessionLost()) {
                    send(TOKEN_INVALID, null);
                } else {
                    send(PONG, null);
                }
            } else if (uid == 0) {
                send(RELOGIN, null);
            } else if (sessionLost()) {
                send(TOKEN_INVALID, null);
            } else if (id == CHAT) {
                chat(body);
            } else if (id == ACK) {
                ack(body);
            } else if (id == LOGOUT) {
                close();
            }
        }

        void login(JsonObject body) {
            String k = body.has("key") && !body.get("key").isJsonNull() ? body.get("key").getAsString() : null;
            long u = mServer.uidOfSession(k);
            if (u == 0) {
                JsonObject fail = new JsonObject();
                fail.addProperty("error", "session invalid");
                send(LOGIN_FAIL, fail);
                return;
            }
            key = k;
            uid = u;
            Conn old = mOnline.put(u, this);
            if (old != null && old != this) {
                // the same user's socket elsewhere is logged out
                old.send(KICKED, null);
                old.close();
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("loginSessionTime", System.currentTimeMillis());
            send(LOGIN_OK, ok);
            List<JsonObject> pending = pending(u);
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    JsonArray messages = new JsonArray();
                    for (JsonObject m : pending) {
                        messages.add(m);
                    }
                    JsonObject batch = new JsonObject();
                    batch.add("messages", messages);
                    send(PUSH_BATCH, batch);
                }
            }
            synchronized (mUnreadComments) {
                JsonObject comments = mUnreadComments.remove(u);
                if (comments != null) {
                    send(COMMENT_COUNT, comments);
                }
            }
            synchronized (mUnreadLikes) {
                JsonObject likes = mUnreadLikes.remove(u);
                if (likes != null) {
                    send(LIKE_COUNT, likes);
                }
            }
            synchronized (mHeldNotices) {
                JsonArray notices = mHeldNotices.remove(u);
                if (notices != null) {
                    JsonObject held = new JsonObject();
                    held.add("notices", notices);
                    send(NOTICES, held);
                }
            }
            synchronized (mHeldCoins) {
                List<JsonObject> coins = mHeldCoins.remove(u);
                if (coins != null) {
                    for (JsonObject coin : coins) {
                        send(COIN, coin);
                    }
                }
            }
        }

        void chat(JsonObject body) {
            long flag = body.has("flag") ? body.get("flag").getAsLong() : 0;
            long to = body.has("touid") ? body.get("touid").getAsLong() : 0;
            JsonObject result = new JsonObject();
            result.addProperty("flag", flag);
            StubServer.User target = mServer.user(to);
            if (target == null || to == uid) {
                result.addProperty("code", StubServer.USER_NOT_EXIST);
                result.addProperty("error", "no such user");
                send(CHAT_FAIL, result);
                return;
            }
            JsonObject message = new JsonObject();
            long msgId = mNextMsgId.getAndIncrement();
            message.addProperty("msgid", msgId);
            message.addProperty("msgtype", body.has("msgtype") ? body.get("msgtype").getAsInt() : 1);
            message.addProperty("type", body.has("type") ? body.get("type").getAsInt() : 1);
            message.addProperty("datetime", System.currentTimeMillis());
            if (body.has("content")) {
                message.add("content", body.get("content"));
            }
            if (body.has("attachment")) {
                message.add("attachment", body.get("attachment"));
            }
            JsonObject sender = mServer.user(uid).bean().deepCopy();
            if (FollowEndpoints.get() != null) {
                // as the receiver stands to the sender (the app sorts chats with users he does not follow apart)
                sender.addProperty("relation", FollowEndpoints.get().relation(to, uid));
            }
            message.add("user", sender);
            List<JsonObject> pending = pending(to);
            synchronized (pending) {
                pending.add(message);
            }
            Conn receiver = mOnline.get(to);
            if (receiver != null) {
                receiver.send(PUSH, message);
            }
            result.addProperty("msgid", msgId);
            result.addProperty("code", StubServer.OK);
            send(CHAT_OK, result);
        }

        /** Type 1 acks one message, type 2 every message up to the msgid. */
        void ack(JsonObject body) {
            long msgId = body.has("msgid") ? body.get("msgid").getAsLong() : 0;
            int type = body.has("type") ? body.get("type").getAsInt() : 1;
            List<JsonObject> pending = pending(uid);
            synchronized (pending) {
                for (Iterator<JsonObject> it = pending.iterator(); it.hasNext(); ) {
                    long id = it.next().get("msgid").getAsLong();
                    if (type == 2 ? id <= msgId : id == msgId) {
                        it.remove();
                    }
                }
            }
        }
    }

    private List<JsonObject> pending(long uid) {
        return mPending.computeIfAbsent(uid, k -> new ArrayList<>());
    }
}
