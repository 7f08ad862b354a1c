/*
 * Drives a chat screen's RecyclerView. It keeps one ordered list that mixes Long time-marker rows
 * with MessageModel rows, maps each row to a layout by message type and by whether it was sent,
 * and binds it through a family of view holders. Public mutators (addNewMessage, addOldMessages,
 * updateMessage, deleteMessage) edit the list and send matching RecyclerView notifications,
 * shifting list indexes by two because positions 0 and 1 are reserved. Voice playback goes through
 * one shared AudioPlayer; its callbacks rebind the visible voice rows on the main thread and chain
 * on to further unread voice messages. Holders reach the activity only through a weak reference,
 * and release() stops playback and drops every reference.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.media.photo.ShowImagesActivity;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.MediaManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.LoadProgressBarDrawable;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.location.ShowLocationActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.VideoMessagePreviewActivity;
import callara.client.android.petstar.ui.message.widget.AutoPlayImageView;
import callara.client.android.petstar.ui.news.NewsActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.publicview.MessageVideoView;
import callara.client.android.petstar.ui.publicview.PetstarTextView;
import callara.client.android.petstar.ui.publicview.SmallPetstarProgressBar;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.users.ForwardContactsActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yourpet.client.android.corelibrary.ImageDisplayer;

/**
 * Content rows arrive through onCreateContentView and onBindView of the header-aware base class.
 * getItemViewType hands position 0 to the base class and always uses position 1 for the load-more
 * row.
 */
