/*
 * Declares chat server calls through ChatHttpProtocol with no host mark: a paged list of
 * backgrounds, the choice of one background for a chat, and a paged place search.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.http.protocol.ChatHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Chat requests, sent through ChatHttpProtocol to the Biz host.
 */
public interface HttpChatStore {

    /**
     * Paging here uses the field name pageNo, not the pageNum of other stores. The ProtocolParam
     * names must stay as they are, since they, not the Java names, are what is sent.
     */
    @ProtocolClazz(ChatHttpProtocol.class)
    GetChatBackGroundListBean getChatBackgroundList(@ProtocolTag String tag, @ProtocolParam(name = "pageNo") int pageNo,
                                                    @ProtocolParam(name = "pageSize") int pageSize);

    /** The background chosen for the chat with targetId (0 is the default one). */
    @ProtocolClazz(ChatHttpProtocol.class)
    boolean useChatBackground(@ProtocolTag String tag, @ProtocolParam(name = "targetId") long targetId,
                              @ProtocolParam(name = "backgroundId") long backgroundId);

    /**
     * keyword is sent as given, followed by pageNo and pageSize in that argument order.
     */
    @ProtocolClazz(ChatHttpProtocol.class)
    GetPOIListBean searchPOI(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword,
                             @ProtocolParam(name = "pageNo") int pageNo, @ProtocolParam(name = "pageSize") int pageSize);
}
