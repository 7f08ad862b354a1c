/*
 * Drives the app's smart-bowl screens end to end under Robolectric against the stub server,
 * signing up a fresh user in each test. A test creates a BowlDevice and calls advertise while a
 * bind screen scans. Where the app syncs, it calls advertise and serve inside polling loops so the
 * app gets its connection and replies. The static helpers carry the flow: openFromAddingAPet
 * reaches the bowl home, petRows waits for its list to settle, and handBack passes a finished
 * screen's result back to the screen that started it. setUp must run first so Bluetooth LE is
 * present and switched on.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.pet.PetFlow;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.cell;
import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The smart bowl's screens as the me tab's bowl row opens them for a user with no pet yet (adding
 * one leads on to them), with a bowl made of Robolectric's Bluetooth shadows (BowlDevice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class BowlScreensTest {
    private BluetoothAdapter mAdapter;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MediaDevices.setUp();
        Context context = RuntimeEnvironment.getApplication();
        // Declares the LE feature and enables the adapter, so the bowl screens see a Bluetooth LE
        // phone with Bluetooth on and BowlDevice has an adapter whose scans it can reach.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mAdapter.enable();
    }

    /**
     * Robolectric does not hand a finished activity's result to its caller. This waits until
     * started is finishing, then takes from's next started-for-result intent and passes it
     * started's result code and data. That intent is taken off the queue, so each started screen
     * is handed back only once.
     */
    static void handBack(Activity from, final Activity started) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started.isFinishing();
            }
        });
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The bowl's home, from the me tab's bowl row through adding a first pet. */
    static BowlMainActivity openFromAddingAPet(String name) throws Exception {
        MainActivity main = AppFlow.signUp(name);
        tap(AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_bowl));
        AddPetActivity add = next(AddPetActivity.class);
        AppFlow.addPet(add, "Rex");
        return next(BowlMainActivity.class);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The pet rows of the bowl's home once the list shows count of them (head row first). */
    static RecyclerView petRows(final BowlMainActivity bowls, final int count, final String lastBowl) throws Exception {
        // The list holds a head row, one row per pet and an add row, so count pets give count + 2
        // items and cell(list, count) is the last pet's row. With one pet there are 3 items: row 1
        // is the pet and row 2 the add row.
        final RecyclerView list = (RecyclerView) bowls.findViewById(R.id.recycle_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Matching the last row's bowl id as well as the size keeps the test from reading
                // rows before the latest bind or unbind is shown.
                return list.getAdapter().getItemCount() == count + 2
                        && lastBowl.equals(text(cell(list, count), R.id.bowl_id));
            }
        });
        return list;
    }

    @Test
    public void bowlBoundToAnAddedPetAndUnbound() throws Exception {
        final BowlMainActivity bowls = openFromAddingAPet("Gus");
        String unbound = bowls.getString(R.string.bowl_unbound);
        // Rex's row, cell 1, starts with no bowl.
        RecyclerView list = petRows(bowls, 1, unbound);
        assertEquals("Rex", text(cell(list, 1), R.id.name));

        // a second dog, from the add row at the end
        tap(cell(list, 2));
        AddPetActivity add = next(AddPetActivity.class);
        AppFlow.addPet(add, "Bo");
        // Now cell 2 is Bo's row and cell 3 the add row.
        list = petRows(bowls, 2, unbound);

        // the feeding guide wants a bound bowl first: it offers the pets to bind one to
        tap(cell(list, 0).findViewById(R.id.feed_guide_layout));
        BowlChoosePetListActivity choose = next(BowlChoosePetListActivity.class);
        // Closed without choosing, so both pets stay unbound.
        choose.finish();

        // Bo's bowl, found nearby
        BowlDevice device = new BowlDevice(mAdapter, "bowl-" + System.nanoTime() % 100000, "C0:00:00:00:0B:02", 90);
        tap(cell(list, 2));
        BindBowlActivity bind = next(BindBowlActivity.class);
        // Read before advertise, while the scan has found nothing.
        assertEquals(bowls.getString(R.string.bind_bowl_scanning), text(bind.getWindow().getDecorView(), R.id.scan_status));
        // Hands the bowl to the bind screen's running scan; the await below waits until it is the
        // list's one entry.
        device.advertise();
        final ListView found = (ListView) bind.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() == 1;
            }
        });
        // Choosing the found bowl binds it to Bo; the bind screen finishes, and handBack returns
        // its result to the bowl home, which then shows the bowl's id on Bo's row.
        shadowOf(found).performItemClick(0);
        handBack(bowls, bind);
        list = petRows(bowls, 2, bowlId(device));
        // Rex, in row 1, is still unbound.
        assertEquals(unbound, text(cell(list, 1), R.id.bowl_id));

        // the same bowl can't go on Rex too
        tap(cell(list, 1));
        final BindBowlActivity twice = next(BindBowlActivity.class);
        device.advertise();
        final ListView foundAgain = (ListView) twice.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return foundAgain.getAdapter().getCount() == 1;
            }
        });
        shadowOf(foundAgain).performItemClick(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "bowl already bound".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused bind leaves the bind screen open, so it is closed by hand.
        assertFalse(twice.isFinishing());
        twice.finish();

        // and off again
        tap(cell(list, 2));
        // Bo's row now opens the unbind screen, because his bowl is bound.
        UnBindBowlActivity unbind = next(UnBindBowlActivity.class);
        assertEquals(bowlId(device), text(unbind.getWindow().getDecorView(), R.id.tv_device_num));
        assertEquals(unbind.getString(R.string.bowl_unbind), text(unbind.getWindow().getDecorView(), R.id.btn_unbind));
        tap(unbind.findViewById(R.id.btn_unbind));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bowls.getString(R.string.unbind_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Waits until Bo's row, the last pet row, shows unbound again.
        petRows(bowls, 2, unbound);
    }

    /** Binds the bowl to the pet of the row through the bind screen. */
    private void bind(BowlMainActivity bowls, int row, BowlDevice device) throws Exception {
        // The row's pet must have no bowl yet, because only then does the row open the bind
        // screen.
        tap(cell((RecyclerView) bowls.findViewById(R.id.recycle_view), row));
        BindBowlActivity bind = next(BindBowlActivity.class);
        device.advertise();
        final ListView found = (ListView) bind.findViewById(R.id.list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getAdapter().getCount() == 1;
            }
        });
        shadowOf(found).performItemClick(0);
        // Returns once the bowl home has received the bind screen's result.
        handBack(bowls, bind);
    }

    @Test
    public void feedingGuideSyncsTheBowlAndFollowsTheSettings() throws Exception {
        final BowlMainActivity bowls = openFromAddingAPet("Hal");
        // Three records: 30 g and 45 g on one day and 20 g on the next, so the two days total 75 g
        // and 20 g.
        final BowlDevice device = new BowlDevice(mAdapter, "bowl-" + System.nanoTime() % 100000, "C0:00:00:00:0B:03", 80)
                .weighed(2026, 3, 5, 8, 0, 30).weighed(2026, 3, 5, 12, 0, 45).weighed(2026, 3, 6, 8, 0, 20);
        // Row 1 is the only pet's row.
        bind(bowls, 1, device);
        RecyclerView list = petRows(bowls, 1, device.id());

        // the guide syncs the bowl's records first, then works out the daily feed from them
        tap(cell(list, 0).findViewById(R.id.feed_guide_layout));
        final FeedGuideActivity guide = next(FeedGuideActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advertises for the guide's scan and serves one step of the connection
                // or command exchange, until the average shows. The expected 47 lies between the
                // days' totals of 20 g and 75 g, which the range below shows.
                device.advertise();
                device.serve();
                return "47".equals(text(guide.getWindow().getDecorView(), R.id.feed_average_value));
            }
        });
        assertEquals("20-75", text(guide.getWindow().getDecorView(), R.id.feed_range_value));
        assertEquals(0, device.records()); // deleted on the bowl once read
        assertEquals("pet_text_1560", text(guide.getWindow().getDecorView(), R.id.feed_average_unit));
        assertEquals(View.GONE, guide.findViewById(R.id.log).getVisibility()); // the sync's log is not for users

        // the meal's float: an empty field is refused, numbers are kept for the pet
        ((TitleBar) guide.findViewById(R.id.titleBar)).getRightView().performClick();
        FeedSettingActivity feed = next(FeedSettingActivity.class);
        // An empty up float is refused with the toast below, and the screen stays open.
        AppFlow.type(feed, R.id.up_float_value, "");
        tap(((TitleBar) feed.findViewById(R.id.titleBar)).getRightView());
        assertEquals("pet_text_2117", ShadowToast.getTextOfLatestToast());
        AppFlow.type(feed, R.id.up_float_value, "30");
        AppFlow.type(feed, R.id.down_float_value, "10");
        tap(((TitleBar) feed.findViewById(R.id.titleBar)).getRightView());
        // Saving numbers in both fields finishes the settings screen.
        assertTrue(feed.isFinishing());
        guide.finish();

        // weights in pounds from the bowl's settings on
        tap(bowls.findViewById(R.id.img_setting));
        BowlSettingActivity setting = next(BowlSettingActivity.class);
        assertEquals(setting.getString(R.string.bowl_unit_pound), text(setting.getWindow().getDecorView(), R.id.unit_pound_label));
        tap(setting.findViewById(R.id.unit_pound_label));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The unit change is awaited through the controller for the logged-in account,
                // rather than assumed at the tap, before the guide opens again.
                return !callara.client.android.library.controller.BowlController.getInstance()
                        .isPram(AccountManager.getInstance().getLoginAccount());
            }
        });
        setting.finish();
        tap(cell(list, 0).findViewById(R.id.feed_guide_layout));
        final FeedGuideActivity again = next(FeedGuideActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                device.serve();
                // The same average now reads in pounds: 47 / 453.6 ≈ 0.104, shown as 0.10.
                return "0.10".equals(text(again.getWindow().getDecorView(), R.id.feed_average_value));
            }
        });
        assertEquals("pet_text_2011", text(again.getWindow().getDecorView(), R.id.feed_average_unit));
        ((TitleBar) again.findViewById(R.id.titleBar)).getRightView().performClick();
        final FeedSettingActivity inPounds = next(FeedSettingActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The floats saved as 30 and 10 read back in pounds: 30 / 453.6 ≈ 0.066 shows as
                // 0.07, and 10 / 453.6 ≈ 0.022 shows as 0.02.
                return "0.07".equals(((TextView) inPounds.findViewById(R.id.up_float_value)).getText().toString())
                        && "0.02".equals(((TextView) inPounds.findViewById(R.id.down_float_value)).getText().toString());
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dailyFeedAndGuideSwitchToThePetTakenInTheirPickers() throws Exception {
        MainActivity main = AppFlow.signUp("Ida");
        String[] names = {"Rex", "Bo", "Cy"};
        for (String name : names) {
            // Pets are added through PetFlow, so the me tab's bowl row opens the bowl home at
            // once, without an add-pet step.
            PetFlow.addPet(name, 11);
        }
        tap(AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_bowl));
        BowlMainActivity bowls = next(BowlMainActivity.class);
        // Three pets make 5 items; rows 1 to 3 are Rex, Bo and Cy.
        RecyclerView list = petRows(bowls, 3, bowls.getString(R.string.bowl_unbound));
        final BowlDevice[] devices = new BowlDevice[3];
        for (int i = 0; i < 3; i++) {
            // Row i + 1 belongs to names[i]; each bowl gets its own address and an id carrying its
            // pet's name.
            devices[i] = new BowlDevice(mAdapter, "bowl-" + names[i] + System.nanoTime() % 100000, "C0:00:00:00:0C:0" + i, 70);
            bind(bowls, i + 1, devices[i]);
        }
        // Added after binding, this 60 g record is the only one on any bowl, so only Bo's bowl has
        // anything to sync.
        devices[1].weighed(2026, 3, 5, 8, 0, 60);
        // Waits until Cy's row, the last, shows its bowl, so all three binds are in.
        petRows(bowls, 3, devices[2].id());

        // the daily feed, Rex's first: Bo taken, his bowl is synced
        tap(cell(list, 0).findViewById(R.id.statistics_layout));
        BowlFeedActivity feed = next(BowlFeedActivity.class);
        // Index 1 in the picker is Bo.
        PetFlow.takePet(feed, R.id.select_pet_icon, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                devices[1].advertise();
                devices[1].serve();
                // The sync counts as done once Bo's bowl is empty, because the bowl's records are
                // deleted after they are read.
                return devices[1].records() == 0;
            }
        });
        feed.finish();

        // the guide, Rex's first: Bo taken, what he eats
        tap(cell(list, 0).findViewById(R.id.feed_guide_layout));
        final FeedGuideActivity guide = next(FeedGuideActivity.class);
        PetFlow.takePet(guide, R.id.select_pet_icon, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                devices[1].advertise();
                devices[1].serve();
                // 60 can show only if the guide switched to Bo, the one pet whose bowl had a
                // record.
                return "60".equals(text(guide.getWindow().getDecorView(), R.id.feed_average_value));
            }
        });
    }

    private static String bowlId(BowlDevice device) {
        return device.id();
    }
}
