/*
 * Drives the real app through AppFlow helpers to test the messages screen. Small helpers collect
 * TextViews, force a RecyclerView to lay out, log out, log in and open the messages screen from
 * the me tab. Each test first gets fresh event delivery and afterwards stops messaging services.
 * The second test starts messaging, makes two accounts, posts a share as one and comments on it
 * twice as the other. It then waits, as the share's owner, for the comment entry to show in the
 * chat list and opens it.
 */
package callara.client.android.petstar.ui.message.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.ChatFlow;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message screen: its add button opens the popup menu, whose items do their jobs, and its chat
 * list's comment entry, brought by the chat socket when another user comments on my share, opens
 * my comments. The screen opens from the me tab's messages row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MessageChatsActivityTest {

    /**
     * Walks depth-first and collects TextViews in child order, without descending into them.
     * Buttons also count, since Button extends TextView.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the list out as a screen would, so its rows are views. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Measures at an exact 1080 by 1920 and then lays out. Without this, a RecyclerView in a
        // test has no child rows, and getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static StartActivity logOut(MainActivity main) throws Exception {
        // Tab index 3 holds the logout row. The StartActivity returned here is the start screen
        // that logIn expects.
        AppFlow.tab(main, 3).getView().findViewById(R.id.logout_layout).performClick();
        return AppFlow.next(StartActivity.class);
    }

    /**
     * Needs a screen with R.id.login_button, such as the one logOut returns. The password is
     * always AppFlow.PASSWORD, so mobile must name an account that this password opens.
     */
    private static MainActivity logIn(Activity start, String mobile) throws Exception {
        start.findViewById(R.id.login_button).performClick();
        LoginActivity login = AppFlow.next(LoginActivity.class);
        AppFlow.type(login, R.id.username_edit, mobile);
        AppFlow.type(login, R.id.password_edit, AppFlow.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        return AppFlow.next(MainActivity.class);
    }

    private static MessageChatsActivity messages(MainActivity main) throws Exception {
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_messages).performClick();
        return AppFlow.next(MessageChatsActivity.class);
    }

    @Test
    public void addButtonShowsTheMenuAndItsAddFriendItemOpensAddFriend() throws Exception {
        MainActivity main = AppFlow.signUp("Owner");
        MessageChatsActivity screen = messages(main);

        ((TitleBar) screen.findViewById(R.id.titleBar_messages)).getRightView().performClick();
        // Takes the popup most recently shown in the application, which is the one the title bar's
        // right view just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<TextView> items = new ArrayList<>();
        texts(popup.getContentView(), items);
        // The menu must show exactly two texts, with pet_text_78 first and pet_text_617 second.
        assertEquals(2, items.size());
        assertEquals(PetStringUtil.getString(R.string.pet_text_78), items.get(0).getText().toString());
        assertEquals(PetStringUtil.getString(R.string.pet_text_617), items.get(1).getText().toString());

        ((View) items.get(1).getParent()).performClick();
        assertFalse(popup.isShowing());
        AppFlow.next(AddFriendActivity.class);
    }

    @Before
    public void freshEventDelivery() throws Exception {
        AppFlow.freshEventDelivery();
    }

    @After
    public void stopMessaging() {
        // Runs after both tests, although only the second one starts messaging.
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
    }

    @Test
    public void commentEntryComesWithAnotherUsersCommentsAndOpensThem() throws Exception {
        // Messaging starts before any sign-up, so the comment count can reach the chat list later.
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        MainActivity main = AppFlow.signUp("Kiki");
        // The user name is kept because logIn later types it into the username field as the mobile
        // number.
        String kiki = AccountManager.getInstance().getLoginAccount().getUserName();
        StartActivity start = logOut(main);
        main = AppFlow.signUp("Owner");
        Account owner = AccountManager.getInstance().getLoginAccount();
        String ownerMobile = owner.getUserName();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so the photo file exists and has content for addShare.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        SocialTestSupport.Result<AddShareBean> added = new SocialTestSupport.Result<>();
        // The Result takes the callback, and get() gives the added bean. Its shareInfo is the
        // share that gets commented on below.
        ShareController.getInstance().addShare(owner, null, 0, photo.getPath(), null, "my cat", 1, false, 0, null, added);
        ShareBean share = added.get().shareInfo;

        // Kiki, on the same phone, comments twice on it while I am logged out
        main = logIn(logOut(main), kiki);
        // Two comments are made in order, so "so fluffy" is the latest one, which both the entry
        // and the comments list must show.
        for (String text : new String[]{"what a cat", "so fluffy"}) {
            SocialTestSupport.Result<IdBean> review = new SocialTestSupport.Result<>();
            ShareController.getInstance().reviewShare(AccountManager.getInstance().getLoginAccount(), share, 1, null, text, review);
            // Each review completes before the next starts, which keeps the order of the two
            // comments fixed.
            review.get();
        }
        // Logs back in as the share's owner, the user who should receive the comment entry.
        main = logIn(logOut(main), ownerMobile);

        MessageChatsActivity screen = messages(main);
        final RecyclerView chats = (RecyclerView) screen.findViewById(R.id.listview_messages);
        final View[] entry = new View[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling laidOut in the loop condition re-lays the list on every check, so rows
                // that arrive after the first layout still show up.
                for (int i = 0; i < laidOut(chats).getChildCount(); i++) {
                    TextView name = (TextView) chats.getChildAt(i).findViewById(R.id.name);
                    TextView last = (TextView) chats.getChildAt(i).findViewById(R.id.lastmsg);
                    // the entry, with the last comment once the socket has brought the count
                    if (name != null && PetStringUtil.getString(R.string.pet_text_67).equals(name.getText().toString())
                            && "so fluffy".equals(last.getText().toString())) {
                        entry[0] = chats.getChildAt(i);
                    }
                }
                return entry[0] != null;
            }
        });

        entry[0].performClick();
        CommentMessagesActivity comments = AppFlow.next(CommentMessagesActivity.class);
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.comments_list_view);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both of Kiki's comments are rows in the list.
                return laidOut(list).getChildCount() == 2;
            }
        });
        // The latest comment, "so fluffy", is expected at the top, at index 0.
        assertEquals("so fluffy", ((TextView) list.getChildAt(0).findViewById(R.id.comment)).getText().toString());
    }
}
