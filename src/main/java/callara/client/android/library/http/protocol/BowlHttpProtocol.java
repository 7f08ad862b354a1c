/*
 * Maps each call to one POST path under /bowl: an FY_CLIENT request goes in the body and the
 * method returns the FY_CLIENT reply, so callers build and read the protobuf themselves. The
 * String argument is passed through @Tag, not sent in the body, and every method has the same
 * shape.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Smart bowl endpoints on the Device host: binding, the pets with a bowl, settings, the weighing
 * records synced from the bowls and what the server works out of them.
 */
public interface BowlHttpProtocol {

    @POST("/bowl/bind")
    FY_CLIENT bind(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Uses its own path rather than a flag in the bind request.
     */
    @POST("/bowl/cancelBind")
    FY_CLIENT cancelBind(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Named getDevicePetList but posts to /bowl/petList.
     */
    @POST("/bowl/petList")
    FY_CLIENT getDevicePetList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/getSetting")
    FY_CLIENT getSetting(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/setSetting")
    FY_CLIENT setSetting(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/getFeedSetting")
    FY_CLIENT getFeedSetting(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Feed settings have their own get and set paths, apart from getSetting and setSetting.
     */
    @POST("/bowl/setFeedSetting")
    FY_CLIENT setFeedSetting(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/feedGuide")
    FY_CLIENT getFeedGuide(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/dailyStatistics")
    FY_CLIENT getDailyStatistics(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/uploadElectricity")
    FY_CLIENT uploadElectricity(@Tag String tag, @Body FY_CLIENT request);

    @POST("/bowl/uploadRecords")
    FY_CLIENT uploadRecords(@Tag String tag, @Body FY_CLIENT request);
}