public final class MessagesListAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * 时间线显示间隔
     */
    private static final int MESSAGE_TIMELINE_TIME = 60000 * 3;

    /**
     * Held weakly so the adapter does not keep the activity alive. Handlers read it with get(),
     * and most of them skip their work once it is cleared, as release() does.
     */
    private WeakReference<BaseChatActivity> mChatActivity;

    /**
     * Used only to walk the currently attached child views for partial rebinds (avatars, voice
     * state, upload progress) without notifying the adapter.
     */
    private WeakReference<RecyclerView> mMessagesListView;

    /**
     * The chat partner. It supplies the avatar for received rows and the owner name in pet-card
     * titles, and it is the target for read-state, unread-voice and resend calls. setUserBean
     * replaces it.
     */
    private UserBean mTargetUser;

    /**
     * Backing list in display order, oldest first. Long values are time-marker rows and
     * MessageModel values are messages. List index i is adapter position translatePosition(i),
     * which is i + 2.
     */
    private final LinkedList<Object> mMessageItems = new LinkedList<Object>();

    /**
     * Built from the activity; holders also use its Context to read colors, drawables and
     * dimensions.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * A single holder created in the constructor. onCreateContentView returns it for every
     * load-more view type, so its progress view and bind flag persist across rebinds.
     */
    private LoadMoreViewHolder mLoadMoreHolder;

    /***
     * 当前播放的语音消息
     */
    private MessageModel mLastPlayVoiceMessage;

    /**
     * Audio route flag passed to MediaManager.playVoice. Changing it through setSpeakerphoneOn
     * restarts the current clip at the position where it stopped.
     */
    private boolean isSpeakerphoneOn = true;

    /**
     * One player serves the whole list, so starting one voice message replaces any other.
     * ChatVoiceViewHolder.bindData compares the player's playing tag with MessageModel._id to
     * decide which row animates.
     */
    private AudioPlayer mCurrentAudioPlayer = new AudioPlayer();

    /**
     * The row last bound as the playing one; release() uses it to stop the level animation.
     */
    private ChatVoiceViewHolder mLastPlayChatVoiceViewHolder;

    /**
     * Player callbacks. The ones that change the UI post to the main thread before rebinding the
     * visible voice rows, because the rebind touches views.
     */
    private AudioPlayer.OnAudioPlayerListener mOnAudioPlayerListener = new AudioPlayer.OnAudioPlayerListener() {
        @Override
        public void onTimerChange(long time) {

        }

        @Override
        public void onProgress(long totalBytes, long downloadedBytes, int progress) {

        }

        // Rebinding here lets the row whose _id now matches the player's tag switch to its
        // animation and its stop-on-click listener.
        @Override
        public void onPrepare() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Touches only attached voice rows; off-screen rows get the same state from
                    // bindData when they scroll in.
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onStartPlay() {

        }

        // After a stop no row matches the playing tag, so the rebind stops every animation and
        // restores the play-on-click listeners.
        @Override
        public void onStopPlay() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                }
            });
        }

        // Continues playback automatically. Once the clip ends, it passes the finished message's
        // id to getUnReadVoiceMessageForUser for this chat. A non-null result is played, which
        // marks it read and can chain again when that clip completes. A null result or an error
        // ends the chain by clearing mLastPlayVoiceMessage.
        @Override
        public void onPlayComplete() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                    // Skipped when mLastPlayVoiceMessage has already been cleared, for example by
                    // stopPlayVoice, deleteAllMessage or the voice row's stop listener.
                    if (mLastPlayVoiceMessage != null) {
                        Account account = AccountManager.getInstance().getLoginAccount();
                        MessagingController.getInstance().getUnReadVoiceMessageForUser(account, mTargetUser, mLastPlayVoiceMessage.get_id(), new Listener<MessageModel>() {
                            @Override
                            public void onNext(Controller controller, MessageModel result) {
                                if (result != null) {
                                    // playVoice sets mLastPlayVoiceMessage again, so the next
                                    // completion continues from this message.
                                    playVoice(result);
                                } else {
                                    mLastPlayVoiceMessage = null;
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mLastPlayVoiceMessage = null;
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Wires the player listener and inflates the load-more row once, against the list as parent so
     * its layout params fit the RecyclerView. The activity and the list are kept only as weak
     * references.
     */
    public MessagesListAdapter(BaseChatActivity activity, RecyclerView messagesListView, UserBean targetUser) {
        super(activity);
        mChatActivity = new WeakReference<BaseChatActivity>(activity);
        mMessagesListView = new WeakReference<RecyclerView>(messagesListView);
        mTargetUser = targetUser;
        mLayoutInflater = LayoutInflater.from(activity);
        mCurrentAudioPlayer.setOnAudioPlayerListener(mOnAudioPlayerListener);
        mLoadMoreHolder = new LoadMoreViewHolder(mLayoutInflater.inflate(R.layout.chat_item_more, messagesListView, false));
    }

    /**
     * Hides only the spinner inside the shared load-more row; the row itself stays at position 1.
     */
    public void hideLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner again in the same shared load-more row.
     */
    public void showLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.VISIBLE);
    }

    /**
     * Reports whether onBindView has bound the load-more row since the last clearLoadMoreBindState
     * call.
     */
    public boolean hasLoadMoreBind() {
        return mLoadMoreHolder.hasBind();
    }

    /**
     * Resets the flag so that the next bind of position 1 can be detected again.
     */
    public void clearLoadMoreBindState() {
        mLoadMoreHolder.clearBindState();
    }

    /**
     * Swaps the chat partner and refreshes avatars on attached rows only; off-screen rows pick up
     * the new user when next bound.
     */
    public void setUserBean(UserBean userBean) {
        mTargetUser = userBean;
        notifyAvatarChanged();
    }

    /**
     * Appends a live message at the end; duplicates by MessageModel.equals are ignored. A Long
     * marker goes before the message when the list is empty, or when the message is more than
     * 180000 ms newer than the message at the tail. Example: tail at 1,000,000 and new at
     * 1,180,001 gives a marker plus the message (two rows), while 1,180,000 gives the message
     * alone.
     */
    public void addNewMessage(MessageModel message) {
        if (mMessageItems.contains(message)) {
            return;
        }
        // The size before insertion is the list index of the first new row, which
        // translatePosition turns into the adapter position.
        final int lastNum = mMessageItems.size();
        if (lastNum == 0) {
            // The marker stores the message's own time, so TimeLineHolder shows when this group
            // starts.
            mMessageItems.addLast(message.getTime());
            mMessageItems.addLast(message);
            notifyItemRangeInserted(translatePosition(lastNum), 2);
        } else {
            // The gap is measured from the message at the tail. addShowTime instead measures from
            // the last message that received a marker.
            final Object object = mMessageItems.getLast();
            if (object instanceof MessageModel) {
                long flageTime = ((MessageModel) object).getTime() + MESSAGE_TIMELINE_TIME;
                // Strictly greater: a gap of exactly 180000 ms does not start a new group here,
                // while addShowTime uses >= for the same test.
                if (message.getTime() > flageTime) {
                    mMessageItems.addLast(message.getTime());
                    mMessageItems.addLast(message);
                    notifyItemRangeInserted(translatePosition(lastNum), 2);
                } else {
                    mMessageItems.addLast(message);
                    notifyItemInserted(translatePosition(lastNum));
                }
            }
        }
    }

    /**
     * Replaces the row whose getIdValue matches and refreshes only that position. The search runs
     * from the tail, so the last matching row wins if ids repeat. A message that is not in the
     * list is ignored.
     */
    public void updateMessage(MessageModel message) {
        int position = -1;
        final int lastNum = mMessageItems.size() - 1;
        for (int i = lastNum; i >= 0; i--) {
            final Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                if (((MessageModel) object).getIdValue() == message.getIdValue()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            // The incoming instance replaces the stored one, so later binds and click handlers see
            // its fields.
            mMessageItems.set(position, message);
            notifyItemChanged(translatePosition(position));
        }
    }

    /**
     * Prepends a page of history. addShowTime interleaves markers, then each item is pushed with
     * addFirst, which reverses the order, so input ordered newest first ends up oldest first above
     * the existing rows. Items already present by equals are skipped; for Long markers that means
     * the same timestamp. index counts only the rows actually added, for the range notification. A
     * null list does nothing.
     */
    public void addOldMessages(List<MessageModel> messages) {
        if (messages != null) {
            List<Object> newHistorys = addShowTime(new LinkedList<MessageModel>(messages));
            int index = 0;
            for (int i = 0; i < newHistorys.size(); i++) {
                Object object = newHistorys.get(i);
                // The contains check scans the whole LinkedList for every item, so the cost grows
                // with history size times page size.
                if (!mMessageItems.contains(object)) {
                    index++;
                    mMessageItems.addFirst(object);
                }
            }
            // Starts at list index 0 because the rows go above everything already shown.
            notifyItemRangeInserted(translatePosition(0), index);
        }
    }

    /**
     * Stops playback first, so the completion callback finds no current message to continue from.
     * Then it clears the list and refreshes everything.
     */
    public void deleteAllMessage() {
        stopPlayVoice();
        mMessageItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the row with the same getIdValue. When that leaves a time marker with no message
     * under it, the marker goes too. If the deleted message is the one playing, playback stops
     * first.
     */
    public void deleteMessage(MessageModel message) {
        if (mLastPlayVoiceMessage != null && mLastPlayVoiceMessage.getIdValue() == message.getIdValue()) {
            stopPlayVoice();
        }
        int position = -1;
        final int lastNum = mMessageItems.size() - 1;
        for (int i = lastNum; i >= 0; i--) {
            final Object object = mMessageItems.get(i);
            if (object != null && object instanceof MessageModel) {
                if (((MessageModel) object).getIdValue() == message.getIdValue()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            // Index 0 is removed alone; no marker is checked above it.
            if (position == 0) {
                mMessageItems.remove(position);
                notifyItemRemoved(translatePosition(position));
            } else if (position == (mMessageItems.size() - 1)) {
                Object objectPre = mMessageItems.get(position - 1);
                if (objectPre instanceof Long) {
                    mMessageItems.remove(position);
                    // Removing position before position - 1 keeps the second index valid, because
                    // a LinkedList shifts later elements down after a removal.
                    mMessageItems.remove(position - 1);
                    notifyItemRangeRemoved(translatePosition(position - 1), 2);
                } else {
                    mMessageItems.remove(position);
                    notifyItemRemoved(translatePosition(position));
                }
            } else {
                // Middle row: the marker is dropped only when the message sits between two
                // markers, meaning it was alone in its group. A neighbouring message on either
                // side keeps the marker.
                Object objectPre = mMessageItems.get(position - 1);
                Object objectNext = mMessageItems.get(position + 1);
                if (objectPre instanceof Long && objectNext instanceof Long) {
                    mMessageItems.remove(position);
                    mMessageItems.remove(position - 1);
                    notifyItemRangeRemoved(translatePosition(position - 1), 2);
                } else {
                    mMessageItems.remove(position);
                    notifyItemRemoved(translatePosition(position));
                }
            }
        }
    }

    /**
     * Converts a list index into an adapter position. Position 0 belongs to the base class and 1
     * to the load-more row, so list index 0 is position 2.
     */
    public int translatePosition(int position) {
        return position + 2;
    }

    /**
     * True when there are no rows at all, markers included; deleteMessageHandle uses it to decide
     * on the empty view.
     */
    public boolean isEmpty() {
        return mMessageItems.isEmpty();
    }

    /**
     * Returns the first MessageModel at or after list index position, falling back to the nearest
     * one before it, or null when there is none. When position lands on a marker, the message just
     * below it is returned. position must be below the list size, because the backward loop starts
     * with get(position).
     */
    public MessageModel getLastMessage(int position) {
        MessageModel result = null;
        int lastNum = mMessageItems.size();
        int index = position;
        for (index = position; index < lastNum; index++) {
            Object object = mMessageItems.get(index);
            if (object instanceof MessageModel) {
                result = (MessageModel) object;
                break;
            }
        }
        if (result == null) {
            for (int j = position; j >= 0; j--) {
                Object object = mMessageItems.get(j);
                if (object instanceof MessageModel) {
                    result = (MessageModel) object;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the list index, not the adapter position, of the first row with the same getIdValue.
     * Returns -1 for a null or absent message. Apply translatePosition before scrolling or
     * notifying.
     */
    public int findMessagePosition(MessageModel message) {
        if (message != null) {
            final int lastNum = mMessageItems.size();
            for (int i = 0; i < lastNum; i++) {
                Object object = mMessageItems.get(i);
                if (object instanceof MessageModel) {
                    if (((MessageModel) object).getIdValue() == message.getIdValue()) {
                        return i;
                    }
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * 增加时间线显示
     */
    private static List<Object> addShowTime(List<MessageModel> histories) {
        // Walks histories from the last element to the first, prepending each message to the
        // result. A Long marker is placed right after a message when it is the first one walked,
        // or when it is at least 180000 ms after the last message that got a marker. Trace with
        // times [500000, 100000, 0]: 0 gets a marker (next threshold 180000), 100000 does not, and
        // 500000 does. The result is [m500000, 500000L, m100000, m0, 0L], which addOldMessages
        // reverses into 0L, m0, m100000, 500000L, m500000.
        List<Object> newHistorys = new LinkedList<Object>();
        long currentTime = 0l;
        for (int i = histories.size() - 1; i >= 0; i--) {
            MessageModel message = histories.get(i);
            if (i == (histories.size() - 1)) {
                newHistorys.add(0, message.getTime());
                newHistorys.add(0, message);
                // currentTime is the next threshold. It moves only when a marker is written, so
                // gaps are measured from the start of the current group, not from the previous
                // message.
                currentTime = message.getTime() + MESSAGE_TIMELINE_TIME;
            } else {
                if (message.getTime() >= currentTime) {
                    newHistorys.add(0, message.getTime());
                    newHistorys.add(0, message);
                    currentTime = message.getTime() + MESSAGE_TIMELINE_TIME;
                } else {
                    // Below the threshold the message joins the group opened by the last marker,
                    // with no marker of its own.
                    newHistorys.add(0, message);
                }
            }
        }
        return newHistorys;
    }

    /**
     * Rewrites the stored payload of every type 7 row with the given pet's JSON and refreshes each
     * row, whichever pet that row showed before. Type 7 maps to the pet-card layouts in
     * getItemViewType.
     */
    public void updatePetCardMessage(PetBean pet) {
        final int lastNum = mMessageItems.size();
        for (int i = lastNum - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                if (((MessageModel) object).getType() == 7) {
                    ((MessageModel) object).setMsg(pet.toJsonString());
                    // Each hit is notified on its own; rows of other types keep their positions
                    // untouched.
                    notifyItemChanged(translatePosition(i));
                }
            }
        }
    }

    /**
     * mLastPlayVoiceMessage is cleared before stopping, so onPlayComplete has no message to
     * continue from and setSpeakerphoneOn has nothing to restart.
     */
    public void stopPlayVoice() {
        mLastPlayVoiceMessage = null;
        mCurrentAudioPlayer.stopPlaying();
    }

    /**
     * View type ids returned by getItemViewType(Object). Each plain and _OTHER pair selects the
     * sent and the received layout of the same message kind. 0 is the time marker, 20 the
     * load-more row, and -1 (no constant) the unknown-message fallback.
     */
    private static final int MESSAGE_TYPE_TIME = 0;

    private static final int MESSAGE_TYPE_TEXT = 1;

    private static final int MESSAGE_TYPE_TEXT_OTHER = 2;

    private static final int MESSAGE_TYPE_IMAGE = 3;

    private static final int MESSAGE_TYPE_IMAGE_OTHER = 4;

    private static final int MESSAGE_TYPE_VOICE = 5;

    private static final int MESSAGE_TYPE_VOICE_OTHER = 6;

    private static final int MESSAGE_TYPE_SINGLE_NEWS = 7;

    private static final int MESSAGE_TYPE_MULT_NEWS = 8;

    private static final int MESSAGE_TYPE_VIDEO = 9;

    private static final int MESSAGE_TYPE_VIDEO_OTHER = 10;

    private static final int MESSAGE_TYPE_PETCARD = 11;

    private static final int MESSAGE_TYPE_PETCARD_OTHER = 12;

    private static final int MESSAGE_TYPE_LOCATION = 13;

    private static final int MESSAGE_TYPE_LOCATION_OTHER = 14;

    private static final int MESSAGE_TYPE_STICKERFACE = 15;

    private static final int MESSAGE_TYPE_STICKERFACE_OTHER = 16;

    private static final int MESSAGE_TYPE_PICTURETEXT_1 = 17;

    private static final int MESSAGE_TYPE_PICTURETEXT_2 = 18;

    private static final int MESSAGE_TYPE_PICTURETEXT_3 = 19;

    private static final int MESSAGE_TYPE_LOADMORE = 20;

    private static final int MESSAGE_TYPE_SHARE = 21;

    private static final int MESSAGE_TYPE_GIFT = 22;

    private static final int MESSAGE_TYPE_GIFT_OTHER = 23;

    /**
     * Takes a list index, not an adapter position.
     */
    public Object getItem(int position) {
        return mMessageItems == null ? null : mMessageItems.get(position);
    }

    /**
     * Counts every list row plus one extra row.
     */
    @Override
    public int getCount() {
        return mMessageItems == null ? 1 : mMessageItems.size() + 1;
    }

    /**
     * Inflates the layout for a view type. Sent and received variants share a holder class and
     * differ only in layout. LOADMORE returns the shared mLoadMoreHolder instead of inflating. Any
     * unmatched type, including -1, gets the received text layout with ChatUnKnowViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == MESSAGE_TYPE_TIME) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_timeline_view, parent, false);
            viewHolder = new TimeLineHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_TEXT) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_myself, parent, false);
            viewHolder = new ChatTextViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_TEXT_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, parent, false);
            viewHolder = new ChatTextViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_IMAGE) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_image_view_myself, parent, false);
            viewHolder = new ChatImageViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_IMAGE_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_image_view_other, parent, false);
            viewHolder = new ChatImageViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_VOICE) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_myself, parent, false);
            viewHolder = new ChatVoiceViewHolder(convertView);
            ((ChatVoiceViewHolder) viewHolder).voice.setInitValue(2);
            ((ChatVoiceViewHolder) viewHolder).voice.reset();
        } else if (viewType == MESSAGE_TYPE_VOICE_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_other, parent, false);
            viewHolder = new ChatVoiceViewHolder(convertView);
            ((ChatVoiceViewHolder) viewHolder).voice.setInitValue(2);
            ((ChatVoiceViewHolder) viewHolder).voice.reset();
        } else if (viewType == MESSAGE_TYPE_SINGLE_NEWS) {
            View convertView = mLayoutInflater.inflate(R.layout.find_news_list_item, parent, false);
            viewHolder = new ChatSingleNewsViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_MULT_NEWS) {
            View convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm, parent, false);
            viewHolder = new ChatMultiNewsViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_VIDEO) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_video_view_myself, parent, false);
            viewHolder = new ChatVideoViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_VIDEO_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_video_view_other, parent, false);
            viewHolder = new ChatVideoViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_PETCARD) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_myself, parent, false);
            viewHolder = new ChatPetCardViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_PETCARD_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_other, parent, false);
            viewHolder = new ChatPetCardViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_LOCATION) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_location_view_myself, parent, false);
            viewHolder = new ChatLocationViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_LOCATION_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_location_view_other, parent, false);
            viewHolder = new ChatLocationViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_STICKERFACE) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_myself, parent, false);
            viewHolder = new ChatStickerFaceViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_STICKERFACE_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_other, parent, false);
            viewHolder = new ChatStickerFaceViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_PICTURETEXT_1) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_1, parent, false);
            viewHolder = new ChatPictureTextViewHolder1(convertView);
        } else if (viewType == MESSAGE_TYPE_PICTURETEXT_2) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_2, parent, false);
            viewHolder = new ChatPictureTextViewHolder2(convertView);
        } else if (viewType == MESSAGE_TYPE_PICTURETEXT_3) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_3, parent, false);
            viewHolder = new ChatPictureTextViewHolder3(convertView);
        } else if (viewType == MESSAGE_TYPE_LOADMORE) {
            // The same holder instance is returned each time; its view was inflated once in the
            // constructor.
            viewHolder = mLoadMoreHolder;
        } else if (viewType == MESSAGE_TYPE_SHARE) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_share_other, parent, false);
            viewHolder = new ChatShareHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_GIFT) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_myself, parent, false);
            viewHolder = new ChatGiftViewHolder(convertView);
        } else if (viewType == MESSAGE_TYPE_GIFT_OTHER) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_other, parent, false);
            viewHolder = new ChatGiftViewHolder(convertView);
        } else {
            // Reuses the received text layout; ChatUnKnowViewHolder fills its content with a fixed
            // string.
            View convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, parent, false);
            viewHolder = new ChatUnKnowViewHolder(convertView);
        }
        return viewHolder;
    }

    /**
     * Dispatches on holder class, not on view type. Position 0 binds with a null item; any other
     * position reads the item at list index position - 1 and casts it to the type its holder
     * expects.
     */
    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        Object object = position == 0 ? null : getItem(position - 1);
        if (holder instanceof TimeLineHolder) {
            ((TimeLineHolder) holder).bindData((Long) object);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).bindData();
        } else {
            MessageModel message = (MessageModel) object;
            // Every SimpleChatViewHolder subclass receives the message here, before bindData and
            // the click listeners read it. The news holders are not subclasses and get their own
            // messageModel field set below.
            if (holder instanceof SimpleChatViewHolder) {
                ((SimpleChatViewHolder) holder).messageModel = message;
            }
            // Rows bound with checkSendStatus(true) can show a spinner for pending states. The
            // unknown, picture-text and share rows pass false, so their pending states show
            // nothing.
            if (holder instanceof ChatUnKnowViewHolder) {
                ((ChatUnKnowViewHolder) holder).bindData();
                ((ChatUnKnowViewHolder) holder).checkSendStatus(false);
            } else if (holder instanceof ChatTextViewHolder) {
                ((ChatTextViewHolder) holder).bindData();
                ((ChatTextViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatImageViewHolder) {
                ((ChatImageViewHolder) holder).bindData();
                ((ChatImageViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatVoiceViewHolder) {
                ((ChatVoiceViewHolder) holder).position = position;
                ((ChatVoiceViewHolder) holder).bindData();
                ((ChatVoiceViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatSingleNewsViewHolder) {
                ((ChatSingleNewsViewHolder) holder).messageModel = message;
                ((ChatSingleNewsViewHolder) holder).bindData();
            } else if (holder instanceof ChatMultiNewsViewHolder) {
                ((ChatMultiNewsViewHolder) holder).messageModel = message;
                ((ChatMultiNewsViewHolder) holder).bindData();
            } else if (holder instanceof ChatVideoViewHolder) {
                ((ChatVideoViewHolder) holder).bindData();
                ((ChatVideoViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatPetCardViewHolder) {
                ((ChatPetCardViewHolder) holder).bindData();
                ((ChatPetCardViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatLocationViewHolder) {
                ((ChatLocationViewHolder) holder).bindData();
                ((ChatLocationViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatStickerFaceViewHolder) {
                ((ChatStickerFaceViewHolder) holder).bindData();
                ((ChatStickerFaceViewHolder) holder).checkSendStatus(true);
            } else if (holder instanceof ChatPictureTextViewHolder1) {
                ((ChatPictureTextViewHolder1) holder).bindData();
                ((ChatPictureTextViewHolder1) holder).checkSendStatus(false);
            } else if (holder instanceof ChatPictureTextViewHolder2) {
                ((ChatPictureTextViewHolder2) holder).bindData();
                ((ChatPictureTextViewHolder2) holder).checkSendStatus(false);
            } else if (holder instanceof ChatPictureTextViewHolder3) {
                ((ChatPictureTextViewHolder3) holder).bindData();
                ((ChatPictureTextViewHolder3) holder).checkSendStatus(false);
            } else if (holder instanceof ChatShareHolder) {
                ((ChatShareHolder) holder).bindData();
                ((ChatShareHolder) holder).checkSendStatus(false);
            } else if (holder instanceof ChatGiftViewHolder) {
                ((ChatGiftViewHolder) holder).bindData();
                ((ChatGiftViewHolder) holder).checkSendStatus(true);
            }

        }
    }

    /**
     * Position 0 goes to the base class and position 1 is always the load-more row. From position
     * 2 on, the item at list index position - 2 decides the type, matching translatePosition.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? super.getItemViewType(position) : position == 1 ? MESSAGE_TYPE_LOADMORE : getItemViewType(getItem(position - 2));
    }

    /**
     * Maps a list item to a view type. Non-messages (the Long markers) give 0. Messages use
     * getType, and most kinds split on getIsSend() == 1 into the sent layout, otherwise the
     * received one. Unrecognised types give -1, which onCreateContentView turns into an unknown
     * row.
     */
    public int getItemViewType(Object object) {
        int viewType = 1;
        if (object instanceof MessageModel) {
            MessageModel message = (MessageModel) object;
            int type = message.getType();
            if (type == 1) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_TEXT : MESSAGE_TYPE_TEXT_OTHER;
            } else if (type == 2) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_IMAGE : MESSAGE_TYPE_IMAGE_OTHER;
            } else if (type == 3) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_VOICE : MESSAGE_TYPE_VOICE_OTHER;
            } else if (type == 6) {
                // Type 6 has no sent or received split. A news bundle with exactly one entry uses
                // the single layout, any other count the multi layout. Both newsMessage and its
                // newsList must be non-null here.
                NewsMessage newsMessage = message.getNewsMessageBean();
                viewType = newsMessage.newsList.size() == 1 ? MESSAGE_TYPE_SINGLE_NEWS : MESSAGE_TYPE_MULT_NEWS;
            } else if (type == 4) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_VIDEO : MESSAGE_TYPE_VIDEO_OTHER;
            } else if (type == 7) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_PETCARD : MESSAGE_TYPE_PETCARD_OTHER;
            } else if (type == 5) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_LOCATION : MESSAGE_TYPE_LOCATION_OTHER;
            } else if (type == 9) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_STICKERFACE : MESSAGE_TYPE_STICKERFACE_OTHER;
            } else if (type == 8) {
                // Type 8 picks one of three layouts. One article without an icon gives layout 1,
                // one article with an icon gives 2, and two or more articles give 3. A null or
                // empty article list falls to -1.
                PictureTextMessage music = message.getPictureTextMessageBean();
                List<PictureTextInfoBean> pictureTextInfoBeans = music.articles;
                if (pictureTextInfoBeans != null && !pictureTextInfoBeans.isEmpty()) {
                    if (pictureTextInfoBeans.size() == 1) {
                        if (TextUtils.isEmpty(pictureTextInfoBeans.get(0).icon)) {
                            viewType = MESSAGE_TYPE_PICTURETEXT_1;
                        } else {
                            viewType = MESSAGE_TYPE_PICTURETEXT_2;
                        }
                    } else {
                        viewType = MESSAGE_TYPE_PICTURETEXT_3;
                    }
                } else {
                    viewType = -1;
                }
            } else if (type == 10) {
                // Type 10 always uses the received share layout, whichever side sent it.
                viewType = MESSAGE_TYPE_SHARE;
            } else if (type == 11) {
                viewType = message.getIsSend() == 1 ? MESSAGE_TYPE_GIFT : MESSAGE_TYPE_GIFT_OTHER;
            } else {
                viewType = -1;
            }
        } else {
            // Anything that is not a MessageModel is treated as a time marker.
            viewType = 0;
        }
        return viewType;
    }

    /**
     * Gift row: shows the gift name, a formatted charm value and count, and a possibly animated
     * icon.
     */
    private class ChatGiftViewHolder extends SimpleChatViewHolder {
        public TextView title;

        public TextView charm;

        public TextView num;

        public SimpleDraweeView content;

        public Uri uri;

        private OnClickListener giftClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                messageModel.getGiftMessageBean();
            }
        };

        public ChatGiftViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            charm = (TextView) itemView.findViewById(R.id.charm_value);
            num = (TextView) itemView.findViewById(R.id.num);
            content = (SimpleDraweeView) itemView.findViewById(R.id.content);
            // Tap and long press both hang off the icon view; the long press opens the shared
            // delete menu for type 11.
            content.setOnClickListener(giftClickListener);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            GiftMessage giftBean = messageModel.getGiftMessageBean();
            if (giftBean != null) {
                title.setText(giftBean.giftName);
                // The charm value and the gift count are substituted into localized format strings
                // with String.format.
                charm.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), giftBean.charmValue));
                num.setText(String.format(PetStringUtil.getString(R.string.gift_message_num_value), giftBean.giftCount));

                // The Fresco controller is rebuilt only when uri is unset or is not the same
                // object as the parsed icon. Each path that blanks the image also clears uri, so
                // the next bind loads again.
                Uri faceUri = UriUtils.parseUri(giftBean.icon);
                if (uri == null || uri != faceUri) {
                    if (faceUri != null && mChatActivity.get() != null) {
                        uri = faceUri;
                        // setDecodePreviewFrame and setAutoPlayAnimations ask Fresco to show a
                        // preview frame and to start animated images once they load. HIGH priority
                        // places the request ahead of normal ones.
                        ImageDecodeOptionsBuilder decodeOptionsBuilder = ImageDecodeOptions.newBuilder();
                        decodeOptionsBuilder.setDecodePreviewFrame(true);
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(faceUri)
                                .setImageDecodeOptions(decodeOptionsBuilder.build())
                                .setRequestPriority(Priority.HIGH)
                                .build();
                        // Passing the old controller lets Fresco reuse it for the recycled view
                        // instead of allocating a fresh one.
                        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setAutoPlayAnimations(true)
                                .setOldController(content.getController())
                                .build();
                        content.setController(draweeController);
                    } else {
                        uri = null;
                        content.setImageURI(Uri.EMPTY);
                    }
                }
            } else {
                uri = null;
                content.setImageURI(Uri.EMPTY);
            }
        }


    }

    /**
     * Voice row: shows the duration, an unread dot for received clips, and a bubble whose width
     * grows with duration. It switches between the play and stop listeners depending on whether
     * this message is the one the player holds.
     */
    private class ChatVoiceViewHolder extends SimpleChatViewHolder {
        public int position;

        /**
         * Starts this row's clip through playVoice, which also asks the controller to mark it
         * read.
         */
        public OnClickListener voiceClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                playVoice(messageModel);
            }
        };

        /**
         * Used while this row is playing. It clears the current message first, so onPlayComplete
         * finds nothing to continue from, then stops the player.
         */
        public OnClickListener unVoiceClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mLastPlayVoiceMessage = null;
                mCurrentAudioPlayer.stopPlaying();
            }
        };

        public AutoPlayImageView voice;

        public TextView time;

        public ImageView unReadIcon;

        public LinearLayout voiceLayout;

        /**
         * Bubble width range: the maximum is the screen width minus 150dp, the minimum is 78dp,
         * and the difference is cut into 12 steps. On a 1080px-wide screen at density 3 that gives
         * max 630, min 234 and step (630 - 234) / 12 = 33.
         */
        public int voiceMaxWitch = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 150f);
        public int voiceMinWitch = ScreenUtils.dp2px(BaseApplication.app, 78f);
        public int voiceDistanceWitch = (voiceMaxWitch - voiceMinWitch) / 12;
        public int marginWitch = ScreenUtils.dp2px(BaseApplication.app, 8f);

        public ChatVoiceViewHolder(View itemView) {
            super(itemView);
            voice = (AutoPlayImageView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            unReadIcon = (ImageView) itemView.findViewById(R.id.voice_unread_icon);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_layout);
            // Long press is attached to the bubble layout, whose click listener bindData replaces
            // on every bind.
            voiceLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            // The unread dot is touched only for received messages; sent rows never read
            // unReadIcon.
            if (!messageModel.isSend()) {
                if (messageModel.isVoiceReaded()) {
                    unReadIcon.setVisibility(View.GONE);
                } else {
                    unReadIcon.setVisibility(View.VISIBLE);
                }
            }

            VoiceMessage voiceBean = messageModel.getVoiceMessageBean();
            if (voiceBean != null) {
                // A row matching the player's tag claims mLastPlayVoiceMessage and
                // mLastPlayChatVoiceViewHolder. Every voice bind resets the holder field first.
                mLastPlayChatVoiceViewHolder = null;
                // get_id() is compared with the tag the player holds, so only the playing
                // message's row animates and gets the stop listener. get_id() must be non-null
                // here.
                if (messageModel.get_id().equals(mCurrentAudioPlayer.getPlayingTag())) {
                    mLastPlayVoiceMessage = messageModel;
                    mLastPlayChatVoiceViewHolder = this;
                    voiceLayout.setOnClickListener(unVoiceClickListener);
                    voice.startLevelAnim();
                } else {
                    voice.stopLevelAnim();
                    voiceLayout.setOnClickListener(voiceClickListener);
                }
                // The duration is shown with two apostrophes appended, so a time of 7 renders as
                // 7''.
                time.setText(voiceBean.time + "''");
                setTimeWitch(voiceBean.time);

            } else {
                // Without a payload the row cannot play, so the click listener is removed and the
                // label shows zero.
                voice.stopLevelAnim();
                time.setText("0''");
                voiceLayout.setOnClickListener(null);
            }
        }

        /**
         * Chooses the bubble width from the duration. Values 1 to 2 give the minimum, and 3 to 10
         * add one step per unit over 2. The ranges 11-20, 21-30, 31-40, 41-50 and 51-60 use 8, 9,
         * 10, 11 and 12 steps. With min 234 and step 33, time 5 gives 234 + 3*33 = 333 and time 45
         * gives 234 + 11*33 = 597.
         */
        private void setTimeWitch(int time) {
            int witch = 0;
            if (time > 0 && time <= 2) {
                witch = voiceMinWitch;
            } else if (time > 2 && time <= 10) {
                witch = voiceMinWitch + (voiceDistanceWitch * (time - 2));
            } else if (time > 10 && time <= 20) {
                witch = voiceMinWitch + (voiceDistanceWitch * 8);
            } else if (time > 20 && time <= 30) {
                witch = voiceMinWitch + (voiceDistanceWitch * 9);
            } else if (time > 30 && time <= 40) {
                witch = voiceMinWitch + (voiceDistanceWitch * 10);
            } else if (time > 40 && time <= 50) {
                witch = voiceMinWitch + (voiceDistanceWitch * 11);
            } else if (time > 50 && time <= 60) {
                witch = voiceMinWitch + (voiceDistanceWitch * 12);
            }
            // For 0, negative values or anything over 60, witch stays 0, and the recycled view
            // keeps whatever layout params it had.
            if (witch > 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(witch, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Fresh params are built on each bind. The 8dp margin goes on the right for sent
                // rows and on the left for received rows.
                if (messageModel.isSend()) {
                    layoutParams.setMargins(0, 0, marginWitch, 0);
                } else {
                    layoutParams.setMargins(marginWitch, 0, 0, 0);
                }
                voiceLayout.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Video row: shows upload progress for the message's flag and a preview view. Tapping opens
     * the video preview screen with the message's video payload.
     */
    private class ChatVideoViewHolder extends SimpleChatViewHolder {
        public MessageVideoView video;

        public SmallPetstarProgressBar petstarProgressBar;

        public OnClickListener mVideoClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Does nothing once the activity reference is cleared or the message has no video
                // payload.
                if (mChatActivity.get() != null) {
                    VideoMessage videoBean = messageModel.getVideoMessageBean();
                    if (videoBean != null) {
                        VideoMessagePreviewActivity.launch(mChatActivity.get(), videoBean);
                    }
                }
            }
        };

        public ChatVideoViewHolder(View itemView) {
            super(itemView);
            video = (MessageVideoView) itemView.findViewById(R.id.content);
            petstarProgressBar = (SmallPetstarProgressBar) itemView.findViewById(R.id.smallCircleProgressBar);
            video.setOnClickListener(mVideoClickListener);
            video.setOnLongClickListener(messageItemOnLongClickListener);
        }

        /**
         * Called from the adapter's setProgress during uploads. Exactly 1f hides the ring; any
         * other value shows it at percent * 100, so 0.42 shows 42.
         */
        public void setProgress(float percent) {
            if (percent == 1f) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (percent * 100));
            }
        }

        @Override
        public void bindData() {
            super.bindData();
            // UploadController reports progress by the message flag. Negative values and exactly
            // 1f hide the ring when the row binds.
            float percent = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (percent >= 0 && percent != 1f) {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (percent * 100));
            } else {
                petstarProgressBar.setVisibility(View.GONE);
            }

            VideoMessage videoBean = messageModel.getVideoMessageBean();
            if (videoBean != null) {
                video.setupVideoMessageBean(videoBean, 0, true);
            }
        }
    }

    /**
     * Image row: sizes the frame to the image's stored dimensions and loads the thumbnail at that
     * size. A tap opens a gallery of every image in the chat.
     */
    private class ChatImageViewHolder extends SimpleChatViewHolder {
        public View contentLayout;

        public SimpleDraweeView image;

        public SmallPetstarProgressBar petstarProgressBar;

        public OnClickListener imageClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Builds the gallery from all type 2 rows in list order, using their source URIs.
                // index ends at the tapped message's place in that list, matched by getMessageId.
                // It stays 0 if the tapped message has no source URI.
                if (messageModel.getType() == 2) {
                    int index = 0;
                    List<String> imageUrls = new ArrayList<String>();
                    for (Object object : mMessageItems) {
                        if (object != null && object instanceof MessageModel) {
                            MessageModel message = (MessageModel) object;
                            if (message.getType() == 2) {
                                ImageMessage imageMessage = message.getImageMessageBean(BaseApplication.app);
                                if (imageMessage != null && imageMessage.srcImageUri != null) {
                                    imageUrls.add(imageMessage.srcImageUri.toString());
                                    if (message.getMessageId() == messageModel.getMessageId()) {
                                        index = imageUrls.size() - 1;
                                    }
                                }
                            }
                        }
                    }

                    // The gallery opens only while the activity is still referenced.
                    if (!mMessageItems.isEmpty() && mChatActivity.get() != null) {
                        ShowImagesActivity.launchFromChat(mChatActivity.get(), imageUrls.toArray(new String[0]), index);
                    }
                }
            }
        };

        public ChatImageViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            image = (SimpleDraweeView) itemView.findViewById(R.id.content);
            petstarProgressBar = (SmallPetstarProgressBar) itemView.findViewById(R.id.smallCircleProgressBar);
            image.setOnClickListener(imageClickListener);
            image.setOnLongClickListener(messageItemOnLongClickListener);
            // The hierarchy is set once per holder: focus-crop scaling, a progress drawable tinted
            // with R.color.vi, no fade, a grey background, and the same small default picture for
            // both placeholder and failure.
            LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
            progressBarDrawable.setColor(mLayoutInflater.getContext().getResources().getColor(R.color.vi));
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(mLayoutInflater.getContext().getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP)
                    .setProgressBarImage(progressBarDrawable)
                    .setFadeDuration(0)
                    .setBackground(new ColorDrawable(mLayoutInflater.getContext().getResources().getColor(R.color.page_grey_bg)))
                    .setFailureImage(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.default_pic_s), ScalingUtils.ScaleType.CENTER)
                    .setPlaceholderImage(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.default_pic_s), ScalingUtils.ScaleType.CENTER)
                    .build();
            image.setHierarchy(hierarchy);
        }

        public void setProgress(float percent) {
            if (percent == 1f) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (percent * 100));
            }
        }

        @Override
        public void bindData() {
            super.bindData();

            // The bubble background depends on the side: one drawable for sent rows, another for
            // received rows.
            image.setBackgroundResource(messageModel.isSend() ? R.drawable.chat_background_img_bg_myself : R.drawable.chat_background_bg_img_other);

            float percent = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (percent >= 0 && percent != 1f) {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (percent * 100));
            } else {
                petstarProgressBar.setVisibility(View.GONE);
            }
            ImageMessage imgMessage = messageModel.getImageMessageBean(BaseApplication.app);
            if (imgMessage != null) {
                // Width and height are copied from the message only when they differ, so rebinding
                // an image of the same size does not request a new layout. A view without params
                // gets fresh RelativeLayout params.
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                if (params == null) {
                    RelativeLayout.LayoutParams widthParams = new RelativeLayout.LayoutParams(imgMessage.width, imgMessage.height);
                    contentLayout.setLayoutParams(widthParams);
                } else if (params.width != imgMessage.width || params.height != imgMessage.height) {
                    params.width = imgMessage.width;
                    params.height = imgMessage.height;
                    contentLayout.setLayoutParams(params);
                }

                if (imgMessage.thumbImageUri != null) {
                    // ResizeOptions asks Fresco to decode the thumbnail at the displayed width and
                    // height rather than at full size.
                    ImageRequest iq = ImageRequestBuilder.newBuilderWithSource(imgMessage.thumbImageUri).setResizeOptions(new ResizeOptions(imgMessage.width, imgMessage.height)).build();

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(iq)
                            .setTapToRetryEnabled(true)     //失败后点击重试
                            .setOldController(image.getController())
                            .build();

                    image.setController(controller);
                } else {
                    // The empty URI clears any image left over from the message this recycled
                    // holder showed before.
                    image.setImageURI(Uri.EMPTY);
                }
            } else {
                image.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Share row: shows a thumbnail and caption for an image or video share, and opens the share
     * detail on tap.
     */
    private class ChatShareHolder extends SimpleChatViewHolder {
        public ShareBean shareBean;

        public SimpleDraweeView shareImg;

        public TextView shareText;

        public View shareLayout;

        public ImageView videoFlag;

        private OnClickListener itemClicker = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // shareBean is kept on the holder, so a tap opens the share bound last.
                if (shareBean != null) {
                    ShareDetailActivity.launch(mChatActivity.get(), shareBean.id, shareBean);
                }
            }
        };

        public ChatShareHolder(View itemView) {
            super(itemView);
            shareImg = (SimpleDraweeView) itemView.findViewById(R.id.share_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            shareLayout = itemView.findViewById(R.id.share_layout);
            shareLayout.setOnClickListener(itemClicker);
            shareLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();

            shareBean = messageModel.getShareBean();
            if (shareBean != null) {
                String shareImageUrl = null;
                String content = shareBean.content;

                // Image shares take their thumbnail from url and video shares from attachment,
                // each with its own default caption when content is empty. Other share types leave
                // shareImageUrl null, so the image view is not updated.
                if (shareBean.type == ShareBean.TYPE_IMAGE) {
                    videoFlag.setVisibility(View.GONE);

                    shareImageUrl = shareBean.url;
                    if (TextUtils.isEmpty(content)) {
                        content = PetStringUtil.getString(R.string.pet_text_958);
                    }
                } else if (shareBean.type == ShareBean.TYPE_VIDEO) {
                    videoFlag.setVisibility(View.VISIBLE);

                    shareImageUrl = shareBean.attachment;
                    if (TextUtils.isEmpty(content)) {
                        content = PetStringUtil.getString(R.string.pet_text_178);
                    }
                }

                if (!TextUtils.isEmpty(shareImageUrl)) {
                    shareImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareImageUrl)));
                }

                // An empty caption leaves the previous text in place on a recycled holder.
                if (!TextUtils.isEmpty(content)) {
                    shareText.setText(content);
                }
            }
        }
    }

    /**
     * Picture-text row for several articles. The first article fills the header with its title and
     * image, and the rest go into an inner list. Each entry opens through linkUrl with its own
     * openType.
     */
    private class ChatPictureTextViewHolder3 extends SimpleChatViewHolder {
        public TextView text;

        public SimpleDraweeView image;

        public PictureTextMessage pictureTextMessage;

        public LinearLayout pictureTextLayout;

        public SimpleListView multiItemListView;

        public LinearLayout rootLayout;

        private OnClickListener pictureTextClicker = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Opens the first article, the same one shown in the header.
                if (pictureTextMessage != null) {
                    PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                    if (bean != null) {
                        linkUrl(bean.openType, bean.url, bean.title);
                    }
                }
            }
        };

        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                PictureTextInfoBean bean = (PictureTextInfoBean) item;
                if (bean != null) {
                    linkUrl(bean.openType, bean.url, bean.title);
                }
            }
        };

        private SimpleListView.OnItemLongClickListener onItemLongClickListener = new SimpleListView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Object item, View view, int position) {
                // Long press on an inner entry forwards the entry's view to the shared delete
                // menu.
                if (messageItemOnLongClickListener != null) {
                    messageItemOnLongClickListener.onLongClick(view);
                }
            }
        };

        public ChatPictureTextViewHolder3(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            // Default 1.8 width-to-height ratio. setImageAspecRatio overrides it on bind when the
            // message carries a parsable size.
            image.setAspectRatio(1.8f);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            multiItemListView = (SimpleListView) itemView.findViewById(R.id.multi_item_list_view);
            multiItemListView.setDividerView(R.layout.simple_layout_divider_line);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            // The root width is fixed once at screen width minus 140dp; for example, 1080px at
            // density 3 gives 660px.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140f);
            rootLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
            multiItemListView.setOnItemLongClickListener(onItemLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            // articles must be non-empty here, because get(0) is called. getItemViewType routes
            // only lists of two or more articles to this holder.
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                if (bean != null) {
                    text.setText(bean.title);
                    // The header image comes from the message-level image, falling back to the
                    // first article's icon when that is empty.
                    setImageAspecRatio(image, pictureTextMessage.size);
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? bean.icon : pictureTextMessage.image)));
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
                // Copies the list, so removing the header entry does not change the message's own
                // articles.
                ArrayList<PictureTextInfoBean> array = new ArrayList<PictureTextInfoBean>(pictureTextMessage.articles);
                array.remove(0);
                multiItemListView.setAdapter(new PictureTextMulitItemAdapter(array, mLayoutInflater));
                multiItemListView.setOnItemClickListener(onItemClickListener);
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
                multiItemListView.setAdapter(null);
            }
        }
    }

    /**
     * Single-article picture-text row with an image. The link strip and its divider appear only
     * when the article has a URL.
     */
    private class ChatPictureTextViewHolder2 extends SimpleChatViewHolder {
        public TextView text;

        public LinearLayout pictureTextLayout;

        public SimpleDraweeView image;

        public PictureTextMessage pictureTextMessage;

        public View linkLayout;

        public View line;

        private OnClickListener pictureTextClicker = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                    if (bean != null) {
                        linkUrl(bean.openType, bean.url, bean.title);
                    }
                }
            }
        };

        public ChatPictureTextViewHolder2(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            line = itemView.findViewById(R.id.line);
            linkLayout = itemView.findViewById(R.id.link_layout);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140f);
            pictureTextLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            // Same data path as the multi-article row, but without the inner list.
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                if (bean != null) {
                    text.setText(bean.title);

                    setImageAspecRatio(image, pictureTextMessage.size);
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? bean.icon : pictureTextMessage.image)));

                    // Visibility is set in both branches, so a recycled holder never keeps the
                    // previous article's strip.
                    if (!TextUtils.isEmpty(bean.url)) {
                        line.setVisibility(View.VISIBLE);
                        linkLayout.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                        linkLayout.setVisibility(View.GONE);
                    }
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Parses sizeStr as width*height, splitting on a literal asterisk, and sets width / height as
     * the aspect ratio, so 640*360 gives about 1.78. An empty string, a wrong part count or
     * unparsable numbers leave the view's current ratio unchanged. On a recycled holder that ratio
     * may come from an earlier bind.
     */
    private void setImageAspecRatio(SimpleDraweeView draweeView, String sizeStr) {
        if (!TextUtils.isEmpty(sizeStr)) {
            String[] size = sizeStr.split("\\*");
            if (size != null && size.length == 2) {
                try {
                    float width = Float.valueOf(size[0]);
                    float heigth = Float.valueOf(size[1]);
                    float ratio = width / heigth;
                    draweeView.setAspectRatio(ratio);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Single-article picture-text row without an icon. Only the title is shown, and a tap opens
     * the article through linkUrl.
     */
    private class ChatPictureTextViewHolder1 extends SimpleChatViewHolder {
        public TextView text;

        public LinearLayout pictureTextLayout;

        public PictureTextMessage pictureTextMessage;

        private OnClickListener pictureTextClicker = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                    if (bean != null) {
                        linkUrl(bean.openType, bean.url, bean.title);
                    }
                }
            }
        };

        public ChatPictureTextViewHolder1(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140f);
            pictureTextLayout.setLayoutParams(params);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                PictureTextInfoBean bean = pictureTextMessage.articles.get(0);
                if (bean != null) {
                    text.setText(bean.title);
                } else {
                    text.setText("");
                }
            } else {
                text.setText("");
            }
        }
    }


    /**
     * List adapter for the extra entries of a multi-news row. It shows each entry's image and HTML
     * title and reuses convertView with a tagged holder. getItemId returns 0 for every row.
     */
    private class MultiItemAdapter extends BaseAdapter {
        private List<NewsInfoBean> newsInfoBeans;

        public MultiItemAdapter(List<NewsInfoBean> newsInfoBeans) {
            this.newsInfoBeans = newsInfoBeans;
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return newsInfoBeans == null ? 0 : newsInfoBeans.size();
        }

        @Override
        public NewsInfoBean getItem(int position) {

            return newsInfoBeans == null ? null : newsInfoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiNewsItemViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the XML root's layout attributes are not turned
                // into layout params here.
                convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm_layout, null);
                holder = new MultiNewsItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // Recycled views carry the holder that was stored in their tag when first
                // inflated.
                holder = (MultiNewsItemViewHolder) convertView.getTag();
            }
            NewsInfoBean newsInfoBean = getItem(position);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(newsInfoBean.image)));
            holder.title.setText(Helper.fromHtml(newsInfoBean.title));
            return convertView;
        }
    }

    private class MultiNewsItemViewHolder {
        public SimpleDraweeView icon;

        public TextView title;

        public MultiNewsItemViewHolder(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.layout_icon);
            title = (TextView) view.findViewById(R.id.layout_title);

        }
    }

    /**
     * Views shared by both news layouts: an icon at a fixed 1.77 ratio, a title and a time.
     */
    private class ChatNewsViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView title;
        public TextView time;

        public ChatNewsViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            icon.setAspectRatio(1.77f);
        }
    }

    /**
     * One-entry news row. It does not extend SimpleChatViewHolder, so it has no avatar, send
     * status or long-click menu.
     */
    private class ChatSingleNewsViewHolder extends ChatNewsViewHolder {
        public MessageModel messageModel;

        public View itemView;

        public TextView content;

        public TextView tvMore;

        /**
         * tvMore opens the news list. Any other click on the row opens the first entry according
         * to its showType, then records that entry as read, even when showType matches none of the
         * three cases.
         */
        private OnClickListener newsTextClicker = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NewsMessage newsMessage = messageModel.getNewsMessageBean();
                if (v == tvMore) {
                    NewsActivity.launch(mChatActivity.get());
                } else {
                    if (newsMessage != null) {
                        // Copies newsList before removing the first entry, leaving the message's
                        // list intact.
                        List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessage.newsList);
                        if (newsInfoBeans.size() >= 1) {
                            NewsInfoBean newsInfoBean = newsInfoBeans.remove(0);
                            if (newsInfoBean.showType == NewsInfoBean.TYPE_HTML) {
                                if (mChatActivity.get() != null) {
                                    NewsDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                                if (mChatActivity.get() != null) {
                                    NewsImageTextActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO_BANNER || newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO) {
                                if (mChatActivity.get() != null) {
                                    NewsVideoDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            }
                            NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                        }
                    }
                }
            }
        };

        public ChatSingleNewsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            content = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(newsTextClicker);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            tvMore.setOnClickListener(newsTextClicker);
        }

        /**
         * The icon comes from the bundle's image, the title and summary are rendered from HTML,
         * and the time comes from the message. An empty or missing bundle blanks every view.
         */
        public void bindData() {
            NewsMessage newsMessage = messageModel.getNewsMessageBean();
            if (newsMessage != null) {
                List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessage.newsList);
                if (newsInfoBeans.size() >= 1) {
                    NewsInfoBean newsInfoBean = newsInfoBeans.get(0);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessage.image)));
                    title.setText(Helper.fromHtml(newsInfoBean.title));
                    content.setText(Helper.fromHtml(newsInfoBean.summary));
                    time.setText(TimeUtils.timeFormatToChat(BaseApplication.app, messageModel.getTime()));
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    content.setText("");
                    time.setText("");
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                content.setText("");
                time.setText("");
            }
        }
    }


    /**
     * Multi-entry news row. The head shows and opens the first entry, the inner list shows and
     * opens the rest, and tvMore opens the news list.
     */
    private class ChatMultiNewsViewHolder extends ChatNewsViewHolder {
        public MessageModel messageModel;

        public View multiView;

        public View multiLayoutHead;

        public TextView tvMore;

        public SimpleListView multiItemListView;

        private OnClickListener newsTextClicker = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                NewsMessage newsMessage = messageModel.getNewsMessageBean();
                if (v == multiLayoutHead) {
                    if (newsMessage != null) {
                        List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessage.newsList);
                        if (newsInfoBeans.size() >= 1) {
                            NewsInfoBean newsInfoBean = newsInfoBeans.remove(0);
                            if (newsInfoBean.showType == NewsInfoBean.TYPE_HTML) {
                                if (mChatActivity.get() != null) {
                                    NewsDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                                if (mChatActivity.get() != null) {
                                    NewsImageTextActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            } else if (newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO_BANNER || newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO) {
                                if (mChatActivity.get() != null) {
                                    NewsVideoDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                                }
                            }
                            NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                        }
                    }
                } else if (v == tvMore) {
                    NewsActivity.launch(mChatActivity.get());
                }

            }
        };

        /**
         * Inner entries open according to their own showType and are recorded as read one by one.
         */
        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                NewsInfoBean newsInfoBean = (NewsInfoBean) item;
                if (newsInfoBean != null) {
                    if (newsInfoBean.showType == NewsInfoBean.TYPE_HTML) {
                        if (mChatActivity.get() != null) {
                            NewsDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == NewsInfoBean.TYPE_MULTI_IMAGE_TEXT) {
                        if (mChatActivity.get() != null) {
                            NewsImageTextActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    } else if (newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO_BANNER || newsInfoBean.showType == NewsInfoBean.TYPE_VIDEO) {
                        if (mChatActivity.get() != null) {
                            NewsVideoDetailActivity.launch(mChatActivity.get(), newsInfoBean.newsId, false);
                        }
                    }
                    NewsController.getInstance().saveReadNewsId(newsInfoBean.newsId, AccountManager.getInstance().getLoginAccount());
                }
            }
        };

        public ChatMultiNewsViewHolder(View itemView) {
            super(itemView);
            multiView = itemView;
            multiLayoutHead = itemView.findViewById(R.id.multi_head);
            multiItemListView = (SimpleListView) itemView.findViewById(R.id.multi_item_list_view);
            multiLayoutHead.setOnClickListener(newsTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            tvMore.setOnClickListener(newsTextClicker);
        }

        public void bindData() {
            NewsMessage newsMessage = messageModel.getNewsMessageBean();
            if (newsMessage != null) {
                // The first entry is removed from a copy, so the list adapter receives only the
                // remaining entries.
                List<NewsInfoBean> newsInfoBeans = new ArrayList<NewsInfoBean>(newsMessage.newsList);
                if (newsInfoBeans.size() >= 1) {
                    NewsInfoBean newsInfoBean = newsInfoBeans.remove(0);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessage.image)));
                    title.setText(Helper.fromHtml(newsInfoBean.title));
                    time.setText(TimeUtils.timeFormatToChat(BaseApplication.app, messageModel.getTime()));
                    multiItemListView.setAdapter(new MultiItemAdapter(newsInfoBeans));
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    time.setText("");
                    multiItemListView.setAdapter(null);
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                time.setText("");
                multiItemListView.setAdapter(null);
            }
        }
    }

    /**
     * Pet card row: shows a pet's avatar, name with a sex icon, age and breed badge, titled by
     * whose pet it is. A tap opens that pet's space.
     */
    private class ChatPetCardViewHolder extends SimpleChatViewHolder {
        public View layout;

        public TextView title;

        public SimpleDraweeView icon;

        public TextView name;

        public TextView age;

        public RoundLetterView type;

        public OnClickListener petCardClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    PetCardMessage pet = messageModel.getPetCardMessageBean();
                    if (pet != null) {
                        PetSpaceActivity.launch(mChatActivity.get(), pet.id, pet.uid, null);
                    }
                }
            }
        };

        public ChatPetCardViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.content_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.pet_icon);
            name = (TextView) itemView.findViewById(R.id.pet_name);
            age = (TextView) itemView.findViewById(R.id.pet_age);
            type = (RoundLetterView) itemView.findViewById(R.id.pet_type);
            layout.setOnClickListener(petCardClickListener);
            layout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            PetCardMessage pet = messageModel.getPetCardMessageBean();
            if (pet != null) {
                String avatar = pet.icon;
                // Only values starting with http are rewritten to the 160 WebP URL; anything else
                // passes through unchanged.
                if (!TextUtils.isEmpty(avatar) && avatar.indexOf("http") == 0) {
                    avatar = ImageDisplayer.getWebP160PicUrl(avatar);
                }

                // The logged-in user's own pet gets a fixed title string. Otherwise the title is
                // the owner's name plus a suffix string: the chat partner's display name when the
                // uid matches, else pet.userName. mTargetUser must be non-null here.
                if (pet.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                    title.setText(PetStringUtil.getString(R.string.pet_text_1246));
                } else {
                    title.setText((pet.uid == mTargetUser.uid ? mTargetUser.getDisplayName() : pet.userName) + PetStringUtil.getString(R.string.pet_text_1387));
                }
                icon.setImageURI(UriUtils.parseUri(avatar));
                name.setText(pet.name);
                // The name's max width is 235dp minus 130dp, that is 105dp in pixels (315px at
                // density 3).
                name.setMaxWidth(ScreenUtils.dp2px(BaseApplication.app, 235f) - ScreenUtils.dp2px(BaseApplication.app, 130f));
                ViewUtils.setRightDrawable(name, pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
                age.setText(TimeUtils.getPetAge(pet.birthday));
                if (pet.breed != null) {
                    type.setTitleText(pet.breed.name);
                    // The breed color is parsed with gray as fallback and used for both the badge
                    // background and the badge title.
                    type.setBackgroundColor(Helper.parseColor(pet.breed.color, Color.GRAY));
                    type.setTitleColor(Helper.parseColor(pet.breed.color, Color.GRAY));
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
            } else {
                // Blanks every view, so a recycled holder shows nothing from its previous pet.
                title.setText("");
                name.setText("");
                ViewUtils.setRightDrawable(name, null);
                age.setText("");
                type.setVisibility(View.GONE);
                icon.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Location row: shows the address and a static map image built from a URL template. A tap
     * opens the location screen.
     */
    private class ChatLocationViewHolder extends SimpleChatViewHolder {
        public TextView address;

        public SimpleDraweeView thumb;

        public OnClickListener locationClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                LocationMessage locationMessage = messageModel.getLocationMessageBean();
                if (locationMessage != null) {
                    LocationBean locationBean = new LocationBean();
                    // Coordinates are stored as integers scaled by one million; for example,
                    // 39904200 becomes 39.9042.
                    locationBean.lat = (float) locationMessage.lat / 1000000f;
                    locationBean.lng = (float) locationMessage.lng / 1000000f;
                    locationBean.address = locationMessage.address;
                    if (mChatActivity.get() != null) {
                        ShowLocationActivity.launch(mChatActivity.get(), locationBean);
                    }
                }
            }
        };

        public ChatLocationViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
            thumb = (SimpleDraweeView) itemView.findViewById(R.id.thumb);
            thumb.setOnClickListener(locationClickListener);
            thumb.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            LocationMessage locationMessage = messageModel.getLocationMessageBean();
            if (locationMessage != null) {
                address.setText(locationMessage.address);
                // BaseApplication.HOST_STATICMAP is a template. Its {lng}, {lat}, {width} and
                // {height} placeholders are filled with the decimal coordinates and a 210dp by
                // 135dp size in pixels. The braces are escaped because replaceAll takes a regex.
                String uriStr = BaseApplication.HOST_STATICMAP;
                uriStr = uriStr.replaceAll("\\{lng\\}", String.valueOf((float) locationMessage.lng / 1000000f));
                uriStr = uriStr.replaceAll("\\{lat\\}", String.valueOf((float) locationMessage.lat / 1000000f));
                uriStr = uriStr.replaceAll("\\{width\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 210f)));
                uriStr = uriStr.replaceAll("\\{height\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 135f)));
                thumb.setImageURI(UriUtils.parseUri(uriStr));
            } else {
                address.setText("");
                thumb.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Sticker row. It prefers a locally stored copy of the image and falls back to the message
     * attachment, then plays it as an animation. A tap opens FaceDetailActivity with the message's
     * mapsId.
     */
    private class ChatStickerFaceViewHolder extends SimpleChatViewHolder {
        public SimpleDraweeView content;

        public Uri uri;

        private OnClickListener stickerFaceClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                if (mapFaceMessage != null) {
                    FaceDetailActivity.launch(mChatActivity.get(), mapFaceMessage.mapsId);
                }
            }
        };

        public ChatStickerFaceViewHolder(View itemView) {
            super(itemView);
            content = (SimpleDraweeView) itemView.findViewById(R.id.content);
            content.setOnClickListener(stickerFaceClickListener);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            if (mapFaceMessage != null) {
                Account account = AccountManager.getInstance().getLoginAccount();
                // The local lookup by mapsId and picId comes first; the attachment URL is parsed
                // only when that lookup returns null.
                Uri faceUri = account.getFaceMapStoreManager().getLocalFaceUri(account, mapFaceMessage.mapsId, mapFaceMessage.picId);
                if (faceUri == null) {
                    faceUri = UriUtils.parseUri(messageModel.getAttachment());
                }

                // Same reload rule as the gift row: the controller is rebuilt only when uri is
                // unset or is not the same object as faceUri.
                if (uri == null || uri != faceUri) {
                    if (faceUri != null && mChatActivity.get() != null) {
                        uri = faceUri;
                        ImageDecodeOptionsBuilder decodeOptionsBuilder = ImageDecodeOptions.newBuilder();
                        decodeOptionsBuilder.setDecodePreviewFrame(true);
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(faceUri)
                                .setImageDecodeOptions(decodeOptionsBuilder.build())
                                .setRequestPriority(Priority.HIGH)
                                .build();
                        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setAutoPlayAnimations(true)
                                .setOldController(content.getController())
                                .build();
                        content.setController(draweeController);
                    } else {
                        uri = null;
                        content.setImageURI(Uri.EMPTY);
                    }
                }
            } else {
                uri = null;
                content.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Text row. Its icon size comes from the txt_size_b0 dimension, and the text wraps at screen
     * width minus 140dp.
     */
    private class ChatTextViewHolder extends SimpleChatViewHolder {
        public PetstarTextView text;

        public ChatTextViewHolder(View itemView) {
            super(itemView);
            text = (PetstarTextView) itemView.findViewById(R.id.content);
            text.setIconSize(mLayoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.txt_size_b0));
            text.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140f));
            text.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            // Shows the raw message text; the long-click menu copies this same string.
            text.setText(messageModel.getMsg());
        }
    }

    /**
     * Fallback row for messages that getItemViewType cannot map. It shows a fixed resource string
     * in the received text layout, with the avatar still bound by super.bindData().
     */
    private class ChatUnKnowViewHolder extends SimpleChatViewHolder {
        public TextView text;

        public int viewType;

        public ChatUnKnowViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
        }

        @Override
        public void bindData() {
            super.bindData();
            text.setText(PetStringUtil.getString(R.string.pet_text_670));
        }
    }

    /**
     * Marker row; bindData formats the Long time with TimeUtils.timeFormatToChat.
     */
    private class TimeLineHolder extends RecyclerView.ViewHolder {
        public TextView timeline;

        public TimeLineHolder(View itemView) {
            super(itemView);
            timeline = (TextView) itemView.findViewById(R.id.time_line);
        }

        public void bindData(long time) {
            timeline.setText(TimeUtils.timeFormatToChat(BaseApplication.app, time));
        }
    }

    /**
     * Holder for the row at position 1. hasBind records that onBindView reached it, and
     * hasLoadMoreBind reports that flag.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private boolean hasBind;

        public View progress;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            hasBind = false;
        }

        public void bindData() {
            hasBind = true;
        }

        public boolean hasBind() {
            return hasBind;
        }

        public void clearBindState() {
            hasBind = false;
        }
    }

    /**
     * Base for message rows: binds the avatar, shows send state, and carries the shared long-click
     * menu and retry handler. Subclasses call super.bindData() first, so the avatar is refreshed
     * on every bind.
     */
    private class SimpleChatViewHolder extends RecyclerView.ViewHolder {
        public MessageModel messageModel;

        public SimpleDraweeView icon;

        public TextView status;

        public ProgressBar progressBar;

        public ImageView retry;

        public TextView timeLine;

        public TextView blackFlag;

        /**
         * Tapping the avatar opens the logged-in user's space for own messages. For received
         * messages it opens the sender's space, when the message carries a user.
         */
        private OnClickListener iconOnClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    if (messageModel.isSend()) {
                        UserSpaceActivity.launch(mChatActivity.get(), AccountManager.getInstance().getLoginAccount().getUid(), null);
                    } else {
                        if (messageModel.getUserBean() != null) {
                            UserSpaceActivity.launch(mChatActivity.get(), messageModel.getUserBean().uid, null);
                        }
                    }
                }
            }
        };

        public SimpleChatViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            status = (TextView) itemView.findViewById(R.id.status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            retry = (ImageView) itemView.findViewById(R.id.retry);
            timeLine = (TextView) itemView.findViewById(R.id.time_line);
            // blackFlag is null-checked wherever it is used, so a layout may omit it.
            blackFlag = (TextView) itemView.findViewById(R.id.black_flag);
        }


        public void bindData() {
            bindUserInfo();
        }

        /**
         * Own messages (user "ME" or getIsSend() == 1) use the account avatar, rewritten to the
         * 160 WebP URL when it starts with http. Other messages use the chat partner's icon. The
         * new controller reuses the old one, and a missing avatar clears the image.
         * notifyAvatarChanged also re-runs this for attached rows.
         */
        private void bindUserInfo() {
            Uri avatar = null;
            if ("ME".equals(messageModel.getUser()) || (messageModel.getIsSend() == 1)) {
                //自己的头像
                Account account = AccountManager.getInstance().getLoginAccount();
                String myAvatar = account.getAvatar();
                if (!TextUtils.isEmpty(myAvatar) && myAvatar.startsWith("http")) {
                    myAvatar = ImageDisplayer.getWebP160PicUrl(myAvatar);
                }
                avatar = UriUtils.parseUri(myAvatar);
            } else if (mTargetUser != null && !TextUtils.isEmpty(mTargetUser.icon)) {
                avatar = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mTargetUser.icon));
            }

            if (avatar != null) {
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(avatar).build();
                controllerBuilder.setImageRequest(imageRequest);
                controllerBuilder.setOldController(icon.getController());
                icon.setController(controllerBuilder.build());
            } else {
                icon.setImageURI(Uri.EMPTY);
            }
            icon.setOnClickListener(iconOnClickListener);
        }

        /**
         * Hides every status view first, because holders are recycled, then shows views by state.
         * For sent messages, status -1 and 5 show retry (5 also shows the flag); 0, 3 and 4 show
         * the spinner only when refresh is true; 1 shows nothing. Received voice messages show the
         * spinner while a download task for the voice URI is running.
         */
        public void checkSendStatus(boolean refresh) {
            progressBar.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            if (blackFlag != null) {
                blackFlag.setVisibility(View.GONE);
            }
            if (messageModel.getIsSend() == 1) {
                if (messageModel.getStatus() == -1) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                } else if (messageModel.getStatus() == 1) {

                } else if (messageModel.getStatus() == 5) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                    if (blackFlag != null) {
                        blackFlag.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == 0) {
                    if (refresh) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == 3) {
                    if (refresh) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == 4) {
                    if (refresh) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (messageModel.getIsSend() == 0) {
                if (messageModel.getType() == 3) {
                    VoiceMessage voiceBean = messageModel.getVoiceMessageBean();
                    if (voiceBean != null && voiceBean.voiceUri != null) {
                        String path = voiceBean.voiceUri.toString();
                        // The running task is looked up by the voice URI string.
                        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(path);
                        if (task != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Builds a menu by message type. Type 1 offers clipboard copy, forward and delete at
         * indexes 0, 1 and 2. Types 2, 4 and 5 offer delete, then forward. Types 3, 7, 8, 9, 10
         * and 11 offer delete only. Other types show no menu. The listener always returns true, so
         * the long press is consumed.
         */
        public View.OnLongClickListener messageItemOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (messageModel.getType() == 1) {
                    if (mChatActivity.get() != null) {
                        new MaterialDialog.Builder(mChatActivity.get())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_314), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if (which == 0) {
                                            // Copies the raw message text to the clipboard.
                                            Helper.setPrimaryClip(BaseApplication.app, messageModel.getMsg());
                                        } else if (which == 1) {
                                            // When InterceptUtils.interceptAvatar() returns true,
                                            // the selection does nothing.
                                            if (InterceptUtils.interceptAvatar()) {
                                            } else if (mChatActivity.get() != null) {
                                                // The forward preview is the text itself for type 1.
                                                // Images, videos and locations (types 2, 4 and 5 in
                                                // getItemViewType) each get their own resource
                                                // string, and any other type gets a generic one.
                                                String message = "";
                                                if (messageModel.getType() == 1) {
                                                    message = messageModel.getMsg();
                                                } else if (messageModel.getType() == 2) {
                                                    message = PetStringUtil.getString(R.string.pet_text_950);
                                                } else if (messageModel.getType() == 4) {
                                                    message = PetStringUtil.getString(R.string.pet_text_1037);
                                                } else if (messageModel.getType() == 5) {
                                                    message = PetStringUtil.getString(R.string.pet_text_1077);
                                                } else {
                                                    message = PetStringUtil.getString(R.string.pet_text_1363);
                                                }
                                                // Started for a result with a fixed request code and
                                                // the message's _id.
                                                ForwardContactsActivity.launchForResult(mChatActivity.get(), 39024, messageModel.get_id(), message);
                                            }
                                        } else if (which == 2) {
                                            Account account = AccountManager.getInstance().getLoginAccount();
                                            // The row is removed from the adapter only after the
                                            // controller's onNext. deleteMessageHandle then shows
                                            // the empty view if nothing remains.
                                            MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    deleteMessageHandle(messageModel);
                                                }
                                            });
                                        }
                                    }
                                }).show();
                    }
                } else if (messageModel.getType() == 2 || messageModel.getType() == 4 || messageModel.getType() == 5) {
                    if (mChatActivity.get() != null) {
                        new MaterialDialog.Builder(mChatActivity.get())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_314)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if (which == 0) {
                                            Account account = AccountManager.getInstance().getLoginAccount();
                                            // Same delete flow as the text menu, but at index 0
                                            // for these types.
                                            MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    deleteMessageHandle(messageModel);
                                                }
                                            });
                                        } else if (which == 1) {
                                            if (InterceptUtils.interceptAvatar()) {
                                            } else if (mChatActivity.get() != null) {
                                                String message = "";
                                                if (messageModel.getType() == 1) {
                                                    message = messageModel.getMsg();
                                                } else if (messageModel.getType() == 2) {
                                                    message = PetStringUtil.getString(R.string.pet_text_950);
                                                } else if (messageModel.getType() == 4) {
                                                    message = PetStringUtil.getString(R.string.pet_text_1037);
                                                } else if (messageModel.getType() == 5) {
                                                    message = PetStringUtil.getString(R.string.pet_text_1077);
                                                } else {
                                                    message = PetStringUtil.getString(R.string.pet_text_1363);
                                                }
                                                ForwardContactsActivity.launchForResult(mChatActivity.get(), 39024, messageModel.get_id(), message);
                                            }
                                        }
                                    }
                                }).show();
                    }
                } else if (messageModel.getType() == 3
                        || messageModel.getType() == 7
                        || messageModel.getType() == 9
                        || messageModel.getType() == 8
                        || messageModel.getType() == 10
                        || messageModel.getType() == 11) {
                    // Rows of these types can only be deleted from the menu.
                    if (mChatActivity.get() != null) {
                        new MaterialDialog.Builder(mChatActivity.get())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if (which == 0) {
                                            Account account = AccountManager.getInstance().getLoginAccount();
                                            MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean result) {
                                                    deleteMessageHandle(messageModel);
                                                }
                                            });
                                        }
                                    }
                                }).show();
                    }
                }
                return true;
            }
        };

        /**
         * Asks for confirmation. On confirm, the failed row is removed from the adapter and the
         * controller is asked to resend the same MessageModel.
         */
        public OnClickListener retrySendClickListener = new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    new MaterialDialog.Builder(mChatActivity.get()).content(PetStringUtil.getString(R.string.pet_text_452)).positiveText(PetStringUtil.getString(R.string.pet_text_650)).negativeText(PetStringUtil.getString(R.string.pet_text_802)).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            deleteMessage(messageModel);
                            MessagingController.getInstance().resendMessage(account, mTargetUser, messageModel);
                        }
                    }).show();
                }
            }
        };
    }

    /**
     * Shared tail of every delete menu entry: removes the row locally once the controller has
     * deleted the message.
     */
    private void deleteMessageHandle(MessageModel message) {
        deleteMessage(message);
        // Only UserMessageActivity has showEmptyView; other chat activities just keep an empty
        // list.
        if (mChatActivity.get() != null && isEmpty() && (mChatActivity.get() != null) && (mChatActivity.get() instanceof UserMessageActivity)) {
            ((UserMessageActivity) mChatActivity.get()).showEmptyView();
        }
    }

    /**
     * openType 1 opens url in the in-app web view with the title. 2 hands url to
     * YourPetCommandHandlers. 3 starts an external link intent if any activity can handle it, and
     * otherwise shows a toast. Other values do nothing.
     */
    private void linkUrl(int openType, String url, String title) {
        if (openType == 1) {
            PublicWebViewActivity.launch(mChatActivity.get(), url, title);
        } else if (openType == 2) {
            if (mChatActivity.get() != null) {
                YourPetCommandHandlers handler = new YourPetCommandHandlers(mChatActivity.get());
                handler.executeCommand(url);
            }
        } else if (openType == 3) {
            if (mChatActivity.get() != null) {
                Intent intent = IntentUtils.openLink(url);
                if (IntentUtils.isIntentAvailable(mChatActivity.get(), intent)) {
                    mChatActivity.get().startActivity(intent);
                } else {
                    ToastUtils.show(mChatActivity.get(), PetStringUtil.getString(R.string.pet_text_714));
                }
            }
        }
    }

    /**
     * Does nothing when the value is unchanged. Otherwise, if a clip is active, stopPlaying's
     * return value is passed back as the start position, so the same message resumes on the new
     * route instead of starting over.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (isSpeakerphoneOn != on) {
            isSpeakerphoneOn = on;
            if (mLastPlayVoiceMessage != null && mCurrentAudioPlayer != null && mChatActivity.get() != null) {
                int position = mCurrentAudioPlayer.stopPlaying();
                MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, position);
            }
        }
    }

    /**
     * Plays through MediaManager from position 0 and asks the controller to mark the message read.
     * On completion tag1 is set to 1, and updateMessage puts the instance into the list and
     * refreshes its row. A null message does nothing.
     */
    private void playVoice(final MessageModel message) {
        if (message != null) {
            mLastPlayVoiceMessage = message;
            MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, 0);
            Account account = AccountManager.getInstance().getLoginAccount();
            MessagingController.getInstance().setReadedVoiceMessageForUser(account, mTargetUser, message.getIdValue(), new Listener<MessageModel>() {
                @Override
                public void onComplete(Controller controller) {
                    message.setTag1(1);
                    updateMessage(message);
                }
            });
        }
    }

    /**
     * Rebinds only the avatar of attached message rows, walking the layout manager's children. Any
     * exception during the walk is swallowed, including the one thrown when no layout manager is
     * set.
     */
    public void notifyAvatarChanged() {
        if (mMessagesListView.get() != null) {
            try {
                for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                    final View itemView = mMessagesListView.get().getLayoutManager().getChildAt(i);
                    final RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(itemView);
                    if (holder instanceof SimpleChatViewHolder) {
                        ((SimpleChatViewHolder) holder).bindUserInfo();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like notifyAvatarChanged, but reruns bindData on attached voice rows, so play state, the
     * unread dot and the listeners follow the player without a full adapter notification.
     */
    private void notifyVoiceDataSetChanged() {
        if (mMessagesListView.get() != null) {
            try {
                for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                    final View itemView = mMessagesListView.get().getLayoutManager().getChildAt(i);
                    final RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(itemView);
                    if (holder instanceof ChatVoiceViewHolder) {
                        ((ChatVoiceViewHolder) holder).bindData();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Upload progress push. It finds attached image or video rows whose message flag equals
     * messageFlag and updates their ring. Rows off screen pick up progress from UploadController
     * when next bound.
     */
    public void setProgress(long messageFlag, float percent) {
        if (mMessagesListView.get() != null) {
            for (int i = 0; i < mMessagesListView.get().getChildCount(); i++) {
                if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatImageViewHolder) {
                    ChatImageViewHolder chatImageViewHolder = (ChatImageViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                    if (chatImageViewHolder.messageModel.getFlag() == messageFlag) {
                        chatImageViewHolder.setProgress(percent);
                    }
                } else if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatVideoViewHolder) {
                    ChatVideoViewHolder chatVideoViewHolder = (ChatVideoViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                    if (chatVideoViewHolder.messageModel.getFlag() == messageFlag) {
                        chatVideoViewHolder.setProgress(percent);
                    }
                }
            }
        }
    }

    /**
     * Ends playback and the level animation, then drops the activity and list references and the
     * items. Afterwards mChatActivity.get() returns null, so the guarded handlers do nothing.
     */
    public void release() {
        if (mCurrentAudioPlayer != null) {
            mCurrentAudioPlayer.stopPlaying();
        }

        if (mLastPlayChatVoiceViewHolder != null) {
            mLastPlayChatVoiceViewHolder.voice.stopLevelAnim();
            mLastPlayChatVoiceViewHolder = null;
        }

        mChatActivity.clear();
        mMessagesListView.clear();
        mMessageItems.clear();
    }

}
