/*
 * Runs video jobs for a crop screen on the IO command queue: frame thumbnails cached per video and
 * second, a first-frame picture, and cutting a time range into a square clip. Each public method
 * builds a Controller, calls callStart, queues its work and returns the controller at once. The
 * listener later gets callNext plus callComplete, or callError. Both crop styles share runCrop,
 * which writes a new file in the account's video record cache dir. A watcher thread polls an
 * ffmpeg progress file beside that output and posts the share done to the main thread.
 */
package callara.client.android.library.controller;

import android.media.MediaMetadataRetriever;

import callara.client.android.exception.ClientException;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.video.camera.FFMpegUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * Video work of the crop screen through FFMpegUtils: frame thumbnails of a video (one per second
 * asked for, kept in the account's video thumb dir) and cutting a time range into a 480 x 480
 * video, either a square at a horizontal offset or the whole frame padded on a background.
 */
public class VideoController extends BaseControllers {
    /** Side of the cropped video. */
    private static final int VIDEO_SIZE = 480;
    /**
     * Sleep between the watcher's reads of the progress file, so progress is reported at most
     * about three times a second.
     */
    private static final long PROGRESS_PERIOD_MILLIS = 300;

    /**
     * The holder class is initialised only on the first getInstance call, and Java class
     * initialisation makes that single creation thread safe.
     */
    private static class SingletonHolder {
        public static final VideoController INSTANCE = new VideoController();
    }

    public static VideoController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VideoController() {
    }

    /**
     * mkdirs runs on every call so callers can write straight into the dir; its result is not
     * checked, and an existing dir is returned unchanged.
     */
    private File getThumbDir(Account account) {
        File dir = new File(account.getFileStoreManager().getVideoRecordCacheDir(), "thumbs");
        dir.mkdirs();
        return dir;
    }

    /** The thumbnail of the frame at second sec; it exists only once getVideoThumbs made it. */
    public File getVideoThumb(Account account, String videoPath, int sec) {
        // The same path and second always map to the same name, e.g. second 5 gives "<md5 of
        // path>_5.jpg", which lets getVideoThumbs reuse earlier captures; String.valueOf turns a
        // null path into "null" before hashing.
        return new File(getThumbDir(account), MD5.md5(String.valueOf(videoPath)) + "_" + sec + ".jpg");
    }

    /** Makes the thumbnail of each second in turn and reports each second when its file is ready. */
    public Controller getVideoThumbs(final Account account, final String videoPath, final List<Integer> secs, Listener<Integer> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // Rotation is read once and passed to every capture, rather than once per second.
                int rotation = FFMpegUtils.readRotation(videoPath);
                for (Integer sec : secs) {
                    // Cancel is checked only between seconds, so a capture already running
                    // finishes; after a cancel, callComplete is not sent.
                    if (controller.isCancel()) {
                        return;
                    }
                    File thumb = getVideoThumb(account, videoPath, sec);
                    // A thumb already on disk that passes checkFile is reported without running
                    // ffmpeg; a second whose capture fails is skipped with no next and no error.
                    if (FileUtils.checkFile(thumb) || FFMpegUtils.captureSampleThumbnail(videoPath, thumb.getAbsolutePath(), "120:-1", sec, rotation)) {
                        callNext(controller, sec);
                    }
                }
                // Complete is sent even when some seconds produced no thumb, so listeners must not
                // expect one next per requested second.
                callComplete(controller);
            }
        });
        return controller;
    }

    public Controller clearAllVideoThumbs(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // getThumbDir first creates the dir if needed and then it is deleted with its
                // contents; the next thumbnail call recreates it.
                FileUtils.deleteDirectory(getThumbDir(account));
                callNext(controller, true);
                callComplete(controller);
            }
        });
        return controller;
    }

    /** The first frame of the video as a picture beside it. */
    public Controller getVideoThumb(Account account, final String videoPath, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // The picture sits beside the video with ".jpg" appended, e.g. "/x/a.mp4" gives
                // "/x/a.mp4.jpg".
                File thumb = new File(videoPath + ".jpg");
                // Both the ffmpeg result and the file check must pass; otherwise the listener gets
                // an error and no next.
                if (FFMpegUtils.captureThumbnail(videoPath, thumb.getAbsolutePath(), VIDEO_SIZE + "x" + VIDEO_SIZE) && FileUtils.checkFile(thumb)) {
                    callNext(controller, thumb);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /** A square cut at offset pixels from the left of the video scaled to 480 high. */
    public Controller cropVideoWithOffset(Account account, final String videoPath, final long startMillis, final long endMillis,
                                          final int offset, Listener<File> listener, ProgressListener progressListener) {
        return runCrop(account, videoPath, startMillis, endMillis, listener, progressListener, new Crop() {
            @Override
            public boolean run(File target, File progress, int width, int height) {
                return FFMpegUtils.cropVideoWithOffset(videoPath, target.getAbsolutePath(), progress.getAbsolutePath(),
                        width, height, VIDEO_SIZE, startMillis, endMillis, offset);
            }
        });
    }

    /** The whole frame scaled into the square, padded black (isBackGround) or white. */
    public Controller cropVideoWithScaleCenter(Account account, final String videoPath, final long startMillis, final long endMillis,
                                               final boolean isBackGround, Listener<File> listener, ProgressListener progressListener) {
        return runCrop(account, videoPath, startMillis, endMillis, listener, progressListener, new Crop() {
            @Override
            public boolean run(File target, File progress, int width, int height) {
                return FFMpegUtils.cropVideoWithScaleCenter(videoPath, target.getAbsolutePath(), progress.getAbsolutePath(),
                        width, height, VIDEO_SIZE, startMillis, endMillis, isBackGround ? "black" : "white");
            }
        });
    }

    /**
     * Lets the two cut styles share runCrop: each receives the output file, the progress file and
     * the source width and height.
     */
    private interface Crop {
        boolean run(File target, File progress, int width, int height);
    }

    /**
     * Runs the cut on the IO queue while the ffmpeg progress file (its out_time_ms lines) is read
     * and reported as the share of the range done.
     */
    private Controller runCrop(final Account account, final String videoPath, final long startMillis, final long endMillis,
                               Listener<File> listener, final ProgressListener progressListener, final Crop crop) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // nanoTime gives each run its own output name in the cache dir.
                final File target = new File(account.getFileStoreManager().getVideoRecordCacheDir(), System.nanoTime() + ".mp4");
                final File progress = new File(target.getPath() + ".progress");
                // A one-element array, because the anonymous watcher can only capture effectively
                // final variables; it is set in the finally block below.
                final boolean[] done = {false};
                Thread watcher = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends when the cut is done, the controller is cancelled, or the
                        // sleep is interrupted.
                        while (!done[0] && !controller.isCancel()) {
                            reportProgress(controller, progressListener, progress, endMillis - startMillis);
                            try {
                                Thread.sleep(PROGRESS_PERIOD_MILLIS);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                });
                watcher.start();
                boolean cropped;
                try {
                    // If the metadata cannot be read, readVideoSize falls back to 480 x 480, and
                    // the cut still runs.
                    int[] size = readVideoSize(videoPath);
                    cropped = crop.run(target, progress, size[0], size[1]);
                } catch (Exception e) {
                    cropped = false;
                } finally {
                    // Whatever the outcome, the watcher is stopped before the progress file is
                    // removed, so no progress is read from a deleted file.
                    done[0] = true;
                    watcher.interrupt();
                    FileUtils.deleteQuietly(progress);
                }
                if (cropped && FileUtils.checkFile(target)) {
                    callNext(controller, target);
                    callComplete(controller);
                } else {
                    // A partial or failed output is removed before the error is sent.
                    FileUtils.deleteQuietly(target);
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    private static int[] readVideoSize(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // parseInt throws on a missing or non-numeric value, which lands in the catch below.
            return new int[]{Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
        } catch (Exception e) {
            // E.g. a file the retriever cannot open yields {480, 480}.
            return new int[]{VIDEO_SIZE, VIDEO_SIZE};
        } finally {
            try {
                // Exceptions from release are swallowed so they cannot replace the size already
                // chosen.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static void reportProgress(final Controller controller, final ProgressListener progressListener, File progress, long totalMillis) {
        // Nothing is reported without a listener, for a zero or negative range, or before ffmpeg
        // has created the file.
        if (progressListener == null || totalMillis <= 0 || !progress.exists()) {
            return;
        }
        long outMicros = -1;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(progress));
            try {
                String line;
                // The whole file is read and the last out_time_ms line wins, because ffmpeg
                // appends a new block of key=value lines on each update.
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("out_time_ms=")) {
                        outMicros = Long.parseLong(line.substring("out_time_ms=".length()).trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return;
        }
        // No out_time_ms line yet, so no progress is reported.
        if (outMicros < 0) {
            return;
        }
        // Microseconds are divided by 1000 to get millis, then by the range. E.g. range 2000 to
        // 12000 ms gives a total of 10000; out_time_ms 2500000 gives 2500 ms, so 0.25. The value
        // is capped at 1.
        final float value = Math.min(1f, outMicros / 1000f / totalMillis);
        // The listener runs on the main thread, and cancel is checked again there because it may
        // happen after the file was read.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!controller.isCancel()) {
                    progressListener.onProgress(controller, value);
                }
            }
        });
    }
}
