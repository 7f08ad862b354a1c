/*
 * Exposes moments and posts operations (listing, detail, join or quit, posting, reviewing,
 * replying, deleting) to callers as asynchronous Controller handles returned by one shared
 * instance. Read operations go through runDataController with a ControllerCacheParams key built
 * from a name plus the request arguments. Write operations go through runCommandController, and
 * several post EventBus events from their hooks so screens update before the HTTP call returns.
 * reviewMomentsPost and publicPost build their own Controller and drive callStart, callNext,
 * callComplete and callError by hand, because an image upload must finish before the HTTP request
 * can be sent.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.store.remote.HttpMomentsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.EventBusUtil;

public class MomentsController extends BaseControllers {

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the instance
     * is created lazily and only once, even with concurrent callers.
     */
    private static class SingletonHolder {
        public static final MomentsController INSTANCE = new MomentsController();
    }

    public static MomentsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private MomentsController() {
    }

    /**
     * needCache is passed for both cache flags, and the key is only the name, with no per-request
     * arguments.
     */
    public Controller getMomentsHomePageList(final Account account, boolean needCache, final Listener<MomentsMainCirclesBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsHomePageList"), account, listener, new ControllerRunnable<MomentsMainCirclesBean>() {
            @Override
            public MomentsMainCirclesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsHomePageList(controller.getTag());
            }
        });
    }
    /**
     * The cache key holds only the name, not pageNum or pageSize, unlike getMomentsList.
     */
    public Controller getMomentsRecommendPostsList(final Account account, boolean needCache, final int pageNum, final int pageSize,
             final Listener<GetMomentRecommondPostListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsRecommendPostsList"), account, listener, new ControllerRunnable<GetMomentRecommondPostListBean>() {
            @Override
            public GetMomentRecommondPostListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsRecommendPostsList(controller.getTag(), pageNum, pageSize);
            }
        });
    }
    public Controller getMomentsList(final Account account, boolean needCache, final int pageNum,
            final int pageSize, final Listener<GetRecommendMomentsBean> listener) {
        // pageNum and pageSize are part of the cache key, so for example page 2 of size 20 is
        // keyed apart from page 1 of size 20.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsList", pageNum, pageSize), account, listener, new ControllerRunnable<GetRecommendMomentsBean>() {
            @Override
            public GetRecommendMomentsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    /**
     * Keyed by momentsId, so each moments detail has its own key.
     */
    public Controller getMomentsDetail(final Account account, boolean needCache, final long momentsId,final Listener<MomentsDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsDetail", momentsId), account, listener, new ControllerRunnable<MomentsDetailBean>() {
            @Override
            public MomentsDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsDetail(controller.getTag(), momentsId);
            }
        });
    }

    /**
     * Optimistic join: MomentsJoinEvent is posted before the request, and a MomentsQuitEvent
     * reverts it if the request fails; postCount is only carried in the event.
     */
    public Controller joinMoments(final Account account, final MomentsBean moments, final int postCount, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // Only moments.id is sent; the whole bean is kept so the pre-run event can carry
                // it.
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                // The base hook runs before the join event is posted.
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }

            // Undoes the optimistic join by posting the opposite event with the same moments id.
            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

        },R.string.pet_text_2283);
    }

    /**
     * Mirror of joinMoments: quit is shown first and rolled back to joined on error, so the join
     * and quit event pair must stay symmetric.
     */
    public Controller quitMoments(final Account account, final MomentsBean moments, final int postCount, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));

            }

            // postCount is kept only so this rollback can rebuild the MomentsJoinEvent.
            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }

        }, R.string.pet_text_2284);
    }

    public Controller getMomentsPostList(final Account account, final boolean needCache, final long momentsId, final int type,final long time,
                                      final int pageSize, final Listener<GetMomentsPostListBean> listener) {
        // Every argument, including type and time, is part of the cache key, so changing any of
        // them yields a distinct key.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostList", momentsId, type, time, pageSize), account, listener,
                new ControllerRunnable<GetMomentsPostListBean>() {

                    @Override
                    public GetMomentsPostListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpMomentsStore.class)
                                .getMomentsPostList(controller.getTag(), momentsId, type, time, pageSize);
                    }

                });
    }

    /**
     * Single post fetch, keyed by momentsPostId.
     */
    public Controller getMomentsPostDetail(final Account account, final boolean needCache, final long momentsPostId,
            final Listener<MomentsPostBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostDetail", momentsPostId), account, listener,
                new ControllerRunnable<MomentsPostBean>() {

                    @Override
                    public MomentsPostBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpMomentsStore.class)
                                .getMomentsPostDetail(controller.getTag(), momentsPostId);
                    }

                });
    }

    public Controller getMomentsPostReviewList(final Account account, final boolean needCache, final long postId,final int showOwner,
                                            final long time, final int pageSize, final Listener<GetMomentsPostReviewListBean> listener) {
        // showOwner, time and pageSize all join postId in the key, matching what is sent to the
        // store.
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostReviewList", postId, showOwner, time, pageSize), account, listener,
                new ControllerRunnable<GetMomentsPostReviewListBean>() {
                    @Override
                    public GetMomentsPostReviewListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpMomentsStore.class)
                                .getMomentsPostReviewList(controller.getTag(), postId, showOwner, time, pageSize);
                    }
                });
    }

    /**
     * Posts a review with an optional image; when urlPath is empty or null, it goes straight to
     * the HTTP call without uploading.
     */
    public Controller reviewMomentsPost(final Account account, final long momentsPostId, final String urlPath, final String content,
            final Listener<ReviewMomentsPostBean> listener) {
    	// Built by hand instead of through runCommandController, because completion depends on a
    	// chain of upload and HTTP callbacks; the same handle is returned at once and reported on
    	// later.
    	final Controller reviewController = new Controller(account, listener);
    	// callStart is issued synchronously, before any upload or HTTP thread starts.
    	callStart(reviewController);
    	if(!TextUtils.isEmpty(urlPath)){
    		// Upload errors are forwarded to reviewController, so the caller sees one error stream
    		// for both stages.
    		UploadController.getInstance().uploadFile(account, 1, 0, urlPath, new Listener<UploadFileResultBean>() {

				@Override
				public void onError(Controller controller, ClientException error) {
					callError(reviewController, error);
				}

				@Override
				public void onNext(Controller controller, final UploadFileResultBean result) {
					// onNext can fire on the upload's callback thread, so the review request is
					// moved onto the HTTP worker.
					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try{
							// Checked only after the upload; if cancelled, none of callNext,
							// callComplete or callError is invoked.
							if(!reviewController.isCancel()){
								final ImageUrlBean imageUrlBean = new ImageUrlBean();
								imageUrlBean.image= result.url;
								// The local file is measured after upload, and its two returned
								// values are joined with a comma, so 640 and 480 become "640,480".
								int[] size = BitmapUtils.getBitmapSize(new File(urlPath));
								imageUrlBean.size = size[0]+","+size[1];
                                List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                                imageUrls.add(imageUrlBean);
                                // The list holds exactly one image, the one just uploaded.
                                ReviewMomentsPostBean reviewResult = account.getHttpStoreManager().getStore(HttpMomentsStore.class)
                                        .reviewMomentsPost(reviewController.getTag(), momentsPostId, imageUrls, content);
                                // A null store result is turned into a ClientException so it
                                // reaches the same callError path as other client failures.
                                if(reviewResult==null){
                                    throw new ClientException();
                                }
                                // The uploaded image is attached to the returned bean, and it is
                                // also passed to callNext as an extra value.
                                reviewResult.imageUrl = imageUrlBean;
                                // The notification event is posted before the listener is told of
                                // success.
                                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(
                                        PetStringUtil.getString(R.string.pet_text_2275),
                                        PetStringUtil.getString(R.string.pet_text_2275),
                                        PetStringUtil.getString(R.string.pet_text_2275)));
								// callNext must come before callComplete; both go to the same
								// hand-built controller.
								callNext(reviewController, reviewResult, imageUrlBean);
								callComplete(reviewController);
							}
							}catch (ClientException e) {
								// ClientExceptions, including the one thrown for a null result,
								// pass through with their own message.
								callError(reviewController, e);
							} catch (Exception e) {
								// Any other exception is replaced by a ClientException carrying a
								// fixed resource string, so callers only ever receive
								// ClientException.
								callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
							}
                        }
    				});
				}
			});
    	}else{
    		// Text-only path: the same request with null image URLs, with the same null check,
    		// notification and error mapping as the image path.
    		runToAsyncThreadWithHttp(new Runnable() {
				@Override
				public void run() {
					try{
					ReviewMomentsPostBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class)
								.reviewMomentsPost(reviewController.getTag(), momentsPostId, null, content);
					if(result==null){
						throw new ClientException();
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(
                            PetStringUtil.getString(R.string.pet_text_2275),
                            PetStringUtil.getString(R.string.pet_text_2275),
                            PetStringUtil.getString(R.string.pet_text_2275)));
					// Unlike the image path, callNext gets only the result, with no image bean.
					callNext(reviewController, result);
					callComplete(reviewController);
					}catch (ClientException e) {
						callError(reviewController, e);
					} catch (Exception e) {
						callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
					}
				}
    		});
    	}
    	
        // Returned before any async work finishes; results come only through the listener.
        return reviewController;
    }
    /**
     * All reply targeting values (reviewId, type, byUid, byReplyId) are forwarded unchanged to the
     * store.
     */
    public Controller replyMomentsPost(final Account account, final long momentsPostId, final long reviewId,final int type,final long byUid,final long byReplyId,
                                       final String replyContent , final Listener<ReviewMomentsPostBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewMomentsPostBean>() {
            @Override
            public ReviewMomentsPostBean run(Controller controller) {
                    return account.getHttpStoreManager().getStore(HttpMomentsStore.class)
                            .replyMomentsPost(controller.getTag(), momentsPostId,reviewId,type, byUid,byReplyId ,replyContent);
                }
            // The notification is posted from onPostRun, after a successful result, not before the
            // request as the join and delete events are.
            @Override
            public void onPostRun(Controller controller, ReviewMomentsPostBean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(
                        PetStringUtil.getString(R.string.pet_text_2275),
                        PetStringUtil.getString(R.string.pet_text_2275),
                        PetStringUtil.getString(R.string.pet_text_2275)));
            }
        }, R.string.pet_text_2277);
    }

    /**
     * momentsId is not sent to the server; it is only used in the delete event so listeners can
     * locate the post.
     */
    public Controller deleteMomentsPost(final Account account, final long momentsId, final long momentsPostId,
            final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // The store's return value is ignored; run reports true whenever the call returns
                // without throwing.
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPost(controller.getTag(), momentsPostId);
                return true;
            }

            // The delete event is posted from the pre-run hook, before the server confirms the
            // delete.
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);

                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostDeleteEvent(momentsId, momentsPostId));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * Removes a review by its id; momentsId and momentsPostId are only carried in the event so
     * listeners can find where it sits.
     */
    public Controller deleteMomentsPostReview(final Account account, final long momentsId, final long momentsPostId,
                                        final long momentsPostReviewId, final Listener<Boolean> listener) {
        new Controller(account,listener);
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // As with post deletion, success is true once the store call returns without
                // throwing.
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReview(controller.getTag(), momentsPostReviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);

                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewDeleteEvent(momentsId,momentsPostId,momentsPostReviewId));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * Removes one reply; only momentsPostReviewReplyId goes to the server, and the other ids
     * locate it for event listeners.
     */
    public Controller deleteMomentsPostReply(final Account account, final long momentsId, final long momentsPostId,
                                        final long momentsPostReviewId, final long momentsPostReviewReplyId, final Listener<Boolean> listener) {
        new Controller(account,listener);
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReply(controller.getTag(), momentsPostReviewReplyId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);

                // The event carries the full path of ids, from moments to post to review to reply.
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyDeleteEvent(momentsId,momentsPostId,momentsPostReviewId,momentsPostReviewReplyId));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * No needCache parameter; both cache flags are fixed to true.
     */
    public Controller getMomentsPostReviewInfo(final Account account, final long reviewId, final long postId,
                                               final Listener<GetMomentsPostReviewInfoBean> listener) {
        // reviewId and postId both join the key, in the same order as they are passed to the
        // store.
        return runDataController(new ControllerCacheParams(true, true, "MomentsPostReviewInfo", reviewId, postId),
                account, listener, new ControllerRunnable<GetMomentsPostReviewInfoBean>() {
                    @Override
                    public GetMomentsPostReviewInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewInfo(controller.getTag(), reviewId, postId);
                    }
                });
    }

    public Controller getPostReviewReptyList(final Account account,final boolean needCache, final long reviewId, final long time,final int pageSize,
                                             final Listener<GetMomentsPostReviewReplyListBean> listener) {
        // The key lists pageSize before time, the same order the store call uses, which differs
        // from the method's parameter order.
        return runDataController(new ControllerCacheParams(needCache, needCache, "PostReviewReptyList", reviewId, pageSize, time),
                account, listener, new ControllerRunnable<GetMomentsPostReviewReplyListBean>() {
                    @Override
                    public GetMomentsPostReviewReplyListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getPostReviewReplyList(controller.getTag(), reviewId, pageSize, time);
                    }
                });
    }
    /**
     * Publishes a post after uploading all images; the controller is returned at once and results
     * arrive through the listener.
     */
    public Controller publicPost(final Account account, final long momentsId, final String content,LinkedList<Uri> imageUris,
            final Listener<IdBean> listener) {
        // Hand-built controller, as in reviewMomentsPost, since publishing waits on the uploads
        // before its HTTP call.
        final Controller publicPostController = new Controller(account, listener);
        callStart(publicPostController);
        // The list starts empty and is shared by the upload step and the publish step; whatever it
        // holds when publishing runs is what gets sent.
        final List<ImageUrlBean> imageUrls = new ArrayList<>();
        // The first Runnable is the success continuation and the second is the failure
        // continuation.
        uploadImagesWithSize(account, imageUris, imageUrls, new Runnable() {

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class)
                                    .publishPost(publicPostController.getTag(), momentsId, content, imageUrls);
                            if (result == null) {
                                throw new ClientException();
                            }
                            // A local bean is built from the returned id and the submitted data so
                            // listeners can show the new post without fetching it again.
                            MomentsPostBean bean =new MomentsPostBean();
                            bean.id = result.id;
                            bean.content = content;
                            // The two timestamps come from separate clock reads, so they can
                            // differ by a millisecond.
                            bean.createTime = System.currentTimeMillis();
                            bean.replyTime = System.currentTimeMillis();
                            UserBean user = account.makeUserBean();
                            bean.user = user;
                            // With no images, imageUrls is left at the bean's default rather than
                            // set to an empty list.
                            if (!imageUrls.isEmpty()) {
                                bean.imageUrls = imageUrls;
                            }
                            // The publish event is posted before callNext and callComplete, so
                            // event subscribers see the post before the listener does.
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentsId, bean));
                            callNext(publicPostController, result);
                            callComplete(publicPostController);
                        } catch (ClientException e) {
                            callError(publicPostController, e);
                        } catch (Exception e) {
                            // Non-client exceptions are reported as a ClientException with a fixed
                            // message resource.
                            callError(publicPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                        }
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                // Upload failure ends the operation with its own message resource; publishPost is
                // not called in this case.
                callError(publicPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        // The caller can keep this handle while the uploads and publishing run.
        return publicPostController;
    }
}
