/*
 * Each call is one POST that sends a FY_CLIENT request and returns a FY_CLIENT answer, with the
 * caller's tag as @Tag. The paths fall under four prefixes: /task, /score, /pay and /mall.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Coin task, invite code, coin record, pay order and mall index endpoints, each posting one FY_CLIENT message.
 */
public interface ShopHttpProtocol {

    @POST("/task/list")
    FY_CLIENT getUserTaskStatusList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/task/useInviteCode")
    FY_CLIENT useInviteCode(@Tag String tag, @Body FY_CLIENT request);

    @POST("/score/exchangeHistory")
    FY_CLIENT getExchangeHistory(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pay/diamonds")
    FY_CLIENT getDiamondList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * createPayOrder creates the order at /pay/createOrder; getDiamondList at /pay/diamonds is a
     * separate read.
     */
    @POST("/pay/createOrder")
    FY_CLIENT createPayOrder(@Tag String tag, @Body FY_CLIENT request);

    @POST("/mall/index")
    FY_CLIENT getMallIndex(@Tag String tag, @Body FY_CLIENT request);
}
