/*
 * Each collar action is a single POST under /device that sends a FY_CLIENT request and returns a
 * FY_CLIENT answer, with the tag passed as @Tag. Reads and writes share those types, so only the
 * path tells the server which action is meant. What a request must hold is set by the code that
 * builds it.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Smart collar (贝贝) endpoints on the Device host: binding, the pets wearing a collar, Bluetooth
 * walk, fence walk, notice setting, health, tracks and step ranks.
 */
public interface HardwareHttpProtocol {

    @POST("/device/bind")
    FY_CLIENT deviceBind(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/petList")
    FY_CLIENT getDevicePetList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Turning Bluetooth walk on and off uses two paths rather than one call with a flag.
     */
    @POST("/device/openBluetooth")
    FY_CLIENT openBluetooth(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/closeBluetooth")
    FY_CLIENT closeBluetooth(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/getNotice")
    FY_CLIENT getNotice(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/setNotice")
    FY_CLIENT setNotice(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/healthManage")
    FY_CLIENT getHealthManage(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/healthStatus")
    FY_CLIENT getPetHealthStatus(@Tag String tag, @Body FY_CLIENT request);

    /**
     * getPetLocationList reads tracks from /device/locations; the name and the path differ.
     */
    @POST("/device/locations")
    FY_CLIENT getPetLocationList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/sportsHistory")
    FY_CLIENT getSportsHistory(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/stepRanks")
    FY_CLIENT getStepRanks(@Tag String tag, @Body FY_CLIENT request);

    @POST("/device/fence")
    FY_CLIENT setFence(@Tag String tag, @Body FY_CLIENT request);
}
