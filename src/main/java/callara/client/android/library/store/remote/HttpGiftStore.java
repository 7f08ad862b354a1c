/*
 * Declares the gift server calls through GiftHttpProtocol: the gift list, three rankings, sending,
 * coin exchange, and the gifts one user received or owns. Paged calls take pageNum then pageSize,
 * and calls about a given user put a uid before them.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.http.protocol.GiftHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Gift requests, sent through GiftHttpProtocol on the Biz host.
 */
public interface HttpGiftStore {

    /**
     * pageNum comes before pageSize here, the reverse of HttpFaceStore's list calls.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean giftList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /** type picks the period the ranking covers (1 day, 2 week, other: all time). */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean charmRank(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum,
                               @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes the same type, pageNum and pageSize fields as charmRank and returns the same
     * GiftRankListBean.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean prideRank(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum,
                               @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(GiftHttpProtocol.class)
    GiftFansRankListBean fansRank(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum,
                                  @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * count is an int sent as given, together with the long uid and the long giftId, each as a
     * separate field.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftSendBean send(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "count") int count,
                      @ProtocolParam(name = "giftId") long giftId);

    /**
     * Carries no field besides the tag and returns a GiftExchangeBean.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftExchangeBean exchangeCoin(@ProtocolTag String tag);

    /**
     * Paged like fansRank, with the uid first.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftReceiveListBean receives(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum,
                                 @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Returns a GiftListBean, the same type as giftList, but for the uid given.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean getMyGifts(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum,
                            @ProtocolParam(name = "pageSize") int pageSize);
}
