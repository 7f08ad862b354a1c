/*
 * Walks the app's screens the way a person would, for the screen tests. It starts with the
 * launcher and sign-up against StubServer, then moves between screens with next. next takes the
 * app's started intents in the order they were started and builds each screen from its intent.
 * Callers must therefore ask for screens in start order. await drives the main looper, including
 * its clock, and is the shared wait behind every step. The reflection helpers reset static state
 * that would otherwise carry over from one test to the next: the tap guard and the event buses'
 * main-thread delivery.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.media.MediaDevices;
import callara.client.android.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.media.photo.outside.CropImageActivity;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.login.RegisterActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceTwoActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.publicview.OnCommonClickListener;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.picker.CharacterPickerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.CommonEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;
import yourpet.client.android.corelibrary.EventBusUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a person uses it, for the screens' tests: from the launcher through sign-up to the
 * main screen against the stand-in server, then from screen to screen as the app starts them.
 */
public class AppFlow {
    /**
     * Every account made by signUp gets this password.
     */
    public static final String PASSWORD = "secret123";
    /**
     * Static, so the Dog race is added to the server once per JVM, however many pets are added.
     */
    private static boolean sRaces;
    /**
     * The start is offset by nanoTime % 1000000, so separate runs against one server are unlikely
     * to reuse a number; incrementAndGet makes each call unique within a run.
     */
    private static final AtomicLong sMobile = new AtomicLong(13700000000L + System.nanoTime() % 1000000);

    /** A fresh mobile number for a new account. */
    public static String newMobile() {
        return String.valueOf(sMobile.incrementAndGet());
    }

    /** Runs the main looper (time included) until the condition holds; the cap leaves room for a busy machine. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A two-minute cap, after which the assertion below fails the test.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper's clock 100 ms, so delayed posts run; the short sleep
            // gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits for the app to start the given screen, and starts it with the app's intent. */
    public static <T extends Activity> T next(Class<T> clazz) throws Exception {
        // A one-slot array, so the anonymous Callable can hand back the intent it found.
        final Intent[] intent = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each next takes the
                // oldest start not yet taken.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        // Fails if the app started a different screen first.
        assertEquals(clazz.getName(), intent[0].getComponent().getClassName());
        lookAtScreen();
        // setup runs the screen through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(clazz, intent[0]).setup().get();
    }

    /**
     * A person looks at a screen before tapping it: the app's tap guard, one tap per 666 ms shared by all the
     * screens' views, lets the first tap through.
     */
    private static void lookAtScreen() throws Exception {
        // lastClickTime is a static field, hence setLong with a null target; setting it to 0 makes
        // the next tap count as the first.
        Field lastTap = OnCommonClickListener.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
    }

