/*
 * Subclasses start work through runDataController or runCommandController, which create a
 * Controller, report onStart and hand the work to a background executor. runRequest then drives a
 * ControllerRunnable's hooks and turns its return value or exception into listener reports. Every
 * report passes through runOnMainThread, which checks the controller's cancel flag before posting
 * and again when the posted task runs. uploadImagesWithSize chains single uploads through listener
 * callbacks rather than a loop, using the size of its output list as its position.
 */
package callara.client.android.library.controller.core;

import android.net.Uri;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;
import java.util.List;

/**
 * Base of the controllers: runs work off the main thread (HTTP on the async executor, cache and
 * file work on the IO queue, database work on the DB queue) and reports to the listener on the
 * main thread. Nothing more is reported once a controller is cancelled.
 */
public abstract class BaseControllers {

    /**
     * Reads the cache (when asked) on the IO queue and reports it, then runs the request on the
     * HTTP executor, reports the result and saves it to the cache (when asked); null params: no cache.
     */
    protected <T> Controller runDataController(final ControllerCacheParams cacheParams, final Account account, final Listener<T> listener,
                                               final ControllerRunnable<T> runnable) {
        // The controller is returned at once, so callers can cancel it while the queued work is
        // still waiting.
        final Controller controller = new Controller(account, listener);
        // onStart is reported before any work is queued; when called on the main thread it runs
        // before this method returns.
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // A controller cancelled before the IO queue reached this task reads no cache and
                // sends no request.
                if (controller.isCancel()) {
                    return;
                }
                // A failed read counts as a miss, and either way the request still follows.
                if (cacheParams != null && cacheParams.isNeedReadCache) {
                    try {
                        @SuppressWarnings("unchecked")
                        CacheResult<T> cache = (CacheResult<T>) account.getHttpCacheStoreManager().getCache(runnable.getResultClass(),
                                cacheParams.key, cacheParams.params);
                        // An entry that is present but holds a null result is treated as a miss.
                        if (cache != null && cache.result != null) {
                            // The hook runs on this IO thread, before the cached result is posted
                            // to the main thread.
                            runnable.onPreCacheComplete(controller, cache.result);
                            callCacheComplete(controller, cache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (Exception e) {
                        callCacheFail(controller);
                    }
                }
                // The request is submitted only once the cache step is done, so cache reports are
                // always posted before any report of the request.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        // runRequest returns null on cancel or failure, so only a delivered result
                        // is saved, after its onNext and onComplete were posted.
                        T result = runRequest(controller, runnable, R.string.exception_getdata_fail);
                        if (result != null && cacheParams != null && cacheParams.isNeedSaveCache) {
                            // Saved under the same key and params the read used.
                            account.getHttpCacheStoreManager().saveCache(result, cacheParams.key, cacheParams.params);
                        }
                    }
                });
            }
        });
        return controller;
    }

    /**
     * Uses the generic get-data failure text as the error message.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        return runCommandController(account, listener, runnable, R.string.exception_getdata_fail);
    }

    /**
     * Runs the request on the HTTP executor; an unexpected failure is reported with the text of
     * errorStringId.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, final ControllerRunnable<T> runnable,
                                                  final int errorStringId) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                // The returned result is dropped; command calls never touch the cache.
                runRequest(controller, runnable, errorStringId);
            }
        });
        return controller;
    }

    /**
     * Returns the delivered result, or null when cancelled or failed.
     */
    private <T> T runRequest(Controller controller, ControllerRunnable<T> runnable, int errorStringId) {
        // Checked only once, before the work starts; a cancel during run is handled by
        // runOnMainThread dropping the reports.
        if (controller.isCancel()) {
            return null;
        }
        ClientException error;
        try {
            runnable.onPreRun(controller);
            T result = runnable.run(controller);
            // A null result counts as a failure and is reported with the errorStringId text
            // through onPreError and onError, like any other.
            if (result == null) {
                throw new ClientException(PetStringUtil.getString(errorStringId));
            }
            // onPostRun runs on this worker thread before onNext is posted, so the listener sees
            // any change it makes to result.
            runnable.onPostRun(controller, result);
            callNext(controller, result);
            callComplete(controller);
            return result;
        } catch (ClientException e) {
            error = e;
        } catch (Exception e) {
            e.printStackTrace();
            error = new ClientException(PetStringUtil.getString(errorStringId));
        }
        // Reached only on failure; onPreError runs on the worker thread before the error is
        // posted.
        runnable.onPreError(controller, error);
        callError(controller, error);
        return null;
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable) {
        AsyncExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable, long delayMillis) {
        AsyncExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncCommandQueue(Runnable runnable) {
        AsyncQueueExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithIO(Runnable runnable) {
        AsyncQueueExecutorWithIO.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithDB(Runnable runnable) {
        AsyncQueueExecutorWithDB.getInstance().execute(runnable);
    }

    /**
     * Runs at once when already on the main thread, else posts to it; cancelled controllers
     * report nothing.
     */
    private static void runOnMainThread(final Controller controller, final Runnable runnable) {
        // A controller without a listener has nothing to report to: its work still runs, but every
        // report is skipped.
        if (controller.isCancel() || controller.getListener() == null) {
            return;
        }
        // Comparing loopers tells whether this is the main thread; running inline there keeps the
        // report in order with the caller's own code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the controller may be cancelled between posting and
                    // running; the listener is final, so it is not checked again.
                    if (!controller.isCancel()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Unchecked cast: the listener is stored as Listener<?>, and the controller methods pair it
     * with a runnable of the same T.
     */
    @SuppressWarnings("unchecked")
    private static <T> Listener<T> listener(Controller controller) {
        return (Listener<T>) controller.getListener();
    }

    protected void callStart(final Controller controller) {
        runOnMainThread(controller, new Runnable() {
            @Override
            public void run() {
                listener(controller).onStart(controller);
            }
        });
    }

    protected <T> void callCacheComplete(final Controller controller, final T result) {
        runOnMainThread(controller, new Runnable() {
            @Override
            public void run() {
                BaseControllers.<T>listener(controller).onCacheComplete(controller, result);
            }
        });
    }

    protected void callCacheFail(final Controller controller) {
        runOnMainThread(controller, new Runnable() {
            @Override
            public void run() {
                listener(controller).onCacheFail(controller);
            }
        });
    }

    /**
     * Extras choose the overload: with none, the two-argument onNext is called; otherwise the
     * varargs one, whose default also ends in the two-argument form.
     */
    protected <T> void callNext(final Controller controller, final T result, final Object... extras) {
        runOnMainThread(controller, new Runnable() {
            @Override
            public void run() {
                if (extras.length == 0) {
                    BaseControllers.<T>listener(controller).onNext(controller, result);
                } else {
                    BaseControllers.<T>listener(controller).onNext(controller, result, extras);
                }
            }
        });
    }

    protected void callComplete(final Controller controller) {
        runOnMainThread(controller, new Runnable() {
            @Override
            public void run() {
                listener(controller).onComplete(controller);
            }
        });
    }

    protected void callError(final Controller controller, final ClientException error) {
        runOnMainThread(controller, new Runnable() {
            @Override
            public void run() {
                listener(controller).onError(controller, error);
            }
        });
    }

    /**
     * Uploads the images one after another, adding each one's url and "width,height" to imageUrls,
     * then runs onSuccess; at the first failed upload it runs onFail instead.
     */
    protected void uploadImagesWithSize(final Account account, final List<Uri> imageUris, final List<ImageUrlBean> imageUrls,
                                        final Runnable onSuccess, final Runnable onFail) {
        // The number of urls already collected is the index of the next image, so each call
        // uploads one image and the recursion ends when the counts meet. For example, with 3 uris
        // and 1 url it uploads the uri at index 1. A null uri list counts as done.
        if (imageUris == null || imageUrls.size() >= imageUris.size()) {
            onSuccess.run();
            return;
        }
        final String path = imageUris.get(imageUrls.size()).getPath();
        UploadController.getInstance().uploadFile(account, 1, 0, path, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, UploadFileResultBean result) {
                ImageUrlBean bean = new ImageUrlBean();
                bean.image = result.url;
                // The size is read from the local file, not from the upload result.
                int[] size = BitmapUtils.getBitmapSize(new File(path));
                bean.size = size[0] + "," + size[1];
                imageUrls.add(bean);
                // The next upload starts only from this callback, so uploads never overlap.
                uploadImagesWithSize(account, imageUris, imageUrls, onSuccess, onFail);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Urls added before the failure stay in imageUrls, so calling again resumes at the
                // failed image.
                onFail.run();
            }
        });
    }
}
