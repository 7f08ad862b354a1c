/*
 * Declares app-wide server calls that need no device. Each method names BusinessHttpProtocol as
 * its protocol class; the ones marked with the Login ProtocolHost go to that host, and the rest
 * carry no host mark. getVerifyCode alone passes a whole GetSmsReq object with the GetSms request
 * type instead of named fields. Results come back as beans or as a boolean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import java.util.List;

/**
 * App-wide requests (SMS codes, versions, ads, reports, upload tokens, stickers), sent through
 * BusinessHttpProtocol. The /login endpoints go to the Login host, the others to Biz.
 */
public interface HttpBusinessStore {

    /** A one-time permit to send one file to the Upload host. */
    class UploadToken {
        /**
         * The only field of getUploadToken's answer; the type and mode of that call choose which
         * kind of file the token permits.
         */
        public String token;
    }

    /** type: 1 register, 2 find password, 3 bind mobile. */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
    GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq getSmsReq);

    /**
     * Takes no field besides the tag and carries the Login host mark, like getVerifyCode.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    CheckVersionBean checkVersion(@ProtocolTag String tag);

    /**
     * Has no ProtocolHost mark, so unlike the two calls above it does not go to Login; type is
     * sent as given.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    AdListBean getAdvertising(@ProtocolTag String tag, @ProtocolParam(name = "type") int type);

    /** messages: the chat messages that come with a reported chat (may be empty). */
    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean report(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "targetId") long targetId,
                   @ProtocolParam(name = "content") String content, @ProtocolParam(name = "reportType") int reportType,
                   @ProtocolParam(name = "messages") List<ReportMessageBean> messages);

    /** type: 1 image, 2 voice, 3 video; mode 2 a video recorded on the device. */
    @ProtocolClazz(BusinessHttpProtocol.class)
    UploadToken getUploadToken(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "mode") int mode);

    /**
     * stickerCategoryList takes no field, and stickerCategoryInfo below sends one long id for the
     * group it asks about.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetStickerGroupBean stickerCategoryList(@ProtocolTag String tag);

    @ProtocolClazz(BusinessHttpProtocol.class)
    StickerGroupInfoBean stickerCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);
}