    /**
     * Launches the launcher screen; at the first start of the app's version it shows the version guide over it,
     * which a person passes with its enter button.
     */
    public static StartActivity start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // peek leaves the intent queued, so when it is not the guide, the caller's next still
        // finds it.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (shown != null && GuideVersionActivity.class.getName().equals(shown.getComponent().getClassName())) {
            // next takes the guide's intent; its enter button then closes the guide.
            next(GuideVersionActivity.class).findViewById(R.id.enter_button).performClick();
            lookAtScreen();
        }
        return start;
    }

    /**
     * Sets the text directly, without key events.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The app's event buses outlive a test, while Robolectric empties the main looper between
     * tests: a bus whose delivery message to the main thread was dropped that way (events of the
     * test before, posted late by its socket threads) would deliver nothing more. A test starts
     * by handing such a bus a new delivery message.
     */
    public static void freshEventDelivery() throws Exception {
        // Both the common and the message buses are checked.
        for (EventBus bus : new EventBus[]{EventBusUtil.getInstance().getCommonEventBus(), EventBusUtil.getInstance().getMessageEventBus()}) {
            // mainThreadPoster is the Handler that delivers events on the main thread.
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Handler poster = (Handler) field.get(bus);
            // handlerActive marks a delivery message as queued.
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // The check and the send happen under the poster's lock, so a post from another thread
            // can't slip in between.
            synchronized (poster) {
                // Only a bus marked active with no message queued is stuck; sending one message
                // restarts its delivery.
                if ((Boolean) active.get(poster) && !poster.hasMessages(0)) {
                    poster.sendMessage(poster.obtainMessage());
                }
            }
        }
    }

    /** From the launcher: signs a new phone up with its SMS code and nickname, to the main screen. */
    public static MainActivity signUp(String nickname) throws Exception {
        // StubServer is started here so a sign-up works even in a test that didn't start it.
        StubServer.start();
        freshEventDelivery();
        final String mobile = newMobile();
        Activity start = start();
        start.findViewById(R.id.register_button).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.username_edit, mobile);
        register.findViewById(R.id.verify_button).performClick();
        // The SMS code exists on the server only after the verify request reaches it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.smsCode(mobile) != null;
            }
        });
        type(register, R.id.verify_edit, StubServer.smsCode(mobile));
        type(register, R.id.password_edit, PASSWORD);
        register.findViewById(R.id.register_button).performClick();
        SubmitAccountInfoActivity profile = next(SubmitAccountInfoActivity.class);
        type(profile, R.id.nickname_edit, nickname);
        profile.findViewById(R.id.done_button).performClick();
        // the first pet, asked for over the main screen: cancelled, the main screen is there again
        AddPetActivity add = next(AddPetActivity.class);
        MainActivity main = next(MainActivity.class);
        add.findViewById(R.id.cancel_button).performClick();
        assertTrue(add.isFinishing());
        // Nothing else may have been started after those two.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return main;
    }

    /** The add-pet screen filled in as a person does (a picture from the gallery, the name, a Collie, born 2020-3-7), then done. */
    public static void addPet(AddPetActivity add, String name) throws Exception {
        // Guarded so the Dog race is added only on the first call.
        if (!sRaces) {
            sRaces = true;
            PetServicesEndpoints.get().addRace(PetBreedBean.RACE_ID_DOG, "Dog");
        }
        // Breed 11, Collie, under the Dog race, is added on every call.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        // The picture is named after the pet, so each pet added gets its own gallery entry.
        MediaDevices.addPicture(name + ".jpg", MediaDevices.red());
        MediaDevices.tap(add.findViewById(R.id.profile_image));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(callara.client.android.uilibrary.R.id.actionsheet_cancel_button_id).getParent()).getChildAt(1).performClick();
        MultiMediaSelectorActivity gallery = next(MultiMediaSelectorActivity.class);
        MediaDevices.tap(MediaDevices.cell((RecyclerView) gallery.findViewById(yourpet.client.android.R.id.media_grid), 0));
        handBack(add, gallery);
        CropImageActivity crop = next(CropImageActivity.class);
        // The crop screen's dialog must be gone before its confirm button is tapped.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        MediaDevices.tap(crop.findViewById(yourpet.client.android.R.id.title_bar_right));
        // Each result is handed back by hand, since Robolectric passes none between screens built
        // separately.
        handBack(add, crop);
        type(add, R.id.petname_edit, name);
        MediaDevices.tap(add.findViewById(R.id.breed_layout));
        PetBreedChoiceOneActivity one = next(PetBreedChoiceOneActivity.class);
        pick((AdapterView<?>) one.findViewById(R.id.breed_recycler_view), "Dog");
        PetBreedChoiceTwoActivity two = next(PetBreedChoiceTwoActivity.class);
        pick((AdapterView<?>) two.findViewById(R.id.breed_recycler_view), "Collie");
        // The two breed screens close inside out: the second hands back to the first, then the
        // first to the add-pet screen.
        handBack(one, two);
        handBack(add, one);
        MediaDevices.tap(add.findViewById(R.id.birthday_layout));
        // The birthday picker opens as a popup only after 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CharacterPickerView) popup.getContentView().findViewById(R.id.picker)).setSelectOptions(2020 - 1900, 2, 6);
        MediaDevices.tap(popup.getContentView().findViewById(R.id.done));
        MediaDevices.tap(add.findViewById(R.id.done_button));
    }

    /** The list's row of this name, once the list shows it, tapped. */
    private static void pick(final AdapterView<?> list, final String name) throws Exception {
        // A one-slot array, so the polling lambda can keep the row it found.
        final int[] row = {-1};
        await(() -> {
            // Scans rows until one matches; the item's public name field is read by reflection. A
            // miss leaves row[0] at -1, and a match ends the loop.
            for (int i = 0; i < list.getCount() && row[0] < 0; i++) {
                Object item = list.getItemAtPosition(i);
                row[0] = name.equals(item.getClass().getField("name").get(item)) ? i : -1;
            }
            return row[0] >= 0;
        });
        // The tap goes through the list's item-click handling, as a tap on that row would.
        shadowOf(list).performItemClick(row[0]);
    }

    /** The screen that started another for a result gets it back once that one closes. */
    private static void handBack(Activity from, final Activity started) throws Exception {
        // The result is read only once the started screen is finishing.
        await(started::isFinishing);
        // Takes the oldest pending start-for-result from the caller, so results must be handed
        // back in the order the screens were started.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /**
     * Starts FileDownloader's in-process service, which Robolectric doesn't start, with the app's process on screen as
     * it is while a person uses it (bound from the background, the downloader would run as a foreground service).
     */
    public static void startDownloader() {
        // A process entry for this package and pid, marked as foreground, is what ActivityManager
        // reports from now on.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(app));
        // create, then startCommand with no flags and start id 1, as the system would start it.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
    }

    /** Switches the main screen to a tab and returns its fragment. */
    public static Fragment tab(MainActivity main, int tab) {
        main.switchTab(tab);
        // Fragments are tagged by tab index 0 to 3, in the order show, news, mall, me.
        return main.getSupportFragmentManager().findFragmentByTag(new String[]{"show", "news", "mall", "me"}[tab]);
    }

    /** An advert the operator places (a picture of this colour, a tap opens its web page, titled "<Name> week"); its page. */
    public static String placeAdvert(int place, String name, int colour) {
        // The first letter is upper-cased and " week" appended; for example, "spring" gives
        // "Spring week".
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1) + " week";
        // A 90 x 50 PNG in the given colour, stored on the server; its returned URL is the
        // advert's picture.
        String picture = CommonEndpoints.get().addFile(name + ".png", MediaDevices.picture(90, 50, colour, Bitmap.CompressFormat.PNG));
        WebEndpoints.get().addPage("/ads/" + name + ".html", "<html><body>" + title + "</body></html>", false);
        // The page is served by StubServer, so the WebView's loaded URL can be compared with it.
        String page = StubServer.host() + "/ads/" + name + ".html";
        // openType 1: a tap opens the link's web page
        CommonEndpoints.get().addAdvert(place, picture, 1, page, title);
        return page;
    }

    /** The web page screen an advert opened, with its title and its page. */
    public static void seeAdvertPage(String title, String page) throws Exception {
        PublicWebViewActivity web = next(PublicWebViewActivity.class);
        assertEquals(title, web.getIntent().getStringExtra("title"));
        // The WebView is the first child of webLayout; startsWith allows anything added after the
        // page's URL.
        String loaded = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webLayout)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page));
    }

    /**
     * What a person sees of a screen: its title bar at the top of the window, and each of the given views shown within
     * the screen with a size.
     */
    public static void seeLaidOut(Activity activity, int... ids) {
        // Layout happens only when the main looper runs, so it is idled before any size or
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        int[] top = new int[2], at = new int[2];
        // The content view's top in the window is the reference for both checks.
        content.getLocationInWindow(top);
        View title = activity.findViewById(R.id.titleBar);
        title.getLocationInWindow(at);
        // The title bar must be shown, have height, and start exactly at the content's top.
        assertTrue("title bar at " + at[1], title.isShown() && title.getHeight() > 0 && at[1] == top[1]);
        for (int id : ids) {
            View view = activity.findViewById(id);
            view.getLocationInWindow(at);
            // Each view must be shown and non-empty, and its top must lie above the content's
            // bottom edge.
            assertTrue(activity.getResources().getResourceEntryName(id) + ": " + view.getWidth() + " x " + view.getHeight()
                    + " at " + at[1], view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                    && at[1] < top[1] + content.getHeight());
        }
    }
}
