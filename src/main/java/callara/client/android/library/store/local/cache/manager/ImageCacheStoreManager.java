/*
 * Holds one clearer per image library, each with one method that empties that library's memory
 * cache. Disk caches are left alone. The account passed in is only stored, so every account's
 * manager clears the same process-wide caches.
 */
package callara.client.android.library.store.local.cache.manager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.library.account.Account;

/**
 * The image caches an account's screens fill: Fresco's pipeline and Universal Image Loader's.
 */
public class ImageCacheStoreManager {
    private final Account mAccount;
    private final FrescoCacheManager mFrescoCacheManager = new FrescoCacheManager();
    private final ImageLoaderCacheManager mImageLoaderCacheManager = new ImageLoaderCacheManager();

    public ImageCacheStoreManager(Account account) {
        mAccount = account;
    }

    public FrescoCacheManager getFrescoCacheManager() {
        return mFrescoCacheManager;
    }

    public ImageLoaderCacheManager getImageLoaderCacheManager() {
        return mImageLoaderCacheManager;
    }

    public static class FrescoCacheManager {
        public void clearAllMemoryCache() {
            // Skipped until Fresco is initialized, so the call is harmless early in startup.
            if (Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        }
    }

    public static class ImageLoaderCacheManager {
        public void clearAllMemoryCache() {
            // Skipped until the loader is initialized, so calling this early does nothing.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        }
    }
}
