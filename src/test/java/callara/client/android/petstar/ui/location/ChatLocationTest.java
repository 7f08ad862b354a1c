/*
 * Walks a place message through a chat under Robolectric. The stub server supplies a second user
 * and three places, and a saved last location stands for where the phone is. The signed-up user
 * searches a keyword on the search screen and picks a place; the result is handed back to the
 * chat, which sends it. The test reads the message the other user receives, opens it on the map
 * screen, and checks the navigation button first with no map app and then with one installed. The
 * Before and After hooks give each test fresh event delivery and stop messaging afterwards.
 */
package callara.client.android.petstar.ui.location;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.ChatFlow;
import callara.client.android.petstar.ui.message.OtherPhone;
import callara.client.android.petstar.ui.message.UserMessageActivity;

import java.util.concurrent.Callable;

import stubserver.MessagingEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.ui.message.ChatFlow.awaitRow;
import static callara.client.android.petstar.ui.message.ChatFlow.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A place in a chat: searched among the places on the map (SearchLocationActivity, from the chat
 * bar's add panel), sent with its position, shown on a map (ShowLocationActivity, from the
 * message) with the way there in a map app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class ChatLocationTest {

    @Before
    public void freshEventDelivery() throws Exception {
        AppFlow.freshEventDelivery();
    }

    @After
    public void stopMessaging() throws Exception {
        // Stops the messaging the test started and lets it settle, so no connection carries into
        // the next test.
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
        ChatFlow.settle();
    }

    @Test
    public void aPlaceFoundBySearchIsSentShownAndNavigatedTo() throws Exception {
        StubServer.start();
        final OtherPhone bob = ChatFlow.user("Bob");
        AccountManager.getInstance().clearLoginAccount();
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        MainActivity main = AppFlow.signUp("Ann");
        bob.connect();
        ChatFlow.follow(bob);
        // Two of the three places contain the keyword searched for below; the vet does not.
        MessagingEndpoints.get().addPlace("River Pet Park", "1 River Road", 31.23, 121.47);
        MessagingEndpoints.get().addPlace("Hill Pet Park", "2 Hill Road", 31.25, 121.40);
        MessagingEndpoints.get().addPlace("Corner Vet", "9 Lake Street", 31.21, 121.44);
        // where the phone last was
        ClientLocation here = new ClientLocation();
        here.latitude = 31.20;
        here.longitude = 121.45;
        here.addr = "Home";
        // This address becomes the route's start name, checked as sname=Home at the end.
        ClientLocationStore.getInstance().saveClientLocation(here);
        UserMessageActivity chat = ChatFlow.chatWithFollowed(ChatFlow.messages(main), "Bob");

        Thread.sleep(700);
        chat.findViewById(R.id.add_btn).performClick();
        // Opens the chat bar's add panel, then its place entry, which starts the search screen for
        // a result.
        chat.findViewById(R.id.add_location).performClick();
        SearchLocationActivity search = AppFlow.next(SearchLocationActivity.class);
        TextView button = (TextView) search.findViewById(R.id.search_or_cancle_view);
        final RecyclerView places = (RecyclerView) search.findViewById(R.id.search_result_listview);

        // blanks are no keyword: the keyboard's search does nothing, the button stays "cancel"
        AppFlow.type(search, R.id.search_edit, "   ");
        ((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatFlow.idle(500);
        assertEquals(PetStringUtil.getString(R.string.pet_text_802), button.getText().toString());
        // No search ran, so the result list is empty.
        assertEquals(0, laidOut(places).getAdapter().getItemCount());
        assertFalse(search.isFinishing());

        AppFlow.type(search, R.id.search_edit, "Pet Park");
        assertEquals(PetStringUtil.getString(R.string.pet_text_818), button.getText().toString());
        button.performClick();
        awaitRow(places, "River Pet Park");
        awaitRow(places, "Hill Pet Park").performClick();
        // Picking a place finishes the search screen; its result is passed to the chat by hand,
        // because Robolectric does not deliver it.
        assertTrue(search.isFinishing());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The other phone's received list grows as messages arrive; one entry means the
                // place was sent.
                return bob.received.size() == 1;
            }
        });
        JsonObject place = bob.received.get(0).getAsJsonObject("content");
        assertEquals(5, bob.received.get(0).get("type").getAsInt());
        assertEquals("2 Hill Road", place.get("address").getAsString());
        // Coordinates are sent as whole millionths of a degree: 31.25 becomes 31250000 and 121.40
        // becomes 121400000.
        assertEquals(31250000, place.get("lat").getAsLong());
        assertEquals(121400000, place.get("lng").getAsLong());

        // the message opens the place on a map
        awaitRow(ChatFlow.messageList(chat), "2 Hill Road").findViewById(R.id.thumb).performClick();
        ShowLocationActivity show = AppFlow.next(ShowLocationActivity.class);
        assertEquals("2 Hill Road", ((TextView) show.findViewById(R.id.address)).getText().toString());
        View navigation = show.findViewById(R.id.navigation);

        // no map app on the phone: it says so
        navigation.performClick();
        // With no map app installed, a toast is shown instead of a chooser.
        assertEquals(PetStringUtil.getString(R.string.pet_text_414), ShadowToast.getTextOfLatestToast());

        // with AMap there: the way from where the phone is to the place
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        Thread.sleep(700);
        navigation.performClick();
        // Only one map app is installed, so the chooser lists one item.
        MaterialDialog maps = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, maps.getItems().size());
        // Selecting it starts the route intent, which is read back from the application's started
        // activities.
        maps.onItemSelected(maps, new View(show), 0, maps.getItems().get(0), false);
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?"));
        // The destination longitude 121.40 appears as 121.4; the start name is the saved
        // location's address and the destination name is the place's address.
        assertTrue(route.getDataString(), route.getDataString().contains("&dlat=31.25") && route.getDataString().contains("&dlon=121.4")
                && route.getDataString().contains("&dname=2 Hill Road") && route.getDataString().contains("&sname=Home"));
    }
}
