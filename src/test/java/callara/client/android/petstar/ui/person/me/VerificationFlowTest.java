/*
 * Walks a signed-up user through verification from the profile screen. The conditions screen is
 * reached through the profile's authentication row and a web page. Its apply button is refused
 * with a toast while the avatar or signature condition is unmet. Once a 480 pixel avatar and a
 * signature are set, the apply button opens the form. The form refuses a submit without a name;
 * filled in and given a picture, it submits and shows a dialog about review. The server is then
 * asked for the verification state directly: pending until UserEndpoints approves it, and after
 * that the submitted name, picture and explanation.
 */
package callara.client.android.petstar.ui.person.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.petstar.ui.webview.AuthConditionWebViewActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.UserEndpoints;

import static callara.client.android.petstar.ui.person.ProfileFlow.confirm;
import static callara.client.android.petstar.ui.person.ProfileFlow.layout;
import static callara.client.android.petstar.ui.shares.PicturesShowTest.awaitDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Verification from my profile: its conditions (an avatar of 480 pixels, a signature), refused while one is
 * unmet; the form, refused without a name, sent with its picture; then under review until approved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class VerificationFlowTest {

    /**
     * Writes a square, solid blue PNG of size by size pixels to the app's cache directory under
     * this name and returns its file URI, as an image picker would hand it back. A second call
     * with the same name overwrites the file.
     */
    private static Uri picture(String name, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the conditions screen from the profile and waits until both condition cells are laid
     * out. The count of two matches the two conditions each test registers, so adding a condition
     * means changing that count.
     */
    private static AuthConditionActivity conditions(AccountInfoActivity profile) throws Exception {
        // The profile row is tapped only after a pause from the previous tap, as in the other
        // flows.
        Thread.sleep(700);
        profile.findViewById(R.id.authentication_layout).performClick();
        AuthConditionWebViewActivity web = AppFlow.next(AuthConditionWebViewActivity.class);
        web.findViewById(R.id.bottom_view).performClick();
        final AuthConditionActivity conditions = AppFlow.next(AuthConditionActivity.class);
        final RecyclerView grid = (RecyclerView) conditions.findViewById(R.id.gridview);
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out the whole window on each poll, since the grid gains its child views
                // only through layout.
                layout(conditions.getWindow().getDecorView());
                return grid.getChildCount() == 2;
            }
        });
        // the apply button is set once the list is in
        final int[] turns = {0};
        // The counter makes await return true only on its sixth call. This gives the screen at
        // least six more polls after the grid fills, before the caller taps the apply button.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ++turns[0] > 5;
            }
        });
        return conditions;
    }

    @Test
    public void conditionsShowToAUserWithNoAvatar() throws Exception {
        StubServer.start();
        // The avatar condition has no image URL, while the signature condition's image is served
        // by the stub server. The last two arguments are passed as they stand.
        UserEndpoints.get().addAuthCondition(1, "Avatar", "A clear photo of you", null, "icon", 0);
        UserEndpoints.get().addAuthCondition(2, "Signature", "Say who you are", StubServer.host() + "/sign.png", "signText", 0);
        // Bea has neither an avatar nor a signature, so both conditions are unmet.
        AuthConditionActivity unmet = conditions(ProfileFlow.openProfile(AppFlow.signUp("Bea")));
        unmet.findViewById(R.id.nextbutton).performClick();
        // The refusal is recognised by the toast's text, read from the same string resource the
        // app uses.
        assertEquals(PetStringUtil.getString(R.string.pet_text_781), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void conditionsFormAndReview() throws Exception {
        StubServer.start();
        UserEndpoints.get().addAuthCondition(1, "Avatar", "A clear photo of you", null, "icon", 0);
        UserEndpoints.get().addAuthCondition(2, "Signature", "Say who you are", StubServer.host() + "/sign.png", "signText", 0);
        MainActivity main = AppFlow.signUp("Ann");
        Account me = AccountManager.getInstance().getLoginAccount();
        final AccountInfoActivity profile = ProfileFlow.openProfile(main);
        // Hands the profile a 480 pixel avatar as if it had been picked. The upload finishes
        // asynchronously, so the account is polled until it has an avatar.
        profile.onPickerImage(picture("me.png", 480));
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().getLoginAccount().hasAvatar();
            }
        });

        // no signature yet: the conditions are not all met
        AuthConditionActivity unmet = conditions(profile);
        // The second cell names the signature, the one condition still unmet.
        assertEquals("Signature", ((TextView) ((RecyclerView) unmet.findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.condition)).getText().toString());
        unmet.findViewById(R.id.nextbutton).performClick();
        assertEquals(PetStringUtil.getString(R.string.pet_text_781), ShadowToast.getTextOfLatestToast());
        // The unmet conditions screen is closed, so the next call to conditions works on a fresh
        // one.
        unmet.finish();

        Thread.sleep(700);
        profile.findViewById(R.id.sign_layout).performClick();
        EditSignActivity sign = AppFlow.next(EditSignActivity.class);
        AppFlow.type(sign, R.id.edit, "Vet nurse");
        ((TitleBar) sign.findViewById(R.id.titleBar)).getRightView().performClick();
        // The profile's sign field shows the saved signature once the edit has gone through; this
        // must happen before the conditions are asked for again.
        ProfileFlow.awaitText(profile.getWindow().getDecorView(), R.id.sign, "Vet nurse");

        final AuthConditionActivity met = conditions(profile);
        met.findViewById(R.id.nextbutton).performClick();
        final EditAuthenticationActivity form = AppFlow.next(EditAuthenticationActivity.class);
        // The form is on screen at once, with no loading cover over it.
        assertFalse(form.findViewById(R.id.loadingView).isShown()); // the form, not a loading cover
        awaitDrawn((SimpleDraweeView) form.findViewById(R.id.img_authentication), 0xFF26765D); // the add picture tile
        form.findViewById(R.id.submit).performClick();
        // A submit with no name typed is refused with this toast.
        assertEquals(PetStringUtil.getString(R.string.pet_text_73), ShadowToast.getTextOfLatestToast());
        AppFlow.type(form, R.id.name_edit, "Ann Lee");
        AppFlow.type(form, R.id.mobile_edit, "13800138000");
        AppFlow.type(form, R.id.identityCard_edit, "110101199001011234");
        AppFlow.type(form, R.id.company_edit, "Paws Clinic");
        AppFlow.type(form, R.id.occupation_edit, "Nurse");
        AppFlow.type(form, R.id.authentication_edit, "Vet nurse at Paws");
        // The card picture only needs to be a picture, so 64 pixels is enough.
        form.onPickerImage(picture("card.png", 64));
        // the submit button takes no second tap within a moment
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        form.findViewById(R.id.submit).performClick();
        // The submission is recognised by a MaterialDialog that is showing and whose content text
        // mentions review. The content view is checked for null before its text is read.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                        && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                        && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("reviewed");
            }
        });
        // Confirming the dialog finishes the form and returns to the main screen, which also
        // finishes the conditions screen that led to the form.
        confirm();
        assertTrue(form.isFinishing());
        AppFlow.next(MainActivity.class);
        assertTrue(met.isFinishing());

        // under review: the server says so, until an operator approves it
        Result<AuthInfoBean> pending = new Result<>();
        UserController.getInstance().getAuthInfo(me, pending);
        // Before approval the server answers the info request with the pending error code instead
        // of data.
        assertEquals(UserEndpoints.USER_AUTH_IS_PENDING, pending.await().error.getCode());
        UserEndpoints.get().approveAuth(me.getUid(), "Vet nurse at Paws");
        Result<AuthInfoBean> approved = new Result<>();
        UserController.getInstance().getAuthInfo(me, approved);
        assertEquals("Ann Lee", approved.get().realName);
        // The one picture sent with the form comes back among the approved info's images.
        assertEquals(1, approved.next.images.size());
        assertEquals("Vet nurse at Paws", ProfileFlow.myInfo(me).authExplain);
        // After approval, the user's own info carries the explanation and the verified flag.
        assertTrue(ProfileFlow.myInfo(me).user.isAuthFlag());
    }
}
