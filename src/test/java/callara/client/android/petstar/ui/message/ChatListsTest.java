/*
 * Checks the me tab's message list against StubServer. Other users made with ChatFlow follow, like
 * and write to Ann while her chat socket is stopped; MessagingServices is then started and the
 * test reads the rows and unread badges that arrive. Each test starts StubServer itself. Before
 * each test the hook resets event delivery, and after each one messaging is stopped and ChatFlow
 * settles, so no chat socket carries over into the next test. The share and like helpers block on
 * a SocialTestSupport.Result, so each server call has finished before the next step runs.
 */
package callara.client.android.petstar.ui.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.message.chat.UnAttentionChatsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.petstar.ui.message.ChatFlow.awaitRow;
import static callara.client.android.petstar.ui.message.ChatFlow.laidOut;
import static callara.client.android.petstar.ui.message.ChatFlow.row;
import static org.junit.Assert.assertEquals;

/**
 * The me tab's messages: the chats, each with its unread count, the chats from users not followed
 * in one entry of their own, and the entries of the likes and notices others gave while the phone
 * was away (the chat socket brings their counts when it logs in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ChatListsTest {

    @Before
    public void freshEventDelivery() throws Exception {
        AppFlow.freshEventDelivery();
    }

    @After
    public void stopMessaging() throws Exception {
        // This runs after every test, failed ones included, so a messaging service started inside
        // a test is stopped before the next test begins.
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
        ChatFlow.settle();
    }

    /**
     * Writes a five-byte file into the cache directory and posts it as a share of the given
     * account with the text "my cat". The call to added.get() waits for the controller's callback,
     * and the share it returns is the one like() later targets.
     */
    private static ShareBean share(Account account) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        ShareController.getInstance().addShare(account, null, 0, photo.getPath(), null, "my cat", 1, false, 0, null, added);
        return added.get().shareInfo;
    }

    /**
     * Likes as whichever account is logged in right now, so callers switch accounts with
     * ChatFlow.logIn or ChatFlow.user before each call.
     */
    private static void like(ShareBean share) throws Exception {
        SocialTestSupport.Result<Boolean> liked = new SocialTestSupport.Result<>();
        ShareController.getInstance().likeShare(AccountManager.getInstance().getLoginAccount(), share, liked);
        liked.get();
    }

    /** The unread count shown on a chat row's icon ("" when none shows). */
    private static String unread(View row) {
        // The badge is kept as the tag of the icon root, not as a child view. A missing tag and a
        // badge that is not visible both count as no unread count, so such a row gives the empty
        // string.
        TextView badge = (TextView) row.findViewById(R.id.icon_root_view).getTag();
        return badge == null || badge.getVisibility() != View.VISIBLE ? "" : badge.getText().toString();
    }

    @Test
    public void unreadChatsTheUnfollowedOnesLikesAndNoticesWaitForThePhone() throws Exception {
        StubServer.start();
        // Bob and Dan keep their OtherPhone so they can write over their own sockets later. For
        // Eve and Fay only the user names are kept, because they act through ChatFlow.logIn on
        // this phone.
        OtherPhone bob = ChatFlow.user("Bob");
        OtherPhone dan = ChatFlow.user("Dan");
        String eve = ChatFlow.user("Eve").account.getUserName();
        String fay = ChatFlow.user("Fay").account.getUserName();
        // The last ChatFlow.user call left Fay's account logged in, so it is cleared before Ann
        // signs up.
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Ann");
        Account ann = AccountManager.getInstance().getLoginAccount();
        // Only Bob is followed, which is what moves Dan's text into the separate entry for
        // unfollowed users.
        ChatFlow.follow(bob);
        ShareBean share = share(ann);

        // while Ann's phone is off the chat socket: Eve follows her and likes her share, Fay
        // likes it too, Bob (followed) and Dan (not followed) write to her
        ChatFlow.logIn(eve);
        // A bare UserBean carrying only Ann's uid is enough for addFriend to make Eve follow her.
        UserBean annUser = new UserBean();
        annUser.uid = ann.getUid();
        SocialTestSupport.Result<Boolean> followed = new SocialTestSupport.Result<>();
        UserController.getInstance().addFriend(AccountManager.getInstance().getLoginAccount(), annUser, followed);
        followed.get();
        like(share);
        ChatFlow.logIn(fay);
        like(share);
        // Ann is the logged-in account again before the sockets write, but her messaging is only
        // started afterwards, so the texts wait on the server instead of arriving live.
        ChatFlow.logIn(ann.getUserName());
        bob.connect();
        dan.connect();
        bob.sendText(ann.getUid(), "hi from bob");
        bob.sendText(ann.getUid(), "are you there");
        dan.sendText(ann.getUid(), "hello stranger");
        // The sockets write without waiting for any reply, so the test pauses before Ann's socket
        // logs in.
        Thread.sleep(500);
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());

        MessageChatsActivity chats = ChatFlow.messages(main);
        final RecyclerView list = (RecyclerView) chats.findViewById(R.id.listview_messages);
        // Dan's entry is found by the somebody_s format filled with his name and last text,
        // because its name field shows a fixed string and not his name.
        final String unfollowed = String.format(PetStringUtil.getString(R.string.somebody_s), "Dan", "hello stranger");
        // The rows and their counts arrive after the socket logs in, so the test polls until all
        // four rows are present.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "are you there") != null && row(list, unfollowed) != null
                        && row(list, "Fay liked your share") != null && row(list, "Eve followed you") != null;
            }
        });
        // Bob sent two texts, so his row shows 2 and Dan's single text shows 1. The likes entry
        // shows 2 for Eve's and Fay's likes, and the notices entry shows 1 for Eve's follow.
        assertEquals("2", unread(row(list, "are you there")));
        assertEquals("Bob", ((TextView) row(list, "are you there").findViewById(R.id.name)).getText().toString());
        assertEquals("1", unread(row(list, unfollowed)));
        // The unfollowed entry's name is the fixed pet_text_1453 string, not the sender's name.
        assertEquals(PetStringUtil.getString(R.string.pet_text_1453), ((TextView) row(list, unfollowed).findViewById(R.id.name)).getText().toString());
        assertEquals("2", unread(row(list, "Fay liked your share")));
        assertEquals("1", unread(row(list, "Eve followed you")));

        // reading Bob's chat clears its count
        row(list, "are you there").performClick();
        UserMessageActivity bobChat = AppFlow.next(UserMessageActivity.class);
        awaitRow(ChatFlow.messageList(bobChat), "hi from bob");
        bobChat.finish();
        // The count is cleared only after the chat has been read and closed, so the test polls for
        // an empty badge instead of checking it once.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unread(row(list, "are you there")).isEmpty();
            }
        });

        // the chats from users not followed: Dan's, whose chat offers to follow him
        Thread.sleep(700);
        row(list, unfollowed).performClick();
        UnAttentionChatsActivity others = AppFlow.next(UnAttentionChatsActivity.class);
        View danRow = awaitRow((RecyclerView) others.findViewById(R.id.listview_messages), "hello stranger");
        assertEquals("Dan", ((TextView) danRow.findViewById(R.id.name)).getText().toString());
        danRow.performClick();
        UserMessageActivity danChat = AppFlow.next(UserMessageActivity.class);
        // Dan is not followed, so his chat shows the layout that offers to follow him.
        assertEquals(View.VISIBLE, danChat.findViewById(R.id.attention_layout).getVisibility());
        danChat.finish();
        others.finish();

        // who liked Ann's share, newest first
        Thread.sleep(700);
        row(list, "Fay liked your share").performClick();
        ShareLikeMessagesActivity likes = AppFlow.next(ShareLikeMessagesActivity.class);
        final RecyclerView likers = (RecyclerView) likes.findViewById(R.id.likes_list_view);
        awaitRow(likers, "Eve");
        // laidOut lays the list out first so that child 0 exists. Fay liked after Eve, so Fay is
        // the first row and Eve the second.
        assertEquals("Fay", ((TextView) laidOut(likers).getChildAt(0).findViewById(R.id.nickname)).getText().toString());
        assertEquals("Eve", ((TextView) likers.getChildAt(1).findViewById(R.id.nickname)).getText().toString());
        likes.finish();

        // the notices: Eve followed Ann
        Thread.sleep(700);
        row(list, "Eve followed you").performClick();
        NoticeMessagesActivity notices = AppFlow.next(NoticeMessagesActivity.class);
        View notice = awaitRow((RecyclerView) notices.findViewById(R.id.notices_list_view), "Eve");
        assertEquals(PetStringUtil.getString(R.string.pet_text_816), ((TextView) notice.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void theLikesPageOnFromTheLastLikeSeen() throws Exception {
        // Ann signs up first, and each of the 21 likers then registers and likes her share.
        StubServer.start();
        MainActivity main = AppFlow.signUp("Ann");
        Account ann = AccountManager.getInstance().getLoginAccount();
        ShareBean share = share(ann);
        // one more liker than a page holds, each a moment after the one before
        for (int i = 1; i <= 21; i++) {
            // Clearing the login lets ChatFlow.user register a fresh account, which is then the
            // logged-in one that like() acts as.
            AccountManager.getInstance().clearLoginAccount();
            ChatFlow.user("Liker" + i);
            like(share);
            // The 3 ms gap gives each like a later time than the one before, which the paging from
            // the last like seen depends on.
            Thread.sleep(3);
        }
        ChatFlow.logIn(ann.getUserName());

        MessageChatsActivity chats = ChatFlow.messages(main);
        awaitRow((RecyclerView) chats.findViewById(R.id.listview_messages), PetStringUtil.getString(R.string.pet_text_966)).performClick();
        ShareLikeMessagesActivity likes = AppFlow.next(ShareLikeMessagesActivity.class);
        final RecyclerView likers = (RecyclerView) likes.findViewById(R.id.likes_list_view);
        // Liker21 liked last, so it is on the first page.
        awaitRow(likers, "Liker21");
        // scrolled to the end, the next page comes: the one like before the first page's last
        laidOut(likers, 800).scrollBy(0, 10000);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list grows when the next page arrives, so every poll scrolls to the current
                // last item until Liker1 shows.
                likers.scrollToPosition(likers.getAdapter().getItemCount() - 1);
                return row(likers, "Liker1") != null;
            }
        });
        ChatFlow.idle(500);
        // After a further idle the count is still 21: the second page added only Liker1, and no
        // like was listed twice.
        assertEquals(21, likers.getAdapter().getItemCount());
    }
}
