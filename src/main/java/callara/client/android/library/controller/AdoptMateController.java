/*
 * Every public method builds a Controller for the caller's Listener around one HttpServicesStore
 * call, with the store taken from the account. Reads go through runDataController with
 * ControllerCacheParams naming a cache key, and actions go through runCommandController without
 * one. List requests first save the filter place in AdoptMatePreferencesStore. Status changes and
 * review deletions post an event on the common event bus after the run. The three publishing
 * methods share publishWithImages, which uploads through ImagesUploader before it calls the store.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.local.sharepre.utils.AdoptMatePreferencesStore;
import callara.client.android.library.store.remote.HttpServicesStore;

import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Singleton for adoption and mating posts: the lists (remembering the place each was last filtered
 * by), details, publishing with images, status changes and reviews.
 */
public class AdoptMateController extends BaseControllers {

    /** AdoptDetailActivity deletes a post through adoptUpdateStatus with this type. */
    private static final int STATUS_DELETE = 3;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built once and
     * lazily, even when several threads call it together.
     */
    private static class SingletonHolder {
        public static final AdoptMateController INSTANCE = new AdoptMateController();
    }

    /**
     * Private so that getInstance is the only way to reach the instance.
     */
    private AdoptMateController() {
    }

    public static AdoptMateController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looks the store up from the account on each call, so every request uses the store of the
     * account it was given.
     */
    private static HttpServicesStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpServicesStore.class);
    }

    /**
     * Builds the place to remember for the list filters; lat and lng arrive in millionths of a
     * degree and are divided by 1E6, so 39904200 becomes 39.9042.
     */
    private static ClientLocation filterLocation(int cityId, String cityName, int provinceId, String provinceName, long lat, long lng) {
        ClientLocation location = new ClientLocation();
        location.cityId = cityId;
        location.cityName = cityName;
        location.provinceId = provinceId;
        location.provinceName = provinceName;
        location.latitude = lat / 1E6;
        location.longitude = lng / 1E6;
        return location;
    }

    /** Only the first page is cached; the place filtered by is kept for the next visit. */
    public Controller getAdoptPetsList(final Account account, boolean needCache, final int cityId, String cityName, final int provinceId,
                                       String provinceName, final long breedId, final long raceId, final int gender, final int sortType,
                                       final long lat, final long lng, final int pageNum, final int pageSize, long pageNextNo,
                                       Listener<GetAdoptListBean> listener) {
        // Saved before the request runs, so the place is kept even if the request later fails or
        // is cancelled.
        AdoptMatePreferencesStore.saveAdoptLastFillterLocation(account, filterLocation(cityId, cityName, provinceId, provinceName, lat, lng));
        // pageNum 0 or 1 counts as the first page; page 2 and later pass false to both cache
        // switches.
        boolean cache = needCache && pageNum <= 1;
        // The key is built from the filters only, not from lat, lng, the page or the place names.
        return runDataController(new ControllerCacheParams(cache, cache, "AdoptList", cityId, provinceId, breedId, raceId, gender, sortType),
                account, listener, new ControllerRunnable<GetAdoptListBean>() {
                    @Override
                    public GetAdoptListBean run(Controller controller) {
                        // The position is passed on to the store unchanged, still in millionths.
                        return store(account).getAdoptList(controller.getTag(), cityId, provinceId, breedId, raceId, gender, sortType, lat, lng,
                                pageNum, pageSize);
                    }
                });
    }

    /**
     * Same flow as getAdoptPetsList, with the place saved as the mating filter and the cache key
     * "MateList".
     */
    public Controller getMatePetsList(final Account account, boolean needCache, final int cityId, String cityName, final int provinceId,
                                      String provinceName, final long breedId, final long raceId, final int gender, final int sortType,
                                      final long lat, final long lng, final int pageNum, final int pageSize, long pageNextNo,
                                      Listener<GetMateListBean> listener) {
        AdoptMatePreferencesStore.saveMateLastFillterLocation(account, filterLocation(cityId, cityName, provinceId, provinceName, lat, lng));
        boolean cache = needCache && pageNum <= 1;
        return runDataController(new ControllerCacheParams(cache, cache, "MateList", cityId, provinceId, breedId, raceId, gender, sortType),
                account, listener, new ControllerRunnable<GetMateListBean>() {
                    @Override
                    public GetMateListBean run(Controller controller) {
                        return store(account).getMateList(controller.getTag(), cityId, provinceId, breedId, raceId, gender, sortType, lat, lng,
                                pageNum, pageSize);
                    }
                });
    }

    /**
     * The key includes adoptId, so the details of different posts use different keys.
     */
    public Controller getAdoptDetail(final Account account, boolean needCache, final long adoptId, Listener<GetAdoptDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "AdoptDetail", adoptId), account, listener,
                new ControllerRunnable<GetAdoptDetailBean>() {
                    @Override
                    public GetAdoptDetailBean run(Controller controller) {
                        return store(account).getAdoptDetail(controller.getTag(), adoptId);
                    }
                });
    }

    /**
     * Like getAdoptDetail, keyed by mateId under "MateDetail".
     */
    public Controller getMateDetail(final Account account, boolean needCache, final long mateId, Listener<GetMateDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MateDetail", mateId), account, listener,
                new ControllerRunnable<GetMateDetailBean>() {
                    @Override
                    public GetMateDetailBean run(Controller controller) {
                        return store(account).getMateDetail(controller.getTag(), mateId);
                    }
                });
    }

    /** The account's pets that already have an adoption post. */
    public Controller getAdoptPublishedList(final Account account, Listener<PetListBean> listener) {
        // Run as a command, so no cache params are given and every call reaches the store.
        return runCommandController(account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return store(account).getAdoptPublishedList(controller.getTag());
            }
        });
    }

    /** The account's pets that already have a mating post. */
    public Controller getMatePublishedList(final Account account, Listener<PetListBean> listener) {
        // Same as getAdoptPublishedList, for mating posts.
        return runCommandController(account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return store(account).getMatePublishedList(controller.getTag());
            }
        });
    }

    /** Paged by pageNextNo, the reviewTime of the last review shown (0 for the first page, the only one cached). */
    public Controller getAdoptReviewList(final Account account, boolean needCache, final long adoptId, final long pageNextNo,
                                         final int pageSize, Listener<AdoptMateReviewListBean> listener) {
        // Any pageNextNo other than 0 turns both cache switches off; the key holds only adoptId,
        // so the page size is not part of it.
        boolean cache = needCache && pageNextNo == 0;
        return runDataController(new ControllerCacheParams(cache, cache, "AdoptReviewList", adoptId), account, listener,
                new ControllerRunnable<AdoptMateReviewListBean>() {
                    @Override
                    public AdoptMateReviewListBean run(Controller controller) {
                        return store(account).getAdoptReviewList(controller.getTag(), adoptId, pageNextNo, pageSize);
                    }
                });
    }

    /**
     * type goes to the store unchanged; comparing it with STATUS_DELETE also decides which event
     * follows.
     */
    public Controller adoptUpdateStatus(final Account account, final long adoptId, final int type, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).adoptUpdateStatus(controller.getTag(), adoptId, type);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                // super.onPostRun runs before the event is posted, so whatever the base class does
                // with the result comes first.
                super.onPostRun(controller, result);
                // Posted whatever result holds: type 3 posts AdoptDeleteEvent, and any other type,
                // such as 2, posts AdoptUpdateStatusEvent carrying that type.
                EventBusUtil.getInstance().getCommonEventBus().post(type == STATUS_DELETE ? new AdoptDeleteEvent(adoptId)
                        : new AdoptUpdateStatusEvent(adoptId, type));
            }
        });
    }

    /** type 1 reviews the post, 2 answers the review toReviewId of the user atUid. */
    public Controller adoptReview(final Account account, final int type, final long adoptId, final String content, final long atUid,
                                  final long toReviewId, Listener<AdoptMateReviewResultBean> listener) {
        // Plain command: nothing is cached and no event is posted after a review is added.
        return runCommandController(account, listener, new ControllerRunnable<AdoptMateReviewResultBean>() {
            @Override
            public AdoptMateReviewResultBean run(Controller controller) {
                return store(account).adoptReview(controller.getTag(), type, adoptId, content, atUid, toReviewId);
            }
        });
    }

    /**
     * Deletes a review and, after the run, tells listeners on the common bus through
     * AdoptReviewDeleteEvent.
     */
    public Controller adoptDelReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).adoptDelReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Posted for any result, carrying only the review id.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptReviewDeleteEvent(reviewId));
            }
        });
    }

    /** What a publish step does once the images are on the server; answers the post id. */
    private interface Publish {
        IdBean run(Controller controller, List<String> imageUrls);
    }

    /**
     * Uploads the images first and publishes only when all of them are up; the result carries the
     * post id and the image urls (for sharing).
     */
    private Controller publishWithImages(final Account account, LinkedList<Uri> images, final Publish publish, Listener<ImageListBean> listener) {
        // Built directly and returned at once; the upload callbacks below drive its start, result
        // and error calls.
        final Controller controller = new Controller(account, listener);
        // The listener hears the start before any image upload begins.
        callStart(controller);
        // The images go to ImagesUploader as given; publishing waits for onUploaded, which hands
        // over the uploaded urls.
        ImagesUploader.upload(account, images, new ImagesUploader.Callback() {
            @Override
            public void onUploaded(final List<String> urls) {
                // The publish step runs in the runnable given to runToAsyncThreadWithHttp, not
                // inside the upload callback itself.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        // A controller cancelled while the images were uploading publishes nothing
                        // and gets no further calls from this path.
                        if (controller.isCancel()) {
                            return;
                        }
                        try {
                            // The store call gets the uploaded urls, not the local Uris.
                            IdBean id = publish.run(controller, urls);
                            ImageListBean result = new ImageListBean();
                            result.result = true;
                            // If the store returns a null IdBean, reading id throws, and the
                            // generic catch reports it as a ClientException.
                            result.id = id.id;
                            // The same url list that was passed to the store is returned, not a
                            // copy.
                            result.mImageUrls = urls;
                            // The result comes first, then completion, so on success the listener
                            // always gets callNext before callComplete.
                            callNext(controller, result);
                            callComplete(controller);
                        } catch (ClientException e) {
                            // Store errors that are already ClientException pass through
                            // unchanged.
                            callError(controller, e);
                        } catch (Exception e) {
                            // Anything else is wrapped, so the listener only ever receives a
                            // ClientException.
                            callError(controller, new ClientException(e));
                        }
                    }
                });
            }

            @Override
            public void onFail(ClientException error) {
                // An upload failure ends the controller with the uploader's error, and the store
                // is not called.
                callError(controller, error);
            }
        });
        // Returned before the upload finishes, so the caller holds it while the upload runs.
        return controller;
    }

    /**
     * Publishes a new adoption post for petId once the images are up; the returned id is that of
     * the post.
     */
    public Controller publishAdopt(final Account account, final long petId, final int sterilization, final int immune, final int worms,
                                   final String description, LinkedList<Uri> images, final String content, final int cityId, final long lat,
                                   final long lng, final String address, Listener<ImageListBean> listener) {
        return publishWithImages(account, images, new Publish() {
            @Override
            public IdBean run(Controller controller, List<String> imageUrls) {
                return store(account).publishAdopt(controller.getTag(), petId, sterilization, immune, worms, description, imageUrls, content,
                        cityId, lat, lng, address);
            }
        }, listener);
    }

    /**
     * Same upload-then-store flow, updating the post adoptId with the newly uploaded urls.
     */
    public Controller updateAdopt(final Account account, final long adoptId, final int sterilization, final int immune, final int worms,
                                  final String description, LinkedList<Uri> images, final String content, final int cityId, final long lat,
                                  final long lng, final String address, Listener<ImageListBean> listener) {
        return publishWithImages(account, images, new Publish() {
            @Override
            public IdBean run(Controller controller, List<String> imageUrls) {
                return store(account).updateAdopt(controller.getTag(), adoptId, sterilization, immune, worms, description, imageUrls, content,
                        cityId, lat, lng, address);
            }
        }, listener);
    }

    /**
     * Mating version with fewer fields: no health flags or description, only images, text and
     * place.
     */
    public Controller publishMate(final Account account, final long petId, LinkedList<Uri> images, final String content, final int cityId,
                                  final long lat, final long lng, final String address, Listener<ImageListBean> listener) {
        return publishWithImages(account, images, new Publish() {
            @Override
            public IdBean run(Controller controller, List<String> imageUrls) {
                return store(account).publishMate(controller.getTag(), petId, imageUrls, content, cityId, lat, lng, address);
            }
        }, listener);
    }
}
