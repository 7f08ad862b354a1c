/*
 * download registers a task under its URL in mRunningTasks and starts it; one shared
 * FileDownloadListener receives every task's callbacks and passes each to all registered
 * listeners. On completed, error or paused the URL is removed, so the same URL can be started
 * again. finish runs before the listeners hear completed or error, so by then
 * getRunningDownloadTask already returns null for that URL. The constructor calls
 * FileDownloader.setup with BaseApplication.app, so the first getInstance must come after that
 * field is set.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.events.DownloadEvent;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.ZipUtils;

/**
 * Downloads files with FileDownloader, one task per URL. Every registered DownloadListener hears
 * every task (on the main thread) and tells its own tasks apart by URL or tag. A download started
 * with an event posts it on the common event bus when it ends, with isError set when it failed;
 * a face pack (FaceDownloadEvent) is unpacked into its unZipFolder before the event is posted.
 */
public class DownloadController {

    /** The FileDownloader callbacks of every download. */
    public interface DownloadListener {
        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void blockComplete(BaseDownloadTask task);

        void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes);

        void completed(BaseDownloadTask task);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void error(BaseDownloadTask task, Throwable e);

        void warn(BaseDownloadTask task);
    }

    /**
     * Loaded on the first getInstance call, which is when FileDownloader gets set up.
     */
    private static class SingletonHolder {
        public static final DownloadController INSTANCE = new DownloadController();
    }

    public static DownloadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback; each loop
     * goes on over the list as it was when the loop began.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * At most one task per URL; entries leave on completed, error or paused, never on retry or
     * warn.
     */
    private final Map<String, BaseDownloadTask> mRunningTasks = new ConcurrentHashMap<>();

    private DownloadController() {
        FileDownloader.setup(BaseApplication.app);
    }

    /** Where a downloaded image of this URL is kept for the account. */
    public static File generateDownloadImageSaveFile(Account account, String url) {
        // Named by the MD5 of the URL, so one URL always maps to one file in the account's image
        // folder.
        return new File(account.getFileStoreManager().getDownloadImageDir(), MD5.md5(url));
    }

    /** Where the video of a chat message with this URL is kept for the account. */
    public static File generateVideoMessageDownloadSaveFile(Account account, String url) {
        // Same naming as the image file, with ".mp4" added.
        return new File(account.getFileStoreManager().getVideoMessageDir(), MD5.md5(url) + ".mp4");
    }

    public void addListener(DownloadListener listener) {
        // Null and already registered listeners are ignored, so each listener hears each callback
        // once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    /** The task still downloading this URL, or null. */
    public BaseDownloadTask getRunningDownloadTask(String url) {
        // The null check matters because ConcurrentHashMap.get throws on a null key.
        return url == null ? null : mRunningTasks.get(url);
    }

    public void download(String url, File file) {
        download(url, file, null);
    }

    /** Starts downloading url into file unless it is already downloading; event is the task's tag. */
    public void download(String url, File file, DownloadEvent event) {
        // A second call for a URL still running returns without starting anything, even with
        // another file or event; the first task's event is the one posted. A null url or file is
        // ignored with no callback.
        if (url == null || file == null || mRunningTasks.containsKey(url)) {
            return;
        }
        // The event is kept as the task's tag and read back in finish; through the two-argument
        // overload the tag is null, so no event is posted.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath()).setTag(event).setListener(mDownloadListener);
        // Registered before start, so a callback arriving right away still finds and removes the
        // entry.
        mRunningTasks.put(url, task);
        task.start();
    }

    private void finish(final BaseDownloadTask task, final boolean isError) {
        // Removed first, so listeners called after finish see the URL as free.
        mRunningTasks.remove(task.getUrl());
        // Downloads started without a DownloadEvent end here with nothing posted.
        if (!(task.getTag() instanceof DownloadEvent)) {
            return;
        }
        final DownloadEvent event = (DownloadEvent) task.getTag();
        // The caller's event object itself is changed, so an event reused for another download
        // carries its flag along.
        event.isError = isError;
        // Only a successful face pack is unpacked; a failed one is posted at once with isError
        // true.
        if (!isError && event instanceof FaceDownloadEvent) {
            // Unpacked off the main thread; the event follows once the pack is in place.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unpacks the downloaded file at the task's target path into the event's
                        // unZipFolder.
                        ZipUtils.unZipFolder(task.getTargetFilePath(), ((FaceDownloadEvent) event).unZipFolder.getAbsolutePath());
                    } catch (Exception e) {
                        // Any unpacking failure posts the event as an error though the download
                        // itself succeeded.
                        event.isError = true;
                    }
                    // Posted from this worker thread, only after unpacking has ended.
                    EventBusUtil.getInstance().getCommonEventBus().post(event);
                }
            }).start();
        } else {
            // Posted on the thread running the download callback.
            EventBusUtil.getInstance().getCommonEventBus().post(event);
        }
    }

    /**
     * One listener object serves all tasks; each callback is forwarded to every registered
     * listener in the order they were added.
     */
    private final FileDownloadListener mDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (DownloadListener listener : mListeners) {
                listener.pending(task, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            for (DownloadListener listener : mListeners) {
                listener.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (DownloadListener listener : mListeners) {
                listener.progress(task, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            for (DownloadListener listener : mListeners) {
                listener.blockComplete(task);
            }
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            for (DownloadListener listener : mListeners) {
                listener.retry(task, ex, retryingTimes, soFarBytes);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // finish comes before the listeners, so the URL is already free and the event's flag
            // set when they run.
            finish(task, false);
            for (DownloadListener listener : mListeners) {
                listener.completed(task);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A paused task is dropped without finish, so no event is posted; a later download
            // call for the URL creates a new task.
            mRunningTasks.remove(task.getUrl());
            for (DownloadListener listener : mListeners) {
                listener.paused(task, soFarBytes, totalBytes);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Goes through finish with isError true, so an attached event is posted marked as
            // failed.
            finish(task, true);
            for (DownloadListener listener : mListeners) {
                listener.error(task, e);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            for (DownloadListener listener : mListeners) {
                listener.warn(task);
            }
        }
    };
}
