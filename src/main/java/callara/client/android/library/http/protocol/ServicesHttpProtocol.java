/*
 * Each call is one POST that sends a FY_CLIENT request and returns a FY_CLIENT answer, with the
 * caller's tag as @Tag; the interface keeps no state. Paths fall under six prefixes. /services
 * covers pet tools, apps, games, nearby lists, knowledge and medicines, and /adopt, /mate, /city,
 * /help and /tally each group list, detail, publish and delete calls for their own kind of item.
 * Method names do not always match paths, so search by path when tracing a call to the server.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Services endpoints (pet tools, apps and games, nearby, adopt, mate, city shops, expert help, tally), each posting one FY_CLIENT message.
 */
public interface ServicesHttpProtocol {

    @POST("/services/petIntroduce")
    FY_CLIENT getPetIntroduce(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/diseases")
    FY_CLIENT getDiseaseList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * weightTest and ageConvert post to the server, so these tools get their answers from there
     * and need a network round trip.
     */
    @POST("/services/weightTest")
    FY_CLIENT weightTest(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/ageConvert")
    FY_CLIENT ageConvert(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/apps")
    FY_CLIENT getAppList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/games")
    FY_CLIENT getGameList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Games have two list paths, /services/games and /services/fineGames, plus a single-game call
     * at /services/gameDetail.
     */
    @POST("/services/fineGames")
    FY_CLIENT getFineGameList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/gameDetail")
    FY_CLIENT getGameDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/nearPets")
    FY_CLIENT getNearPets(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/nearUsers")
    FY_CLIENT getNearUsers(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/knowledge")
    FY_CLIENT getKnowledgeList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * getMedicineCalculate is a calculation at /services/medicineCalculate, even though its name
     * starts with get.
     */
    @POST("/services/medicineCalculate")
    FY_CLIENT getMedicineCalculate(@Tag String tag, @Body FY_CLIENT request);

    @POST("/services/medicines")
    FY_CLIENT getMedicineList(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Adopt calls start here, under /adopt rather than /services.
     */
    @POST("/adopt/list")
    FY_CLIENT getAdoptList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/detail")
    FY_CLIENT getAdoptDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/publish")
    FY_CLIENT publishAdopt(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/update")
    FY_CLIENT updateAdopt(@Tag String tag, @Body FY_CLIENT request);

    /**
     * adoptUpdateStatus has its own path, /adopt/updateStatus, apart from the full update at
     * /adopt/update.
     */
    @POST("/adopt/updateStatus")
    FY_CLIENT adoptUpdateStatus(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/published")
    FY_CLIENT getAdoptPublishedList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/reviews")
    FY_CLIENT getAdoptReviewList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/review")
    FY_CLIENT adoptReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/adopt/delReview")
    FY_CLIENT adoptDelReview(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Mate calls sit under /mate: a list, publish, the user's published list and a detail, with no
     * update or delete path in this interface.
     */
    @POST("/mate/list")
    FY_CLIENT getMateList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/mate/publish")
    FY_CLIENT publishMate(@Tag String tag, @Body FY_CLIENT request);

    @POST("/mate/published")
    FY_CLIENT getMatePublishedList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/mate/detail")
    FY_CLIENT getMateDetail(@Tag String tag, @Body FY_CLIENT request);

    /**
     * City shop calls sit under /city: categories, businesses, search and one business's info.
     */
    @POST("/city/categories")
    FY_CLIENT getCityCategoryList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/city/businesses")
    FY_CLIENT getBusinessList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/city/search")
    FY_CLIENT searchBusiness(@Tag String tag, @Body FY_CLIENT request);

    @POST("/city/business")
    FY_CLIENT getBusinessInfo(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Expert help calls sit under /help and cover categories, experts, help items, reviews and
     * replies. Help items, reviews and replies each have their own delete path.
     */
    @POST("/help/categories")
    FY_CLIENT getHelpCategoryList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/experts")
    FY_CLIENT getExpertList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/expert")
    FY_CLIENT getExpertDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/detail")
    FY_CLIENT getHelpDetail(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/relative")
    FY_CLIENT getRelativeHelpList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/list")
    FY_CLIENT getHelpList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/search")
    FY_CLIENT searchHelpList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/publish")
    FY_CLIENT publishHelp(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/delete")
    FY_CLIENT deleteHelp(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/reviews")
    FY_CLIENT getHelpReviewList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/review")
    FY_CLIENT reviewHelp(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/reviewInfo")
    FY_CLIENT getHelpReviewInfo(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/deleteReview")
    FY_CLIENT deleteHelpReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/replies")
    FY_CLIENT getHelpReviewReplyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/reply")
    FY_CLIENT replyHelp(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/deleteReply")
    FY_CLIENT deleteHelpReply(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Marking a review useful and undoing it are two paths, /help/useful and /help/cancelUseful,
     * rather than one call with a flag.
     */
    @POST("/help/useful")
    FY_CLIENT usefulReview(@Tag String tag, @Body FY_CLIENT request);

    @POST("/help/cancelUseful")
    FY_CLIENT cancelUsefulReview(@Tag String tag, @Body FY_CLIENT request);

    /**
     * Tally calls sit under /tally: adding a category, a summary report, the category list, and
     * adding, listing and deleting entries.
     */
    @POST("/tally/addCategory")
    FY_CLIENT addTallyCategory(@Tag String tag, @Body FY_CLIENT request);

    /**
     * tallySummaryReport posts to /tally/summary; the word report is not in the path.
     */
    @POST("/tally/summary")
    FY_CLIENT tallySummaryReport(@Tag String tag, @Body FY_CLIENT request);

    @POST("/tally/categories")
    FY_CLIENT getTallyCategories(@Tag String tag, @Body FY_CLIENT request);

    @POST("/tally/add")
    FY_CLIENT addTally(@Tag String tag, @Body FY_CLIENT request);

    @POST("/tally/list")
    FY_CLIENT getTallyList(@Tag String tag, @Body FY_CLIENT request);

    @POST("/tally/delete")
    FY_CLIENT deleteTally(@Tag String tag, @Body FY_CLIENT request);
}
