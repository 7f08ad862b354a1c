/*
 * Exercises the delivery-address screens end to end under Robolectric against the stub server: a
 * new user signs up, gets an avatar through the controller, opens the address list from the
 * profile, has an empty form refused, then adds two addresses through the editor. The add helper
 * always starts and ends on the list screen, because it returns only once the editor is finishing.
 * Row order and the default label on screen are checked against the server's list, and then
 * against the address the server reports after the default is deleted.
 */
package callara.client.android.petstar.ui.person.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.ProfileFlow;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.petstar.ui.person.ProfileFlow.confirm;
import static callara.client.android.petstar.ui.person.ProfileFlow.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My delivery addresses from my profile: two added (the second made the default, listed first), one deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class AddressFlowTest {

    /**
     * Opens the editor from the list's title button, fills name, mobile and street, picks a city
     * from the popup, optionally ticks the default box, saves, and waits for the editor to finish
     * so the next call starts from the list again.
     */
    private static void add(MyAddressListActivity list, String name, String mobile, String street, boolean makeDefault) throws Exception {
        ((TitleBar) list.findViewById(R.id.titleBar)).getRightView().performClick();
        EditReceiveAddressActivity edit = AppFlow.next(EditReceiveAddressActivity.class);
        AppFlow.type(edit, R.id.name_edit, name);
        AppFlow.type(edit, R.id.mobile_edit, mobile);
        AppFlow.type(edit, R.id.address_edit, street);
        edit.findViewById(R.id.city_edit).performClick();
        // Read right after the city tap, so the latest popup is the city picker that tap opened.
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the picker fills once the province list is read
        final int[] turns = {0};
        // The condition ignores the picker and turns true only on its eleventh call, so the wait
        // spans at least ten polling turns of await.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ++turns[0] > 10;
            }
        });
        // Confirming the picker writes the chosen city into the city field, and the next assertion
        // relies on that text being there.
        cities.getContentView().findViewById(R.id.done).performClick();
        assertTrue(((TextView) edit.findViewById(R.id.city_edit)).getText().length() > 0);
        if (makeDefault) {
            edit.findViewById(R.id.set_default_address_cb).performClick();
        }
        ((TitleBar) edit.findViewById(R.id.titleBar)).getRightView().performClick();
        // A final alias lets the anonymous Callable read the editor.
        final EditReceiveAddressActivity saving = edit;
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Saving is asynchronous, so the list is back in front only once the editor has
                // begun finishing.
                return saving.isFinishing();
            }
        });
    }

    /**
     * Child index i is the on-screen position, so the rows must already be laid out, or getChildAt
     * returns null.
     */
    private static String row(RecyclerView rows, int i, int id) {
        return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void addressesAddedDefaultFirstAndDeleted() throws Exception {
        MainActivity main = AppFlow.signUp("Ann");
        // changing an address asks for an avatar first
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        // The avatar is set straight through the controller, and its result is read before the
        // profile opens.
        UserController.getInstance().updateAvatar(AccountManager.getInstance().getLoginAccount(), null, StubServer.host() + "/ann.png", avatar);
        avatar.get();
        AccountInfoActivity profile = ProfileFlow.openProfile(main);
        profile.findViewById(R.id.address_layout).performClick();
        final MyAddressListActivity list = AppFlow.next(MyAddressListActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);

        // a form without a receiver is refused
        ((TitleBar) list.findViewById(R.id.titleBar)).getRightView().performClick();
        EditReceiveAddressActivity empty = AppFlow.next(EditReceiveAddressActivity.class);
        ((TitleBar) empty.findViewById(R.id.titleBar)).getRightView().performClick();
        // A save with nothing filled in stays on the editor and shows toast pet_text_1305.
        assertEquals(PetStringUtil.getString(R.string.pet_text_1305), ShadowToast.getTextOfLatestToast());
        // The refused editor is closed by hand so the list is again the screen that add taps.
        empty.finish();

        // A 700 ms pause comes before each new tap that opens a screen, here and below.
        Thread.sleep(700);
        add(list, "Ann Home", "13800138000", "1 Dog Road", false);
        Thread.sleep(700);
        add(list, "Ann Work", "13900139000", "2 Cat Street", true);
        // Layout is forced on every poll, because the RecyclerView creates its child rows only
        // during layout.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list.getWindow().getDecorView());
                return rows.getChildCount() == 2;
            }
        });
        // The second address, added with the default box ticked, is expected in row 0 with the
        // default label, ahead of the first one.
        assertEquals("Ann Work", row(rows, 0, R.id.name));
        assertEquals(PetStringUtil.getString(R.string.me_my_address_default), row(rows, 0, R.id.default_address));
        assertEquals("Ann Home", row(rows, 1, R.id.name));
        assertEquals("13900139000", row(rows, 0, R.id.phone));

        // the server keeps them in the same order
        SocialTestSupport.Result<GetDeliveryAddressListBean> kept = new SocialTestSupport.Result<>();
        UserController.getInstance().getDeliveryAddressList(AccountManager.getInstance().getLoginAccount(), false, kept);
        List<DeliveryAddressBean> server = kept.get().list;
        assertEquals(2, server.size());
        assertEquals("Ann Work", server.get(0).name);
        // Exactly one default is expected, and it must be the entry at index 0.
        assertTrue(server.get(0).isDefaultAddress() && !server.get(1).isDefaultAddress());

        // deleting the default makes the other one the default
        Thread.sleep(700);
        // Row 0 is Ann Work, the default, and confirm() accepts the delete prompt.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        confirm();
        // Both conditions are polled because the row count and the default label on the remaining
        // row may be updated at different moments.
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list.getWindow().getDecorView());
                return rows.getChildCount() == 1
                        && PetStringUtil.getString(R.string.me_my_address_default).equals(row(rows, 0, R.id.default_address));
            }
        });
        assertEquals("Ann Home", row(rows, 0, R.id.name));
        SocialTestSupport.Result<DeliveryAddressBean> chosen = new SocialTestSupport.Result<>();
        // After the delete, the address the server reports for the account must be the one left,
        // Ann Home.
        UserController.getInstance().getDeliveryAddress(AccountManager.getInstance().getLoginAccount(), chosen);
        assertEquals("Ann Home", chosen.get().name);
    }
}
