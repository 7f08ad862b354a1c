/*
 * Declares the services requests as annotated interface methods with no ProtocolHost, split among
 * three protocol classes. ServicesHttpProtocol takes the pet tools, apps, games, nearby, adopt,
 * mate, shop, help and tally calls; PartyHttpProtocol takes the activity calls; ShopHttpProtocol
 * takes tasks, coins and pay orders. Every method takes a ProtocolTag String first and sends its
 * other arguments under their ProtocolParam names. Lists page by pageNum and pageSize, by a time
 * value with pageSize, or by a pageNextNo id with pageSize, and a caller must keep the cursor its
 * method takes. Publish calls answer an IdBean.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.http.bean.GetExchangeHistoryListBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyMainListBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.http.protocol.PartyHttpProtocol;
import callara.client.android.library.http.protocol.ServicesHttpProtocol;
import callara.client.android.library.http.protocol.ShopHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Services requests (pet tools, apps and games, nearby, adopt and mate, city shops, expert help,
 * tally, activities, coin tasks and pay orders), sent on the Biz host. Coordinates are degrees
 * times one million.
 */
public interface HttpServicesStore {

    /**
     * breedId is a long, the same type addPet and the adopt and mate filters use.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    PetIntroduceBean getPetIntroduce(@ProtocolTag String tag, @ProtocolParam(name = "breedId") long breedId);

    /**
     * raceId is a long here, while HttpPetStore's getHotPetBreeds and getPetFoodList take raceId
     * as an int, so an int a caller holds is widened.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetDiseasesBean getDiseaseList(@ProtocolTag String tag, @ProtocolParam(name = "raceId") long raceId);

    /**
     * weight is an int, so it cannot carry a fraction of whatever unit the server reads it in;
     * petType, gender and month are ints too.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    WeightTestBean weightTest(@ProtocolTag String tag, @ProtocolParam(name = "petType") int petType,
            @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "gender") int gender,
            @ProtocolParam(name = "month") int month, @ProtocolParam(name = "weight") int weight);

    /**
     * petType, bodySize and petAge all go as ints, and the result comes back in AgeConvertBean.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    AgeConvertBean ageConvert(@ProtocolTag String tag, @ProtocolParam(name = "petType") int petType,
            @ProtocolParam(name = "bodySize") int bodySize, @ProtocolParam(name = "petAge") int petAge);

    /**
     * Paged by a time value and pageSize rather than a page number; getGameList below takes the
     * same pair.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetAppsBean getAppList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Answers GetGamesBean, the same bean getFineGameList answers, though the two page
     * differently.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetGamesBean getGameList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * The only game list paged by pageNum; getGameList takes a time value instead.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetGamesBean getFineGameList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * id is sent under the plain name "id", the same key the party detail calls use for a
     * different kind of id.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GameDetailBean getGameDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * lat and lng are longs in degrees times one million, so a latitude of 31.23 degrees is sent
     * as lat 31230000. gender, breedId and raceId carry no autoFilter here, unlike the same
     * filters in getAdoptList and getMateList.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    NearPetListBean getNearPets(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "lat") long lat,
            @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "gender") int gender,
            @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "raceId") long raceId);

    /**
     * Takes the paging and scaled position of getNearPets without its pet filters.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    NearUserListBean getNearUsers(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "lat") long lat,
            @ProtocolParam(name = "lng") long lng);

    /**
     * No parameter besides the tag, so the knowledge list is one fixed request.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    KnowledgeListBean getKnowledgeList(@ProtocolTag String tag);

    /**
     * adultDosage is the only float parameter in this interface, while weight and type are ints.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    MedicineCalculateBean getMedicineCalculate(@ProtocolTag String tag, @ProtocolParam(name = "weight") int weight,
            @ProtocolParam(name = "type") int type, @ProtocolParam(name = "adultDosage") float adultDosage);

    /**
     * type is an int sent under the same "type" key that getMedicineCalculate uses.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    MedicineListBean getMedicineList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type);

    /** Adopt and mate lists are filtered by city (or province) and pet; sortType 1 sorts by distance, others by time. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetAdoptListBean getAdoptList(@ProtocolTag String tag, @ProtocolParam(name = "cityId", autoFilter = true) int cityId,
            @ProtocolParam(name = "provinceId", autoFilter = true) int provinceId,
            @ProtocolParam(name = "breedId", autoFilter = true) long breedId,
            @ProtocolParam(name = "raceId", autoFilter = true) long raceId,
            @ProtocolParam(name = "gender", autoFilter = true) int gender, @ProtocolParam(name = "sortType") int sortType,
            @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Takes the same filters, sort and paging as getAdoptList, with autoFilter on the same five
     * fields; only the request and the answer bean differ.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetMateListBean getMateList(@ProtocolTag String tag, @ProtocolParam(name = "cityId", autoFilter = true) int cityId,
            @ProtocolParam(name = "provinceId", autoFilter = true) int provinceId,
            @ProtocolParam(name = "breedId", autoFilter = true) long breedId,
            @ProtocolParam(name = "raceId", autoFilter = true) long raceId,
            @ProtocolParam(name = "gender", autoFilter = true) int gender, @ProtocolParam(name = "sortType") int sortType,
            @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Looks up one adopt post by its long adoptId.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetAdoptDetailBean getAdoptDetail(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId);

    /**
     * Publishes an adopt post for a petId, with imageUrls as one List of strings under a single
     * name. The position uses the same scaled lat and lng as the lists.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    IdBean publishAdopt(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId,
            @ProtocolParam(name = "sterilization") int sterilization, @ProtocolParam(name = "immunity") int immunity,
            @ProtocolParam(name = "inDisinfestation") int inDisinfestation, @ProtocolParam(name = "introduce") String introduce,
            @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "content") String content,
            @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat,
            @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "address") String address);

    /**
     * Takes the same fields as publishAdopt but keys the post by adoptId instead of petId, so this
     * call has no way to change the pet of a post.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    IdBean updateAdopt(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId,
            @ProtocolParam(name = "sterilization") int sterilization, @ProtocolParam(name = "immunity") int immunity,
            @ProtocolParam(name = "inDisinfestation") int inDisinfestation, @ProtocolParam(name = "introduce") String introduce,
            @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "content") String content,
            @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat,
            @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "address") String address);

    /** type 1 normal, 2 adopted, 3 deleted. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean adoptUpdateStatus(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId,
            @ProtocolParam(name = "type") int type);

    /**
     * No parameters; answers a PetListBean, the same bean getMatePublishedList answers.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    PetListBean getAdoptPublishedList(@ProtocolTag String tag);

    /**
     * Pages an adopt post's reviews by a time value and pageSize.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    AdoptMateReviewListBean getAdoptReviewList(@ProtocolTag String tag, @ProtocolParam(name = "adoptId") long adoptId,
            @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * type comes first here, before adoptId; atUid and toReviewId carry autoFilter, as the reply
     * fields of the party review call do.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    AdoptMateReviewResultBean adoptReview(@ProtocolTag String tag, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "adoptId") long adoptId, @ProtocolParam(name = "content") String content,
            @ProtocolParam(name = "atUid", autoFilter = true) long atUid,
            @ProtocolParam(name = "toReviewId", autoFilter = true) long toReviewId);

    /**
     * Deletes by reviewId alone, without the adoptId.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean adoptDelReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * A mate post takes only the pet, pictures, text and place, with none of the sterilization,
     * immunity and disinfestation fields of publishAdopt.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    IdBean publishMate(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId,
            @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "content") String content,
            @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat,
            @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "address") String address);

    /**
     * No parameters; shares PetListBean with getAdoptPublishedList.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    PetListBean getMatePublishedList(@ProtocolTag String tag);

    /**
     * Looks up a mate post by its long mateId.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetMateDetailBean getMateDetail(@ProtocolTag String tag, @ProtocolParam(name = "mateId") long mateId);

    /**
     * Takes a city and a scaled position, with no paging.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    CityCategoryListBean getCityCategoryList(@ProtocolTag String tag, @ProtocolParam(name = "cityId") int cityId,
            @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng);

    /**
     * categoryId is a long here while cityId is an int; paged by pageNum.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    BusinessListBean getBusinessList(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") long categoryId,
            @ProtocolParam(name = "cityId") int cityId, @ProtocolParam(name = "lat") long lat,
            @ProtocolParam(name = "lng") long lng, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Same city, position and paging as getBusinessList, with a keyword in place of categoryId;
     * both answer BusinessListBean.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    BusinessListBean searchBusiness(@ProtocolTag String tag, @ProtocolParam(name = "cityId") int cityId,
            @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng,
            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize,
            @ProtocolParam(name = "keyword") String keyword);

    /**
     * Looks up one business by a long id under the key "id".
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    CityBusinessInfoBean getBusinessInfo(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * No parameter besides the tag.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    CategoryListBean getHelpCategoryList(@ProtocolTag String tag);

    /**
     * type is an int filter on the experts, and the list is paged by pageNum.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    ExpertListBean getExpertList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * An expert is keyed by uid, a user id, not by a separate expert id.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    ExpertBean getExpertDetail(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * Looks up one question by its long helpId.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    ExpertHelpBean getHelpDetail(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    /**
     * Keyed by one question's helpId and takes no paging.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetExpertHelpListBean getRelativeHelpList(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    /** Questions of the category type (0 all), latest answered first, older than time (0 the first page). */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetExpertHelpListBean getHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Searches questions by keyword with pageNum paging, unlike getHelpList's time cursor; both
     * answer GetExpertHelpListBean.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetExpertHelpListBean searchHelpList(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword,
            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * petId alone carries autoFilter, while type, title, content and imageUrls do not.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    IdBean publishHelp(@ProtocolTag String tag, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "title") String title, @ProtocolParam(name = "content") String content,
            @ProtocolParam(name = "imageUrls") List<String> imageUrls,
            @ProtocolParam(name = "petId", autoFilter = true) long petId);

