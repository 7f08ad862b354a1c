/*
 * Exercises the collar screens reached from the me tab, against a stub server, a chat server for
 * live reports, and Robolectric shadows for the camera, Bluetooth, GPS and notifications. Each
 * test signs a user up and adds pets through PetController, using breed 11, which setUp registers.
 * Collars are bound either through the screens or through HardwareController. The test then feeds
 * collar reports, steps and sleep into HardwareEndpoints and waits with await for the screens to
 * show them. Screens started for a result are finished and their results handed back by handBack,
 * innermost first. Fragments' private fields are read by reflection to check map markers and
 * circles.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.message.MessagingServices;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.qrcode.CaptureActivity;
import callara.client.android.qrcode.utils.QrcodeUtils;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.utils.TimeUtils;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ChatServer;
import stubserver.CommonEndpoints;
import stubserver.HardwareEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smart collar's screens from the me tab: binding, the main screen and its tracks by day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = CollarScreensTest.QrCamera.class)
public class CollarScreensTest {

    /** Robolectric's camera, keeping the one whose preview runs so a test can hand it a frame. */
    @Implements(Camera.class)
    public static class QrCamera extends ShadowCamera {
        /**
         * This is set by whichever camera last got a preview callback and, being static, outlives
         * a single test. show reads it, so show must come after the capture screen has started its
         * preview.
         */
        static QrCamera sPreviewing;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            // It is recorded after the shadow has stored the callback, so invokePreviewCallback in
            // show reaches that callback.
            sPreviewing = this;
        }

        /** Shows the camera a QR code of text (on white, in the corner of a preview frame). */
        static void show(String text) throws Exception {
            Camera.Size size = sPreviewing.getParameters().getPreviewSize();
            Bitmap qr = QrcodeUtils.createQrcode(text);
            // The frame is sized as a YUV 4:2:0 frame: width × height brightness bytes followed by
            // half as many colour bytes. For example, 640 × 480 gives 460800 bytes. Only the
            // brightness part is written.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // The red channel of each QR pixel becomes the brightness byte.
                    frame[y * size.width + x] = (byte) (x < qr.getWidth() && y < qr.getHeight() ? Color.red(qr.getPixel(x, y)) : 255);
                }
            }
            sPreviewing.invokePreviewCallback(frame);
        }
    }

    /**
     * Day 10 exists in every month, so set never rolls over into the next month, even when
     * add(MONTH, -1) has shortened the date, for example from 31 March to the end of February. The
     * result goes through TimeUtils.getDayMills and is matched against the calendar grid's items.
     */
    static long dayOfLastMonth(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return TimeUtils.getDayMills(cal.getTimeInMillis());
    }

    static Account me() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /** A pet of the logged-in user, with a picture on the stand-in server; returns its id. */
    static long addPet(String name, int color) throws Exception {
        String icon = CommonEndpoints.get().addFile(name + ".png", MediaDevices.picture(60, 60, color, Bitmap.CompressFormat.PNG));
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        // Breed 11 is the dog breed registered in setUp, and the icon is a 60 × 60 PNG in the
        // pet's colour. The id is read from the login account's last pet, so this must run while
        // the owner is logged in.
        PetController.getInstance().addPet(me(), name, icon, 1, 11, "2020-1-2", null, added);
        added.get();
        return me().getLastPet().id;
    }

    /** Binds a collar to the pet; returns the collar's Bluetooth address. */
    static String bind(long petId, String imei) throws Exception {
        SocialTestSupport.Result<DeviceInfoBean> bound = new SocialTestSupport.Result<>();
        // The number is "138" followed by the IMEI's last eight digits; for example,
        // 860000000000021 gives 13800000021. The returned mac comes from the server's reply.
        HardwareController.getInstance().deviceBind(me(), imei, "138" + imei.substring(7), 1, petId, bound);
        return bound.get().mac;
    }

    /** Waits for the app's chat socket, which brings the collar's reports. */
    static void awaitSocket() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sides must agree: the chat server has the user online, and the app's
                // receiver reports being logged in.
                return ChatServer.get().isOnline(me().getUid()) && MessageReceiverImpl.getInstance().isLogin();
            }
        });
    }

    static HardwareMainActivity openMainWithCollars(MainActivity start) throws Exception {
        final HardwareMainActivity main = openMain(start);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // In the first test this fragment appears only after a collar is bound, so waiting
                // for it waits for the collars to load.
                return main.getSupportFragmentManager().findFragmentById(R.id.track_content) != null;
            }
        });
        return main;
    }

    static boolean warned(NotificationManager notifications, String text) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Matches the notification's whole text exactly.
            if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return true;
            }
        }
        return false;
    }

    static boolean at(Marker marker, double lat, double lng) {
        // A marker matches within 1e-4 degrees in both latitude and longitude, about 11 m of
        // latitude; a missing marker never matches.
        return marker != null && Math.abs(marker.getPosition().latitude - lat) < 1e-4 && Math.abs(marker.getPosition().longitude - lng) < 1e-4;
    }

    /** The started screen's result, handed to the screen that started it for one. */
    static void handBack(Activity from, final Activity started) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The started screen finishes itself when its work is done, and only then are its
                // result code and intent final.
                return started.isFinishing();
            }
        });
        // Robolectric does not pass results between screens on its own, so the result is delivered
        // to from against the intent of its next started-for-result record.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The collar's main screen, from the me tab. */
    static HardwareMainActivity openMain(MainActivity main) throws Exception {
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        tap(me.findViewById(R.id.me_hardware));
        return next(HardwareMainActivity.class);
    }

    static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    static View rowOf(ListView list, int position) {
        // populateItems makes the ListView create its rows, which it has none of without a layout
        // pass.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Breed 11, a dog, is the breed that addPet gives every pet.
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
    }

    @After
    public void tearDown() {
        // All three are stopped after every test, including tests that never started them.
        MessagingServices.stop((PetstarApplication) RuntimeEnvironment.getApplication());
        HardwareManager.getInstance().stopWalk();
        HardwareManager.getInstance().stopScanBluetoothDevice();
    }

    @Test
    public void collarsBoundByNumberAndByCodeShowTheTrackOfADay() throws Exception {
        MainActivity start = AppFlow.signUp("Ann");
        long rex = addPet("Rex", Color.RED);
        addPet("Bo", Color.BLUE);
        final HardwareMainActivity main = openMain(start);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No collar is bound yet, so the walk entry is hidden.
                return main.findViewById(R.id.walk_entry).getVisibility() == View.GONE;
            }
        });

        // Rex's collar by its number, typed in from the scanner
        tap(main.findViewById(R.id.bind_entry));
        HardwareChoosePetListActivity choose = next(HardwareChoosePetListActivity.class);
        ListView pets = (ListView) choose.findViewById(R.id.recycler_view);
        assertEquals(2, pets.getAdapter().getCount());
        assertEquals("Rex", ((TextView) rowOf(pets, 0).findViewById(R.id.name)).getText().toString());
        tap(rowOf(pets, 0));
        HardwareBindIllustrationActivity intro = next(HardwareBindIllustrationActivity.class);
        tap(intro.findViewById(R.id.bind_button));
        CaptureActivity capture = next(CaptureActivity.class);
        tap(capture.findViewById(R.id.capture_input_manually));
        HardwareBindActivity bind = next(HardwareBindActivity.class);
        AppFlow.type(bind, R.id.bind_number, "13800000011");
        tap(bind.findViewById(R.id.bind));
        // With only the number typed, the bind is refused with this toast. The pet_imie field is
        // filled next, and the second tap binds.
        assertEquals("pet_text_158", ShadowToast.getTextOfLatestToast());
        AppFlow.type(bind, R.id.pet_imie, "860000000000011");
        tap(bind.findViewById(R.id.bind));
        // Results go back innermost first: each screen is awaited to finish, and a screen finishes
        // only after the one it started has handed its result back.
        handBack(capture, bind);
        handBack(intro, capture);
        handBack(choose, intro);
        handBack(main, choose);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.track_content) != null;
            }
        });

        // Bo's by the code on the collar
        tap(main.findViewById(R.id.bind_entry));
        choose = next(HardwareChoosePetListActivity.class);
        pets = (ListView) choose.findViewById(R.id.recycler_view);
        assertEquals("", ((TextView) rowOf(pets, 0).findViewById(R.id.more)).getText().toString()); // Rex's collar is on
        tap(rowOf(pets, 1));
        intro = next(HardwareBindIllustrationActivity.class);
        tap(intro.findViewById(R.id.bind_button));
        capture = next(CaptureActivity.class);
        // The QR text is the IMEI and the number, separated by a comma, the same pair that was
        // typed by hand for Rex.
        QrCamera.show("860000000000012,13800000012");
        handBack(intro, capture);
        handBack(choose, intro);
        handBack(main, choose);
        await(new Callable<Boolean>() { // the track of both collars (not one left from Rex's binding)
            @Override
            public Boolean call() {
                Fragment track = main.getSupportFragmentManager().findFragmentById(R.id.track_content);
                return track != null && track.getView() != null && ((List<?>) track.getArguments().getSerializable("pets")).size() == 2;
            }
        });

        // Rex walked on the 10th of last month; today he has no track
        final long day = dayOfLastMonth(10);
        // Coordinates are in millionths of a degree (31240000 reads as 31.24 in the location
        // test). The three reports are a minute apart, starting at 9:00 on that day.
        HardwareEndpoints.get().collarReport(rex, 31230000, 121470000, day + 9 * 3600 * 1000);
        HardwareEndpoints.get().collarReport(rex, 31231000, 121471000, day + 9 * 3600 * 1000 + 60000);
        HardwareEndpoints.get().collarReport(rex, 31232000, 121472000, day + 9 * 3600 * 1000 + 120000);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Today has no reports, so the track area is hidden.
                return main.findViewById(R.id.track_layout).getVisibility() == View.INVISIBLE;
            }
        });

        // that day picked in the calendar reaches the track on the main screen
        ((TitleBar) main.findViewById(R.id.titleBar)).getRightView().performClick();
        PetCalendarActivity calendar = next(PetCalendarActivity.class);
        // The day belongs to last month, so the grid is stepped back once, and the cell whose item
        // equals day is clicked.
        tap(calendar.findViewById(R.id.prev_month));
        GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Long.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, 0);
            }
        }
        handBack(main, calendar);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.track_layout).getVisibility() == View.VISIBLE;
            }
        });

        // played back: the pet goes along the three points and stops at the end
        final TextView trackText = (TextView) main.findViewById(R.id.track_text);
        // Playback is tapped only once the fragment has made its marker.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Fragment track = main.getSupportFragmentManager().findFragmentById(R.id.track_content);
                return field(track, "mMarker") != null;
            }
        });
        tap(main.findViewById(R.id.track_layout));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pet_text_336 shows while the track plays, and pet_text_1151 once the marker
                // reaches the end.
                return "pet_text_336".equals(trackText.getText().toString());
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "pet_text_1151".equals(trackText.getText().toString());
            }
        });
    }

    @Test
    public void noticeSettingsFromTheTitleBarSaved() throws Exception {
        MainActivity start = AppFlow.signUp("Fay");
        addPet("Rex", Color.RED);
        HardwareMainActivity main = openMain(start);
        tap(((TitleBar) main.findViewById(R.id.title_bar)).getRightView());
        HardwareSettingActivity setting = next(HardwareSettingActivity.class);
        final CompoundButton bluetooth = (CompoundButton) setting.findViewById(R.id.bluetooth_notice_sb);
        await(new Callable<Boolean>() { // the setting read from the server
            @Override
            public Boolean call() {
                return bluetooth.isChecked();
            }
        });
        // Turning the Bluetooth notice off needs no confirm step, and the account's setting
        // follows it.
        bluetooth.setChecked(false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me().getHardwareNoticeSetting() == 0x5; // fence and low battery left on
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locationShowsEachPetWhereItsCollarLastWas() throws Exception {
        // Messaging is started here because this test waits for live reports over the chat socket.
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        MainActivity start = AppFlow.signUp("Cid");
        long rex = addPet("Rex", Color.RED);
        long bo = addPet("Bo", Color.BLUE);
        bind(rex, "860000000000021");
        bind(bo, "860000000000022");
        bind(addPet("Cy", Color.GREEN), "860000000000023");
        long now = System.currentTimeMillis();
        long today = TimeUtils.getDayMills(now);
        // The two earlier reports are a second apart and clamped to today's start, so near
        // midnight they still fall on today. The marker shows the later one, at 31.24, 121.48.
        HardwareEndpoints.get().collarReport(rex, 31230000, 121470000, Math.max(today, now - 2000));
        HardwareEndpoints.get().collarReport(rex, 31240000, 121480000, Math.max(today, now - 1000));
        HardwareMainActivity main = openMainWithCollars(start);

        tap(main.findViewById(R.id.location_entry));
        HardwareLocationActivity location = next(HardwareLocationActivity.class);
        final Fragment map = location.getSupportFragmentManager().findFragmentById(R.id.content_view);
        // The markers are keyed by pet id, and this cast is unchecked.
        final Map<Long, Marker> markers = (Map<Long, Marker>) field(map, "mMarkers");
        // These are final copies for use inside the anonymous Callables.
        final long rexId = rex, boId = bo;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return at(markers.get(rexId), 31.24, 121.48);
            }
        });
        assertFalse(markers.containsKey(bo)); // no place yet today

        // where the collars report next shows at once
        awaitSocket();
        // Live reports go through the chat socket, so it must be up first; both markers then move
        // to the new places.
        HardwareEndpoints.get().collarReport(bo, 31250000, 121490000, System.currentTimeMillis());
        HardwareEndpoints.get().collarReport(rex, 31260000, 121500000, System.currentTimeMillis());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return at(markers.get(boId), 31.25, 121.49) && at(markers.get(rexId), 31.26, 121.50);
            }
        });

        // back on the main screen, Bo taken in the track's pet picker: his track of today, where he was
        location.finish();
        // Index 1 in the picker is Bo, the second pet added.
        PetFlow.takePet(main, R.id.public_pet_icon, 1);
        final Fragment track = main.getSupportFragmentManager().findFragmentById(R.id.track_content);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return at((Marker) field(track, "mMarker"), 31.25, 121.49);
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walkWithTheFenceThenByBluetooth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is enabled so the later scan can run, and the GPS provider so that the
        // simulated location reaches the fence.
        adapter.enable();
        LocationManager gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MessagingServices.start((PetstarApplication) RuntimeEnvironment.getApplication());
        MainActivity start = AppFlow.signUp("Dee");
        long rex = addPet("Rex", Color.RED);
        long bo = addPet("Bo", Color.BLUE);
        String rexMac = bind(rex, "860000000000031");
        bind(bo, "860000000000032");
        bind(addPet("Cy", Color.GREEN), "860000000000033");
        HardwareMainActivity main = openMainWithCollars(start);

        // the fence walk: the fence goes round the phone and follows it
        tap(main.findViewById(R.id.walk_entry));
        final HardwareWalkActivity walk = next(HardwareWalkActivity.class);
        final Fragment fence = walk.getSupportFragmentManager().findFragmentById(R.id.walk_content);
        assertTrue(fence instanceof ElectricFenceAMapFragment);
        walk.findViewById(R.id.fence_setting_layout).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((CompoundButton) pop.findViewById(R.id.fence_enable_sb)).setChecked(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // The fence is centred on this simulated phone location, which is checked to within 1e-6
        // degrees.
        shadowOf(gps).simulateLocation(here);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Circle circle = (Circle) field(fence, "mFenceCircle");
                return circle != null && Math.abs(circle.getCenter().latitude - 31.2304) < 1e-6;
            }
        });

        // Rex, the pet shown, runs off: his place shows and the phone warns; Bo stays near
        awaitSocket();
        final long rexId = rex;
        // Reports are sent only after the server holds a fence radius for Rex.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HardwareEndpoints.get().fenceRadius(rexId) > 0;
            }
        });
        // Bo is about 0.0001 degree from the centre, some 11 m. Rex is 0.0096 degree north, about
        // 1 km, and only he is expected to trigger a warning.
        HardwareEndpoints.get().collarReport(bo, 31230500, 121473800, System.currentTimeMillis());
        HardwareEndpoints.get().collarReport(rex, 31240000, 121473700, System.currentTimeMillis());
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Rex's pet marker must show his reported place, at the fence centre's longitude.
                return warned(notifications, "Rex left the fence") && at((Marker) field(fence, "mPetMarker"), 31.24, 121.4737);
            }
        });
        assertFalse(warned(notifications, "Bo left the fence"));

        // over to the Bluetooth walk: on for Rex, his collar is looked for and found nearby
        pop.findViewById(R.id.switch_bluetooth_layout).performClick();
        // Switching over stops the fence walk at once.
        assertFalse(HardwareManager.getInstance().isWalkRunning());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return walk.getSupportFragmentManager().findFragmentById(R.id.bluetooth_content) != null
                        && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bluetooth_enable_sb) != null;
            }
        });
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final TextView status = (TextView) walk.findViewById(R.id.bluetooth_connect_status_tv);
        // beibei_text_1013 shows before the switch is on. After it, the status reads
        // beibei_text_1011 while the scan runs, beibei_text_1012 once connected, and
        // beibei_text_1011 again after the disconnect.
        assertEquals("beibei_text_1013", status.getText().toString());
        ((CompoundButton) pop.findViewById(R.id.bluetooth_enable_sb)).setChecked(true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "beibei_text_1011".equals(status.getText().toString()) && HardwareManager.getInstance().isBluetoothScanRunning();
            }
        });
        // The scan result is Rex's collar, found by the address that bind returned, and the
        // connection is then reported as made.
        BluetoothDevice collar = adapter.getRemoteDevice(rexMac);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(collar, -60, new byte[0]);
        shadowOf(collar).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "beibei_text_1012".equals(status.getText().toString());
            }
        });
        // out of the phone's reach
        shadowOf(collar).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "beibei_text_1011".equals(status.getText().toString());
            }
        });

        // Bo taken in the walk's pet picker: the walk is his
        PetFlow.takePet(walk, R.id.pet_icon_sd, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Bo".equals(text(walk.getWindow().getDecorView(), R.id.pet_name_tv));
            }
        });
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void healthOfTheDayAndTheStepRank() throws Exception {
        // another owner's collar dog walks too
        Account other = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(other, "Max", "http://img/max.png", 1, 11, "2019-5-6", null, added);
        added.get();
        // me() is read right after the other owner's register, so its last pet is Max. That login
        // is cleared before Eve signs up.
        long max = me().getLastPet().id;
        SocialTestSupport.Result<DeviceInfoBean> bound = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(other, "860000000000040", "13800000040", 1, max, bound);
        bound.get();
        AccountManager.getInstance().clearLoginAccount();
        long now = System.currentTimeMillis();
        long today = TimeUtils.getDayMills(now);
        // Today Max has 500 steps, Rex 800 and Bo 300, so Rex leads at rank 1; Cy has no steps.
        HardwareEndpoints.get().collarSteps(max, today + 1000, 500);

        MainActivity start = AppFlow.signUp("Eve");
        long rex = addPet("Rex", Color.RED);
        long bo = addPet("Bo", Color.BLUE);
        bind(rex, "860000000000041");
        bind(bo, "860000000000042");
        bind(addPet("Cy", Color.GREEN), "860000000000043");
        HardwareEndpoints.get().collarSteps(rex, today + 1000, 800);
        HardwareEndpoints.get().collarSteps(bo, today + 1000, 300);
        // Rex sleeps from 1:00 to 3:00 with false and from 3:00 to 4:00 with true. That makes 3 h
        // 0 min in all, 2 h shallow and 1 h deep, as the checks below show.
        HardwareEndpoints.get().collarSleep(rex, today + 3600 * 1000, today + 3 * 3600 * 1000, false);
        HardwareEndpoints.get().collarSleep(rex, today + 3 * 3600 * 1000, today + 4 * 3600 * 1000, true);
        HardwareMainActivity main = openMainWithCollars(start);

        tap(main.findViewById(R.id.health_entry));
        final PetHealthActivity health = next(PetHealthActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(text(health.getWindow().getDecorView(), R.id.tv_rank));
            }
        });
        final View root = health.getWindow().getDecorView();
        assertEquals("3", text(root, R.id.current_sleep_hour));
        assertEquals("0", text(root, R.id.current_sleep_minutes));
        assertEquals("2", text(root, R.id.shallow_sleep_hour));
        assertEquals("1", text(root, R.id.deep_sleep_hour));

        // power saving is offered: it leads to the collar's settings
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog can come after the screen fills in, so its kind, visibility and
                // content text are all awaited together.
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                        && "pet_text_1522".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        HardwareSettingActivity setting = next(HardwareSettingActivity.class);
        CompoundButton powerSave = (CompoundButton) setting.findViewById(R.id.power_save_sb);
        final CompoundButton fence = (CompoundButton) setting.findViewById(R.id.fence_notice_sb);
        // Waits for the settings to load from the server before the power-save switch is read.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fence.isChecked();
            }
        });
        assertFalse(powerSave.isChecked());
        // Turning power saving on is stored on the account at once, as the wait below checks.
        powerSave.setChecked(true);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me().getHardwareNoticeSetting() == 0xF;
            }
        });
        setting.finish();

        // Max walks on meanwhile: the rank shows Rex second now, and the health screen takes that back
        HardwareEndpoints.get().collarSteps(max, today + 2000, 1000);
        tap(root.findViewById(R.id.pet_info_layout));
        final PetHealthRankActivity rank = next(PetHealthRankActivity.class);
        final RecyclerView list = (RecyclerView) rank.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 5; // header, three pets, footer
            }
        });
        // The header cell at 0 shows the user's rank.
        assertEquals("2", text(MediaDevices.cell(list, 0), R.id.rank));
        assertEquals("Max", text(MediaDevices.cell(list, 1), R.id.name));
        assertEquals("1500", text(MediaDevices.cell(list, 1), R.id.score));
        assertEquals("Rex", text(MediaDevices.cell(list, 2), R.id.name));
        assertEquals("Bo", text(MediaDevices.cell(list, 3), R.id.name));
        assertEquals("300", text(MediaDevices.cell(list, 3), R.id.score));
        rank.onBackPressed();
        // The back press finishes the rank screen, and its result moves the health screen's rank
        // to 2.
        handBack(health, rank);
        assertEquals("2", text(root, R.id.tv_rank));

        // Bo taken in the pet picker: his day, third in steps
        PetFlow.takePet(health, R.id.select_pet_icon, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Bo's 300 is below Max's 1500 and Rex's 800, so he ranks third.
                return "3".equals(text(root, R.id.tv_rank));
            }
        });
    }
}
