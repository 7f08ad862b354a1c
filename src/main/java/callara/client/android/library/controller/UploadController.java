/*
 * Uploads a local file in two steps inside one command controller. First it gets an upload token
 * from HttpBusinessStore for the file's type and mode. Then post() sends a multipart form with the
 * token and the file straight through the shared OkHttpClient and parses the JSON answer into
 * UploadFileResultBean. For chat attachments a counting sink reports the bytes written.
 * setProgress stores that progress in mUploadProgress under the message flag and posts an event.
 * The entry is removed once the upload ends either way.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.utils.PetStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Uploads local files: the server hands out a one-time upload token, then the file is posted
 * (multipart, with the token) to the Upload host, which answers the file's URL. Uploads of chat
 * attachments keep their progress by message flag and announce it with ChatAttachmentUploadEvent.
 */
public class UploadController extends BaseControllers {
    private static final String UPLOAD_PATH = "/upload/file";

    /**
     * Written from the upload thread and read by getUploadFileProgress from any caller, hence a
     * concurrent map. Holds only uploads that are running.
     */
    private final Map<Long, Float> mUploadProgress = new ConcurrentHashMap<>();

    private static class SingletonHolder {
        public static final UploadController INSTANCE = new UploadController();
    }

    public static UploadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UploadController() {
    }

    /** The progress (0..1) of the upload of the message with this flag, or -1 when none is running. */
    public float getUploadFileProgress(long messageFlag) {
        Float progress = mUploadProgress.get(messageFlag);
        // A missing entry means no upload for that flag is running, or it has finished and its
        // entry was removed.
        return progress == null ? -1 : progress;
    }

    /** type: 1 image, 2 voice, 3 video; mode 2 for a video recorded on the device, else 0. */
    public Controller uploadFile(Account account, int type, int mode, String filePath, Listener<UploadFileResultBean> listener) {
        // Targets and flag are all 0, so setProgress records and posts nothing for this upload.
        return uploadFile(account, type, mode, filePath, 0, 0, 0, listener);
    }

    /** An upload of a chat attachment; messageFlag 0 tracks no progress. */
    public Controller uploadFile(final Account account, final int type, final int mode, final String filePath, final int targetType,
                                 final long targetId, final long messageFlag, Listener<UploadFileResultBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UploadFileResultBean>() {
            @Override
            public UploadFileResultBean run(Controller controller) throws Exception {
                File file = filePath == null ? null : new File(filePath);
                // A null path, a missing file or a directory fails before any token is requested.
                if (file == null || !file.isFile()) {
                    throw new ClientException(PetStringUtil.getString(R.string.exception_upload_fail));
                }
                HttpBusinessStore.UploadToken token = account.getHttpStoreManager().getStore(HttpBusinessStore.class)
                        .getUploadToken(controller.getTag(), type, mode);
                try {
                    // Progress starts at 0 before any byte is sent, so a running upload reads 0
                    // rather than -1 until data flows.
                    setProgress(targetType, targetId, messageFlag, 0);
                    return post(controller, token.token, file, targetType, targetId, messageFlag);
                } finally {
                    // Runs on success and on failure alike, so getUploadFileProgress returns -1
                    // once the upload is over.
                    if (messageFlag != 0) {
                        mUploadProgress.remove(messageFlag);
                    }
                }
            }
        }, R.string.exception_upload_fail);
    }

    private UploadFileResultBean post(Controller controller, String token, File file, final int targetType, final long targetId,
                                      final long messageFlag) throws IOException {
        // The plain file body supplies the type and length; the wrapper below only adds byte
        // counting on top of it.
        final RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return fileBody.contentType();
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return fileBody.contentLength();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // Read once up front; OkHttp reports -1 when the length is unknown.
                        final long total = contentLength();
                        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                            private long mWritten;

                            @Override
                            public void write(Buffer source, long byteCount) throws IOException {
                                super.write(source, byteCount);
                                mWritten += byteCount;
                                // For example, a file of 1,048,576 bytes reads 0.25 after 262,144
                                // bytes. When the total is unknown (not above 0), each write
                                // reports 1.
                                setProgress(targetType, targetId, messageFlag, total > 0 ? (float) mWritten / total : 1);
                            }
                        });
                        fileBody.writeTo(counting);
                        // The Okio buffer keeps the last bytes until flushed; without this the
                        // final part of the file would not reach the request sink.
                        counting.flush();
                    }
                }).build();
        // The request carries the controller's tag like the store calls do. The host comes from
        // BaseApplication.overrideHost applied to the upload host.
        Request request = new Request.Builder().url(BaseApplication.overrideHost(BaseApplication.HOST_UPLOAD) + UPLOAD_PATH).post(body).tag(controller.getTag()).build();
        Response response = HttpProtocolFactory.getInstance().getOkHttpClient().newCall(request).execute();
        try {
            // A non-2xx status or an empty body counts as an upload failure.
            if (!response.isSuccessful() || response.body() == null) {
                throw new ClientException(PetStringUtil.getString(R.string.exception_upload_fail));
            }
            UploadFileResultBean result = GsonUtils.getInstance().parseIfNull(UploadFileResultBean.class, response.body().string());
            // An answer without a url counts as failure, so callers always get a url.
            if (result == null || result.url == null) {
                throw new ClientException(PetStringUtil.getString(R.string.exception_upload_fail));
            }
            return result;
        } finally {
            // The response is closed on every path, including the throws above.
            response.close();
        }
    }

    private void setProgress(int targetType, long targetId, long messageFlag, float progress) {
        // Flag 0 means no chat message is tracked: nothing is stored and no event is posted.
        if (messageFlag == 0) {
            return;
        }
        mUploadProgress.put(messageFlag, progress);
        // Posted on every counted write, so a large file sends many events carrying rising
        // fractions.
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatAttachmentUploadEvent(targetType, targetId, messageFlag, progress));
    }
}
