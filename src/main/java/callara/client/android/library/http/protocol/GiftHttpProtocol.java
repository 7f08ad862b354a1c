/*
 * Declares gift endpoints as annotated interface methods. Each method posts an FY_CLIENT body with
 * a @Tag string and returns an FY_CLIENT response. They cover the gift list, sending, received and
 * owned gifts, coin exchange and three rankings.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface GiftHttpProtocol {

    @POST("/gift/list")
    FY_CLIENT giftList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/gift/send")
    FY_CLIENT send(@Tag String tag, @Body FY_CLIENT request);

    @POST("/gift/receiveInfoList")
    FY_CLIENT receives(@Tag String tag, @Body FY_CLIENT request);

    @POST("/gift/userGifts")
    FY_CLIENT getMyGifts(@Tag String tag, @Body FY_CLIENT request);

    @POST("/gift/exchangeCoin")
    FY_CLIENT exchangeCoin(@Tag String tag, @Body FY_CLIENT request);

    /**
     * The three rank calls share one signature; only the path picks which ranking is returned.
     */
    @POST("/gift/fansRank")
    FY_CLIENT fansRank(@Tag String tag, @Body FY_CLIENT request);

    @POST("/gift/prideRank")
    FY_CLIENT prideRank(@Tag String tag, @Body FY_CLIENT request);

    @POST("/gift/charmRank")
    FY_CLIENT charmRank(@Tag String tag, @Body FY_CLIENT request);
}
