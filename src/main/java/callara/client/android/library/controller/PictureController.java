/*
 * Every public method wraps its work in a Job and hands it to runJob, which reports start at once
 * and later one result or one error to the listener. Most jobs start from fetchFile, which returns
 * a local file as it is or downloads a remote uri into the account's download file once. From
 * there decode, rotate, save and saveToSystem do the work. Decoded bitmaps are sampled down, and
 * bitmaps are recycled after they are saved or replaced, so a caller must not use a bitmap it
 * handed in with recycle set. Album copies are written under DCIM and announced to the media
 * scanner.
 */
package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Pictures for the screens: downloads (to a file, a bitmap or a round bitmap), saving bitmaps,
 * view shots and drawables to files, copying pictures into the system album, and turning photos
 * upright by their EXIF orientation. The work runs on the IO queue; results come on the main
 * thread.
 */
public class PictureController extends BaseControllers {
    /** Longest side a decoded picture keeps; bigger ones are sampled down. */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Holder class: the single instance is made on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final PictureController INSTANCE = new PictureController();
    }

    public static PictureController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PictureController() {
    }

    /** Work of one call, on the IO queue; a null result or an exception is reported as an error. */
    private interface Job<T> {
        T run() throws Exception;
    }

    /**
     * Start is reported on the caller's thread before the job is queued. A controller cancelled
     * before the job begins gets nothing more; cancel is not checked again once the job runs. A
     * null result becomes the get-data-fail ClientException and other failures are wrapped, so the
     * listener gets either next then complete, or one error.
     */
    private <T> Controller runJob(Account account, Listener<T> listener, final Job<T> job) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                if (controller.isCancel()) {
                    return;
                }
                try {
                    T result = job.run();
                    if (result == null) {
                        throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
                    }
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Throwable e) {
                    // Throwable also catches errors such as OutOfMemoryError from decoding large
                    // pictures, so those are reported too.
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /** The picture at uri as a file: local files as they are, anything else downloaded once per account. */
    public Controller downloadPic(final Account account, final String uri, Listener<File> listener) {
        return runJob(account, listener, new Job<File>() {
            @Override
            public File run() throws Exception {
                return fetchFile(account, uri);
            }
        });
    }

    public Controller downloadPicToBitmap(final Account account, final String uri, Listener<Bitmap> listener) {
        return runJob(account, listener, new Job<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                // decode samples big pictures down, so the bitmap can be smaller than the file.
                return decode(fetchFile(account, uri));
            }
        });
    }

    /** The picture cut to a circle as wide as its shorter side. */
    public Controller downloadPicToCircularBitmap(final Account account, final String uri, Listener<Bitmap> listener) {
        return runJob(account, listener, new Job<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                Bitmap source = decode(fetchFile(account, uri));
                // Example: an 800x600 picture gives size 600 and a shift of (-100, 0), so its
                // middle 600x600 square is drawn as the circle; pixels outside it stay transparent
                // in the ARGB_8888 bitmap.
                int size = Math.min(source.getWidth(), source.getHeight());
                Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
                // The source is freed once it has been drawn into circle.
                source.recycle();
                return circle;
            }
        });
    }

    /**
     * Downloads into Universal Image Loader's disk cache, where the web detail screens look the
     * picture up again by its url, and reports the cached file.
     */
    public Controller downloadPicWithImageLoader(Account account, final String url, Listener<File> listener) {
        return runJob(account, listener, new Job<File>() {
            @Override
            public File run() throws Exception {
                ImageLoader imageLoader = ImageLoader.getInstance();
                File cached = imageLoader.getDiskCache().get(url);
                // The url is opened only when checkFile rejects the cached file; a good cached
                // file is returned without a request.
                if (!FileUtils.checkFile(cached)) {
                    InputStream in = openStream(url);
                    try {
                        // The stream is closed whether save succeeds or throws. The file is then
                        // looked up again, and a still missing file gives null, which runJob
                        // reports as an error.
                        imageLoader.getDiskCache().save(url, in, null);
                    } finally {
                        in.close();
                    }
                    cached = imageLoader.getDiskCache().get(url);
                }
                return FileUtils.checkFile(cached) ? cached : null;
            }
        });
    }

    /** Copies the picture into the album byte for byte, so a GIF stays animated. */
    public Controller saveGifOrPicToSystem(final Account account, final String uri, Listener<Uri> listener) {
        return runJob(account, listener, new Job<Uri>() {
            @Override
            public Uri run() throws Exception {
                File source = fetchFile(account, uri);
                // The type comes from the file's header bytes, not from the uri; an unknown type
                // falls back to jpg.
                String type = FileUtils.getImageFileType(FileUtils.getFileHeader(source.getAbsolutePath()));
                File target = newSystemFile(TextUtils.isEmpty(type) ? "jpg" : type);
                // copy closes both streams, including this FileInputStream.
                copy(new FileInputStream(source), target);
                return publish(target);
            }
        });
    }

    /** Saves the picture at uri (a url or a path) into the album as a JPEG. */
    public Controller savePicToSystem(final Account account, final String uri, Listener<Uri> listener) {
        return runJob(account, listener, new Job<Uri>() {
            @Override
            public Uri run() throws Exception {
                // Goes through decode, so a large picture is also sampled down to MAX_DECODE_SIZE
                // before it is re-encoded.
                return saveToSystem(fetchFile(account, uri));
            }
        });
    }

    public Controller savePicToSystem(Account account, final File file, Listener<Uri> listener) {
        return runJob(account, listener, new Job<Uri>() {
            @Override
            public Uri run() throws Exception {
                return saveToSystem(file);
            }
        });
    }

    /** Saves a drawable of the app as fileName in the account's image cache. */
    public Controller savePicToFile(final Account account, final String fileName, final int resId, Listener<File> listener) {
        return runJob(account, listener, new Job<File>() {
            @Override
            public File run() throws Exception {
                // decodeResource returns null for a resource it cannot decode as a bitmap, which
                // becomes the job's null result and so an error.
                Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), resId);
                if (bitmap == null) {
                    return null;
                }
                // The decoded bitmap belongs to this job only, so it is always recycled after
                // saving.
                return save(account, fileName, bitmap, true);
            }
        });
    }

    /** Saves the bitmap as fileName in the account's image cache; recycle frees it afterwards. */
    public Controller savePicToFile(final Account account, final String fileName, final Bitmap bitmap, final boolean recycle,
                                    Listener<File> listener) {
        return runJob(account, listener, new Job<File>() {
            @Override
            public File run() throws Exception {
                return save(account, fileName, bitmap, recycle);
            }
        });
    }

    /** Saves what the view shows now; the view is drawn on the main thread. */
    public Controller saveViewShotToFile(Account account, String fileName, View view, Listener<File> listener) {
        Bitmap shot = null;
        try {
            // The shot is taken on the calling thread before any job is queued. If it fails, shot
            // stays null, save returns null and the listener gets the get-data-fail error.
            shot = BitmapUtils.getViewBitmap(view);
        } catch (Throwable ignored) {
            // reported as a failed save below
        }
        return savePicToFile(account, fileName, shot, true, listener);
    }

    /** The photo decoded and turned upright by its EXIF orientation. */
    public Controller rotationPicReturnBitmap(Account account, final File file, Listener<Bitmap> listener) {
        return runJob(account, listener, new Job<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                // The degree is read from the file, because BitmapFactory does not apply the EXIF
                // orientation when decoding.
                return rotate(decode(file), readDegree(file));
            }
        });
    }

    /** The picture decoded and turned by degree (for thumbnails, which carry no EXIF). */
    public Controller rotationPicReturnBitmap(Account account, final File file, final int degree, Listener<Bitmap> listener) {
        return runJob(account, listener, new Job<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                return rotate(decode(file), degree);
            }
        });
    }

    /** The photo itself when it is upright, else an upright copy in the account's image cache. */
    public Controller rotationPicReturnFile(final Account account, final File file, Listener<File> listener) {
        return runJob(account, listener, new Job<File>() {
            @Override
            public File run() throws Exception {
                if (!FileUtils.checkFile(file)) {
                    return null;
                }
                int degree = readDegree(file);
                if (degree == 0) {
                    // An upright photo comes back as the caller's own file, not as a copy.
                    return file;
                }
                // nanoTime names the copy so it does not reuse an earlier name in the cache dir.
                // The copy is re-encoded at the sampled-down size, and the decoded bitmap is
                // recycled by save.
                return save(account, System.nanoTime() + ".jpg", rotate(decode(file), degree), true);
            }
        });
    }

    private File fetchFile(Account account, String uri) throws Exception {
        // An empty or null uri fails before parsing.
        if (TextUtils.isEmpty(uri)) {
            throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
        }
        Uri parsed = Uri.parse(uri);
        // No scheme means a plain path such as /sdcard/a.jpg, and a file uri uses its path. Either
        // file must already exist; nothing is copied.
        if (parsed.getScheme() == null || "file".equals(parsed.getScheme())) {
            File file = new File(parsed.getScheme() == null ? uri : parsed.getPath());
            if (!FileUtils.checkFile(file)) {
                throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
            }
            return file;
        }
        // Any other scheme, such as http, https or content, maps to the file DownloadController
        // picks for the account and uri; an existing file is reused without a request.
        File file = DownloadController.generateDownloadImageSaveFile(account, uri);
        if (!FileUtils.checkFile(file)) {
            // The download goes to name.tmp and is renamed after, so an interrupted copy leaves
            // only the .tmp file, not a partial file at the final path.
            File temp = new File(file.getPath() + ".tmp");
            copy(openStream(uri), temp);
            FileUtils.fileRename(file, temp);
        }
        return file;
    }

    private InputStream openStream(String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // The call runs synchronously on the IO thread with the shared OkHttp client. A
            // non-2xx answer is closed and raised as an IOException with its code; on success the
            // body stream is returned open, and the caller closes it.
            Response response = HttpProtocolFactory.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(uri).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                throw new IOException("HTTP " + response.code() + " " + uri);
            }
            return response.body().byteStream();
        }
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(scheme == null ? uri : parsed.getPath());
        }
        // Other schemes, such as content, go through the ContentResolver; a null stream is turned
        // into an IOException.
        InputStream in = BaseApplication.app.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new IOException("no stream " + uri);
        }
        return in;
    }

    /**
     * Creates missing parent folders, copies in 8 KB steps and closes both streams in every case,
     * including the input it was given.
     */
    private static void copy(InputStream in, File target) throws IOException {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Two passes: the first reads only the size, the second decodes with inSampleSize doubled
     * until the longer side fits MAX_DECODE_SIZE. Example: 5000x3000 gives 5000, then 2500, then
     * 1250, so inSampleSize is 4 and the bitmap about 1250x750. If the size cannot be read,
     * outWidth and outHeight are -1, the loop stays at 1, and a null decode becomes the
     * get-data-fail error.
     */
    private static Bitmap decode(File file) throws ClientException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail));
        }
        return bitmap;
    }

    /**
     * Only the three plain rotations count. Mirrored orientations, a missing tag and an unreadable
     * file all give 0, so such photos are left as they are.
     */
    private static int readDegree(File file) {
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A degree of 0 or 360 keeps the same bitmap. createBitmap can hand back its source; the
     * source is recycled only when a new bitmap was made, so the returned bitmap is never recycled
     * here.
     */
    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * A null or recycled bitmap gives null, which runJob reports as an error. The file goes into
     * the account's image process cache dir under fileName, and recycle is applied whether or not
     * the write worked.
     */
    private static File save(Account account, String fileName, Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
        boolean saved = BitmapUtils.saveBitmap(file, bitmap);
        if (recycle) {
            bitmap.recycle();
        }
        return saved ? file : null;
    }

    /**
     * Always re-encodes to a jpg through saveBitmap, whatever the source format, and recycles the
     * bitmap even when the write fails.
     */
    private static Uri saveToSystem(File source) throws ClientException {
        File target = newSystemFile("jpg");
        Bitmap bitmap = decode(source);
        boolean saved = BitmapUtils.saveBitmap(target, bitmap);
        bitmap.recycle();
        return saved ? publish(target) : null;
    }

    private static File newSystemFile(String extension) {
        // Files go to a Petstar folder under DCIM, named from the current time; mkdirs changes
        // nothing when the folder already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Petstar");
        dir.mkdirs();
        return new File(dir, "petstar_" + System.currentTimeMillis() + "." + extension);
    }

    /** Lets the album know the new picture. */
    private static Uri publish(File file) {
        // The scan runs in the background with no callback; the value returned is the file uri,
        // not a MediaStore uri.
        MediaScannerConnection.scanFile(BaseApplication.app, new String[]{file.getAbsolutePath()}, null, null);
        return Uri.fromFile(file);
    }
}
