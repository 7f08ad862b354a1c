/*
 * Shows a one-to-one chat with the user identified by mUid and drives message sending, paged
 * history, live updates and the chat background. The static launch methods reuse an open chat for
 * the same uid where they find one, and otherwise start a new screen with the uid and, when it is
 * known, the serialized user. onCreate reads the uid and user from saved state or the intent.
 * onPostCreate either fetches user info behind a progress dialog or goes straight to initAll,
 * which wires the views, loads the first page and the background, and registers on the message and
 * common event buses. History pages come through MessagingController listeners, and new, sent,
 * updated or cleared messages come through event-bus subscribers filtered by target type 1 and
 * mUid; onRelease unregisters, cancels the pending request and saves or clears the input draft.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.ChatDraftBean;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.message.adapter.MessagesListAdapter;
import callara.client.android.petstar.ui.message.bar.AudioRecordView;
import callara.client.android.petstar.ui.message.bar.MessageBar;
import callara.client.android.petstar.ui.setting.NewsSettingActivity;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

public class UserMessageActivity extends BaseChatActivity {

    /**
     * Request code that onActivityResult matches to handle the result of picking a user to forward
     * a message to.
     */
    public static final int REQUEST_CODE_CHOICE_FORWARD_USER = 0x9870;

    /**
     * Chat partner id, read from saved state or the intent with -1 when absent; every event
     * filter, the draft key and getActivityKey depend on it.
     */
    private long mUid;
    /**
     * Null until getUserInfo delivers when the screen was launched by uid only, so initAll must
     * not run before it is set; it is replaced from incoming messages and UserInfoUpdateEvent.
     */
    private UserBean mTargetUser;
    private TitleBar mTitleBar;
    private MessageBar mMessageBar;
    private PullToZoomRecyclerViewEx mPullZoomView;
    private RecyclerView mMessagesListView;
    private MessagesListAdapter mMessagesListAdapter;
    private RelativeLayout mAttentionLayout;
    private TextView mAttentionButton;
    private ImageView mAttentionCloseView;
    private TextView mTopAccentionTextView;
    private AudioRecordView mAudioRecordView;
    private SimpleDraweeView mBackgroundView;
    /**
     * Null before the first loadChatBackground; showEmptyView treats null the same as the default
     * background.
     */
    private ChatBackgroundBean mChatBackgroundBean;
    private ImageView mEmptyView;
    /**
     * Set by AccountInfoChangeEvent and cleared in onResume, which then refreshes avatars in the
     * list.
     */
    private boolean isNeedRefreshAvatar = false;

    /**
     * Request in flight from getUserInfo; cleared on completion so the progress dialog's dismiss
     * listener can tell a user cancel from a normal finish.
     */
    private Controller mLastController;
    private BeepManagerUtils mBeepManagerUtils;
    /**
     * Paging state: mHasMore is true after a full page, mIsloading blocks overlapping loads, and
     * mPageNo counts full pages, giving offset mPageNo * MESSAGE_LIST_SIZE; after two full pages
     * of 20 the next offset is 40.
     */
    private boolean mHasMore = false;
    private boolean mIsloading = false;
    private final static int MESSAGE_LIST_SIZE = 20;
    private int mPageNo = 0;
    /**
     * Full profile from getUserInfo; preferred over the bare uid when opening the chat settings
     * screen.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * When the user can be chatted, an open chat with the same uid is brought forward through
     * closeToTarget and no new screen starts; otherwise both the bean and uid are passed so
     * onPostCreate skips the network fetch. Users that cannot be chatted go through the uid
     * overload, which always forces getUserInfo.
     */
    public static void launch(Activity activity, UserBean user) {
        if (activity == null || user == null) {
            return;
        }
        if (user.isCanBeChat()) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
            if (activities != null) {
                for (Activity openActivity : activities) {
                    if (((UserMessageActivity) openActivity).getUid() == user.uid) {
                        ActivitiesHelper.getInstance().closeToTarget(openActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("user", user).putExtra("uid", user.uid));
        } else {
            launch(activity, user.uid);
        }
    }

    /**
     * Rejects uid 0 or below. Open chats that are already finishing are skipped so a closing
     * screen is not reused; a new screen gets only the uid, leaving mTargetUser null so
     * onPostCreate fetches the user.
     */
    public static void launch(Activity activity, long uid) {
        if (activity == null || uid <= 0) {
            return;
        }
        List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
        if (activities != null) {
            for (Activity openActivity : activities) {
                if (!openActivity.isFinishing()) {
                    if (((UserMessageActivity) openActivity).getUid() == uid) {
                        ActivitiesHelper.getInstance().closeToTarget(openActivity);
                        return;
                    }
                }
            }
        }
        activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("uid", uid));
    }

    public long getUid(){
        return mUid;
    }
    /**
     * Identifies the screen by its partner, so uid 42 gives the key "42".
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mUid);
    }
    /**
     * Saved state wins only when it holds "data2", which onSaveInstanceState writes only if the
     * user bean was known. With neither a bean nor a positive uid the screen finishes and the
     * layout is never inflated, so later code must not assume views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("data2")) {
            mUid = savedInstanceState.getLong("data2", -1);
            mTargetUser = (UserBean) savedInstanceState.getSerializable("data");
        } else {
            mUid = getIntent().getLongExtra("uid", -1);
            mTargetUser = (UserBean) getIntent().getSerializableExtra("user");
        }
        if (mTargetUser == null && mUid <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_private_message);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both keys are written together and only with a bean, so a restore either gets both or
        // falls back to the intent.
        if (mTargetUser != null) {
            outState.putSerializable("data", mTargetUser);
            outState.putLong("data2", mUid);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * initAll reads mTargetUser, so without a bean it is deferred until getUserInfo completes. The
     * download listener is registered in both cases so a background image finishing later can
     * still be shown.
     */
    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        if (mTargetUser == null) {
            getUserInfo();
        } else {
            initAll();
        }
        DownloadController.getInstance().addListener(mDownloadListener);
    }

    /**
     * Cancels any previous request first. onCacheComplete and onNext both overwrite mUserInfoBean
     * and mTargetUser, so the last delivered value wins; onComplete then builds the screen once.
     */
    private void getUserInfo() {
        cancelController(mLastController);
        UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A non-null controller here means the dialog was dismissed while loading,
                        // so the request is cancelled and the screen closed.
                        if (mLastController != null) {
                            cancelController(mLastController);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCacheComplete(Controller controller, UserInfoBean user) {
                mUserInfoBean = user;
                mTargetUser = user.user;
            }

            @Override
            public void onNext(Controller controller, UserInfoBean user) {
                mUserInfoBean = user;
                mTargetUser = user.user;
            }

            // The controller is cleared before dismissDialog so the dismiss listener sees null and
            // does not cancel and finish the screen that is about to be shown.
            @Override
            public void onComplete(Controller controller) {
                mLastController = null;
                initAll();
                getDialogModule().dismissDialog();
            }

            // If a chat-capable user is already known, for example from the cache callback, the
            // screen is built as on success. Otherwise the error detail is toasted and
            // mLastController is left set, unlike the branch above.
            @Override
            public void onError(Controller controller, ClientException error) {
                if (mTargetUser != null && mTargetUser.isCanBeChat()) {
                    mLastController = null;
                    initAll();
                    getDialogModule().dismissDialog();
                    return;
                }
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        });
    }

    /**
     * Order matters: initView finds mPullZoomView and mMessagesListView before they are used, and
     * the title and attention setup read mTargetUser. The buses are registered last, after the
     * adapter exists, since the subscribers check mMessagesListAdapter before acting.
     */
    private void initAll() {
        initView();
        initTitleBar();
        initAttentionLayout();
        initMessageBar();
        // When the view resizes, for example as the keyboard opens, the last message is kept in
        // view; an empty adapter returns early so no scroll to index -1 happens.
        mPullZoomView.setOnSizeChangedListener(new PullToZoomRecyclerViewEx.OnSizeChangedListener() {
            @Override
            public void onSizeChange() {
                RecyclerView.Adapter adapter = mMessagesListView.getAdapter();
                if (adapter == null || adapter.getItemCount() <= 0) {
                    return;
                }
                    mMessagesListView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        // Each time scrolling stops, a further page is tried; reLoadMessageData decides whether a
        // load may actually start.
        mMessagesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
                }
            }
        });
        // A touch released within 300 ms of going down counts as a tap and closes the message bar
        // panels; every release or cancel also tries to load more. Returning false lets the list
        // keep handling scrolling.
        mMessagesListView.setOnTouchListener(new View.OnTouchListener() {

            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (System.currentTimeMillis() - downTime < 300) {
                        mMessageBar.hideAll();
                    }
                    reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
                }
                return false;
            }
        });
        // A single-column staggered grid behaves as a vertical list.
        mMessagesListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mMessagesListAdapter = new MessagesListAdapter(this, mMessagesListView, mTargetUser);
        mMessagesListView.setAdapter(mMessagesListAdapter);
        // The pull-to-zoom header and zoom view are blank views, with a header 5 high across the
        // screen width.
        mPullZoomView.setHeaderView(new View(getContext()));
        mPullZoomView.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), 5);
        mPullZoomView.setZoomView(new View(getContext()));
        // mPageNo is still 0 here, so this first load starts at offset 0.
        loadMessageData(mPageNo, MESSAGE_LIST_SIZE);
        loadChatBackground();
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * The avatar refresh runs through the base class runOnUiThread overload with a delay argument
     * of 500. Every resume marks all messages with this user as read, using target type 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefreshAvatar && mMessagesListAdapter != null) {
            isNeedRefreshAvatar = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessagesListAdapter.notifyAvatarChanged();
                }
            }, 500);
        }
        MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), 1, mUid, null);
    }

    /**
     * Stops any playing voice message when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMessageBar != null) {
            mMessageBar.hideAll();
        }
    }

    /**
     * Starting a recording stops voice playback from the list so the two do not overlap.
     */
    @Override
    public void onTouchVoiceRecorder() {
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    /**
     * Users flagged by UserController as special non-chat users get no message bar, but any saved
     * draft is still put back into it. Otherwise the bar takes focus, the record overlay with a
     * 160 dp size, and this screen as listener.
     */
    private void initMessageBar() {
        if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
            mMessageBar.setVisibility(View.GONE);
        } else {
            mMessageBar.setVisibility(View.VISIBLE);
            mMessageBar.requestInputFocus();
            mMessageBar.setAudioRecordView(mAudioRecordView, ScreenUtils.dp2px(getContext(), 160));
            mMessageBar.setMessageBarListener(this);
            mMessageBar.setAddPanelListener(this);
        }
        ChatDraftBean draft = ChatPreferencesStore.getPrivateChatDraft(getLoginAccount(), mTargetUser);
        if (draft != null) {
            mMessageBar.setInputDraft(draft.content);
        }
    }

    /**
     * The right button opens chat settings with the full profile when getUserInfo ran, and falls
     * back to the uid otherwise.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mTargetUser.getDisplayName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        // this account opens the news settings instead of the user settings
        if (mUid == 10005L) {
            mTitleBar.setRightView(R.drawable.icon_setting);
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    NewsSettingActivity.launch(getActivity());
                }
            });
        } else {
            mTitleBar.setRightView(R.drawable.selector_ic_person_info);
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    if (mUserInfoBean != null) {
                        UserMessageSettingActivity.launch(getActivity(), mUserInfoBean);
                    } else {
                        UserMessageSettingActivity.launch(getActivity(), mTargetUser.uid);
                    }
                }
            });
        }
    }

    /**
     * setTarget tells the bar the target type 1 and this uid. A null item animator turns off
     * RecyclerView item animations, so in-place updates such as upload progress redraw without
     * animating.
     */
    private void initView() {
        mEmptyView = (ImageView) findViewById(R.id.empty_view);
        mBackgroundView = (SimpleDraweeView) findViewById(R.id.background);
        mMessageBar = (MessageBar) findViewById(R.id.message_bar);
        mMessageBar.listenKeyBoard();
        mMessageBar.setTarget(1, mUid);
        mPullZoomView = (PullToZoomRecyclerViewEx) findViewById(R.id.swipe_target);
        mMessagesListView = mPullZoomView.getPullRootView();
        mMessagesListView.setItemAnimator(null);
        mAudioRecordView = (AudioRecordView) findViewById(R.id.audioRecordView);
    }

    /**
     * Closing hides the bar for this screen only and is not stored; it also logs a statistics
     * event. The follow button calls addFriend unless InterceptUtils.interceptAvatar returns true;
     * only the error callback is handled here, and the bar itself changes when a
     * UserAttentionEvent for this uid arrives.
     */
    private void initAttentionLayout() {
        mAttentionLayout = (RelativeLayout) findViewById(R.id.attention_layout);
        mAttentionButton = (TextView) findViewById(R.id.attention_button);
        mAttentionCloseView = (ImageView) findViewById(R.id.close_icon);
        mTopAccentionTextView = (TextView) findViewById(R.id.top_attention_text);
        refreshAttentionView();
        mAttentionCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mAttentionLayout.setVisibility(View.GONE);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13228));
            }
        });
        mAttentionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (!InterceptUtils.interceptAvatar()) {
                    UserController.getInstance().addFriend(getLoginAccount(), mTargetUser, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13227));
                        }
                    });
                }
            }
        });
    }

    /**
     * Hidden when the target is followed or a friend; otherwise shown, with the text picked by
     * whether the target is a fan.
     */
    private void refreshAttentionView() {
        if (mTargetUser.isAttentionOrFriend()) {
            mAttentionLayout.setVisibility(View.GONE);
        } else {
            if (mTargetUser.isFans()) {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_339));
            } else {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_1060));
            }
            mAttentionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before the adapter exists. The placeholder shows only when there are no
     * messages and the background is unset or default; any other case hides it.
     */
    public void showEmptyView() {
        if (mMessagesListAdapter != null) {
            if (mMessagesListAdapter.isEmpty() && (mChatBackgroundBean == null || mChatBackgroundBean.isDefault())) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
            }
        }
    }

    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * The message bar gets the back key first, for example to close an open panel; the screen
     * finishes only when the bar does not consume it. Always returns true so the key is never
     * passed on.
     */
    private boolean onBackKeyDown() {
        if (!mMessageBar.onBackKeyDown()) {
            finish();
        }
        return true;
    }

    /**
     * Any exception from unregistering is swallowed so the cleanup after it still runs. A
     * non-empty draft is saved with the current time per account and target user; an empty one
     * clears the stored draft.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        DownloadController.getInstance().removeListener(mDownloadListener);
        try {
            EventBusUtil.getInstance().getMessageEventBus().unregister(this);
            EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        } catch (Exception e) {
        }
        cancelController(mLastController);
        if (mBeepManagerUtils != null) {
            mBeepManagerUtils.release();
        }
        if (mMessageBar != null) {
            String draft = mMessageBar.getInputDraft();
            if (!TextUtils.isEmpty(draft)) {
                ChatDraftBean chatDraftBean = new ChatDraftBean();
                chatDraftBean.content = draft;
                chatDraftBean.time = System.currentTimeMillis();
                ChatPreferencesStore.savePrivateChatDraft(getLoginAccount(), mTargetUser, chatDraftBean);
            } else {
                ChatPreferencesStore.clearPrivateChatDraft(getLoginAccount(), mTargetUser);
            }
        }
    }

    /**
     * The download listener is removed here as well, then the bar and adapter release their
     * resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadController.getInstance().removeListener(mDownloadListener);
        if (mMessageBar != null) {
            mMessageBar.release();
        }
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to onBackKeyDown; every other key takes the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? onBackKeyDown() : super.onKeyDown(keyCode, event);
    }

    /**
     * Picker results from the base class go to the message bar; the null check covers the time
     * before initView has found it.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImage(photoUri);
        }
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImages(photoUris);
        }
    }

    @Override
    public void onPickerVideoYuv(String videoYuv) {
        if (mMessageBar != null) {
            mMessageBar.onPickerVideoYuv(videoYuv);
        }
    }

    @Override
    protected void onChoiceLocation(Location location) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceLocation(location);
        }
    }

    @Override
    protected void onChoicePet(PetBean petBean) {
        if (mMessageBar != null) {
            mMessageBar.onChoicePet(petBean);
        }
    }

    /**
     * Chooser callbacks send straight through MessagingController to mTargetUser; a null array of
     * Uris is ignored.
     */
    @Override
    public void onChoosePictures(Uri... uris) {
        if (uris != null) {
            MessagingController.getInstance().sendImagesMessageToUser(getLoginAccount(), mTargetUser, uris);
        }
    }

    @Override
    public void onChooseVideo(String yuvs) {
        if (!TextUtils.isEmpty(yuvs)) {
            // The path string becomes a file Uri; the last argument is passed as null.
            MessagingController.getInstance().sendVideoMessageToUser(getLoginAccount(), mTargetUser, Uri.fromFile(new File(yuvs)), null);
        }
    }

    @Override
    protected void setSpeakerphoneOn(boolean isSpeakerphoneOn){
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.setSpeakerphoneOn(isSpeakerphoneOn);
        }
    }
    @Override
    public void onChooseLocation(Location location) {
        if (location != null) {
            MessagingController.getInstance().sendLocationMessageToUser(getLoginAccount(), mTargetUser, location);
        }
    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        if (petCard != null) {
            MessagingController.getInstance().sendPetCardMessageToUser(getLoginAccount(), mTargetUser, petCard);
        }
    }

    /**
     * Opens gift sending for this uid; getActivity is cast to PetstarActivity.
     */
    @Override
    public void onChooseGift() {
        GiftSendActivity.launch((PetstarActivity) getActivity(), getUid());
    }

    @Override
    public void onInputMessage(CharSequence msg) {
        MessagingController.getInstance().sendTextMessageToUser(getLoginAccount(), mTargetUser, msg.toString());
    }

    @Override
    public void onInputMapFace(MapFace mapFace) {
        MessagingController.getInstance().sendStickerFaceMessageToUser(getLoginAccount(), mTargetUser, mapFace);
    }

    /**
     * A recordTime below 1 is rejected with a toast, so 0 shows the message and sends nothing. The
     * beep helper is created on first use, reused for later recordings and released in onRelease.
     */
    @Override
    public void onInputVoice(Uri uri, long recordTime) {
        if (recordTime >= 1) {
            if (mBeepManagerUtils == null) {
                mBeepManagerUtils = new BeepManagerUtils(getContext(), R.raw.after_upload_voice);
            }
            mBeepManagerUtils.playBeepSoundAndVibrate(0, -1);
            MessagingController.getInstance().sendVoiceMessageToUser(getLoginAccount(), mTargetUser, uri, recordTime);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13210));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_689));
                }
            });
        }
    }

    /**
     * Loads only when the adapter's load-more item has been bound, another page exists and no load
     * is running. The bind state is cleared first so one bind starts at most one request. With
     * pages of 20, after one full page mPageNo is 1 and the offset is 20; if that call returns 7
     * messages, mHasMore becomes false and the load-more item is hidden.
     */
    private synchronized void reLoadMessageData(final int offset, final int limit) {
        if (mMessagesListAdapter.hasLoadMoreBind() && mHasMore && !mIsloading) {
            mMessagesListAdapter.clearLoadMoreBindState();
            MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, offset, limit, new Listener<List<MessageModel>>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mIsloading = true;
                }

                @Override
                public void onNext(Controller controller, List<MessageModel> result) {
                    if (mMessagesListAdapter == null) {
                        return;
                    }
                    // Only an empty first page shows the placeholder; empty later pages fall to
                    // the other branch.
                    if (offset == 0 && (result == null || result.isEmpty())) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                        if (offset == 0) {
                            mMessagesListAdapter.addOldMessages(result);
                            setListviewAutoMoveToEnd();
                        } else {
                            mMessagesListAdapter.addOldMessages(result);
                        }
                        // A page shorter than the limit ends paging; a full page shows load-more
                        // and advances mPageNo for the next offset.
                        if (limit > result.size()) {
                            mHasMore = false;
                            mMessagesListAdapter.hideLoadMore();
                        } else {
                            mMessagesListAdapter.showLoadMore();
                            mPageNo++;
                            mHasMore = true;
                        }
                    }
                    mIsloading = false;
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    mIsloading = false;
                }
            });
        }

    }


    /**
     * Initial load without the load-more and mHasMore guards that reLoadMessageData applies;
     * results are handled the same way, including advancing mPageNo after a full page.
     */
    private synchronized void loadMessageData(final int offset, final int limit) {
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, offset, limit, new Listener<List<MessageModel>>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mIsloading = true;
            }

            @Override
            public void onNext(Controller controller, List<MessageModel> result) {
                if (mMessagesListAdapter == null) {
                    return;
                }
                if (offset == 0 && (result == null || result.isEmpty())) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                    if (offset == 0) {
                        mMessagesListAdapter.addOldMessages(result);
                        setListviewAutoMoveToEnd();
                    } else {
                        mMessagesListAdapter.addOldMessages(result);
                    }
                    if (limit > result.size()) {
                        mHasMore = false;
                        mMessagesListAdapter.hideLoadMore();
                    } else {
                        mMessagesListAdapter.showLoadMore();
                        mPageNo++;
                        mHasMore = true;
                    }
                }
                mIsloading = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mIsloading = false;
            }
        });
    }

    /**
     * Scrolls to the end through the base class runOnUiThread overload with a delay argument of
     * 200; the adapter check covers the time before initAll.
     */
    public void setListviewAutoMoveToEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMessagesListAdapter != null) {
                    mMessagesListView.smoothScrollToPosition(mMessagesListAdapter.getItemCount());
                }
            }
        }, 200);
    }

    /**
     * The picker returns the target user and the message id, which defaults to -1. The message is
     * forwarded and then the chat with that user is opened through launch, which reuses an open
     * chat with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_FORWARD_USER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                UserBean user = (UserBean) data.getSerializableExtra("user");
                long messageModelId = data.getLongExtra("messageModelId", -1);
                if (user != null) {
                    MessagingController.getInstance().forwardMessage(getLoginAccount(), user, messageModelId);
                    launch(getActivity(), user);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(13230));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearUserMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Only a non-zero id with target type 1 matching this uid clears the list and shows the
        // placeholder.
        if (event.targetId != 0 && event.targetType == 1) {
            if (event.targetId == mUid) {
                if (mMessagesListAdapter != null) {
                    mMessagesListAdapter.deleteAllMessage();
                    showEmptyView();
                }
            }
        }
    }

    /**
     * A saved message for this chat is appended as new, the list scrolls to it and the placeholder
     * is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel != null && event.messageModel.getTargetType() == 1) {
            if (event.messageModel.getTargetId() == mUid) {
                if (mMessagesListAdapter != null) {
                    mMessagesListAdapter.addNewMessage(event.messageModel);
                    setListviewAutoMoveToEnd();
                    hideEmptyView();
                }
            }
        }
    }

    /**
     * Updates replace the matching message in place rather than appending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel != null && event.messageModel.getTargetType() == 1) {
            if (event.messageModel.getTargetId() == mUid) {
                if (mMessagesListAdapter != null) {
                    mMessagesListAdapter.updateMessage(event.messageModel);
                }
            }
        }
    }

    /**
     * A sent message is also an in-place update of the entry the save event already appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel != null && event.messageModel.getTargetType() == 1) {
            if (event.messageModel.getTargetId() == mUid) {
                if (mMessagesListAdapter != null) {
                    mMessagesListAdapter.updateMessage(event.messageModel);
                }
            }
        }
    }

    /**
     * The incoming message's user bean replaces mTargetUser; the attention bar is redrawn only
     * when the relation changed and the title only when the display name changed. The message is
     * then appended and marked read by its id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel != null && event.messageModel.getTargetType() == 1) {
            if (event.messageModel.getTargetId() == mUid) {
                if (mMessagesListAdapter != null) {
                    UserBean oldUser = mTargetUser;
                    mTargetUser = event.messageModel.getUserBean();
                    if (oldUser.relation != mTargetUser.relation) {
                        refreshAttentionView();
                    }
                    if (!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                        mTitleBar.setTitleView(mTargetUser.getDisplayName());
                    }
                    mMessagesListAdapter.setUserBean(mTargetUser);
                    mMessagesListAdapter.addNewMessage(event.messageModel);
                    setListviewAutoMoveToEnd();
                    hideEmptyView();
                    MessagingController.getInstance().setReadedWithId(getLoginAccount(), event.messageModel.getIdValue(), null);
                }
            }
        }
    }

    /**
     * Each message in the batch for type 1 and this uid is appended in order, and the last one is
     * remembered. The scroll runs even when none matched; the user bean, title and read state are
     * updated only from the last match, and all messages with this user are marked read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModels != null && !event.messageModels.isEmpty() && mMessagesListAdapter != null ) {
            MessageModel lastMessageModel = null;
            for (int i = 0, count = event.messageModels.size(); i < count; i++) {
                MessageModel messageModel = event.messageModels.get(i);
                if (messageModel.getTargetType() == 1 && messageModel.getTargetId() == mUid) {
                    lastMessageModel = messageModel;
                    mMessagesListAdapter.addNewMessage(messageModel);
                }
            }
            setListviewAutoMoveToEnd();
            if (lastMessageModel != null) {
                UserBean oldUser = mTargetUser;
                mTargetUser = lastMessageModel.getUserBean();
                if (oldUser.relation != mTargetUser.relation) {
                    refreshAttentionView();
                }
                if (!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                    mTitleBar.setTitleView(mTargetUser.getDisplayName());
                }
                mMessagesListAdapter.setUserBean(mTargetUser);
                hideEmptyView();
                MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), 1, mUid, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeChatBackgroundEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Type 0 with id 0 applies to every chat, so it reloads here as well as a change aimed at
        // this uid.
        if (event.targetType == 0 && event.targetId == 0) {
            loadChatBackground();
        } else if (event.targetType == 1 && event.targetId == mUid) {
            loadChatBackground();
        }
    }

    /**
     * The stored background is per account and partner, and the account 10005 always gets the
     * default. Default clears the image with Uri.EMPTY; a photo loads from its URI; any other
     * image is a downloaded file: missing starts a download, present with no running task is shown
     * only when fully downloaded, and a running task is left for the download listener to show.
     * showEmptyView runs last because the placeholder depends on the background.
     */
    private void loadChatBackground() {
        mChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
        if (mChatBackgroundBean == null || mUid == 10005L) {
            mChatBackgroundBean = ChatBackgroundBean.makeDefault();
        }
        if (mChatBackgroundBean.isDefault()) {
            mBackgroundView.setImageURI(Uri.EMPTY);
        } else {
            if (mChatBackgroundBean.isPhoto()) {
                mBackgroundView.setImageURI(UriUtils.parseUri(mChatBackgroundBean.bigImage));
            } else {
                File file = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mChatBackgroundBean.bigImage);
                if (!FileUtils.checkFile(file)) {
                    DownloadController.getInstance().download(mChatBackgroundBean.bigImage, file);
                } else {
                    BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(mChatBackgroundBean.bigImage);
                    if (downloadTask == null) {
                        // the file exists but may be partial; show it only when fully downloaded
                        int downloadId = FileDownloadUtils.generateId(mChatBackgroundBean.bigImage, file.getAbsolutePath());
                        // With soFar 1200 and total 1200 the file is shown; a total of 0 or a
                        // soFar below total starts the download again.
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                            ImageRequestBuilder imageRequestBuild = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file));
                            // The image is decoded at screen size with high priority, and the old
                            // controller is handed over so the view can reuse it.
                            imageRequestBuild.setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext())));
                            imageRequestBuild.setRequestPriority(Priority.HIGH);
                            controllerBuilder.setImageRequest(imageRequestBuild.build());
                            controllerBuilder.setOldController(mBackgroundView.getController());
                            mBackgroundView.setController(controllerBuilder.build());
                        } else {
                            DownloadController.getInstance().download(mChatBackgroundBean.bigImage, file);
                        }
                    }
                }
            }
        }
        showEmptyView();
    }

    /**
     * Acts only once initAll has built the adapter; the local follow flag is set and the attention
     * bar redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
    	if (isDestroyedActivity()) {
            return;
        }
    	if( mMessagesListAdapter != null ){
	        if (mUid == event.user.uid) {
	            mTargetUser.setAttention(true);
	            refreshAttentionView();
	        }
    	}
    }

    /**
     * Mirror of the attention handler: the follow flag is cleared and the bar shown again when the
     * relation calls for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
    	if (isDestroyedActivity()) {
            return;
        }
    	if( mMessagesListAdapter != null ){
	        if (mUid == event.user.uid) {
	            mTargetUser.setAttention(false);
	            refreshAttentionView();
	        }
    	}
    }

    /**
     * Copies the note and nickname, then recomputes the title from the display name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
    	if (isDestroyedActivity()) {
            return;
        }
    	if( mMessagesListAdapter != null ){
	        if (mUid == event.user.uid) {
	            mTargetUser.note = event.user.note;
	            mTargetUser.nickName = event.user.nickName;
	            mTitleBar.setTitleView(mTargetUser.getDisplayName());
	        }
    	}
    }

    /**
     * Upload progress for this chat goes to the adapter by messageFlag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatAttachmentUploadEvent event) {
    	if (isDestroyedActivity()) {
            return;
        }
    	if( mMessagesListAdapter != null ){
	        if (event.targetType == 1 && mUid == event.targetId) {
	            mMessagesListAdapter.setProgress(event.messageFlag, event.progress);
	        }
    	}
    }

    /**
     * The updated bean replaces mTargetUser in the screen and adapter, and the title follows; the
     * attention bar is not redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if( mMessagesListAdapter != null ){
            if (mUid == event.userBean.uid) {
                mTargetUser = event.userBean;
                mMessagesListAdapter.setUserBean(mTargetUser);
                mTitleBar.setTitleView(mTargetUser.getDisplayName());
            }
        }
    }

    /**
     * Only sets a flag; avatars are refreshed in onResume so a change made on another screen shows
     * when this one returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter != null) {
            isNeedRefreshAvatar = true;
        }
    }

    /**
     * Any pet card message in the list is updated from the event's pet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.updatePetCardMessage(event.petBean);
        }
    }

    /**
     * The listener is added in onPostCreate and removed in onRelease or onDestroy. Only
     * completed() acts; all other callbacks are empty.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.DownloadListener() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }
        @Override
        public void blockComplete(BaseDownloadTask task) {

        }
        // Rereads the stored background instead of using mChatBackgroundBean and acts only when
        // the finished URL matches its big image, so downloads for other chats or files are
        // ignored. The file at the task's path is shown with the same screen-size, high-priority
        // request as loadChatBackground.
        @Override
        public void completed(BaseDownloadTask task) {
            ChatBackgroundBean chatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
            if (chatBackgroundBean != null) {
                if(task.getUrl().equals(chatBackgroundBean.bigImage)) {
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    ImageRequestBuilder imageRequestBuild = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(task.getPath())));
                    imageRequestBuild.setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext())));
                    imageRequestBuild.setRequestPriority(Priority.HIGH);
                    controllerBuilder.setImageRequest(imageRequestBuild.build());
                    controllerBuilder.setOldController(mBackgroundView.getController());
                    mBackgroundView.setController(controllerBuilder.build());
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    };

}
