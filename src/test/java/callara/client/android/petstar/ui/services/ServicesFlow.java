/*
 * Static helpers shared by the services tests. They collect shown texts by walking view trees and
 * space taps beyond the app's tap window. They lay out and poll RecyclerViews, set up account data
 * through the controllers, and fake location through the LocationManager shadow and PlaceGeocoder.
 * They also drive the gallery picker and play the system download manager's part in an apk
 * download. Every waiting helper goes through AppFlow.await with a condition that is re-checked
 * until it holds. The list helpers lay the list out inside that condition, so rows bound since the
 * last poll are counted.
 */
package callara.client.android.petstar.ui.services;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport.Result;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import static callara.client.android.petstar.AppFlow.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the services screens' tests share: texts on screen, taps, lists, the phone's place and pictures, its downloads. */
public class ServicesFlow {

    /** The geocoder of the phone: it names the place set by {@link #place}, wherever the fix is. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so every Geocoder shadow sees what place last set. It starts empty, so
         * getFromLocation returns no address until place has run.
         */
        static List<Address> sAddresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, and a copy is returned so a caller
            // cannot change the shared list.
            return new ArrayList<>(sAddresses);
        }
    }

    /** Every text shown under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE, INVISIBLE included, adds nothing and its children are not
        // visited; visibility above root is not checked.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // TextView is tested before ViewGroup, so buttons and edit fields count with their text;
        // the texts come depth-first, in child order.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** A tap, after the pause a person leaves between taps (the app drops taps closer than 666 ms). */
    public static void tap(View view) throws Exception {
        Thread.sleep(700);
        view.performClick();
    }

    /** The me tab's row, tapped. */
    public static void meRow(MainActivity main, int id) throws Exception {
        // The tab's fragment view is searched, so the id must belong to a row inside the me tab.
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        tap(me.findViewById(id));
    }

    /**
     * Taps the right-hand view of the screen's TitleBar, with the same spacing as tap.
     */
    public static void titleRight(Activity activity) throws Exception {
        tap(((TitleBar) activity.findViewById(R.id.titleBar)).getRightView());
    }

    /** Lays the list out as a tall screen shows it. */
    public static void layout(RecyclerView list) {
        // A 6000-pixel height binds every row of an ordinary list in one pass, 1080 pixels wide.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** The rows of the list, each as its texts. */
    public static List<List<String>> rows(RecyclerView list) {
        // Only rows that fit in the 6000-pixel layout are returned, each as its texts in tree
        // order.
        layout(list);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    /** Waits until a row of the list shows all these texts, and returns it. */
    public static View row(final RecyclerView list, final String... shown) throws Exception {
        final View[] found = new View[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // containsAll needs each wanted text to equal one shown text exactly; order
                    // and extra texts do not matter.
                    if (texts(list.getChildAt(i)).containsAll(java.util.Arrays.asList(shown))) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Scrolls the list, laid out as a phone shows it, to its end (its next pages come) until a row shows all these texts. */
    public static void scrolledTo(final RecyclerView list, final String... shown) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A 1600-pixel height binds only a screenful of rows. The large scrollBy then
                // jumps to the end, which is what asks for the next page. Repeating this on each
                // poll follows new pages as they arrive.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1600);
                list.scrollBy(0, 100000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).containsAll(java.util.Arrays.asList(shown))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits until the view shows all these texts. */
    public static void awaitTexts(final View root, final String... shown) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (root instanceof RecyclerView) {
                    layout((RecyclerView) root);
                }
                return texts(root).containsAll(java.util.Arrays.asList(shown));
            }
        });
    }

    /** Waits until the view shows each of these pieces within one of its texts. */
    public static void awaitPieces(final View root, final String... pieces) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (root instanceof RecyclerView) {
                    layout((RecyclerView) root);
                }
                // The texts are joined through List.toString, so each piece only needs to appear
                // as a substring somewhere in that string.
                String shown = texts(root).toString();
                for (String piece : pieces) {
                    if (!shown.contains(piece)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits until the condition holds. */
    public static void awaitThat(Callable<Boolean> condition) throws Exception {
        await(condition);
    }

    /** The account's avatar, as its profile screen sets it (publishing asks for one). */
    public static void avatar() throws Exception {
        Account account = AccountManager.getInstance().getLoginAccount();
        Result<Boolean> done = new Result<>();
        // The call's Result must report true, or the test fails here rather than later at
        // publishing.
        UserController.getInstance().updateAvatar(account, null, "http://img/avatar.jpg", done);
        assertTrue(done.get());
    }

    /** A pet of the logged-in account, as the pets' screens add it; its id. */
    public static long pet(String name, int gender, long breedId) throws Exception {
        Result<Boolean> added = new Result<>();
        // The picture address is built from the pet's name, and the call must report success.
        PetController.getInstance().addPet(AccountManager.getInstance().getLoginAccount(), name, "http://img/" + name + ".jpg", gender,
                breedId, "2020-1-2", null, added);
        assertTrue(added.get());
        // The id is read from getLastPet after the add succeeds, so the new pet must be the
        // account's last one.
        return AccountManager.getInstance().getLoginAccount().getLastPet().id;
    }

    /** The phone's position services on, with the geocoder naming the city there (tests shadow Geocoder with PlaceGeocoder). */
    public static void place(String city) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled here, while fix simulates the same position on both
        // network and GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        // The city goes into both the admin area and the locality, so code reading either field
        // gets it.
        address.setAdminArea(city);
        address.setLocality(city);
        address.setAddressLine(0, city + " Road 1");
        PlaceGeocoder.sAddresses = Collections.singletonList(address);
    }

    /** A position fix (degrees) handed to whatever asks for one now. */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /**
     * Picks the gallery's newest pictures through a publish screen: its add button opens the action
     * sheet, whose second entry opens the gallery; the picked pictures go back to the screen.
     */
    public static void pickPictures(Activity screen, View add, int count) throws Exception {
        tap(add);
        // Idling the main looper lets the action sheet dialog be created before the latest dialog
        // is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The entries are found as siblings of the cancel button, and child 1 is the second entry.
        ViewGroup buttons = (ViewGroup) sheet.findViewById(R.id.actionsheet_cancel_button_id).getParent();
        tap(buttons.getChildAt(1));
        MultiMediaSelectorActivity gallery = AppFlow.next(MultiMediaSelectorActivity.class);
        // The gallery's view ids come from the media module's own R class, not this app's.
        RecyclerView grid = (RecyclerView) gallery.findViewById(yourpet.client.android.R.id.media_grid);
        for (int i = 0; i < count; i++) {
            MediaDevices.tap(MediaDevices.cell(grid, i));
        }
        MediaDevices.tap(gallery.findViewById(yourpet.client.android.R.id.title_bar_right));
        // The gallery's result is handed to the screen explicitly, because Robolectric does not
        // deliver activity results on its own.
        shadowOf(screen).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    public static void returnResult(Activity caller, final Activity callee) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once the callee is finishing, so its result code and intent
                // are final when read.
                return callee.isFinishing();
            }
        });
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The system's download manager ends the app's apk download (fetching it when it succeeds) and says so. */
    public static void systemEnds(long id, boolean succeeded) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        if (succeeded) {
            File file = new File(app.getExternalFilesDir(null), "download-" + id + ".apk");
            // The apk is fetched through the app's own OkHttp client from the address the app
            // asked to download, must return 200, and is written under the external files
            // directory, named by the download id.
            try (Response response = HttpProtocolFactory.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(shadow.getUri().toString()).build()).execute()) {
                assertEquals(200, response.code());
                Files.write(file.toPath(), response.body().bytes());
            }
            // The request's private destination field is pointed at the written file by
            // reflection.
            Field destination = DownloadManager.Request.class.getDeclaredField("mDestinationUri");
            destination.setAccessible(true);
            destination.set(request, Uri.fromFile(file));
        }
        // The status is set before the broadcast so that the receiver sees it, and the looper is
        // then idled so the receiver runs.
        shadow.setStatus(succeeded ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The installer, opened by the app with the downloaded apk. */
    public static void awaitInstaller(byte[] apk) throws Exception {
        final Intent[] install = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes started intents off a queue, so the first activity
                // started after earlier reads is taken as the installer.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the intent points to must hold exactly the bytes of the apk that was served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }
}
