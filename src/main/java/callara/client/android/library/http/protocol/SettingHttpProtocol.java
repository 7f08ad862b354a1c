/*
 * Each theme call is one POST under /theme that sends a FY_CLIENT request and returns a FY_CLIENT
 * answer, with the caller's tag as @Tag.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Theme (skin) endpoints: the theme shop, the user's own themes and buying a theme with coins.
 */
public interface SettingHttpProtocol {

    @POST("/theme/list")
    FY_CLIENT getThemeList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/theme/myList")
    FY_CLIENT getMyThemeList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * exchangeTheme posts to /theme/exchange, which is the buy call.
     */
    @POST("/theme/exchange")
    FY_CLIENT exchangeTheme(@Tag String tag, @Body FY_CLIENT request);
}
