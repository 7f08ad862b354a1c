/*
 * Helpers for the chat tests that act as a person would. They register and name other users on
 * other phones, follow and log in through the library controllers, open the chat list from the me
 * tab and a chat from its contacts, and send text. laidOut measures and lays out a RecyclerView so
 * that its rows exist as child views, and row, awaitRow and chatWithFollowed all depend on that.
 * idle and settle pump the main looper so that events posted to it reach the screens.
 */
package callara.client.android.petstar.ui.message;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The chat screens as a person uses them, for the chat tests. */
public class ChatFlow {

    /** Lays a list out as a screen of the given height would, so its rows are views. */
    public static RecyclerView laidOut(RecyclerView list, int height) {
        // The width is always 1080, and only the height varies.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // A 1920-pixel-high screen, so only rows that fit in that height become child views.
        return laidOut(list, 1920);
    }

    /** The text view under view showing exactly this text, or null. */
    public static TextView text(View view, String text) {
        // The search is depth-first and returns the first exact match of the whole text. Partial
        // text does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the laid out list that shows this text, or null. */
    public static View row(RecyclerView list, String text) {
        // The list is laid out again on every call, so rows added since the last call become
        // children. Only rows inside the laid-out height are searched.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the list shows a row with this text, and returns it. */
    public static View awaitRow(final RecyclerView list, final String text) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        return row(list, text);
    }

    /** Runs the main looper for a while (the app's events reach the screens through it). */
    public static void idle(long millis) throws Exception {
        // Steps in 100 ms slices: idle(1000) runs ten rounds. Each round advances the looper's
        // clock by 100 ms, then sleeps 20 ms of real time so the app's other threads can post.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Lets the app's last events reach the screens before the test ends: the event bus delivers
     * to the main thread one message at a time, and a message left behind would hold back its
     * deliveries in the next test of the class (the bus outlives the test).
     */
    public static void settle() throws Exception {
        idle(1000);
    }

    /** Another user with this nickname (registered on another phone), and that phone. */
    public static OtherPhone user(String nickname) throws Exception {
        // The shared AppFlow.PASSWORD is used so that logIn can later log this mobile in with the
        // same password.
        Account account = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(account, nickname, named);
        // Waits until the nickname change is done before returning, so the name is in place before
        // other steps look it up.
        named.get();
        return new OtherPhone(account);
    }

    /** The logged-in account follows the phone's user. */
    public static void follow(OtherPhone phone) throws Exception {
        UserBean user = new UserBean();
        // Only the uid is set on the UserBean, because it is all the follow request is given.
        user.uid = phone.account.getUid();
        SocialTestSupport.Result<Boolean> followed = new SocialTestSupport.Result<>();
        // The follow is made by whoever is logged in now, so a user must be logged in before this
        // call.
        UserController.getInstance().addFriend(AccountManager.getInstance().getLoginAccount(), user, followed);
        followed.get();
    }

    /** Logs this mobile in, as the log-in screen does. */
    public static Account logIn(String mobile) throws Exception {
        // The login is cleared first, and the login call is given whatever account getLoginAccount
        // returns after that.
        AccountManager.getInstance().clearLoginAccount();
        SocialTestSupport.Result<Account> login = new SocialTestSupport.Result<>();
        UserController.getInstance().login(AccountManager.getInstance().getLoginAccount(), Account.LOGIN_TYPE_MOBILE, mobile,
                AppFlow.PASSWORD, null, 0, "86", login);
        return login.get();
    }

    /** The me tab's message row: the chat list. */
    public static MessageChatsActivity messages(MainActivity main) throws Exception {
        // Clicks the me tab's messages row and waits for the chat list to start.
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_messages).performClick();
        return AppFlow.next(MessageChatsActivity.class);
    }

    /** From the chat list's contacts page, the users followed, the chat with this one. */
    public static UserMessageActivity chatWithFollowed(MessageChatsActivity chats, final String nickname) throws Exception {
        ((ViewPager) chats.findViewById(R.id.view_pager_messages)).setCurrentItem(1);
        final ViewPager contacts = (ViewPager) chats.findViewById(R.id.view_pager_contacts);
        contacts.setCurrentItem(1);
        final View[] user = new View[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the pages' lists (friends, followed users, fans); the followed user is in the second
                for (int i = 0; i < contacts.getChildCount() && user[0] == null; i++) {
                    user[0] = row((RecyclerView) contacts.getChildAt(i).findViewById(R.id.users_recycler_view), nickname);
                }
                return user[0] != null;
            }
        });
        // The row found is clicked, and the chat screen that opens is returned.
        user[0].performClick();
        return AppFlow.next(UserMessageActivity.class);
    }

    public static RecyclerView messageList(UserMessageActivity chat) {
        // The messages are in the recycler view wrapped by the pull-to-zoom view with id
        // swipe_target.
        return ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
    }

    /** Types the text into the chat bar and taps its send button. */
    public static void send(UserMessageActivity chat, String text) {
        AppFlow.type(chat, R.id.message_edit, text);
        // The view with id voice_input_text is the one whose click sends the typed text.
        chat.findViewById(R.id.voice_input_text).performClick();
    }
}
