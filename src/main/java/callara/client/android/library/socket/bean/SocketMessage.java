/*
 * Holds one socket packet: an int message id, gzip and encryption flags, the body string, and its
 * byte length, which setContentBody keeps in step with the body. Static builders make the outgoing
 * packets (login, heartbeat, send, two receive acknowledgements and logout), each with a fixed id
 * and encryption turned on. getBytes hands the packet to SocketMessageParser for its byte form,
 * and getContentBody(Class) reads the body back through GsonUtils. The Parcelable methods write
 * and read the five fields in one fixed order so a packet can be stored in a Parcel.
 */
package callara.client.android.library.socket.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;

import org.json.JSONException;
import org.json.JSONObject;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * socket消息包
 */
public class SocketMessage implements Parcelable {
    private int mMessageID;//消息的ID
    private boolean isGzip = false;//body内容是否经过gzip压缩
    private boolean isEncrypted = false;//body是否是加密后的字符串
    /**
     * Counts bytes, not characters, when set through setContentBody.
     */
    private int mContentLength = 0;//消息体字符串的长度
    /**
     * Starts as "" so a packet that never gets a body, such as the heartbeat or logout packet,
     * reports length 0.
     */
    private String mContentBody = "";//消息体字符串

    public int getMessageID() {
        return mMessageID;
    }

    public void setMessageID(int messageID) {
        mMessageID = messageID;
    }

    public boolean isGzip() {
        return isGzip;
    }

    public void setGzip(boolean gzip) {
        isGzip = gzip;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    public String getContentBody() {
        return mContentBody;
    }

    /**
     * Reads mContentBody exactly as stored, with no regard to isGzip or isEncrypted.
     */
    public <T> T getContentBody(Class<T> clazz) {
        return GsonUtils.getInstance().parseIfNull(clazz, mContentBody);
    }

    /**
     * A later setContentLength call can overwrite the length computed here, so the order of the
     * two calls matters.
     */
    public void setContentBody(String contentBody) {
        mContentBody = contentBody;
        // TextUtils.isEmpty treats null and "" alike, so a null body is stored but counted as
        // length 0.
        if (TextUtils.isEmpty(mContentBody)) {
            mContentLength = 0;
        } else {
            // Uses the platform default charset, which is UTF-8 on Android, so "ab" gives 2 while
            // two Chinese characters give 6.
            mContentLength = mContentBody.getBytes().length;
        }
    }

    @Override
    public String toString() {
        return "MessageID=" + mMessageID + "   isGzip=" + isGzip +
                "   isEncrypted=" + isEncrypted + "   ContentLength="
                + mContentLength + "   ContentBody=" + mContentBody;
    }

    public byte[] getBytes(Context appContext) throws ClientException {
        return SocketMessageParser.parserSocketMessageToBytes(appContext, this);
    }

    /**
     * 发送登录请求的socket协议包
     */
    public static SocketMessage getLoginRequestMessage(String key) {
        // If any put throws, the exception is dropped and the body keeps only the keys put before
        // it.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("key", key);
            mJsonObject.put("plat", 1);//平台类型, android为1
            mJsonObject.put("version", 310);
            mJsonObject.put("packet_id", BaseApplication.app.getPackageChannelId());
            mJsonObject.put("loginSessionTime", BaseApplication.sLastLoginSessionTime);//登录时生成的sessionTimeStamp字段
            // For example, an app in the background sends type 2 and one in the foreground sends
            // 1.
            mJsonObject.put("type", BaseApplication.app.isBackground() ? 2 : 1);// 1前台 2后台
        } catch (JSONException e) {
        }
        SocketMessage message = new SocketMessage();
        message.setMessageID(81001);
        message.setContentBody(mJsonObject.toString());
        message.setEncrypted(true);
        return message;
    }


    /**
     * 发送ping(Heart)包的socket协议包
     */
    public static SocketMessage getHeartRequestMessage() {
        // No body is set, so the packet carries only its id and the encryption flag, with length
        // 0.
        SocketMessage message = new SocketMessage();
        message.setMessageID(81004);
        message.setEncrypted(true);
        return message;
    }

    /**
     * 发送聊天数据的socket协议包
     *
     * @param socketMessageBody socket消息
     */
    public static SocketMessage getSendRequestMessage(SocketMessageBody socketMessageBody) {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81002);
        // The body is serialized with Gson here, while the two acknowledgement builders below take
        // the body's toString() instead.
        message.setContentBody(GsonUtils.getInstance().parseIfNull(socketMessageBody));
        message.setEncrypted(true);
        return message;
    }

    /**
     * 发送收到消息的响应包
     *
     * @param responseBody 响应包的消息体
     */
    public static SocketMessage getReceiveMessageResponseMessage(SocketMessageBody responseBody) {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81009);
        message.setContentBody(responseBody.toString());
        message.setEncrypted(true);
        return message;
    }

    /**
     * 发送收到通知消息的响应包
     *
     * @param responseBody 响应包的消息体
     */
    public static SocketMessage getReceiveNoticeMessageResponseMessage(SocketMessageBody responseBody) {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81018);
        message.setContentBody(responseBody.toString());
        message.setEncrypted(true);
        return message;
    }

    /**
     * 通知socket服务器，本客户端登出
     */
    public static SocketMessage getLogoutRequestMessage() {
        SocketMessage message = new SocketMessage();
        message.setMessageID(81005);
        message.setEncrypted(true);
        return message;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, byte, byte, int, String must match the Parcel constructor and
        // readFromParcel exactly, or every later field is read from the wrong bytes.
        dest.writeInt(this.mMessageID);
        // Booleans travel as bytes 1 or 0 and are read back as true for any nonzero byte.
        dest.writeByte(this.isGzip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEncrypted ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mContentLength);
        dest.writeString(this.mContentBody);
    }

    public SocketMessage() {
    }

    public SocketMessage(Parcel in) {
        this.mMessageID = in.readInt();
        this.isGzip = in.readByte() != 0;
        this.isEncrypted = in.readByte() != 0;
        this.mContentLength = in.readInt();
        this.mContentBody = in.readString();
    }

    /**
     * Uses the same order as writeToParcel, but refills an existing instance instead of building a
     * new one.
     */
    public void readFromParcel(Parcel in) {
        this.mMessageID = in.readInt();
        this.isGzip = in.readByte() != 0;
        this.isEncrypted = in.readByte() != 0;
        this.mContentLength = in.readInt();
        this.mContentBody = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so a Parcel can rebuild SocketMessage objects and
     * arrays.
     */
    public static final Parcelable.Creator<SocketMessage> CREATOR = new Parcelable.Creator<SocketMessage>() {
        @Override
        public SocketMessage createFromParcel(Parcel source) {
            return new SocketMessage(source);
        }

        @Override
        public SocketMessage[] newArray(int size) {
            return new SocketMessage[size];
        }
    };
}
