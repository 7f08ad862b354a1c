/*
 * Declares the single mall call, which fetches the mall index.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetMallIndexBean;
import callara.client.android.library.http.protocol.ShopHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Mall requests, sent through ShopHttpProtocol to the Shop host.
 */
public interface HttpShopStore {

    @ProtocolClazz(ShopHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Shop)
    GetMallIndexBean getMallIndex(@ProtocolTag String tag);
}
