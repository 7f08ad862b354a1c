/*
 * Declares the theme calls as annotated interface methods. @ProtocolClazz picks the protocol
 * class, the @ProtocolTag argument goes along as the request tag, and each @ProtocolParam argument
 * becomes a request field under the given name. The two list calls share one paging pair, and the
 * exchange call takes a single theme id.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.http.protocol.SettingHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Theme requests, sent through SettingHttpProtocol on the Biz host. pageNextNo is the paging mark
 * the list screen holds (0 for the first page).
 */
public interface HttpSettingStore {

    /**
     * Returns one page of at most pageSize themes that follows the mark pageNextNo.
     */
    @ProtocolClazz(SettingHttpProtocol.class)
    GetThemeList getThemeList(@ProtocolTag String tag, @ProtocolParam(name = "pageNextNo") long pageNextNo,
                              @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes the same paging pair and returns the same GetThemeList type as getThemeList, so one
     * list screen can page either list.
     */
    @ProtocolClazz(SettingHttpProtocol.class)
    GetThemeList getMyThemeList(@ProtocolTag String tag, @ProtocolParam(name = "pageNextNo") long pageNextNo,
                                @ProtocolParam(name = "pageSize") int pageSize);

    /** Buys the theme with coins; the answer holds the coins left. */
    @ProtocolClazz(SettingHttpProtocol.class)
    ExchangeBean exchangeTheme(@ProtocolTag String tag, @ProtocolParam(name = "themeId") long themeId);
}
