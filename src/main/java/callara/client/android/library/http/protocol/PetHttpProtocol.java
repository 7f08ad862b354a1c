/*
 * Each pet action is one POST under /pet that sends a FY_CLIENT request and returns a FY_CLIENT
 * answer, with the caller's tag as @Tag. Three groups share the prefix: the pet itself with its
 * breed and food lookups, records with their events, and notices under /pet/notice. The notice
 * paths open, close, finish and reopen a notice, and change its finish time.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Pet, pet record and pet notice endpoints, each posting one FY_CLIENT message.
 */
public interface PetHttpProtocol {

    @POST("/pet/add")
    FY_CLIENT addPet(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/del")
    FY_CLIENT delPet(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/update")
    FY_CLIENT updatePet(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/detail")
    FY_CLIENT getPetDetail(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Races and hot breeds are two separate lookups, /pet/races and /pet/hotBreeds.
     */
    @POST("/pet/races")
    FY_CLIENT getPetRaces(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/hotBreeds")
    FY_CLIENT getHotPetBreeds(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/foods")
    FY_CLIENT getPetFoodList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/foodDetail")
    FY_CLIENT getPetFoodDetail(@Tag String tag, @Body FY_CLIENT request);

    /**
     * getUserRecordList reads /pet/records, although its name speaks of the user and the path does
     * not.
     */
    @POST("/pet/records")
    FY_CLIENT getUserRecordList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/recordAdd")
    FY_CLIENT petRecordAdd(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/recordDel")
    FY_CLIENT petRecordDel(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/events")
    FY_CLIENT petRecordEventList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/notice/history")
    FY_CLIENT petNoticeHistory(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/notice/info")
    FY_CLIENT petNoticeInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/notice/open")
    FY_CLIENT petNoticeOpen(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/notice/close")
    FY_CLIENT petNoticeClose(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/notice/finish")
    FY_CLIENT petNoticeFinish(@Tag String tag, @Body FY_CLIENT request);

    @POST("/pet/notice/reOpen")
    FY_CLIENT petNoticeReOpen(@Tag String tag, @Body FY_CLIENT request);

    /**
     * updateFinishTime sits under /pet/notice like the calls above, though its name leaves out the
     * notice prefix.
     */
    @POST("/pet/notice/updateFinishTime")
    FY_CLIENT updateFinishTime(@Tag String tag, @Body FY_CLIENT request);
}