    /**
     * Deletes a question by helpId and answers a primitive boolean.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean deleteHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    /** Paged by time: the reviewTime of the last review shown, 0 for the first page. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetExpertHelpReviewListBean getHelpReviewList(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId,
            @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * A review carries only text, with no images and no reply target.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    ReviewHelpBean reviewHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId,
            @ProtocolParam(name = "content") String content);

    /**
     * Needs both reviewId and helpId, so a review is named within its question.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetHelpReviewInfoBean getHelpReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId,
            @ProtocolParam(name = "helpId") long helpId);

    /**
     * Deletes by reviewId alone.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean deleteHelpReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Replies to one review are paged by a time value and pageSize.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    GetExpertHelpReviewReplyListBean getHelpReviewReplyList(@ProtocolTag String tag,
            @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "time") long time,
            @ProtocolParam(name = "pageSize") int pageSize);

    /** type 1 replies to the review, 2 to the reply replyId of the user atUid. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    ReviewHelpBean replyHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId,
            @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "atUid", autoFilter = true) long atUid,
            @ProtocolParam(name = "replyId", autoFilter = true) long replyId, @ProtocolParam(name = "content") String content);

    /**
     * Deletes a reply by replyId alone, without the review or question.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean deleteHelpReply(@ProtocolTag String tag, @ProtocolParam(name = "replyId") long replyId);

    /**
     * Marks a review useful by reviewId; cancelUsefulReview takes the same single id.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean usefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * The undo of usefulReview, sent as its own request.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean cancelUsefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Creates a category from its name alone and answers a TallyCategoryBean.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    TallyCategoryBean addTallyCategory(@ProtocolTag String tag, @ProtocolParam(name = "name") String name);

    /** date is "yyyy" for a year or "yyyyMM" for a month. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    TallyReportListBean tallySummaryReport(@ProtocolTag String tag, @ProtocolParam(name = "date") String date);

    /** The categories an entry can be booked under: the common ones and the user's own. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    TallyCategoryListBean getTallyCategories(@ProtocolTag String tag);

    /** money is in cents; url is the uploaded picture or null. Answers the booked entry. */
    @ProtocolClazz(ServicesHttpProtocol.class)
    TallyBean addTally(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") long categoryId, @ProtocolParam(name = "money") long money,
                       @ProtocolParam(name = "content") String content, @ProtocolParam(name = "url") String url,
                       @ProtocolParam(name = "createTime") long createTime);

