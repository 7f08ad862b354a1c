/*
 * Declares the face pack server calls through FaceHttpProtocol: paged lists of the packs on offer
 * and the packs bought, the detail, purchase and removal of one pack by mapsId, and the order and
 * list of the packs in use.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.http.protocol.FaceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Sticker face pack (maps) requests, sent through FaceHttpProtocol on the Biz host.
 */
public interface HttpFaceStore {

    /**
     * Both list calls take pageSize before pageNum, the reverse of HttpGiftStore, so arguments
     * must be passed in this order.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceCenterListBean faceCenterList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceBuyListBean getFaceBuyList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceDetailBean getFaceDetail(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId);

    @ProtocolClazz(FaceHttpProtocol.class)
    boolean buyFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId);

    /**
     * Takes the same mapsId as buyFace and getFaceDetail.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean deleteFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId);

    /** The user's packs in the order given. */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean sequenceFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsIds") List<Long> mapsIds);

    /**
     * Returns the same FaceUseListBean type that FacePreferencesStore saves, so a result can be
     * kept per account there.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    FaceUseListBean getUseFaceList(@ProtocolTag String tag);
}
