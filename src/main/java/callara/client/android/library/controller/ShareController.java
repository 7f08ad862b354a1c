/*
 * Publishes, lists and acts on pet shares for an account, turning each request into a Controller
 * that reports to a Listener through callStart, callNext, callComplete, callError and the cache
 * callbacks. Publishing chains one or two file uploads into an HTTP call and then fills in the
 * returned share from local account and location data before broadcasting it. The two feed methods
 * read a cache on the IO queue, fetch over HTTP, shorten review text for display and save the
 * first page back to the cache. Most other methods hand a single HttpShareStore call to
 * runDataController or runCommandController, and some add event posts, cache clearing or
 * task-counter updates in its hooks.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetBoysGirlsBean;
import callara.client.android.library.http.bean.GetFriendsLikePetsBean;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetNewComerPetsBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.GetPetSharesBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.bean.GetStarPetBean;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.library.utils.PetStringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import yourpet.client.android.corelibrary.EventBusUtil;

public class ShareController extends BaseControllers {

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so every caller
     * shares one ShareController without any locking here.
     */
    private static class SingletonHolder {
        public static final ShareController INSTANCE = new ShareController();
    }

    public static ShareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the controller at once while the work goes on in callbacks: the main file is
     * uploaded first, then for video shares the attachment, and only then the share is created.
     * Upload failures at either stage are reported on the returned controller, not on the upload
     * controllers. If the controller is cancelled before the HTTP step, nothing further is
     * reported.
     */
    public Controller addShare(final Account account, ClientLocation choiceClientLocation, final long petId,
            final String urlPath, final String attachmentPath, final String content, final int type,
            final boolean isLocalVideo, final long partyId, final String partyTitle,
            final Listener<AddShareBean> listener) {
        // This controller is the one the caller holds; every later callNext, callComplete or
        // callError in the nested listeners targets it rather than the controllers handed to those
        // listeners.
        final Controller addShareController = new Controller(account, listener);
        callStart(addShareController);
        // The second argument is 2 when the main file is a local video and 0 otherwise, and the
        // same flag is sent again to the server as 1 or 0.
        UploadController.getInstance().uploadFile(account, type, isLocalVideo ? 2 : 0, urlPath,
                new Listener<UploadFileResultBean>() {

                    @Override
                    public void onNext(Controller controller, final UploadFileResultBean url) {
                        // A second upload happens only when an attachment path is given and the
                        // share is a video; for any other type a non-empty attachment path is
                        // ignored and null goes to the server.
                        if (!TextUtils.isEmpty(attachmentPath) && type == ShareBean.TYPE_VIDEO) {
                            // The attachment is uploaded with type 1 and mode 0, whatever the
                            // share type.
                            UploadController.getInstance().uploadFile(account, 1, 0, attachmentPath,
                                    new Listener<UploadFileResultBean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            callError(addShareController, error);
                                        }

                                        @Override
                                        public void onNext(Controller controller, final UploadFileResultBean attachment) {
                                            // The share request runs on the HTTP thread because it
                                            // blocks; both uploads must have succeeded before this
                                            // point, since their URLs are sent with it.
                                            runToAsyncThreadWithHttp(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Checked only once, before the request, so a cancel
                                                        // that arrives during the HTTP call does not stop
                                                        // the event or callNext.
                                                        if (!addShareController.isCancel()) {
                                                            // The location the user picked wins; otherwise the
                                                            // last known client location is used, and if neither
                                                            // exists lat, lng and addr fall back to 0, 0 and an
                                                            // empty string.
                                                            ClientLocation nClientLocation = choiceClientLocation;
                                                            if (nClientLocation == null) {
                                                                nClientLocation = ClientLocationStore.getInstance()
                                                                        .getLastClientLocation();
                                                            }
                                                            long lat, lng;
                                                            String addr;
                                                            if (nClientLocation == null) {
                                                                lat = 0;
                                                            } else {
                                                                // Degrees are sent as integer micro-degrees: a
                                                                // latitude of 31.2304 becomes 31230400, and the cast
                                                                // drops any fraction beyond six decimals by
                                                                // truncating toward zero.
                                                                lat = (long) (nClientLocation.latitude * 1000000L);
                                                            }
                                                            if (nClientLocation == null) {
                                                                lng = 0;
                                                            } else {
                                                                lng = (long) (nClientLocation.longitude * 1000000L);
                                                            }
                                                            if (nClientLocation == null) {
                                                                addr = "";
                                                            } else {
                                                                addr = nClientLocation.toString();
                                                            }
                                                            // The request carries the controller tag, the
                                                            // uploaded file URL, the attachment URL and the
                                                            // party id, which is sent even when it is 0 or less.
                                                            AddShareBean result = account.getHttpStoreManager()
                                                                    .getStore(HttpShareStore.class)
                                                                    .addShare(addShareController.getTag(), petId,
                                                                            url.url, content, lat, lng, addr, type,
                                                                            attachment.url, partyId, isLocalVideo ? 1 : 0);
                                                            // Counts a finished task with id 6 in the local
                                                            // database once the server has accepted the share.
                                                            account.getDBStoreManager().getTaskDBStore()
                                                                    .incremenTaskFinishCount(6);
                                                            // The returned shareInfo is filled from local data
                                                            // (author, pet, text, URLs, micro-degree coordinates
                                                            // and the current time) before anyone sees it, so
                                                            // listeners and the publish event get a full bean.
                                                            result.shareInfo.user = account.makeUserBean();
                                                            result.shareInfo.pet = account.getPet(petId);
                                                            result.shareInfo.type = type;
                                                            result.shareInfo.content = content;
                                                            result.shareInfo.url = url.url;
                                                            result.shareInfo.attachment = attachment.url;
                                                            result.shareInfo.createTime = System.currentTimeMillis();
                                                            result.shareInfo.lat = lat;
                                                            result.shareInfo.lng = lng;
                                                            // A party is attached only for a positive id; with 0
                                                            // or less, activity is left as the server returned
                                                            // it.
                                                            if (partyId > 0) {// 活动
                                                                result.shareInfo.activity = new PartyBean();
                                                                result.shareInfo.activity.id = partyId;
                                                                result.shareInfo.activity.title = partyTitle;
                                                            }

                                                            // Empty lists are set so code that reads likes or
                                                            // reviews of the new share finds lists rather than
                                                            // whatever the server result held.
                                                            result.shareInfo.likes = new LinkedList<>();
                                                            result.shareInfo.reviews = new LinkedList<>();
                                                            // Uses "province city" only when both names are
                                                            // present, for example "Zhejiang Hangzhou";
                                                            // otherwise it falls back to the account's city
                                                            // name.
                                                            if (nClientLocation != null && !TextUtils.isEmpty(nClientLocation.provinceName) && !TextUtils.isEmpty(nClientLocation.cityName)) {
                                                                result.shareInfo.address = nClientLocation.provinceName + " " + nClientLocation.cityName;
                                                            } else {
                                                                result.shareInfo.address = account.getCityName();
                                                            }
                                                            // The event is posted before callNext and
                                                            // callComplete, so bus subscribers see the new share
                                                            // no later than the listener does.
                                                            EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                                                            callNext(addShareController, result);
                                                            callComplete(addShareController);
                                                        }
                                                    } catch (ClientException e) {
                                                        callError(addShareController, e);
                                                    } catch (Exception e) {
                                                        // Any failure that is not a ClientException, such as
                                                        // a missing field in the result, is reported as a
                                                        // generic localized message instead.
                                                        callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                                    }
                                                }
                                            });
                                        }

                                    });
                        } else {
                            // Same steps as the attachment branch, except that null is sent as the
                            // attachment and shareInfo.attachment is not set.
                            runToAsyncThreadWithHttp(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!addShareController.isCancel()) {
                                            ClientLocation nClientLocation = choiceClientLocation;
                                            if (nClientLocation == null) {
                                                nClientLocation = ClientLocationStore.getInstance()
                                                        .getLastClientLocation();
                                            }
                                            long lat, lng;
                                            String addr;
                                            if (nClientLocation == null) {
                                                lat = 0;
                                            } else {
                                                lat = (long) (nClientLocation.latitude * 1000000L);
                                            }
                                            if (nClientLocation == null) {
                                                lng = 0;
                                            } else {
                                                lng = (long) (nClientLocation.longitude * 1000000L);
                                            }
                                            if (nClientLocation == null) {
                                                addr = "";
                                            } else {
                                                addr = nClientLocation.toString();
                                            }
                                            AddShareBean result = account.getHttpStoreManager()
                                                    .getStore(HttpShareStore.class)
                                                    .addShare(addShareController.getTag(), petId, url.url, content, lat,
                                                            lng, addr, type, null, partyId, isLocalVideo ? 1: 0);
                                            account.getDBStoreManager().getTaskDBStore()
                                                    .incremenTaskFinishCount(6);
                                            result.shareInfo.user = account.makeUserBean();
                                            result.shareInfo.pet = account.getPet(petId);
                                            result.shareInfo.type = type;
                                            result.shareInfo.content = content;
                                            result.shareInfo.url = url.url;
                                            result.shareInfo.createTime = System.currentTimeMillis();
                                            result.shareInfo.lat = lat;
                                            result.shareInfo.lng = lng;
                                            result.shareInfo.likes = new LinkedList<>();
                                            result.shareInfo.reviews = new LinkedList<>();
                                            if (partyId > 0) {// 活动
                                                result.shareInfo.activity = new PartyBean();
                                                result.shareInfo.activity.id = partyId;
                                                result.shareInfo.activity.title = partyTitle;
                                            }
                                            if (nClientLocation != null && !TextUtils.isEmpty(nClientLocation.provinceName) && !TextUtils.isEmpty(nClientLocation.cityName)) {
                                                result.shareInfo.address = nClientLocation.provinceName + " " + nClientLocation.cityName;
                                            } else {
                                                result.shareInfo.address = account.getCityName();
                                            }
                                            EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                                            callNext(addShareController, result);
                                            callComplete(addShareController);
                                        }
                                    } catch (ClientException e) {
                                        callError(addShareController, e);
                                    } catch (Exception e) {
                                        callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        callError(addShareController, error);
                    }
                });
        // Returned while uploads are still pending; callers use it to cancel or track the request.
        return addShareController;
    }

    /**
     * Loads a page of featured shares: for the first page (time 0) with caching wanted, the cached
     * page is delivered first on the IO queue, then the server is asked on the HTTP thread. Users
     * found in the result are written to the database on a separate DB queue, so that write may
     * finish after the listener already has the data.
     */
    public Controller getChoiceShares(final Account account, final boolean isNeedCache, final int type, final long time, final int pageSize, final Listener<ChoiceSharesBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first page is ever read from cache; later pages (time not 0) skip
                    // straight to the network without any cache callback.
                    if (time == 0 && isNeedCache) {
                        CacheResult<ChoiceSharesBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceSharesBean.class, "ChoiceShares", time, pageSize, type);
                        if (cache != null && cache.result != null) {
                            // Cached reviews are shortened again on every read, the same way as
                            // fresh data.
                            callCacheComplete(controller, handleReviewData(cache.result));
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    // The network step is queued even after a cache hit, so the listener can get a
                    // cached result and then a fresh one.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    ChoiceSharesBean result = account.getHttpStoreManager()
                                            .getStore(HttpShareStore.class)
                                            .choiceShares(controller.getTag(), time, pageSize, type);
                                    // A null response or null list becomes an empty page, so
                                    // listeners never get null shares from the network path.
                                    if (result == null) {
                                        result = new ChoiceSharesBean();
                                    }
                                    if (result.shares == null) {
                                        result.shares = new ArrayList<>();
                                    } else {
                                        final List<ShareBean> shareBeans = result.shares;
                                        // The list is captured into a final local for the inner
                                        // runnable; each share's user and its attention relation
                                        // are stored, and null shares or shares without a user are
                                        // skipped.
                                        runToAsyncCommandQueueWithDB(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (ShareBean shareBean : shareBeans) {
                                                    if (shareBean != null && shareBean.user != null) {
                                                        account.getDBStoreManager().getUserDBStore().updateUserToDB(shareBean.user);
                                                        account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(shareBean.user.uid, shareBean.getAttention());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // handleReviewData changes the beans in place and returns the
                                    // same object, so the result saved to cache below already
                                    // holds the shortened review text.
                                    callNext(controller, handleReviewData(result));
                                    callComplete(controller);
                                    // The cache is written after callComplete, and only for the
                                    // first page, which matches the only page ever read back.
                                    if (time == 0) {
                                        account.getHttpCacheStoreManager().saveCache(result, "ChoiceShares", time, pageSize, type);
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                                e.printStackTrace();
                            }
                        }
                    }, 500l);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }

    /**
     * Shortens every review of every share to fit the display width in place; shares whose review
     * list is null are left alone.
     */
    private ChoiceSharesBean handleReviewData(ChoiceSharesBean choiceSharesBean) {
        for (ShareBean shareBean : choiceSharesBean.shares) {
            if (shareBean.reviews != null) {
                for (ShareReviewBean shareReviewBean : shareBean.reviews) {
                    resetReviews(shareReviewBean);
                }
            }
        }
        return choiceSharesBean;
    }

    /**
     * Rewrites the review content to fit a budget of 140 width units, where the budget covers the
     * name prefix shown before the text plus the text itself. Newlines are removed first; content
     * that is null or empty is left unchanged.
     */
    private void resetReviews(ShareReviewBean shareReviewBean) {
        if (!TextUtils.isEmpty(shareReviewBean.content)) {
            String value = shareReviewBean.content.replace("\n", "");
            int subIndex = 0;
            int valueLength = 0;
            StringBuilder ssb = new StringBuilder();
            // Type 2 reviews are measured with a prefix that has the replied-to user's nickname, a
            // fixed reply marker and the author's nickname; other types use just the author's
            // nickname followed by " : ".
            if (shareReviewBean.type == 2) {
                ssb.append(shareReviewBean.atUser.nickName).append("回复 ").append(shareReviewBean.user.nickName).append(" : ");
            } else {
                ssb.append(shareReviewBean.user.nickName).append(" : ");
            }
            // With the prefix "Tom : " (6 ASCII characters, 6 units) the text may use up to 134
            // units.
            int maxLength = 140 - caculateStringLength(ssb.toString());
            // Keeps the index of the last character that still fits: with 134 units and text of 70
            // Chinese characters at 2 units each, the 67th character brings the total to 134 and
            // the 68th to 136, so subIndex stops at 66.
            for (int i = 0; i < value.length(); i++) {
                String temp = value.substring(i, i + 1);
                valueLength += getCharLength(temp);
                if (valueLength > maxLength) {
                    break;
                }
                subIndex = i;
            }
            // In that example the first 67 characters are kept and "..." is appended; when the
            // loop reaches the last character without exceeding the budget, the text is kept whole
            // with no suffix. At least the first character is always kept, even if it alone
            // exceeds the budget.
            shareReviewBean.content = value.substring(0, subIndex + 1) + (subIndex == value.length() - 1 ? "" : "...");
        }
    }

    /**
     * Every char counts 2 units unless it is below 128, so accented Latin letters also count 2,
     * and an emoji stored as two surrogate chars counts 4.
     */
    public int caculateStringLength(String value) {
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        int valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            valueLength += getCharLength(temp);
        }
        return valueLength;
    }

    /**
     * Returns 1 for a single character below 128 and 2 otherwise.
     */
    public int getCharLength(String temp) {
        int valueLength;
        // Callers in this class always pass one-char substrings; a longer string counts 2 in
        // total, whatever its contents.
        if (temp.length() == 1) {
            char c = temp.charAt(0);
            if (isASCII(c)) {
                valueLength = 1;
            } else {
                valueLength = 2;
            }
        } else {
            valueLength = 2;
        }
        return valueLength;
    }

    /**
     * The mask keeps bits 7 to 15, so the result is zero only for chars below 128: 'A' (0x41)
     * gives 0 and is ASCII, while 'é' (0xE9) gives 0x80 and is not.
     */
    public static boolean isASCII(char c) {
        return (c & 0xff80) == 0;
    }

    /**
     * Loads a page of a party's shares with a two-level cache for the first page: the memory cache
     * is checked right away on the calling thread, and the file cache on the IO queue only if
     * memory missed. Then the server is asked on the HTTP thread, and the first page is saved back
     * to the cache.
     */
    public Controller getPartyShares(final Account account, final boolean isNeedCache, final long partyId, final int type, final long time, final long pageNum, final int pageSize, final Listener<GetPartyShareListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Shared between the calling thread and the IO runnable so the file cache is skipped once
        // the memory cache has already answered.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // A memory miss reports nothing here; the miss, or a file hit, is reported later by the IO
        // runnable.
        if (time == 0 && isNeedCache) {
            CacheResult<GetPartyShareListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(GetPartyShareListBean.class, "PartyShares", partyId, type, time, pageNum, pageSize);
            if (cache != null && cache.result != null) {
                callCacheComplete(controller, handleReviewData(cache.result));
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls callCacheFail only when both memory and file caches miss; a memory hit
                    // never causes a cache-fail callback.
                    if (time == 0 && isNeedCache && !isCallCache.get()) {
                        CacheResult<GetPartyShareListBean> cache = account.getHttpCacheStoreManager().getFileCache(GetPartyShareListBean.class, "PartyShares", partyId, type, time, pageNum, pageSize);
                        if (cache != null && cache.result != null) {
                            callCacheComplete(controller, handleReviewData(cache.result));
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    GetPartyShareListBean result = account.getHttpStoreManager()
                                            .getStore(HttpShareStore.class)
                                            .partyShares(controller.getTag(), partyId, type, time, pageNum, pageSize);
                                    if (result == null) {
                                        result = new GetPartyShareListBean();
                                    }
                                    if (result.shares == null) {
                                        result.shares = new ArrayList<>();
                                    }
                                    // Unlike the featured feed, users in this result are not
                                    // written to the database.
                                    callNext(controller, handleReviewData(result));
                                    callComplete(controller);
                                    // Only the first page is saved, with the same key values used
                                    // by the memory and file lookups.
                                    if (time == 0) {
                                        account.getHttpCacheStoreManager().saveCache(result, "PartyShares", partyId, type, time, pageNum, pageSize);
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Same in-place shortening as for featured shares, for a party page; shares with null reviews
     * are skipped.
     */
    private GetPartyShareListBean handleReviewData(GetPartyShareListBean choiceSharesBean) {
        for (ShareBean shareBean : choiceSharesBean.shares) {
            if (shareBean.reviews != null) {
                for (ShareReviewBean shareReviewBean : shareBean.reviews) {
                    resetReviews(shareReviewBean);
                }
            }
        }
        return choiceSharesBean;
    }

    /**
     * Loads one user's shares through runDataController; the string and the values after it are
     * handed to ControllerCacheParams, and the same isNeedCache flag fills both of its boolean
     * arguments.
     */
    public Controller getUserShares(final Account account, boolean isNeedCache, final long uid, final long time, final int pageSize, final Listener<GetUserSharesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserShares", uid, time, pageSize), account, listener, new ControllerRunnable<GetUserSharesBean>() {

            @Override
            public GetUserSharesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .userShares(controller.getTag(), uid, time, pageSize);
            }
        });
    }

    /**
     * Same pattern as the user feed, with the pet id in the cache parameters instead of the user
     * id.
     */
    public Controller getPetShares(final Account account, boolean isNeedCache, final long petId, final long time, final int pageSize, final Listener<GetPetSharesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetShares", petId, time, pageSize), account, listener, new ControllerRunnable<GetPetSharesBean>() {

            @Override
            public GetPetSharesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .petShares(controller.getTag(), petId, time, pageSize);
            }
        });
    }

    /**
     * Loads one share by id, with optional caching keyed on the share id.
     */
    public Controller getShareDetail(final Account account, boolean isNeedCache, final long shareId, Listener<ShareBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareDetail", shareId), account, listener, new ControllerRunnable<ShareBean>() {

            @Override
            public ShareBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getShareInfo(controller.getTag(), shareId);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                // When the server says the share no longer exists, the cached copy under the same
                // key is cleared, so a later cached read will not return the removed share.
                if (exception.getCode() == HttpExceptionFilter.NOT_FIND_SHARE) {
                    account.getHttpCacheStoreManager().clearCache(ShareBean.class, "ShareDetail", shareId);
                }
            }
        });
    }

    /**
     * Review pages are paged by page number, and the number and size go into the cache parameters.
     */
    public Controller getShareReviews(final Account account, boolean isNeedCache, final long shareId, final int pageNo, final int pageSize, Listener<GetShareReviewsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareReviews", shareId, pageNo, pageSize), account, listener, new ControllerRunnable<GetShareReviewsBean>() {

            @Override
            public GetShareReviewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getShareReviews(controller.getTag(), shareId, pageNo, pageSize);
            }
        });
    }

    /**
     * Like pages use a time cursor and page size, both also passed as cache parameters.
     */
    public Controller getShareLikes(final Account account, boolean isNeedCache, final long shareId, final long time, final int pageSize, Listener<GetShareLikesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareLikes", shareId, time, pageSize), account, listener, new ControllerRunnable<GetShareLikesBean>() {

            @Override
            public GetShareLikesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getShareLikes(controller.getTag(), shareId, time, pageSize);
            }
        });
    }

    /**
     * Sends a like and returns the server's Boolean; the resource id passed last goes to
     * runCommandController with the request.
     */
    public Controller likeShare(final Account account, final ShareBean share, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).likeShare(controller.getTag(),
                        share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // The like event goes out from the onPreRun hook, so it does not depend on the
                // request's result; only onPostRun, which receives the result, counts task id 9.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareLikeEvent(share));
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(9);
            }
        }, R.string.pet_text_2341);
    }

    /**
     * Mirrors likeShare: the unlike event goes out from onPreRun, and no task counter is touched.
     */
    public Controller unlikeShare(final Account account, final ShareBean share, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).unlikeShare(controller.getTag(),
                        share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareUnLikeEvent(share));
            }
        }, R.string.pet_text_2334);
    }

    /**
     * Posts a review or reply; when atUser is null, uid 0 is sent as the target user.
     */
    public Controller reviewShare(final Account account, final ShareBean share, final int type,
                                  final UserBean atUser, final String content, Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

            @Override
            public IdBean run(Controller controller) {
                // The server returns the new review's id, which onPostRun needs to build the local
                // bean.
                return account.getHttpStoreManager().getStore(HttpShareStore.class).reviewShare(controller.getTag(),
                        share.id, type, atUser == null ? 0 : atUser.uid, content);
            }

            @Override
            public void onPostRun(Controller controller, IdBean result) {
                super.onPostRun(controller, result);
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(7);
                ShareReviewBean bean = new ShareReviewBean();
                bean.id = result.id;
                bean.type = 2;
                bean.user = account.makeUserBean();
                bean.atUser = atUser;
                bean.content = content;
                bean.createTime = System.currentTimeMillis();
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareReviewEvent(share, bean));
            }
        }, R.string.pet_text_2277);
    }

    /**
     * Deletes a review by its id; the delete event, carrying both share and review, is posted from
     * onPreRun rather than after the result.
     */
    public Controller deleteShareReview(final Account account, final ShareBean shareBean, final ShareReviewBean review, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .deleteShareReview(controller.getTag(), review.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDelReviewEvent(shareBean, review));
            }

        }, R.string.pet_text_2343);
    }

    /**
     * Deletes a share by id and posts the delete event from onPreRun.
     */
    public Controller deleteShare(final Account account, final ShareBean share, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .deleteShare(controller.getTag(), share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDeleteEvent(share));
            }
        }, R.string.pet_text_2344);
    }

    /**
     * Loads the daily ranking for the given time, with the time as the only cache value besides
     * the key.
     */
    public Controller getDayRankList(final Account account, boolean isNeedCache, final long time, Listener<DayRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "DayRankList", time), account, listener, new ControllerRunnable<DayRankListBean>() {

            @Override
            public DayRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getDayRankList(controller.getTag(), time);
            }
        });
    }

    /**
     * The history ranking is paged by a time cursor and size; note that isNeedCache comes after
     * them in this signature.
     */
    public Controller getHistoryRankList(final Account account, final long time, final int pageSize, boolean isNeedCache, Listener<HistoryRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "HistoryRankList", time, pageSize), account, listener, new ControllerRunnable<HistoryRankListBean>() {

            @Override
            public HistoryRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getHistoryRankList(controller.getTag(), time, pageSize);
            }
        });
    }

    /**
     * Loads the users who liked content of the given user, paged by time.
     */
    public Controller getLikeUsers(final Account account, final boolean isNeedCache, final long uid, final long time, final int pageSize, Listener<GetLikeUsersBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "LikeUsers", uid, time, pageSize), account, listener, new ControllerRunnable<GetLikeUsersBean>() {

            @Override
            public GetLikeUsersBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getLikeUsers(controller.getTag(), uid, time, pageSize);
            }
        });
    }

    /**
     * Loads the current account's like messages, paged by time.
     */
    public Controller userLikesMessage(final Account account, final boolean isNeedCache, final long time, final int pageSize, Listener<GetLikeUsersBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserLikesMessage", time, pageSize), account, listener, new ControllerRunnable<GetLikeUsersBean>() {

            @Override
            public GetLikeUsersBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getUserLikesMessage(controller.getTag(), time, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetLikeUsersBean result) {
                super.onPostRun(controller, result);
                // Each successful load marks likes as read through MessagingController, with no
                // listener for that call.
                MessagingController.getInstance().setReadedLike(account, null);
            }
        });
    }

    /**
     * Recommended pets near the given coordinates, cached by lat and lng.
     */
    public Controller getRecommedPetList(final Account account, boolean isNeedCache, final long lat, final long lng, Listener<GetRecommendPetList> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommedPetList", lat, lng), account, listener, new ControllerRunnable<GetRecommendPetList>() {

            @Override
            public GetRecommendPetList run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getRecommendPetList(controller.getTag(), lat, lng);
            }
        });
    }

    /**
     * pageSize is passed before pageNum both to the cache parameters and to the HTTP call, the
     * reverse of this method's own argument order.
     */
    public Controller getStarPetsList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetStarPetBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "StarPetsList", pageSize, pageNum), account, listener, new ControllerRunnable<GetStarPetBean>() {

            @Override
            public GetStarPetBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getStarPetList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * Same argument order as the star pet list: size before number, in the cache parameters and
     * the request.
     */
    public Controller getBoysAndGirlsList(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetBoysGirlsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "BoysAndGirlsList", pageSize, pageNum), account, listener, new ControllerRunnable<GetBoysGirlsBean>() {

            @Override
            public GetBoysGirlsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getBoysAndGirlsList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * Every filter value goes into the cache parameters, so each combination of page, location,
     * city, genders, breed and race has its own cache entry.
     */
    public Controller getRecommendUsers(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, final long lat, final long lng,
            final long cityId, final int gender, final int petGender, final long breedId, final long raceId, Listener<GetRecommendUserBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommendUsers", pageNum, pageSize, lat, lng, cityId, gender, petGender, breedId, raceId), account, listener, new ControllerRunnable<GetRecommendUserBean>() {

            @Override
            public GetRecommendUserBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getRecommendUserList(controller.getTag(), pageNum, pageSize, lat, lng, cityId, gender, petGender, breedId, raceId);
            }
        });
    }

    /**
     * The cache parameters and the request both take pageSize before time.
     */
    public Controller getNewComerPets(final Account account, final long time, boolean isNeedCache, final int pageSize, Listener<GetNewComerPetsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewComerPets", pageSize, time), account, listener, new ControllerRunnable<GetNewComerPetsBean>() {

            @Override
            public GetNewComerPetsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getNewComerPetList(controller.getTag(), pageSize, time);
            }
        });
    }

    /**
     * Same paging and argument order as the star and boys-and-girls lists.
     */
    public Controller getFriendsLikePets(final Account account, boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetFriendsLikePetsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "FriendsLikePets", pageSize, pageNum), account, listener, new ControllerRunnable<GetFriendsLikePetsBean>() {

            @Override
            public GetFriendsLikePetsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getFriendsLikePetList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    /**
     * Tells the server to ignore a share; no event is posted and no resource id is passed, unlike
     * the other commands.
     */
    public Controller ignore(final Account account, final long shareId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .ignoreShare(controller.getTag(), shareId);
            }
        });
    }

    /**
     * Loads the tag list; the cache key has no parameters besides its name.
     */
    public Controller getTagList(final Account account, boolean isNeedCache, Listener<TagListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "TagList"), account, listener, new ControllerRunnable<TagListBean>() {

            @Override
            public TagListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class)
                        .getTagList(controller.getTag());
            }
        });
    }

    /**
     * Recommended attentions near the given coordinates, cached by lat and lng.
     */
    public Controller getRecommendAttentions(final Account account, final boolean isNeedCache, final long lat, final long lng, Listener<AttentionsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommendAttentions", lat, lng), account, listener, new ControllerRunnable<AttentionsBean>() {
            @Override
            public AttentionsBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpShareStore.class)
                        .getRecommend(controller.getTag(), lat, lng);
            }
        });
    }

    /**
     * Loads the newest shares, paged by a time cursor, using the same cached data-controller path
     * as the other lists rather than the hand-written feed logic above.
     */
    public Controller getLatestShares(final Account account, final boolean isNeedCache, final long time, final int pageSize, Listener<GetLatestSharesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "LatestShares", time, pageSize), account, listener, new ControllerRunnable<GetLatestSharesBean>() {
            @Override
            public GetLatestSharesBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpShareStore.class)
                        .getLatestShares(controller.getTag(), time, pageSize);
            }
        });
    }
}