    /** The user's entries, newest first, booked before time (0 for the first page). */
    @ProtocolClazz(ServicesHttpProtocol.class)
    TallyListBean getTallyList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Deletes one entry by the id sent as tallybookId.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    boolean deleteTally(@ProtocolTag String tag, @ProtocolParam(name = "tallybookId") long tallybookId);

    /**
     * No parameter besides the tag.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyMainListBean getPartyMainList(@ProtocolTag String tag);

    /**
     * No parameter besides the tag.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyPastWeeklyListBean getPastWeeklyList(@ProtocolTag String tag);

    /** Party lists are paged by pageNextNo: the id of the last activity shown, 0 for the first page. */
    @ProtocolClazz(PartyHttpProtocol.class)
    AllPartyListBean getAllPartyList(@ProtocolTag String tag, @ProtocolParam(name = "pageNextNo") long pageNextNo,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Paged by pageNextNo like getAllPartyList, so after a page whose last activity has id 57 the
     * next call passes pageNextNo 57.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    FeedPartyListBean getFeedPartyList(@ProtocolTag String tag, @ProtocolParam(name = "pageNextNo") long pageNextNo,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Looks up an activity by a long id under the key "id".
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyDetailBean getPartyDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Keyed by id like getPartyDetail, but answers a PartyWeekDetailBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyWeekDetailBean getWeeklyDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * Takes only the activity id.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean subscribe(@ProtocolTag String tag, @ProtocolParam(name = "id") long id);

    /**
     * itemId names an item within the activity id, and both are needed.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean support(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "itemId") long itemId);

    /** Reviews of an activity of the type given (1 weekly, 4 vote, ...), paged by time. */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewListBean getPartyReviewList(@ProtocolTag String tag, @ProtocolParam(name = "id") long id,
            @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time,
            @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * id and type together name the activity, as in getPartyReviewList; toReviewId and atUid carry
     * autoFilter.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "content") String content,
            @ProtocolParam(name = "toReviewId", autoFilter = true) long toReviewId,
            @ProtocolParam(name = "atUid", autoFilter = true) long atUid);

    /**
     * Takes reviewId first, then the type and id that name the activity.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyReviewBean getPartyReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId,
            @ProtocolParam(name = "type") int type, @ProtocolParam(name = "id") long id);

    /**
     * The only call here that sends both a time value and pageNum alongside pageSize.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewReptyListBean getPartyReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId,
            @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time,
            @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * replyType is separate from type, which names the kind of activity as in the other party
     * calls; atUid and replyId carry autoFilter.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    IdBean reply(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "replyType") int replyType,
            @ProtocolParam(name = "atUid", autoFilter = true) long atUid,
            @ProtocolParam(name = "replyId", autoFilter = true) long replyId, @ProtocolParam(name = "content") String content);

    /**
     * Shares its name with HttpNewsStore.likeReview but takes id and type as well as reviewId, so
     * a party review is named within its activity.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * Takes the same id, type and reviewId triple as likeReview above.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "id") long id, @ProtocolParam(name = "type") int type,
            @ProtocolParam(name = "reviewId") long reviewId);

    /**
     * No parameter besides the tag.
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetScoreTaskListBean getUserTaskStatusList(@ProtocolTag String tag);

    /**
     * Sends the code as given under "code" and answers a primitive boolean.
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    boolean useInviteCode(@ProtocolTag String tag, @ProtocolParam(name = "code") String code);

    /** The caller's coin records, newest first: coins earned by tasks and spent on exchanges. */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetExchangeHistoryListBean getExchangeHistory(@ProtocolTag String tag);

    /**
     * No parameter besides the tag.
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetDiamondListBean getDiamondList(@ProtocolTag String tag);

    /** payType 1 Alipay, 2 WeChat, 3 Unicom; the Unicom order answers a page to show instead of a token. */
    @ProtocolClazz(ShopHttpProtocol.class)
    PrepaymentBean createPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId,
            @ProtocolParam(name = "payType") int payType);

    /**
     * ProtocolMethod gives createPayOrder as the request name, the same name as the method above,
     * and the parameters match. Only the answer type differs, UnicomPayBean instead of
     * PrepaymentBean, which fits the createPayOrder note that a Unicom order answers a page.
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    @ProtocolMethod("createPayOrder")
    UnicomPayBean createUnicomPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId,
            @ProtocolParam(name = "payType") int payType);
}
