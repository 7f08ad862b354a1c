/*
 * Declares the pet requests as annotated interface methods that all name PetHttpProtocol and carry
 * no ProtocolHost. Each takes a ProtocolTag String first and sends its other arguments under their
 * ProtocolParam names. A pet is created with addPet, and the detail, record and notice calls then
 * address it by its petId. Notices are further keyed by type, so the open, close, finish, reopen
 * and finish-time calls for one notice must all pass the same petId and type pair. updatePet alone
 * sends a ready-made body in place of named parameters.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.protocol.PetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Pet, pet record and pet notice requests, sent through PetHttpProtocol on the Biz host. Dates are
 * "yyyy-MM-dd" strings; times are milliseconds.
 */
public interface HttpPetStore {

    /** Answers the new pet as the server keeps it. */
    @ProtocolClazz(PetHttpProtocol.class)
    PetBean addPet(@ProtocolTag String tag, @ProtocolParam(name = "name") String name, @ProtocolParam(name = "icon") String icon,
                   @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "breedId") long breedId,
                   @ProtocolParam(name = "birthday") String birthday, @ProtocolParam(name = "goHomeTime") String goHomeTime);

    /**
     * Answers a primitive boolean, while petNoticeOpen, petNoticeClose and updateFinishTime answer
     * a boxed Boolean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean delPet(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /** changes is a JSON object with "petId" and the PetBean fields to set (breedId, foodId, weight for the others); answers the pet as changed. */
    @ProtocolClazz(PetHttpProtocol.class)
    PetBean updatePet(@ProtocolTag String tag, @ProtocolBodyParam String changes);

    /**
     * Answers a GetPetDetailBean, a different bean from the PetBean that addPet and updatePet
     * answer.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetDetailBean getPetDetail(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * Takes no parameter besides the tag; getHotPetBreeds and getPetFoodList below each take a
     * raceId as an int.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetRacesBean getPetRaces(@ProtocolTag String tag);

    /**
     * raceId is an int here, while breedId in addPet is a long.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetHotPetBreedsBean getHotPetBreeds(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId);

    /**
     * Keyed by the same int raceId as getHotPetBreeds, with no paging.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetFoodListBean getPetFoodList(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId);

    /**
     * foodId is an int, and the answer is a single PetFoodBean rather than a list bean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetFoodBean getPetFoodDetail(@ProtocolTag String tag, @ProtocolParam(name = "foodId") int foodId);

    /** Paged by time: the createTime of the last record shown, 0 for the first page. */
    @ProtocolClazz(PetHttpProtocol.class)
    GetUserRecordListBean getUserRecordList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId,
                                            @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time);

    /** type is PetRecordBean.TYPE_TEXT or TYPE_EVENT; icon is the event's icon (null for text). */
    @ProtocolClazz(PetHttpProtocol.class)
    PetRecordBean petRecordAdd(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type,
                               @ProtocolParam(name = "content") String content, @ProtocolParam(name = "icon") String icon);

    /**
     * Needs both petId and recordId, so a record is named within its pet rather than by its
     * recordId alone.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    boolean petRecordDel(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "recordId") long recordId);

    /**
     * Takes only the petId with no paging, unlike getUserRecordList.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    PetEventListBean petRecordEventList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId);

    /**
     * Takes the same petId and type pair as petNoticeInfo and answers the same
     * GetPetNoticeHistoryBean; only the request named differs.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeHistory(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type);

    /**
     * Shares its parameters and answer bean with petNoticeHistory above.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeInfo(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type);

    /**
     * Opening a notice sends its whole schedule in one call, with lastTime and nextTime in
     * milliseconds and noticeDay, immuneStage and immuneBrand as ints. The answer is a boxed
     * Boolean, so unboxing a null answer into boolean throws NullPointerException.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean petNoticeOpen(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type,
                          @ProtocolParam(name = "immuneStage") int immuneStage, @ProtocolParam(name = "immuneBrand") int immuneBrand,
                          @ProtocolParam(name = "lastTime") long lastTime, @ProtocolParam(name = "nextTime") long nextTime,
                          @ProtocolParam(name = "noticeDay") int noticeDay);

    /**
     * Takes only the petId and type pair that keys petNoticeOpen, and also answers a boxed
     * Boolean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean petNoticeClose(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type);

    /**
     * Answers a GetPetNoticeHistoryBean rather than a Boolean, the same bean petNoticeHistory
     * answers.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeFinish(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type);

    /**
     * Same parameters and answer bean as petNoticeFinish.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    GetPetNoticeHistoryBean petNoticeReOpen(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type);

    /**
     * time is in milliseconds, and the notice is named by petId and type like the other notice
     * calls.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    Boolean updateFinishTime(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type,
                             @ProtocolParam(name = "time") long time);
}
