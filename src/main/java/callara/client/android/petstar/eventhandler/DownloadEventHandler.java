/*
 * Turns download-finished events into UI refresh events posted on the common EventBus. The chat
 * background, common chat background and cover handlers only repost when the downloaded item is
 * still the one chosen for the current account, so a late download for an item the user has since
 * replaced changes nothing. Face downloads always trigger a refresh. A finished game download has
 * its file renamed in the background and then the installer opened on the main thread. Every
 * handler skips events marked isError.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * 下载事件处理器
 */
public class DownloadEventHandler {
    /**
     * The application whose context is given to the APK installer for game downloads.
     */
    private PetstarApplication mPetstarApplication;

    public DownloadEventHandler(PetstarApplication application) {
        mPetstarApplication = application;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatBackgroundDownloadEvent event) {
        if(!event.isError){
            ChatBackgroundBean choiceItem = event.chatBackgroundBean;
            if(choiceItem != null){
                Account account = AccountManager.getInstance().getLoginAccount();
                // The stored choice is looked up by account, target type and target id, so only
                // the chat the download was for is checked.
                ChatBackgroundBean lastChoiceChatBackground = ChatPreferencesStore.getChatBackground(account, event.targetType, event.targetId);
                // Matching is by id alone; a different item that finished downloading causes no
                // refresh.
                if(lastChoiceChatBackground.id == choiceItem.id){
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(event.targetType, event.targetId));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonChatBackgroundDownloadEvent event) {
        if(!event.isError){
            ChatBackgroundBean choiceItem = event.chatBackgroundBean;
            if(choiceItem != null){
                Account account = AccountManager.getInstance().getLoginAccount();
                // Same check as above, but against the one common background saved for the account
                // rather than a per-chat choice.
                ChatBackgroundBean lastChoiceChatBackground = ChatPreferencesStore.getChatBackgroundComm(account);
                if(lastChoiceChatBackground.id == choiceItem.id){
                    // The no-argument event signals the common background rather than a particular
                    // chat.
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoBackgroundDownloadEvent event) {
        if(!event.isError){
            ChatBackgroundBean choiceItem = event.chatBackgroundBean;
            if(choiceItem != null){
                Account account = AccountManager.getInstance().getLoginAccount();
                // Compares the account's current cover string with the downloaded bigImage, so the
                // refresh happens only while that image is still the cover.
                if(account.getCover().equals(choiceItem.bigImage)){
                    EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(choiceItem.bigImage));
            }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceDownloadEvent event) {
        if(!event.isError){
            // No payload is carried; listeners refresh faces on their own.
            EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
        }
    }

    /**
     * 游戏下载
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(GameDownloadEvent event) {
        // BACKGROUND thread mode keeps the file rename off the main thread, and the guard skips
        // null beans, errors and empty URLs before any file work.
        if (event != null && event.mGameBean != null && !event.isError && !StringUtils.isEmpty(event.mGameBean.downloadUrl)) {
            final String downloadUrl = event.mGameBean.downloadUrl;
            final Account account = AccountManager.getInstance().getLoginAccount();
            // Both paths are derived by the account's GameStoreManager from the same URL, and the
            // installer below is pointed at the getLocalApkFile path.
            FileUtils.fileRename(account.getGameStoreManager().getLocalApkFile(downloadUrl), account.getGameStoreManager().getTempDownloadFile(downloadUrl));
            // The installer call is posted to the main thread because this handler runs on a
            // background thread; the account is captured as final for the Runnable.
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    APKUtils.installApk(account.getGameStoreManager().getLocalApkFile(downloadUrl),
                            mPetstarApplication.getApplicationContext()
                    );
                }
            });
        }
    }
}
