/*
 * Each send method builds a MessageModel with newMessage; sendMessageToUser sets its status and,
 * on the DB queue, stores it with its chat row before sendOrUpload either hands the frame to
 * MessageSenderImpl or first uploads the attachment through UploadController and writes the url
 * into msg. The upload outcome updates the same row: status 0 and sent, or -1 with an
 * UpdateMessageEvent. Read, delete and query methods go through runDBController or the DB queue
 * directly, so they run in order with the send steps. The UI learns of changes through the message
 * EventBus, by Save, Update, Clear and ChatRecordChange events.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.message.MessageSenderImpl;
import callara.client.android.library.store.local.db.MessageDBStore;
import callara.client.android.video.camera.FFMpegUtils;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import yourpet.client.android.corelibrary.EventBusUtil;
import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Private chat messages of the logged-in account: building, storing and sending them through
 * MessageSenderImpl (media after their upload), and the read/delete state of messages and notices.
 * Every database step runs on the DB queue.
 */
public class MessagingController extends BaseControllers {

    /**
     * Created lazily on the first getInstance call through class initialisation, which the JVM
     * keeps thread-safe.
     */
    private static class SingletonHolder {
        public static final MessagingController INSTANCE = new MessagingController();
    }

    private MessagingController() {
    }

    public static MessagingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Like runCommandController but on the DB queue, and a null result is passed on as it is.
     */
    private <T> Controller runDBController(Account account, Listener<T> listener, final ControllerRunnable<T> runnable) {
        // Unlike the remote controllers, no cache parameters are used: the listener always gets a
        // fresh database read.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // A controller cancelled before the queue reached it runs nothing and calls no
                // listener method.
                if (controller.isCancel()) {
                    return;
                }
                try {
                    T result = runnable.run(controller);
                    // onPostRun runs before callNext, so anything it writes is in place when the
                    // listener sees the result.
                    runnable.onPostRun(controller, result);
                    callNext(controller, result);
                    callComplete(controller);
                } catch (Exception e) {
                    // Any exception from run or onPostRun skips callComplete; a ClientException is
                    // passed as it is, any other is wrapped in one.
                    callError(controller, e instanceof ClientException ? (ClientException) e : new ClientException(e));
                }
            }
        });
        return controller;
    }

    private static MessageDBStore store(Account account) {
        // Looked up per call, so each account works on its own message store.
        return account.getDBStoreManager().getMessageDBStore();
    }

    /**
     * Messages left queued or uploading by an earlier looper are marked failed before a new read
     * thread starts.
     */
    public Controller resetSendingMessageStatus(final Account account, Listener<Boolean> listener) {
        return runDBController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws Exception {
                // Visitor accounts skip the reset but still report true.
                if (!account.isVistor()) {
                    store(account).resetSendingStatus();
                }
                return true;
            }
        });
    }

    public void sendTextMessageToUser(Account account, UserBean user, String text) {
        // Type 1 with no attachment; upload type 0 means it goes straight to the sender once
        // stored.
        sendMessageToUser(account, user, newMessage(user, 1, text, null), 0);
    }

    public void sendImagesMessageToUser(Account account, UserBean user, Uri... uris) {
        // Each uri becomes a message of its own, sent in order; null entries are skipped.
        for (Uri uri : uris) {
            if (uri != null) {
                String size = "";
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                // Only the bounds are decoded, so outWidth and outHeight are filled without
                // loading the pixels.
                options.inJustDecodeBounds = true;
                android.graphics.BitmapFactory.decodeFile(uri.getPath(), options);
                // For example, a 1080 x 1920 photo gives {"size":"1080,1920"}; a file that can't
                // be decoded leaves the sizes non-positive and gives {"size":""}.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    size = options.outWidth + "," + options.outHeight;
                }
                sendMessageToUser(account, user, newMessage(user, 2, content("size", size), uri.toString()), 1);
            }
        }
    }

    public void sendVoiceMessageToUser(Account account, UserBean user, Uri uri, long recordTime) {
        // The record time goes into msg as a decimal string, e.g. {"time":"1500"}; upload type 3
        // sends the file up before the frame.
        sendMessageToUser(account, user, newMessage(user, 3, content("time", String.valueOf(recordTime)), uri.toString()), 3);
    }

    /**
     * The thumb, when given, is kept as the local thumb of the video and goes up after it. The
     * small recorder's clip (FloatRecordActivity: its parts' raw frames as "concat:a|b|...", taken at
     * the 480 x 360 its recorder is set to) is first encoded to 320 x 240 as the recorder's
     * startEncoding does, and its first frame taken as the thumb.
     */
    public void sendVideoMessageToUser(final Account account, final UserBean user, final Uri uri, Uri thumbUri) {
        final String path = uri.getPath();
        // Only paths containing "concat:" take the encoding path; any other video is stored at
        // once with the given thumb.
        if (path != null && path.contains("concat:")) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    // The name comes from nanoTime, and the thumb is the same path with .jpg
                    // added, e.g. 123.mp4 and 123.mp4.jpg in the account's video record cache dir.
                    File video = new File(account.getFileStoreManager().getVideoRecordCacheDir(), System.nanoTime() + ".mp4");
                    File thumb = new File(video.getPath() + ".jpg");
                    // The input is the path from "concat:" on, so /x/concat:a|b becomes
                    // concat:a|b; it is read as raw nv21 frames at 480x360 and scaled to 320x240.
                    String cmd = String.format("ffmpeg -d stdout -f rawvideo -pix_fmt nv21 -s %dx%d -i \"%s\" -vf scale=%d:%d \"%s\"",
                            480, 360, path.substring(path.indexOf("concat:")), 320, 240, video.getPath());
                    // Both steps must succeed: the encode returning 0 and then the thumb capture,
                    // which && skips when encoding already failed.
                    boolean done = UtilityAdapter.FFmpegRun("", cmd) == 0 && FFMpegUtils.captureThumbnail(video.getPath(), thumb.getPath(), "320x240");
                    // a clip that can't be encoded stays in the chat as it came, marked to send again
                    sendMessageToUser(account, user, newMessage(user, 4, done ? content("thumbBackup", Uri.fromFile(thumb).toString()) : "{}",
                            done ? Uri.fromFile(video).toString() : uri.toString()), 2);
                }
            });
            return;
        }
        // A thumb given by the caller goes into msg as thumbBackup, which sendOrUpload later
        // uploads after the video.
        String msg = thumbUri == null ? "{}" : content("thumbBackup", thumbUri.toString());
        sendMessageToUser(account, user, newMessage(user, 4, msg, uri.toString()), 2);
    }

    public void sendLocationMessageToUser(Account account, UserBean user, Location location) {
        // Type 5 carries the location as JSON in msg and has nothing to upload.
        sendMessageToUser(account, user, newMessage(user, 5, location.toJsonString(), null), 0);
    }

    public void sendPetCardMessageToUser(Account account, UserBean user, PetCard petCard) {
        // Type 7 carries the pet card as JSON and has nothing to upload.
        sendMessageToUser(account, user, newMessage(user, 7, GsonUtils.getInstance().parseIfNull(petCard), null), 0);
    }

    public void sendStickerFaceMessageToUser(Account account, UserBean user, MapFace mapFace) {
        // its picture goes up as a chat picture does: a phone without the pack draws the uploaded one
        sendMessageToUser(account, user, newMessage(user, 9, mapFace.toJsonString(), mapFace.attachmentUri), uploadType(9));
    }

    /**
     * A sent gift only needs its row in the chat: the gift itself went through the gift request.
     */
    public void insertGiftMessageToDB(final Account account, final UserBean user, GiftBean gift, int num) {
        // The gift's fields are copied into the message so the chat row can draw the gift from msg
        // alone.
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.icon = gift.icon;
        giftMessage.giftName = gift.giftName;
        giftMessage.giftId = gift.giftId;
        giftMessage.giftCount = num;
        // The cast comes before the multiply so the product is computed as a long, e.g. charmValue
        // 500 times num 3 gives 1500.
        giftMessage.charmValue = (long) gift.charmValue * num;
        final MessageModel messageModel = newMessage(user, 11, giftMessage.toJsonString(), null);
        // Saved with status 1 straight through saveSendMessage, bypassing sendMessageToUser, so no
        // frame is sent and nothing is uploaded.
        messageModel.setStatus(1);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                saveSendMessage(account, user, messageModel);
            }
        });
    }

    /**
     * Sends a stored message to another user as a new message of the same type and content.
     */
    public void forwardMessage(final Account account, final UserBean user, final long messageModelId) {
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                MessageModel source = store(account).getMessageById(messageModelId);
                // An id with no stored row does nothing and tells no one.
                if (source != null) {
                    // newMessage gives the copy a new flag, time and recipient; type, msg and
                    // attachment come from the source.
                    MessageModel messageModel = newMessage(user, source.getType(), source.getMsg(), source.getAttachment());
                    // A sent source keeps its uploaded url in attachmentBackUp, while a received
                    // one's attachment is already the remote file. If that value is empty the copy
                    // uploads again by its type; otherwise upload type 0 sends it at once.
                    String uploaded = source.isSend() ? source.getAttachmentBackUp() : source.getAttachment();
                    messageModel.setAttachmentBackUp(uploaded);
                    sendMessageToUser(account, user, messageModel, TextUtils.isEmpty(uploaded) ? uploadType(source.getType()) : 0);
                }
            }
        });
    }

    public void resendMessage(final Account account, final UserBean user, final MessageModel messageModel) {
        // Takes the current time plus the same sysTimeDifference offset newMessage uses.
        messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
        // Only types that upload and have no stored url upload again. A picture whose upload
        // failed has an empty attachmentBackUp and gets status 4 and upload type 1; one that was
        // uploaded but not delivered goes straight to the sender with status 0.
        boolean needUpload = uploadType(messageModel.getType()) > 0 && TextUtils.isEmpty(messageModel.getAttachmentBackUp());
        messageModel.setStatus(needUpload ? 4 : 0);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                store(account).updateMessage(messageModel);
                // the chat took the failed row away (MessagesListAdapter): the resent one comes back as a new row
                EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
            }
        });
        // Called outside the DB runnable, so the upload or send starts without waiting for the row
        // update above.
        sendOrUpload(account, messageModel, needUpload ? uploadType(messageModel.getType()) : 0);
    }

    private static int uploadType(int messageType) {
        // uploadType(2) and uploadType(9) give 1, uploadType(3) gives 3, uploadType(4) gives 2;
        // every other type gives 0, meaning nothing to upload.
        return messageType == 2 || messageType == 9 ? 1 : messageType == 3 ? 3 : messageType == 4 ? 2 : 0;
    }

    private static String content(String key, String value) {
        // For example, content("time", "1500") gives {"time":"1500"}; if put throws, the result is
        // {}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    private MessageModel newMessage(UserBean user, int type, String msg, String attachment) {
        MessageModel messageModel = new MessageModel();
        // The flag from nanoTime identifies the message later: sendOrUpload passes it to the
        // sender and downloadVoiceMessage looks the row up by it.
        messageModel.setFlag(System.nanoTime());
        messageModel.setTargetType(1);
        messageModel.setTargetId(user.uid);
        messageModel.setType(type);
        messageModel.setMsg(msg);
        messageModel.setAttachment(attachment);
        // The recipient is stored as JSON; saveSendMessage reuses it as the chat row's body.
        messageModel.setUser(GsonUtils.getInstance().parseIfNull(user));
        messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
        messageModel.setIsSend(1);
        messageModel.setIsRead(1);
        return messageModel;
    }

    /**
     * Stores the message (status 4 while its file uploads, else 0), updates the chat row, and
     * hands the chat frame to the sender once there is nothing left to upload.
     */
    private void sendMessageToUser(final Account account, final UserBean user, final MessageModel messageModel, final int uploadType) {
        // The status is set before queueing, so the model is already marked when saveSendMessage
        // stores it.
        messageModel.setStatus(uploadType > 0 ? 4 : 0);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                // Saving first means the row exists before any upload callback updates it by this
                // same model.
                saveSendMessage(account, user, messageModel);
                sendOrUpload(account, messageModel, uploadType);
            }
        });
    }

    private void saveSendMessage(Account account, UserBean user, MessageModel messageModel) {
        store(account).saveMessage(messageModel);
        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));
        // The chat row is found by type 1 and the user's uid, and created when missing.
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, user.uid);
        if (chat == null) {
            chat = new ChatModel();
            chat.setChaterType(1);
            chat.setChaterId(user.uid);
        }
        // Name, icon, body, last message and time are overwritten on every send, so the row always
        // reflects the newest message and the user's current profile.
        chat.setChaterName(user.nickName);
        chat.setChaterIcon(user.icon);
        chat.setChaterBody(messageModel.getUser());
        chat.setLastMsg(messageModel.toJsonString());
        chat.setTime(messageModel.getTime());
        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    private void sendOrUpload(final Account account, final MessageModel messageModel, int uploadType) {
        if (uploadType <= 0) {
            // The model's own frame and flag go to the sender; the row already holds status 0 from
            // sendMessageToUser.
            MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), messageModel.getResendSocketMessage());
            return;
        }
        UploadController.getInstance().uploadFile(account, uploadType, 0, Uri.parse(messageModel.getAttachment()).getPath(), new Listener<UploadFileResultBean>() {
            private String mUrl; // the video's, while its thumb uploads

            @Override
            public void onNext(Controller controller, final UploadFileResultBean result) {
                // a video's local thumb goes up next, as a chat picture does
                String thumb = mUrl == null && messageModel.getType() == 4 ? messageModel.getVideoMessageBean().thumbBackup : null;
                if (thumb != null) {
                    mUrl = result.url;
                    UploadController.getInstance().uploadFile(account, 1, 0, Uri.parse(thumb).getPath(), this);
                    return;
                }
                // url is always the main file's: mUrl when a thumb was uploaded, otherwise
                // result.url.
                final String url = mUrl == null ? result.url : mUrl;
                runToAsyncCommandQueueWithDB(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Existing keys such as size or time are kept and url is added; an
                            // empty msg starts from {}. For example, {"thumbBackup":"file:..."}
                            // becomes {"thumbBackup":...,"url":V,"thumb":T}.
                            JSONObject msg = new JSONObject(TextUtils.isEmpty(messageModel.getMsg()) ? "{}" : messageModel.getMsg());
                            msg.put("url", url);
                            if (mUrl != null) {
                                msg.put("thumb", result.url);
                            }
                            messageModel.setMsg(msg.toString());
                        } catch (Exception e) {
                        }
                        // The remote url kept here is what resendMessage and forwardMessage check
                        // to skip a second upload.
                        messageModel.setAttachmentBackUp(url);
                        messageModel.setStatus(0);
                        store(account).updateMessage(messageModel);
                        // The send happens on the DB queue right after the update, so the stored
                        // row already has status 0 and the url.
                        MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), messageModel.getResendSocketMessage());
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                runToAsyncCommandQueueWithDB(new Runnable() {
                    @Override
                    public void run() {
                        // A video whose thumb upload fails also ends here, and with
                        // attachmentBackUp still empty a resend uploads the video again.
                        messageModel.setStatus(-1);
                        store(account).updateMessage(messageModel);
                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    }
                });
            }
        });
    }

    /**
     * Newest first, from offset.
     */
    public Controller getMessagesForUser(final Account account, final UserBean user, final int offset, final int limit, Listener<List<MessageModel>> listener) {
        return runDBController(account, listener, new ControllerRunnable<List<MessageModel>>() {
            @Override
            public List<MessageModel> run(Controller controller) throws Exception {
                // Target type 1 with the user's uid, the same pair newMessage and saveSendMessage
                // use.
                return store(account).getMessages(1, user.uid, offset, limit);
            }
        });
    }

    /**
     * The next unplayed received voice after the given row, or null when there is none.
     */
    public Controller getUnReadVoiceMessageForUser(final Account account, final UserBean user, final Long id, Listener<MessageModel> listener) {
        return runDBController(account, listener, new ControllerRunnable<MessageModel>() {
            @Override
            public MessageModel run(Controller controller) throws Exception {
                // A null id is passed to the store as -1.
                return store(account).getUnReadVoiceMessageAfter(1, user.uid, id == null ? -1 : id);
            }
        });
    }

    public Controller setReadedVoiceMessageForUser(final Account account, UserBean user, final long id, Listener<MessageModel> listener) {
        return runDBController(account, listener, new ControllerRunnable<MessageModel>() {
            @Override
            public MessageModel run(Controller controller) throws Exception {
                // Marks the row and then reads it back, so the listener gets the updated message,
                // or null if the id has no row.
                store(account).setVoiceReaded(id);
                return store(account).getMessageById(id);
            }
        });
    }

    public Controller setReadedWithId(final Account account, final long id, Listener<Boolean> listener) {
        // This and the other read methods share runReaded, so each one posts a
        // ChatRecordChangeEvent when done.
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                store(account).setReadedWithId(id);
            }
        });
    }

    public Controller setReadedAllMessage(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                store(account).setReaded(targetType, targetId);
            }
        });
    }

    /**
     * Marks every chat read: all messages, all notices, and the comment and like counts.
     */
    public Controller setReadedAll(final Account account, int targetType, Listener<Boolean> listener) {
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                // Order inside one DB task: messages, then notices, then the two special counts;
                // targetType is not used.
                store(account).setReadedAll();
                store(account).setNoticeAllReaded();
                clearUnReadCount(account, ChatModel.CHATER_ID_COMMENT);
                clearUnReadCount(account, ChatModel.CHATER_ID_LIKE);
            }
        });
    }

    public Controller setReadedUnAttention(final Account account, final List<ChatModel> chats, Listener<Boolean> listener) {
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                // Each chat is marked by its own type and id; an empty list still posts the change
                // event.
                for (ChatModel chat : chats) {
                    store(account).setReaded(chat.getChaterType(), chat.getChaterId());
                }
            }
        });
    }

    public Controller setReadedLike(final Account account, Listener<Boolean> listener) {
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                clearUnReadCount(account, ChatModel.CHATER_ID_LIKE);
            }
        });
    }

    public Controller setReadedComment(final Account account, Listener<Boolean> listener) {
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                clearUnReadCount(account, ChatModel.CHATER_ID_COMMENT);
            }
        });
    }

    public Controller setNoticeAllReaded(final Account account, Listener<Boolean> listener) {
        return runReaded(account, listener, new Runnable() {
            @Override
            public void run() {
                store(account).setNoticeAllReaded();
            }
        });
    }

    /**
     * The comment and like entries keep their pushed count in their last message; reading them
     * sets it to 0.
     */
    private static void clearUnReadCount(Account account, long chaterId) {
        // Only the special chat type is looked up; a missing row or one without a count body is
        // left as it is.
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, chaterId);
        if (chat != null && chat.getReceiveUnReadMessageCountRequestBody() != null) {
            callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody body = chat.getReceiveUnReadMessageCountRequestBody();
            body.num = 0;
            // The body goes back with num 0 and its other fields kept, so an entry that showed 5
            // now shows 0.
            chat.setLastMsg(body.toJsonString());
            account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
        }
    }

    private Controller runReaded(Account account, Listener<Boolean> listener, final Runnable runnable) {
        // Always returns true unless the runnable throws, in which case runDBController reports
        // the error.
        return runDBController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws Exception {
                runnable.run();
                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                return true;
            }
        });
    }

    public Controller deleteMessagesByTarget(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        return runDBController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws Exception {
                // The chat row itself is not touched here; only the ClearUserMessageEvent tells
                // the UI.
                store(account).deleteMessages(targetType, targetId);
                EventBusUtil.getInstance().getMessageEventBus().post(new ClearUserMessageEvent(targetType, targetId));
                return true;
            }
        });
    }

    /**
     * Deleting the newest message moves the chat row's last message to the one before it.
     */
    public Controller deleteMessageById(final Account account, final int targetType, final long targetId, final long id, Listener<Boolean> listener) {
        return runDBController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws Exception {
                store(account).deleteMessageById(id);
                // The last message is recomputed whatever message was deleted; with none left,
                // lastMsg becomes null.
                ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                if (chat != null) {
                    MessageModel last = store(account).getLastMessage(targetType, targetId);
                    chat.setLastMsg(last == null ? null : last.toJsonString());
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
                return true;
            }
        });
    }

    public Controller getNotices(final Account account, Listener<List<NoticeModel>> listener) {
        return runDBController(account, listener, new ControllerRunnable<List<NoticeModel>>() {
            @Override
            public List<NoticeModel> run(Controller controller) throws Exception {
                return store(account).getNotices();
            }
        });
    }

    /**
     * Downloads a received voice into the account's voice folder and points the message's
     * attachment at the file.
     */
    public Controller downloadVoiceMessage(final Account account, final MessageModel messageModel, Listener<File> listener) {
        // Built by hand instead of through runDBController: the network step runs on the IO queue,
        // and the listener hears back from the DB queue after the row is updated.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                    if (voiceMessage == null || voiceMessage.voiceUri == null) {
                        throw new ClientException("voice uri is null");
                    }
                    // For example, uid 42 and flag 123 give voice_42/123.voice under the app's
                    // files dir.
                    final File file = new File(new File(BaseApplication.app.getFilesDir(), "voice_" + account.getUid()), messageModel.getFlag() + ".voice");
                    // A voice already local is returned as its own file; nothing is downloaded and
                    // the row is not updated.
                    if ("file".equals(voiceMessage.voiceUri.getScheme())) {
                        callNext(controller, new File(voiceMessage.voiceUri.getPath()));
                        callComplete(controller);
                        return;
                    }
                    file.getParentFile().mkdirs();
                    // A blocking call on the IO queue; a status other than success throws, and the
                    // response is always closed.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(voiceMessage.voiceUri.toString()).build()).execute();
                    try {
                        if (!response.isSuccessful()) {
                            throw new ClientException("download fail: " + response.code());
                        }
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            // read blocks until data arrives and returns -1 at the end, which ends
                            // the loop.
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        response.close();
                    }
                    runToAsyncCommandQueueWithDB(new Runnable() {
                        @Override
                        public void run() {
                            // The row is looked up again by flag and that stored copy is updated;
                            // if the row is gone, the listener still gets the file.
                            MessageModel stored = store(account).getMessageByFlag(messageModel.getFlag());
                            if (stored != null) {
                                stored.setAttachment(Uri.fromFile(file).toString());
                                store(account).updateMessage(stored);
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(stored));
                            }
                            callNext(controller, file);
                            callComplete(controller);
                        }
                    });
                } catch (Exception e) {
                    // Covers every step before the DB task is queued; a failure there gives
                    // callError and no file.
                    callError(controller, e instanceof ClientException ? (ClientException) e : new ClientException(e));
                }
            }
        });
        return controller;
    }
}
