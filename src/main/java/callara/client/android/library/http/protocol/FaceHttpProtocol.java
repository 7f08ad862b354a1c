/*
 * Every pack action is one POST under /maps that carries a FY_CLIENT request and gives back a
 * FY_CLIENT answer, with the caller's tag passed as @Tag. The interface adds no state or call
 * order of its own.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Sticker face pack (maps) endpoints: the shop list, purchases and the user's ordered packs.
 */
public interface FaceHttpProtocol {

    /**
     * faceCenterList reads the shop list at /maps/centerList; because the method name and the path
     * differ, search by path when matching a call to the server.
     */
    @POST("/maps/centerList")
    FY_CLIENT faceCenterList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/maps/buyList")
    FY_CLIENT getFaceBuyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/maps/info")
    FY_CLIENT getFaceDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/maps/buy")
    FY_CLIENT buyFace(@Tag String tag, @Body FY_CLIENT request);

    @POST("/maps/delete")
    FY_CLIENT deleteFace(@Tag String tag, @Body FY_CLIENT request);

    @POST("/maps/sequence")
    FY_CLIENT sequenceFace(@Tag String tag, @Body FY_CLIENT request);

    @POST("/maps/useList")
    FY_CLIENT getUseFaceList(@Tag String tag, @Body FY_CLIENT request);
}
