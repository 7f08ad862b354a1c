package callara.client.android.petstar.ui.hardware.beibei;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.TimeUtils;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stubserver.HardwareEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet calendar as the health screen opens it (that screen is still out of the build, so the
 * main screen starts it with the same call): the days the collar has data for stand out, and a
 * tapped day goes back as result 1 with its "time", as PetHealthActivity reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class PetCalendarActivityTest {

    private static long dayOfLastMonth(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return TimeUtils.getDayMills(cal.getTimeInMillis());
    }

    private static int positionOf(GridView grid, long day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Long.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    private static int colorOf(GridView grid, long day) {
        return ((TextView) grid.getAdapter().getView(positionOf(grid, day), null, grid)).getCurrentTextColor();
    }

    @Test
    public void collarDaysStandOutAndAPickedDayGoesBack() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        MainActivity main = signUp("Ann");
        Account account = AccountManager.getInstance().getLoginAccount();
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(account, "Rex", "http://img/p.jpg", 1, 11, "2020-1-2", null, added);
        added.get();
        long petId = AccountManager.getInstance().getLoginAccount().getLastPet().id;
        SocialTestSupport.Result<DeviceInfoBean> bound = new SocialTestSupport.Result<>();
        HardwareController.getInstance().deviceBind(account, "86" + (1000000000000L + petId), "13800000000", 1, petId, bound);
        bound.get();
        final long dataDay = dayOfLastMonth(10);
        HardwareEndpoints.get().collarReport(petId, 31230000, 121470000, dataDay + 3600 * 1000);

        long shown = dayOfLastMonth(15);
        PetCalendarActivity.launchForHealth(main, petId, shown, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        PetCalendarActivity calendar = Robolectric.buildActivity(PetCalendarActivity.class, started.intent).setup().get();
        final GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
        final int dataColor = calendar.getResources().getColor(R.color.calendar_day_data);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return colorOf(grid, dataDay) == dataColor;
            }
        });
        assertEquals(calendar.getResources().getColor(R.color.calendar_day_selected), colorOf(grid, shown));
        assertEquals(calendar.getResources().getColor(R.color.calendar_day_empty), colorOf(grid, dayOfLastMonth(11)));

        // Two months on every day is still to come: a tap there hands nothing back.
        calendar.findViewById(R.id.next_month).performClick();
        Thread.sleep(700);
        calendar.findViewById(R.id.next_month).performClick();
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertFalse(calendar.isFinishing());

        Thread.sleep(700);
        calendar.findViewById(R.id.prev_month).performClick();
        Thread.sleep(700);
        calendar.findViewById(R.id.prev_month).performClick();
        grid.performItemClick(null, positionOf(grid, dataDay), 0);
        assertTrue(calendar.isFinishing());
        assertEquals(PetCalendarActivity.RESULT_DAY, shadowOf(calendar).getResultCode());
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals(dataDay, result.getLongExtra("time", 0));
    }
}
