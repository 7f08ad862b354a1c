/*
 * Holds one chat message's fields and builds the typed beans for each message type from its raw
 * content. The content is parsed with Gson, or read as JSON, on every call, and the attachment is
 * preferred wherever it can point to a local file. It also rebuilds the socket frame that resends
 * a sent message. toJsonString dumps every exposed field, nulls included.
 */
package callara.client.android.library.db.dao;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.utils.java.UriUtils;

import org.json.JSONObject;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * One chat message row. type: 1 text, 2 image, 3 voice, 4 video, 5 location, 6 news, 7 pet card,
 * 8 picture-text, 9 sticker face, 10 share, 11 gift. status of a sent message: 4 uploading its
 * attachment, 0 queued, 3 written to the socket, 1 delivered, 5 refused by the receiver, -1 failed.
 * msg holds the text (types 1 to 3) or the JSON content; attachment is the file shown (a local
 * uri for sent media, the server's url for received ones), attachmentBackUp the uploaded url.
 */
public class MessageModel {

    /**
     * Boxed so it can be null; getIdValue reports null as -1.
     */
    @Expose
    private Long _id;
    /**
     * Copied into the resend frame's flag.
     */
    @Expose
    private long flag;
    @Expose
    private long messageId;
    /**
     * Sent as msgtype, with targetId as touid, when the message is resent.
     */
    @Expose
    private int targetType;
    @Expose
    private long targetId;
    @Expose
    private int type;
    @Expose
    private String msg;
    @Expose
    private String attachment;
    @Expose
    private String attachmentBackUp;
    /**
     * JSON text that getUserBean reads as a UserBean.
     */
    @Expose
    private String user;
    @Expose
    private long time;
    @Expose
    private int status;
    /**
     * 1 marks a sent message; isSend, getAttachmentBackUp, getVideoMessageBean and
     * getResendSocketMessage all branch on it.
     */
    @Expose
    private int isSend;
    @Expose
    private int isRead;
    /**
     * For voice messages: 1 once played.
     */
    @Expose
    private int tag1;

    public MessageModel() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getIdValue() {
        return _id == null ? -1 : _id;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * The uploaded url; received messages only have their server url in attachment.
     */
    public String getAttachmentBackUp() {
        // For example, a received message with a null backup and a url in attachment returns that
        // url, while a sent message with an empty backup returns the empty value unchanged.
        return TextUtils.isEmpty(attachmentBackUp) && isSend != 1 ? attachment : attachmentBackUp;
    }

    public void setAttachmentBackUp(String attachmentBackUp) {
        this.attachmentBackUp = attachmentBackUp;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public boolean isSend() {
        return isSend == 1;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getTag1() {
        return tag1;
    }

    public void setTag1(int tag1) {
        this.tag1 = tag1;
    }

    public boolean isVoiceReaded() {
        return tag1 == 1;
    }

    public UserBean getUserBean() {
        return GsonUtils.getInstance().parseIfNull(UserBean.class, user);
    }

    public GiftMessage getGiftMessageBean() {
        return GsonUtils.getInstance().parseIfNull(GiftMessage.class, msg);
    }

    public LocationMessage getLocationMessageBean() {
        return GsonUtils.getInstance().parseIfNull(LocationMessage.class, msg);
    }

    public MapFaceMessage getMapFaceMessageBean() {
        return GsonUtils.getInstance().parseIfNull(MapFaceMessage.class, msg);
    }

    public NewsMessage getNewsMessageBean() {
        return GsonUtils.getInstance().parseIfNull(NewsMessage.class, msg);
    }

    public PetCardMessage getPetCardMessageBean() {
        return GsonUtils.getInstance().parseIfNull(PetCardMessage.class, msg);
    }

    public PictureTextMessage getPictureTextMessageBean() {
        return GsonUtils.getInstance().parseIfNull(PictureTextMessage.class, msg);
    }

    public ShareBean getShareBean() {
        return GsonUtils.getInstance().parseIfNull(ShareBean.class, msg);
    }

    /**
     * The video's own url and thumb come from the content; the local copy (attachment) is the
     * backup used while the uploaded one cannot be played.
     */
    public VideoMessage getVideoMessageBean() {
        VideoMessage videoMessage = GsonUtils.getInstance().parseIfNull(VideoMessage.class, msg);
        // Only sent messages put a local copy in attachment, so received ones leave urlBackup as
        // parsed.
        if (videoMessage != null && isSend()) {
            videoMessage.urlBackup = attachment;
        }
        return videoMessage;
    }

    /**
     * Shown from the local attachment when there is one, else from the content's url; the size is
     * the content's "size" scaled into the thumbnail box.
     */
    public ImageMessage getImageMessageBean(Context context) {
        // With neither content nor attachment there is nothing to show, so null is returned
        // instead of an empty bean.
        if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(attachment)) {
            return null;
        }
        ImageMessage imageMessage = new ImageMessage();
        // The source and the thumbnail share one uri; no separate thumbnail file is used.
        Uri uri = UriUtils.parseUri(TextUtils.isEmpty(attachment) ? optUrl() : attachment);
        imageMessage.srcImageUri = uri;
        imageMessage.thumbImageUri = uri;
        int[] wh = new int[4];
        // The helper fills wh from msg; only the first two slots are read here.
        MessageUtils.getImageMessageThumbWidthAndHeight(context, wh, msg);
        imageMessage.width = wh[0];
        imageMessage.height = wh[1];
        return imageMessage;
    }

    /**
     * Played from the attachment (the local file once recorded or downloaded) when there is one,
     * else from the content's url.
     */
    public VoiceMessage getVoiceMessageBean() {
        if (TextUtils.isEmpty(msg) && TextUtils.isEmpty(attachment)) {
            return null;
        }
        VoiceMessage voiceMessage = new VoiceMessage();
        voiceMessage.voiceUri = UriUtils.parseUri(TextUtils.isEmpty(attachment) ? optUrl() : attachment);
        // The backup always comes from the content's url, so it still points to the uploaded copy
        // when voiceUri is a local file.
        voiceMessage.voiceUriBackup = UriUtils.parseUri(optUrl());
        voiceMessage.time = MessageUtils.getVoiceMessageTime(msg);
        return voiceMessage;
    }

    /**
     * Returns null when msg is null or not a JSON object, and an empty string when it has no url
     * key.
     */
    private String optUrl() {
        try {
            return new JSONObject(msg).optString("url");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The chat frame that sends this message again; null for a message that is not one of ours
     * or whose attachment was never uploaded.
     */
    public SocketMessage getResendSocketMessage() {
        // Images, voices and videos (types 2 to 4) need their uploaded url before they can be
        // resent; the other types are resent without one.
        if (!isSend() || (type >= 2 && type <= 4 && TextUtils.isEmpty(attachmentBackUp))) {
            return null;
        }
        SendMessageRequestBody body = new SendMessageRequestBody();
        body.flag = flag;
        body.msgtype = targetType;
        body.touid = targetId;
        body.type = type;
        // Types 1 to 3 travel as text, the others as the JSON object their content holds.
        body.content = type <= 3 ? msg : new JsonParser().parse(msg);
        // The uploaded url, not the local attachment, is what goes to the server.
        body.attachment = attachmentBackUp;
        return SocketMessage.getSendRequestMessage(body);
    }

    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        // A new instance is built on each call; it writes only @Expose fields, includes nulls and
        // indents the output.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
    }
}
