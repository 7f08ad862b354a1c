/*
 * Passes message events from the EventBus on to the user, on the main thread. Chat messages and
 * pet notices become status bar notifications through OtherEventHandler.showNotification, and
 * credited coins become an AddCoinToast. Nothing here keeps state beyond the application
 * reference.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.AddCoinToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息事件处理器: while the app is in the background, chat messages and pet care reminders from
 * the message service become notifications; the coins the server credits show as a toast.
 */
public class MessageEventHandler {
    private PetstarApplication mPetstarApplication;

    public MessageEventHandler(PetstarApplication application) {
        mPetstarApplication = application;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        // While the app is in the foreground a chat message posts nothing. The event is not read,
        // so every such notification shows the same fixed string as ticker, title and text.
        if (mPetstarApplication.isBackground()) {
            String title = mPetstarApplication.getString(R.string.notification_new_message);
            OtherEventHandler.showNotification(mPetstarApplication, title, title, title);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeEvent event) {
        // Pet notices are posted whatever the app state, with the notice text as both ticker and
        // body.
        OtherEventHandler.showNotification(mPetstarApplication, event.content,
                mPetstarApplication.getString(R.string.notification_pet_notice), event.content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCoinEvent event) {
        new AddCoinToast().show(event.receiveCoinRequestBody.content, event.receiveCoinRequestBody.coinCount);
    }
}
