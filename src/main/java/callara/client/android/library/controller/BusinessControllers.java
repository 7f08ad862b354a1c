/*
 * Groups app-wide tasks that belong to no single feature behind a singleton. Server calls go
 * through the account's HttpBusinessStore and are wrapped by runCommandController, or for ads by
 * runDataController with a per-type cache. Local tasks build a Controller themselves, call
 * callStart, and do their work on the IO queue, ending with callNext and callComplete or with
 * callError. Both the cache size and the cache clearing are measured with the recursive size
 * helper.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.utils.SizeUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.List;

import yourpet.client.android.corelibrary.ZipUtils;

/**
 * App-wide work: SMS codes, the version check, ads, reports, the app's caches and unpacking
 * downloaded zips.
 */
public class BusinessControllers extends BaseControllers {
    /**
     * The one key under which both branches of getAdverts read and write the ads, so a cache-only
     * read sees what the network branch stored for the same type.
     */
    private static final String CACHE_KEY_ADVERTS = "BusinessControllers.getAdverts";

    /**
     * Loaded on the first getInstance call, so the instance is created lazily and only once.
     */
    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }

    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BusinessControllers() {
    }

    private static HttpBusinessStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpBusinessStore.class);
    }

    /** Asks the server to text a code to mobile; type 1 register, 2 find password, 3 bind mobile. */
    public Controller getVerifyCode(final Account account, final String countryCode, final String mobile, final int type,
                                    Listener<GetVerifyCodeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetVerifyCodeBean>() {
            @Override
            public GetVerifyCodeBean run(Controller controller) {
                // The three arguments go to the server together as one GetSmsReq body.
                return store(account).getVerifyCode(controller.getTag(), new GetSmsReq(countryCode, mobile, type));
            }
        });
    }

    public Controller checkVersion(final Account account, Listener<CheckVersionBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<CheckVersionBean>() {
            @Override
            public CheckVersionBean run(Controller controller) {
                return store(account).checkVersion(controller.getTag());
            }
        });
    }

    /**
     * The ads of one place (type). With isOnlyCache only the cached ads are reported
     * (onCacheComplete or onCacheFail); otherwise the cache (when isNeedReadCache) and then the
     * server's ads, which are cached.
     */
    public Controller getAdverts(final Account account, boolean isNeedReadCache, boolean isOnlyCache, final int type,
                                 Listener<AdListBean> listener) {
        // The cache-only branch skips runDataController and the network entirely and reads the
        // cache directly on the IO queue.
        if (isOnlyCache) {
            final Controller controller = new Controller(account, listener);
            callStart(controller);
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    CacheResult<AdListBean> cache = account.getHttpCacheStoreManager().getCache(AdListBean.class, CACHE_KEY_ADVERTS, type);
                    // A missing entry, or an entry with no result, counts as a cache miss.
                    if (cache != null && cache.result != null) {
                        callCacheComplete(controller, cache.result);
                    } else {
                        callCacheFail(controller);
                    }
                    // Called after both a hit and a miss, so the listener always gets its
                    // completion.
                    callComplete(controller);
                }
            });
            return controller;
        }
        // The second flag is always true, so every server result is written back under the key and
        // type, whatever isNeedReadCache is.
        return runDataController(new ControllerCacheParams(isNeedReadCache, true, CACHE_KEY_ADVERTS, type), account, listener,
                new ControllerRunnable<AdListBean>() {
                    @Override
                    public AdListBean run(Controller controller) {
                        return store(account).getAdvertising(controller.getTag(), type);
                    }
                });
    }

    /** Reports a user or content (type, targetId) for reportType, with the chat messages that show it. */
    public Controller report(final Account account, final int type, final long targetId, final String content, final int reportType,
                             final List<ReportMessageBean> messages, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return store(account).report(controller.getTag(), type, targetId, content, reportType, messages);
            }
        });
    }

    /** The bytes the app's caches take on the device. */
    public Controller calculateCacheSize(final Account account, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // Measures the application's cache directory on the IO queue, since walking every
                // file there can take a while.
                callNext(controller, size(BaseApplication.app.getCacheDir()));
                callComplete(controller);
            }
        });
        return controller;
    }

    /** Empties the image caches and the cache directory; reports the size left, as "(size)". */
    public Controller clearAllCache(final Account account, Context context, Listener<String> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The memory caches are cleared at once on the caller's thread; only the disk work below
        // goes to the IO queue.
        account.getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
        account.getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
        // Taken from the application context before going async, so the runnable holds a File
        // rather than the passed context.
        final File cacheDir = context.getApplicationContext().getCacheDir();
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // The image pipeline is only touched when Fresco has been initialized.
                if (Fresco.hasBeenInitialized()) {
                    Fresco.getImagePipeline().clearDiskCaches();
                }
                FileUtils.deleteDirectory(cacheDir);
                // The size is measured after the delete, so it shows what could not be removed;
                // the text is the formatted size in parentheses.
                callNext(controller, "(" + SizeUtils.formetFileSize(size(cacheDir)) + ")");
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Walks the tree depth first, summing file lengths. A null or missing file gives 0, and a
     * directory whose listFiles returns null adds nothing. For example, a folder with files of 100
     * and 250 bytes plus a subfolder holding a 50-byte file gives 400.
     */
    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    /** Unpacks the zip at zipUri into the folder at folderUri; listener may be null. */
    public Controller unZipFolder(Account account, final Uri zipUri, final Uri folderUri, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // getPath takes the path part of each Uri, so both are used as file-system
                    // paths.
                    ZipUtils.unZipFolder(zipUri.getPath(), folderUri.getPath());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    // Any exception, checked or not, is wrapped in a ClientException and reported;
                    // callComplete is then not called.
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }
}
