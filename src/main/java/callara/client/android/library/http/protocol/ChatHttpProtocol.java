/*
 * Each method posts the caller's FY_CLIENT request to a fixed path and returns the FY_CLIENT the
 * server answers with. The @Tag string goes along on every call, and the request's contents decide
 * what is asked.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Chat endpoints: the chat backgrounds on offer and the one chosen for a chat, and the place
 * search behind a location message.
 */
public interface ChatHttpProtocol {

    @POST("/chat/background/list")
    FY_CLIENT getChatBackgroundList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/chat/background/use")
    FY_CLIENT useChatBackground(@Tag String tag, @Body FY_CLIENT request);

    @POST("/search/poi")
    FY_CLIENT searchPOI(@Tag String tag, @Body FY_CLIENT request);
}
