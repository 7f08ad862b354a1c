/*
 * A chat-list entry for one conversation: the peer's type, id, icon and name, the peer as a JSON
 * string in chaterBody, and the last message as a JSON string in lastMsg, plus a time and a pin
 * value. The getters for the peer and the last message parse those strings again on every call
 * through GsonUtils. lastMsg is one string read three ways, as a MessageModel, a NoticeModel or an
 * unread-count body, so the caller must pick the reader that matches what was stored. Only the
 * @Expose fields reach toJsonString.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.ChatDraftBean;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

import yourpet.client.android.corelibrary.GsonUtils;

public class ChatModel {

    /**
     * Fixed negative values for chaterId; they are long so they compare directly with that field.
     */
    public static final long CHATER_ID_COMMENT = -999;
    public static final long CHATER_ID_LIKE = -1000;
    public static final long CHATER_ID_NOTICE = -1001;

    public static final long CHATER_ID_UNATTENTION = -2000;

    /**
     * Values held in chaterType.
     */
    public static final int CHAT_TYPE_SPECIAL = 0;//特殊类型
    public static final int CHAT_TYPE_PRIVATE = 1;//点对点

    public ChatDraftBean draft;

    public long unReadCount;

    public boolean isSendFail;

    /**
     * Boxed so it can be unset (null); getIdValue turns null into -1.
     */
    @Expose
    private Long _id;

    @Expose
    private int chaterType;

    @Expose
    private long chaterId;

    @Expose
    private String chaterIcon;

    @Expose
    private String chaterName;

    @Expose
    private String chaterBody;

    @Expose
    private String lastMsg;

    @Expose
    private long time;

    /**
     * Holds a millisecond time when the entry is pinned and 0 when it is not, so a later pin
     * stores a larger value than an earlier one.
     */
    @Expose
    private long isTop;

    public ChatModel() {}

    public ChatModel(Long _id) {
        this._id = _id;
    }

    /**
     * Sets every exposed field; draft, unReadCount and isSendFail keep their defaults of null, 0
     * and false.
     */
    public ChatModel(Long _id, int chaterType, long chaterId, String chaterIcon, String chaterName, String chaterBody, String lastMsg, long time, long isTop) {
        this._id = _id;
        this.chaterType = chaterType;
        this.chaterId = chaterId;
        this.chaterIcon = chaterIcon;
        this.chaterName = chaterName;
        this.chaterBody = chaterBody;
        this.lastMsg = lastMsg;
        this.time = time;
        this.isTop = isTop;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getChaterType() {
        return chaterType;
    }

    public void setChaterType(int chaterType) {
        this.chaterType = chaterType;
    }

    public long getChaterId() {
        return chaterId;
    }

    public void setChaterId(long chaterId) {
        this.chaterId = chaterId;
    }

    public String getChaterIcon() {
        return chaterIcon;
    }

    public void setChaterIcon(String chaterIcon) {
        this.chaterIcon = chaterIcon;
    }

    public String getChaterName() {
        return chaterName;
    }

    public void setChaterName(String chaterName) {
        this.chaterName = chaterName;
    }

    public String getChaterBody() {
        return chaterBody;
    }

    public void setChaterBody(String chaterBody) {
        this.chaterBody = chaterBody;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getIsTop() {
        return isTop;
    }

    public void setIsTop(long isTop) {
        this.isTop = isTop;
    }

    /**
     * Returns -1 instead of throwing when _id is null, for example for an entry built with the
     * no-argument constructor.
     */
    public long getIdValue() {
        return _id == null ? -1 : _id;
    }

    /**
     * Any positive stored time counts as pinned.
     */
    public boolean isTop() {
        return isTop > 0;
    }

    /**
     * true stores the current time and false stores 0, so the state read back by isTop() matches
     * what was passed in.
     */
    public void setTop(boolean isTop) {
        this.isTop = (isTop ? System.currentTimeMillis() : 0);
    }

    /**
     * The result is not cached, so a new chaterBody shows up on the next call.
     */
    public UserBean getChaterBean() {
        return GsonUtils.getInstance().parseIfNull(UserBean.class, this.chaterBody);
    }

    public MessageModel getMessageModel() {
        return GsonUtils.getInstance().parseIfNull(MessageModel.class, this.lastMsg);
    }

    public NoticeModel getNoticeModel() {
        return GsonUtils.getInstance().parseIfNull(NoticeModel.class, this.lastMsg);
    }

    public ReceiveUnReadMessageCountRequestBody getReceiveUnReadMessageCountRequestBody() {
        return GsonUtils.getInstance().parseIfNull(ReceiveUnReadMessageCountRequestBody.class, this.lastMsg);
    }

    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
    }
}
