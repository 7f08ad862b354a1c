/*
 * Gives the activity screens one Controller per call on HttpServicesStore. Reads go through
 * runDataController with cache keys built from ids, and writes go through runCommandController
 * without cache. Paged lists take pageNextNo and enable caching only for the first page, so a
 * cache entry never stands for a later page. Subscribing and liking have effects once the call
 * returns: subscribe changes the caller's PartyBean and announces it, and the likes announce their
 * new state, both on the common event bus.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.events.SubscribeEvent;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyMainListBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.store.remote.HttpServicesStore;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Singleton for activities (parties): the lists, vote and weekly details, subscribing, voting, and
 * reviews with their replies and likes. Lists are paged by pageNextNo, the time of the last item
 * shown (0 for the first page, the only one cached).
 */
public class PartyController extends BaseControllers {

    /**
     * Holder class, so JVM class initialization creates the single instance once, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final PartyController INSTANCE = new PartyController();
    }

    private PartyController() {
    }

    public static PartyController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looks the store up anew from the given account on every call, so each request uses the store
     * of the account it was made for.
     */
    private static HttpServicesStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpServicesStore.class);
    }

    /** The cards of the activities' main list. */
    public Controller getPartyMainList(final Account account, boolean needCache, Listener<PartyMainListBean> listener) {
        // One unpaged list, so a single cache entry with no key arguments.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PartyMainList"), account, listener,
                new ControllerRunnable<PartyMainListBean>() {
                    @Override
                    public PartyMainListBean run(Controller controller) {
                        return store(account).getPartyMainList(controller.getTag());
                    }
                });
    }

    public Controller getPastWeeklyList(final Account account, boolean needCache, Listener<PartyPastWeeklyListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "PartyPastWeeklyList"), account, listener,
                new ControllerRunnable<PartyPastWeeklyListBean>() {
                    @Override
                    public PartyPastWeeklyListBean run(Controller controller) {
                        return store(account).getPastWeeklyList(controller.getTag());
                    }
                });
    }

    public Controller getAllPartyList(final Account account, boolean needCache, final long pageNextNo, final int pageSize,
                                      Listener<AllPartyListBean> listener) {
        // Example: needCache true with pageNextNo 0 reads and writes the "AllPartyList" entry,
        // while the same call with pageNextNo 1500 turns both flags off and always asks the
        // server. pageSize is not in the key, so first pages of different sizes share one entry.
        boolean cache = needCache && pageNextNo == 0;
        return runDataController(new ControllerCacheParams(cache, cache, "AllPartyList"), account, listener,
                new ControllerRunnable<AllPartyListBean>() {
                    @Override
                    public AllPartyListBean run(Controller controller) {
                        return store(account).getAllPartyList(controller.getTag(), pageNextNo, pageSize);
                    }
                });
    }

    /** The activities the account subscribed to. */
    public Controller getFeedPartyList(final Account account, boolean needCache, final long pageNextNo, final int pageSize,
                                       Listener<FeedPartyListBean> listener) {
        // Same first-page rule as getAllPartyList, with its own key.
        boolean cache = needCache && pageNextNo == 0;
        return runDataController(new ControllerCacheParams(cache, cache, "FeedPartyList"), account, listener,
                new ControllerRunnable<FeedPartyListBean>() {
                    @Override
                    public FeedPartyListBean run(Controller controller) {
                        return store(account).getFeedPartyList(controller.getTag(), pageNextNo, pageSize);
                    }
                });
    }

    public Controller getPartyDetail_3_0(final Account account, boolean needCache, final long partyId, Listener<PartyDetailBean> listener) {
        // One cache entry per partyId.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PartyDetail", partyId), account, listener,
                new ControllerRunnable<PartyDetailBean>() {
                    @Override
                    public PartyDetailBean run(Controller controller) {
                        return store(account).getPartyDetail(controller.getTag(), partyId);
                    }
                });
    }

    public Controller getWeeklyDetail(final Account account, boolean needCache, final long weeklyId, Listener<PartyWeekDetailBean> listener) {
        // One cache entry per weeklyId.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PartyWeeklyDetail", weeklyId), account, listener,
                new ControllerRunnable<PartyWeekDetailBean>() {
                    @Override
                    public PartyWeekDetailBean run(Controller controller) {
                        return store(account).getWeeklyDetail(controller.getTag(), weeklyId);
                    }
                });
    }

    public Controller subscribe(final Account account, final PartyBean party, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).subscribe(controller.getTag(), party.id);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // super runs first; then the bean is changed in place, so the screen holding it
                // and every SubscribeEvent subscriber see the same object marked as subscribed.
                // The Boolean result is not checked.
                super.onPostRun(controller, result);
                party.isSubscribe = 1;
                EventBusUtil.getInstance().getCommonEventBus().post(new SubscribeEvent(party));
            }
        });
    }

    /** Votes for the item choiceItemId of a vote activity. */
    public Controller support(final Account account, final long partyId, final long choiceItemId, Listener<Boolean> listener) {
        // Nothing here updates a bean or posts an event after a vote.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).support(controller.getTag(), partyId, choiceItemId);
            }
        });
    }

    public Controller getReviewList(final Account account, boolean needCache, final long partyId, final int type, final long pageNextNo,
                                    final int pageSize, Listener<GetPartyReviewListBean> listener) {
        boolean cache = needCache && pageNextNo == 0;
        // Keyed by party and type but not by pageSize, and cached only for the first page.
        return runDataController(new ControllerCacheParams(cache, cache, "PartyReviewList", partyId, type), account, listener,
                new ControllerRunnable<GetPartyReviewListBean>() {
                    @Override
                    public GetPartyReviewListBean run(Controller controller) {
                        return store(account).getPartyReviewList(controller.getTag(), partyId, type, pageNextNo, pageSize);
                    }
                });
    }

    public Controller review(Account account, long partyId, int type, String content, Listener<ReviewPartyBean> listener) {
        // Zeros for toReviewId and atUid make this a top-level review.
        return review(account, partyId, type, 0, 0, content, listener);
    }

    /** Answers the review toReviewId of the user atUid (both 0 for a new review). */
    public Controller review(final Account account, final long partyId, final int type, final long toReviewId, final long atUid,
                             final String content, Listener<ReviewPartyBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
            @Override
            public ReviewPartyBean run(Controller controller) {
                // The store takes content before the two ids, unlike the order of this method's
                // parameters.
                return store(account).review(controller.getTag(), partyId, type, content, toReviewId, atUid);
            }
        });
    }

    public Controller getPartyReviewInfo(final Account account, final long reviewId, final int partyType, final long partyId,
                                         Listener<PartyReviewBean> listener) {
        // Always caches, as there is no needCache argument; the key holds only reviewId, so
        // partyType and partyId do not split the entry.
        return runDataController(new ControllerCacheParams(true, true, "PartyReviewInfo", reviewId), account, listener,
                new ControllerRunnable<PartyReviewBean>() {
                    @Override
                    public PartyReviewBean run(Controller controller) {
                        return store(account).getPartyReviewInfo(controller.getTag(), reviewId, partyType, partyId);
                    }
                });
    }

    public Controller getPartyReviewReptyList(final Account account, boolean needCache, final long reviewId, final int partyType,
                                              final long pageNextNo, final int pageNum, final int pageSize,
                                              Listener<GetPartyReviewReptyListBean> listener) {
        // Both pageNextNo and pageNum go to the server, but only pageNextNo 0 enables caching; the
        // key is reviewId alone.
        boolean cache = needCache && pageNextNo == 0;
        return runDataController(new ControllerCacheParams(cache, cache, "PartyReviewReplyList", reviewId), account, listener,
                new ControllerRunnable<GetPartyReviewReptyListBean>() {
                    @Override
                    public GetPartyReviewReptyListBean run(Controller controller) {
                        return store(account).getPartyReviewReplyList(controller.getTag(), reviewId, partyType, pageNextNo, pageNum, pageSize);
                    }
                });
    }

    /** type 1 replies to the review, 2 to the reply replyId of the user atUid. */
    public Controller reply(final Account account, final long partyId, final int partyType, final long reviewId, final int type,
                            final long atUid, final long replyId, final String content, Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
            @Override
            public IdBean run(Controller controller) {
                // Every argument passes through unchanged; reviewId is the review being answered,
                // whichever the type.
                return store(account).reply(controller.getTag(), partyId, partyType, reviewId, type, atUid, replyId, content);
            }
        });
    }

    public Controller likeReview(Account account, long partyId, int type, long reviewId, Listener<Boolean> listener) {
        // Shares its runnable with unlikeReview through like, which takes the store call and the
        // event flag from one boolean.
        return like(account, partyId, type, reviewId, true, listener);
    }

    public Controller unlikeReview(Account account, long partyId, int type, long reviewId, Listener<Boolean> listener) {
        return like(account, partyId, type, reviewId, false, listener);
    }

    private Controller like(final Account account, final long partyId, final int type, final long reviewId, final boolean like,
                            Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                HttpServicesStore store = store(account);
                // like picks between the two store calls, which take the same arguments.
                return like ? store.likeReview(controller.getTag(), partyId, type, reviewId)
                        : store.unlikeReview(controller.getTag(), partyId, type, reviewId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted after super.onPostRun; it carries the requested state, not the Boolean
                // result.
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, like));
            }
        });
    }
}
