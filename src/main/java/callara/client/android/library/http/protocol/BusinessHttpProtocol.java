/*
 * Declares general service endpoints as annotated interface methods. Each method posts an
 * FY_CLIENT body to the fixed path in its @POST annotation and returns an FY_CLIENT response. The
 * paths cover upload tokens, SMS code steps, weather, version checks, open-API auth, advertising,
 * reports, resources, configuration, daily sign-in and stickers. Where a @Tag string is present,
 * it is passed with the call apart from the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface BusinessHttpProtocol {

    /**
     * Takes no tag, unlike most calls here, so only the request body is supplied.
     */
    @POST("/upload/getToken")
    FY_CLIENT getUploadToken(@Body FY_CLIENT request);

    /**
     * Requesting an SMS code and checking it are two separate calls to two paths.
     */
    @POST("/login/getSmsCode")
    FY_CLIENT getVerifyCode(@Tag String tag, @Body FY_CLIENT request);

    @POST("/login/checkSmsCode")
    FY_CLIENT checkVerifyCode(@Tag String tag, @Body FY_CLIENT request);

    @POST("/home/weather")
    FY_CLIENT getWeather(@Tag String tag, @Body FY_CLIENT request);

    @POST("/login/checkVersion")
    FY_CLIENT checkVersion(@Tag String tag, @Body FY_CLIENT request);

    @POST("/openapi/auth/getToken")
    FY_CLIENT getSsoToken(@Tag String tag, @Body FY_CLIENT request);

    @POST("/openapi/auth/getAuthList")
    FY_CLIENT getSsoAuthList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/system/getAdvertising")
    FY_CLIENT getAdvertising(@Tag String tag, @Body FY_CLIENT request);

    @POST("/system/report")
    FY_CLIENT report(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Also tagless, like getUploadToken.
     */
    @POST("/resource/update")
    FY_CLIENT updateResource(@Body FY_CLIENT request);

    @POST("/login/getConfigure")
    FY_CLIENT getConfigure(@Tag String tag, @Body FY_CLIENT request);

    @POST("/score/daySign")
    FY_CLIENT daySign(@Tag String tag, @Body FY_CLIENT request);

    @POST("/system/sticker/categoryList")
    FY_CLIENT stickerCategoryList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/system/sticker/categoryInfo")
    FY_CLIENT stickerCategoryInfo(@Tag String tag, @Body FY_CLIENT request);
}
