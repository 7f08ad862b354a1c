/*
 * Helpers the profile screen tests call between taps: reading what a screen shows, laying out
 * lists so their rows exist, polling through AppFlow.await for texts and toasts, and making
 * UserController calls that wait on SocialTestSupport.Result.get(). otherUser is the one that
 * touches shared state: it swaps AccountManager's login account away and puts the given one back,
 * so tests call it before opening screens. Dialog, toast and started-screen checks read
 * Robolectric's shadows, which keep only the latest dialog, the latest toast and a queue of
 * started intents.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the profile screens' tests do beside AppFlow: other phones, results handed back, dialogs and toasts. */
public class ProfileFlow {

    /**
     * Collects the text of every visible TextView under root, depth first in child order, so a
     * layout holding a name label and then a counter gives [name, counter]. A view that isn't
     * VISIBLE hides itself and its whole subtree. A root that is neither a TextView nor a
     * ViewGroup gives an empty list. Buttons and edit fields are TextViews too, so their text is
     * included.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Measures and lays out the view at exactly 1080 by 1920 pixels. RecyclerView and ListView add
     * row views only while laid out, so the tests call this inside each poll before counting
     * children.
     */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Another phone: a new account named so, following the given users; then my phone is mine again. */
    public static Account otherUser(Account me, String name, Account... follows) throws Exception {
        // The login is cleared before registering and is set back to me only at the end, after the
        // nickname and every follow have gone through for the new account.
        AccountManager.getInstance().clearLoginAccount();
        Account other = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(other, name, named);
        // Each result is taken before the next call, so the name is set before any follow and
        // follows are added one at a time in the order given. With no follows given, other follows
        // nobody.
        named.get();
        for (Account followed : follows) {
            SocialTestSupport.Result<Boolean> followedResult = new SocialTestSupport.Result<>();
            UserController.getInstance().addFriend(other, followed.makeUserBean(), followedResult);
            followedResult.get();
        }
        AccountManager.getInstance().saveLoginAccount(me);
        return other;
    }

    /** The screen that started child for a result gets it back, as the system hands it over. */
    public static void returnResult(Activity parent, Activity child) {
        // The result code and intent are whatever child set before finishing. An intent naming
        // child's class stands for the one that started it.
        Intent data = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(new Intent(child, child.getClass()), shadowOf(child).getResultCode(), data);
    }

    /**
     * Clicks the positive button of the most recently shown dialog, which must be a MaterialDialog
     * or the cast throws.
     */
    public static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    public static void awaitToast(final int text) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text that
                // no other has replaced already satisfies the wait.
                return PetStringUtil.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The other user's info as the account sees it. */
    public static UserInfoBean info(Account account, Account other) throws Exception {
        SocialTestSupport.Result<UserInfoBean> result = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserInfo(account, other.getUid(), result);
        return result.get();
    }


    public static UserInfoBean myInfo(Account me) throws Exception {
        SocialTestSupport.Result<UserInfoBean> result = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserInfo(me, me.getUid(), result);
        return result.get();
    }

    public static void awaitText(final View view, final int id, final String text) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up by id again on each poll, and the id must name a TextView
                // under view.
                return text.equals(((TextView) view.findViewById(id)).getText().toString());
            }
        });
    }

    /** From the me tab's head to my space, and its edit button to my profile. */
    public static AccountInfoActivity openProfile(MainActivity main) throws Exception {
        View meTab = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        meTab.findViewById(R.id.me_head_layout).performClick();
        final UserSpaceActivity mine = AppFlow.next(UserSpaceActivity.class);
        // The tap waits until the isAttention button reads pet_text_448. In my own space that same
        // button is what leads on to AccountInfoActivity.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PetStringUtil.getString(R.string.pet_text_448).equals(((TextView) mine.findViewById(R.id.isAttention)).getText().toString());
            }
        });
        mine.findViewById(R.id.isAttention).performClick();
        return AppFlow.next(AccountInfoActivity.class);
    }


    /** As AppFlow.next, keeping the screen's controller to take it through pause and stop as the system does. */
    public static <T extends Activity> ActivityController<T> nextController(Class<T> clazz) throws Exception {
        // A one-slot array holds the intent because the anonymous Callable cannot assign a local.
        // Each poll pops the next started intent, so an intent started earlier is taken first and
        // fails the assert below.
        final Intent[] intent = new Intent[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        org.junit.Assert.assertEquals(clazz.getName(), intent[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume until it is visible. The
        // controller is returned for the later pause and stop calls.
        return Robolectric.buildActivity(clazz, intent[0]).setup();
    }
}
