/*
 * Checks a chat's settings screen end to end against StubServer. Bob is followed, backgrounds are
 * offered through MessagingEndpoints, and Ann switches the chat's notices off, picks a background,
 * picks the default again and clears the history. Every step is confirmed on the server's side
 * (usedBackground), in ChatPreferencesStore, or on the open chat. The settings helper reopens the
 * screen from the chat's title bar each time, so each check reads a freshly loaded screen. The
 * hooks reset event delivery before the test and stop messaging after it.
 */
package callara.client.android.petstar.ui.message;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.library.store.local.sharepre.utils.ChatPreferencesStore;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CommonEndpoints;
import stubserver.MessagingEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.ui.message.ChatFlow.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A chat's settings, opened from the chat's title bar: whether its message notices show (the
 * account's chat privacy towards the other user, kept on the server) and its background, one of
 * those an operator offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ChatSettingsTest {

    @Before
    public void freshEventDelivery() throws Exception {
        AppFlow.freshEventDelivery();
    }

    @After
    public void stopMessaging() throws Exception {
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
        ChatFlow.settle();
    }

    /**
     * Pauses before clicking the title bar's right view, then returns the settings activity that
     * AppFlow.next picks up. Each call opens a new settings screen.
     */
    private static UserMessageSettingActivity settings(UserMessageActivity chat) throws Exception {
        Thread.sleep(700);
        ((TitleBar) chat.findViewById(R.id.titleBar)).getRightView().performClick();
        return AppFlow.next(UserMessageSettingActivity.class);
    }

    @Test
    public void noticesOfTheChatAreSwitchedOffOnTheServerAndABackgroundIsChosen() throws Exception {
        StubServer.start();
        OtherPhone bob = ChatFlow.user("Bob");
        AccountManager.getInstance().clearLoginAccount();
        // Messaging starts before Ann signs up, so her socket is live when she writes to Bob.
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        MainActivity main = AppFlow.signUp("Ann");
        ChatFlow.follow(bob);
        // One 64 by 64 picture serves as both the small and the large file of every background
        // added.
        byte[] picture = MediaDevices.picture(64, 64, 0xFF3366CC, Bitmap.CompressFormat.JPEG);
        MessagingEndpoints.get().addChatBackground(CommonEndpoints.get().addFile("grass_s.jpg", picture),
                CommonEndpoints.get().addFile("grass.jpg", picture));
        // Only the second background's id is kept. It is added last, so it is the last offered,
        // and the test picks it later.
        long sea = MessagingEndpoints.get().addChatBackground(CommonEndpoints.get().addFile("sea_s.jpg", picture),
                CommonEndpoints.get().addFile("sea.jpg", picture));
        // Robolectric starts no services: FileDownloader's own one is started here
        AppFlow.startDownloader();
        MessageChatsActivity chats = ChatFlow.messages(main);
        UserMessageActivity chat = ChatFlow.chatWithFollowed(chats, "Bob");
        ChatFlow.idle(500);
        // the contacts' friends, following and fans tabs (a title bar of its own: AppFlow.seeLaidOut looks for titleBar)
        View tabs = chats.findViewById(R.id.segment_control);
        // The tabs must be shown with a real width and height, not just attached.
        assertTrue(tabs.isShown() && tabs.getWidth() > 0 && tabs.getHeight() > 0);
        // With no messages yet and the default background, the chat shows its empty picture.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.empty_view).getVisibility());
        ChatFlow.send(chat, "see you at the park");
        ChatFlow.awaitRow(ChatFlow.messageList(chat), "see you at the park");

        // notices show until switched off; the switch stays off when the settings open again
        UserMessageSettingActivity settings = settings(chat);
        final SwitchButton notices = (SwitchButton) settings.findViewById(R.id.chat_notice_switch);
        ChatFlow.idle(500);
        assertTrue(notices.isChecked());
        // The click turns notices off, and the idle gives the change time to reach the server
        // before the screen closes.
        notices.performClick();
        ChatFlow.idle(500);
        settings.finish();
        // The reopened screen loads the switch's state anew, so the test polls until it reads off.
        final SwitchButton again = (SwitchButton) settings(chat).findViewById(R.id.chat_notice_switch);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !again.isChecked();
            }
        });

        // the backgrounds on offer follow the default one; the chosen one is downloaded and kept
        again.getRootView().findViewById(R.id.chat_background).performClick();
        final ChoiceChatBackgroundActivity choice = AppFlow.next(ChoiceChatBackgroundActivity.class);
        final RecyclerView grid = (RecyclerView) choice.findViewById(R.id.background_grid_recycler_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the head (from pictures or the camera), default, those offered (the two added here last), the foot
                return laidOut(grid).getAdapter().getItemCount() >= 5;
            }
        });
        // No background has been chosen yet, so the default one at position 1 carries the choice
        // flag.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.choice_flag).getVisibility());
        // Taking two from the count skips the foot. With head, default, grass, sea and foot the
        // count is 5, so position 3 is sea.
        int last = grid.getAdapter().getItemCount() - 2;
        grid.scrollToPosition(last);
        laidOut(grid).findViewHolderForAdapterPosition(last).itemView.performClick();
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choice.isFinishing();
            }
        });
        Account ann = AccountManager.getInstance().getLoginAccount();
        // The server records sea as the background for Ann and Bob, and the phone's store holds
        // the same id, not flagged as default.
        assertEquals(Long.valueOf(sea), MessagingEndpoints.get().usedBackground(ann.getUid(), bob.account.getUid()));
        ChatBackgroundBean chosen = ChatPreferencesStore.getChatBackground(ann, 1, bob.account.getUid());
        assertEquals(sea, chosen.id);
        assertFalse(chosen.isDefault());
        // the chat's empty picture is only for the default background
        final View empty = chat.findViewById(R.id.empty_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.GONE;
            }
        });

        // more backgrounds than a page: the last one is offered too; the default one is chosen again
        String icon = CommonEndpoints.get().addFile("sand_s.jpg", picture), big = CommonEndpoints.get().addFile("sand.jpg", picture);
        // Twenty-three more backgrounds push the offer past one page, and newest keeps the id of
        // the last one added.
        long newest = 0;
        for (int i = 0; i < 23; i++) {
            newest = MessagingEndpoints.get().addChatBackground(icon, big);
        }
        final long lastOffered = newest;
        settings(chat).findViewById(R.id.chat_background).performClick();
        final ChoiceChatBackgroundActivity choiceAgain = AppFlow.next(ChoiceChatBackgroundActivity.class);
        final RecyclerView all = (RecyclerView) choiceAgain.findViewById(R.id.background_grid_recycler_view);
        // Every poll scrolls to the end, which loads further pages until the adapter's last item
        // has the last id added.
        AppFlow.await(() -> {
            all.scrollToPosition(all.getAdapter().getItemCount() - 1);
            // the last one the server lists is offered
            List<?> offered = ((HeaderRecyclerViewAdapter<?, ?, ?, ?>) laidOut(all).getAdapter()).getItems();
            return ((ChatBackgroundBean) offered.get(offered.size() - 1)).id == lastOffered;
        });
        // Position 1 is the default background again.
        all.scrollToPosition(1);
        laidOut(all).findViewHolderForAdapterPosition(1).itemView.performClick();
        AppFlow.await(() -> choiceAgain.isFinishing());
        assertTrue(ChatPreferencesStore.getChatBackground(ann, 1, bob.account.getUid()).isDefault());
        // The server may record the change after the local store has it, so this side is polled.
        AppFlow.await(() -> MessagingEndpoints.get().usedBackground(ann.getUid(), bob.account.getUid()) == ChatBackgroundBean.ID_DEFAULT);

        // its history cleared: gone from the open chat, and from the chat opened again
        settings(chat).findViewById(R.id.clear_record).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The cleared message must leave the open chat's list.
        AppFlow.await(() -> ChatFlow.row(ChatFlow.messageList(chat), "see you at the park") == null);
        // A new chat is built from the same intent to show that the history is also gone from the
        // store, not only from the screen.
        UserMessageActivity reopened = Robolectric.buildActivity(UserMessageActivity.class, chat.getIntent()).setup().get();
        ChatFlow.idle(1000);
        assertNull(ChatFlow.row(ChatFlow.messageList(reopened), "see you at the park"));
    }
}
