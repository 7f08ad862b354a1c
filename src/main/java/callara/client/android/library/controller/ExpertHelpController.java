/*
 * Most methods wrap one HttpServicesStore call, passing it the controller's tag: cacheable reads
 * go through runDataController with ControllerCacheParams, while writes, the related list and
 * search go through runCommandController, which gets no cache parameters. Paged lists may use the
 * cache only for the first page, told by pageNum 1 or lower or by a zero time cursor. publicHelp
 * drives its own controller: callStart, then ImagesUploader, then the publish request on an HTTP
 * worker thread, ending in callNext and callComplete or in callError. Each method returns its
 * Controller at once and results go to the Listener.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.store.remote.HttpServicesStore;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton for expert help: questions (with images), their reviews and replies, experts, and
 * marking reviews useful.
 */
public class ExpertHelpController extends BaseControllers {

    /**
     * Loaded on the first getInstance call, so the single instance is made lazily and only once.
     */
    private static class SingletonHolder {
        public static final ExpertHelpController INSTANCE = new ExpertHelpController();
    }

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private ExpertHelpController() {
    }

    public static ExpertHelpController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looked up on every call from the account passed in, so each request uses that account's HTTP
     * store.
     */
    private static HttpServicesStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpServicesStore.class);
    }

    public Controller getCategoryList(final Account account, boolean needCache, Listener<CategoryListBean> listener) {
        // Both flags follow needCache and no id goes with the name, so every call uses the same
        // parameters.
        return runDataController(new ControllerCacheParams(needCache, needCache, "HelpCategoryList"), account, listener,
                new ControllerRunnable<CategoryListBean>() {
                    @Override
                    public CategoryListBean run(Controller controller) {
                        return store(account).getHelpCategoryList(controller.getTag());
                    }
                });
    }

    public Controller getExpertDetail(final Account account, final long uid, Listener<ExpertBean> listener) {
        // Always cacheable, whatever the caller wants; the uid goes with the name.
        return runDataController(new ControllerCacheParams(true, true, "ExpertDetail", uid), account, listener,
                new ControllerRunnable<ExpertBean>() {
                    @Override
                    public ExpertBean run(Controller controller) {
                        return store(account).getExpertDetail(controller.getTag(), uid);
                    }
                });
    }

    /** The experts answering questions of the category type, paged by pageNum; only the first page is cached. */
    public Controller getExpertList(final Account account, final int type, final int pageNum, final int pageSize, boolean needCache,
                                    Listener<ExpertListBean> listener) {
        // pageNum 0 or 1 may use the cache; pageNum 2 and later always skip it.
        boolean cache = needCache && pageNum <= 1;
        // Only the type goes with the name, not pageNum or pageSize.
        return runDataController(new ControllerCacheParams(cache, cache, "ExpertList", type), account, listener,
                new ControllerRunnable<ExpertListBean>() {
                    @Override
                    public ExpertListBean run(Controller controller) {
                        return store(account).getExpertList(controller.getTag(), type, pageNum, pageSize);
                    }
                });
    }

    public Controller getHelpDetail(final Account account, final long helpId, boolean needCache, Listener<ExpertHelpBean> listener) {
        // The question id goes with the name, so each question has its own parameters.
        return runDataController(new ControllerCacheParams(needCache, needCache, "HelpDetail", helpId), account, listener,
                new ControllerRunnable<ExpertHelpBean>() {
                    @Override
                    public ExpertHelpBean run(Controller controller) {
                        return store(account).getHelpDetail(controller.getTag(), helpId);
                    }
                });
    }

    /** Questions of the same kind as this one. */
    public Controller getRelativeList(final Account account, final long helpId, Listener<GetExpertHelpListBean> listener) {
        // Run as a command, so the related list is never cached.
        return runCommandController(account, listener, new ControllerRunnable<GetExpertHelpListBean>() {
            @Override
            public GetExpertHelpListBean run(Controller controller) {
                return store(account).getRelativeHelpList(controller.getTag(), helpId);
            }
        });
    }

    /** Paged by time, the newReplyTime of the last question shown; only the first page is cached. */
    public Controller getHelpList(final Account account, boolean needCache, final int type, final long time, final int pageSize,
                                  Listener<GetExpertHelpListBean> listener) {
        // time 0 marks the first page; with any other time the cache is off, whatever needCache
        // says.
        boolean cache = needCache && time == 0;
        // Only the type goes with the name; time and pageSize do not.
        return runDataController(new ControllerCacheParams(cache, cache, "HelpList", type), account, listener,
                new ControllerRunnable<GetExpertHelpListBean>() {
                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        return store(account).getHelpList(controller.getTag(), type, time, pageSize);
                    }
                });
    }

    /** Questions whose title or text holds the keyword, paged by pageNum. */
    public Controller searchHelpList(final Account account, final String keyword, final int pageNum, final int pageSize,
                                     Listener<GetExpertHelpListBean> listener) {
        // A command too, so search results are never cached, not even the first page.
        return runCommandController(account, listener, new ControllerRunnable<GetExpertHelpListBean>() {
            @Override
            public GetExpertHelpListBean run(Controller controller) {
                return store(account).searchHelpList(controller.getTag(), keyword, pageNum, pageSize);
            }
        });
    }

    /** Paged by pageNextNo, the reviewTime of the last review shown; only the first page is cached. */
    public Controller getReviewList_1_2(final Account account, boolean needCache, final long helpId, final long pageNextNo, final int pageSize,
                                        Listener<GetExpertHelpReviewListBean> listener) {
        // pageNextNo 0 marks the first page; any later cursor turns the cache off.
        boolean cache = needCache && pageNextNo == 0;
        // Only helpId goes with the name, so every question has one cached first page.
        return runDataController(new ControllerCacheParams(cache, cache, "HelpReviewList", helpId), account, listener,
                new ControllerRunnable<GetExpertHelpReviewListBean>() {
                    @Override
                    public GetExpertHelpReviewListBean run(Controller controller) {
                        return store(account).getHelpReviewList(controller.getTag(), helpId, pageNextNo, pageSize);
                    }
                });
    }

    public Controller getHelpReviewInfo(final Account account, final long reviewId, final long helpId, Listener<GetHelpReviewInfoBean> listener) {
        // Always cacheable; only reviewId goes with the name, though helpId is sent to the server
        // too.
        return runDataController(new ControllerCacheParams(true, true, "HelpReviewInfo", reviewId), account, listener,
                new ControllerRunnable<GetHelpReviewInfoBean>() {
                    @Override
                    public GetHelpReviewInfoBean run(Controller controller) {
                        return store(account).getHelpReviewInfo(controller.getTag(), reviewId, helpId);
                    }
                });
    }

    /** Paged by nextActionId, the replyTime of the last reply shown; only the first page is cached. */
    public Controller getHelpReviewReptyList(final Account account, boolean needCache, final long reviewId, final long nextActionId,
                                             final int pageSize, Listener<GetExpertHelpReviewReplyListBean> listener) {
        // nextActionId 0 marks the first page; any later cursor turns the cache off.
        boolean cache = needCache && nextActionId == 0;
        // Only reviewId goes with the name, not the cursor or pageSize.
        return runDataController(new ControllerCacheParams(cache, cache, "HelpReviewReplyList", reviewId), account, listener,
                new ControllerRunnable<GetExpertHelpReviewReplyListBean>() {
                    @Override
                    public GetExpertHelpReviewReplyListBean run(Controller controller) {
                        return store(account).getHelpReviewReplyList(controller.getTag(), reviewId, nextActionId, pageSize);
                    }
                });
    }

    /** The images are uploaded first; the question is sent only when all of them are up. */
    public Controller publicHelp(final Account account, final int type, final String title, final String content, LinkedList<Uri> images,
                                 final long petId, Listener<IdBean> listener) {
        // Built by hand rather than through runCommandController because the request must wait for
        // the uploads.
        final Controller controller = new Controller(account, listener);
        // callStart comes first, so the listener hears the start before any upload result or
        // error.
        callStart(controller);
        // On success the callback gets the uploaded image URLs, which are sent with the question;
        // on failure it gets the uploader's ClientException.
        ImagesUploader.upload(account, images, new ImagesUploader.Callback() {
            @Override
            public void onUploaded(final List<String> urls) {
                // The publish request runs on an HTTP worker thread, not on the thread that
                // delivered the upload callback.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked only after the uploads: a cancelled publish
                        // still uploads its images, but no question is sent and no further
                        // callback follows.
                        if (controller.isCancel()) {
                            return;
                        }
                        try {
                            // The images travel as the list of URLs from the uploader, not as the
                            // local Uris.
                            IdBean result = store(account).publishHelp(controller.getTag(), type, title, content, urls, petId);
                            // The new question's id goes out through callNext before callComplete.
                            callNext(controller, result);
                            callComplete(controller);
                        } catch (ClientException e) {
                            // A ClientException passes on as it is; any other exception is
                            // wrapped, so the listener always receives a ClientException.
                            callError(controller, e);
                        } catch (Exception e) {
                            callError(controller, new ClientException(e));
                        }
                    }
                });
            }

            @Override
            public void onFail(ClientException error) {
                // An upload failure ends the controller with the uploader's error, and the
                // question is never sent.
                callError(controller, error);
            }
        });
        // Returned while the uploads are still running, so the caller holds it from the start.
        return controller;
    }

    public Controller reviewHelp(final Account account, final long helpId, final String content, Listener<ReviewHelpBean> listener) {
        // A command, never cached; the store's ReviewHelpBean is passed on as the result.
        return runCommandController(account, listener, new ControllerRunnable<ReviewHelpBean>() {
            @Override
            public ReviewHelpBean run(Controller controller) {
                return store(account).reviewHelp(controller.getTag(), helpId, content);
            }
        });
    }

    /** type 1 replies to the review, 2 to the reply replyId of the user atUid. */
    public Controller replyHelp(final Account account, final long helpId, final long reviewId, final int type, final long atUid,
                                final long replyId, final String content, Listener<ReviewHelpBean> listener) {
        // type, atUid and replyId reach the store unchanged; with type 1, atUid and replyId are
        // still sent as given.
        return runCommandController(account, listener, new ControllerRunnable<ReviewHelpBean>() {
            @Override
            public ReviewHelpBean run(Controller controller) {
                return store(account).replyHelp(controller.getTag(), helpId, reviewId, type, atUid, replyId, content);
            }
        });
    }

    public Controller deleteHelp(final Account account, final long helpId, Listener<Boolean> listener) {
        // Deleting a question yields the store's Boolean and is never cached.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).deleteHelp(controller.getTag(), helpId);
            }
        });
    }

    public Controller deleteHelpReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // Deletes one review by its id; the Boolean comes straight from the store.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).deleteHelpReview(controller.getTag(), reviewId);
            }
        });
    }

    public Controller deleteHelpReply(final Account account, final long replyId, Listener<Boolean> listener) {
        // Deletes one reply by its id; the Boolean comes straight from the store.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).deleteHelpReply(controller.getTag(), replyId);
            }
        });
    }

    public Controller usefulReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // Marks the review useful; cancelUsefulReview below sends the opposite request for the
        // same reviewId.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).usefulReview(controller.getTag(), reviewId);
            }
        });
    }

    public Controller cancelUsefulReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // Takes back the useful mark; like usefulReview it is a command and yields the store's
        // Boolean.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).cancelUsefulReview(controller.getTag(), reviewId);
            }
        });
    }
}
