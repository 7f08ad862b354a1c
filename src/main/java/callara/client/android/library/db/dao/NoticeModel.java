/*
 * Holds one stored notice as plain fields and turns its JSON text fields into beans when asked.
 * The user field is parsed as a UserBean, and the common field is parsed as whichever notice bean
 * the caller picks. Nothing here checks type before parsing, so the caller must choose the getter
 * that matches the notice. toJsonString writes every @Expose field, nulls included, as indented
 * JSON.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * One user notice row (pushed in 81013). common holds the JSON of the notice's type-specific part,
 * read back through the get*NoticeBean parsers.
 */
public class NoticeModel {

    /**
     * Boxed, so it can be null; because of serializeNulls, toJsonString then writes it as an
     * explicit null instead of leaving it out.
     */
    @Expose
    private Long _id;
    @Expose
    private long noticeId;
    @Expose
    private int type;
    @Expose
    private String content;
    @Expose
    private String common;
    @Expose
    private String user;
    @Expose
    private long time;
    /**
     * Stored as an int, not a boolean; the shown code puts no limit on its values.
     */
    @Expose
    private int isRead;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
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

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public UserBean getUserBean() {
        return GsonUtils.getInstance().parseIfNull(UserBean.class, user);
    }

    /**
     * The same common text feeds all four notice getters; only the class passed to the parser
     * differs.
     */
    public NoticeAddFriendBean getAddFriendNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeAddFriendBean.class, common);
    }

    public NoticeMaintainBean getMaintainNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeMaintainBean.class, common);
    }

    public NoticeReviewHelpBean getReviewHelpNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeReviewHelpBean.class, common);
    }

    public NoticeSystemUserBean getSystemUserNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeSystemUserBean.class, common);
    }

    /**
     * Each call builds a fresh Gson through getGson, so no serializer is cached between calls.
     */
    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().setPrettyPrinting().create();
    }
}
