/*
 * Signs up against a stub server, pairs a pet with a collar that has steps on one past day, and
 * opens the pet calendar from the health screen. The test then checks the text colour of calendar
 * cells: the selected day, a day with collar data and a day without. It also checks which taps
 * close the calendar, and that the picked day comes back to the health screen. positionOf and
 * colorOf find a day's cell and read its colour through the grid's adapter. The server data is
 * seeded before the screens open, because the screens load from it.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.utils.TimeUtils;

import java.util.concurrent.Callable;

import stubserver.HardwareEndpoints;
import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.media.MediaDevices.tap;
import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.ui.hardware.beibei.CollarScreensTest.dayOfLastMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The pet calendar as the health screen opens it: the days the collar has health data for stand
 * out, the day shown is marked, and a tapped day goes back to the health screen, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class PetCalendarActivityTest {

    /**
     * Returns the first adapter position whose item equals the day boxed as a Long, so items must
     * be Long values of the same normalised day. A day the grid does not show fails the test with
     * an AssertionError rather than returning -1.
     */
    private static int positionOf(GridView grid, long day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Long.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /**
     * Builds a fresh cell with a null convertView, so the colour is what the adapter would draw
     * now, not a recycled view's. The cast requires cells to be TextViews.
     */
    private static int colorOf(GridView grid, long day) {
        return ((TextView) grid.getAdapter().getView(positionOf(grid, day), null, grid)).getCurrentTextColor();
    }

    @Test
    public void collarDaysStandOutAndAPickedDayGoesBack() throws Exception {
        // The server starts before sign-up because every call the app makes from sign-up on goes
        // to it.
        StubServer.start();
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        MainActivity start = AppFlow.signUp("Ann");
        long rex = CollarScreensTest.addPet("Rex", 0xFFCC2222);
        CollarScreensTest.bind(rex, "860000000000051");
        final long dataDay = dayOfLastMonth(10);
        // 3600 * 1000 ms is one hour, so the 700-step sample falls inside dataDay and not on its
        // boundary with the day before.
        HardwareEndpoints.get().collarSteps(rex, dataDay + 3600 * 1000, 700);
        HardwareMainActivity main = CollarScreensTest.openMainWithCollars(start);
        tap(main.findViewById(R.id.health_entry));
        final PetHealthActivity health = next(PetHealthActivity.class);
        // The rank layout being gone is the health screen's settled state for a day without steps;
        // waiting for it keeps the title-bar tap from racing the load.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return health.findViewById(R.id.rank_layout).getVisibility() == View.GONE;
            }
        });

        ((TitleBar) health.findViewById(R.id.titleBar)).getRightView().performClick();
        PetCalendarActivity calendar = next(PetCalendarActivity.class);
        final GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
        // Grid items are compared with this value, so today must be normalised the same way the
        // grid's days are.
        long today = TimeUtils.getDayMills(System.currentTimeMillis());
        // The calendar opens on the current month with today in the selected colour.
        assertEquals(calendar.getResources().getColor(R.color.calendar_day_selected), colorOf(grid, today));
        tap(calendar.findViewById(R.id.prev_month));
        final int dataColor = calendar.getResources().getColor(R.color.calendar_day_data);
        // The data colour appears only after the month's data is fetched, so it is polled rather
        // than asserted at once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return colorOf(grid, dataDay) == dataColor;
            }
        });
        // The following day has no sample, so it keeps the empty colour.
        assertEquals(calendar.getResources().getColor(R.color.calendar_day_empty), colorOf(grid, dayOfLastMonth(11)));

        // Two months on every day is still to come: a tap there hands nothing back.
        tap(calendar.findViewById(R.id.next_month));
        tap(calendar.findViewById(R.id.next_month));
        // The last cell two months ahead is a future day. Tapping it must leave the calendar open.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        assertFalse(calendar.isFinishing());

        tap(calendar.findViewById(R.id.prev_month));
        tap(calendar.findViewById(R.id.prev_month));
        // Two steps back return to the month holding dataDay, so positionOf finds its cell again.
        grid.performItemClick(null, positionOf(grid, dataDay), 0);
        assertTrue(calendar.isFinishing());
        // Both activities are passed so that the calendar's result reaches the health screen,
        // which the wait below depends on.
        CollarScreensTest.handBack(health, calendar);
        // With steps on the picked day, the health screen shows its rank layout again, with rank
        // "1".
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return health.findViewById(R.id.rank_layout).getVisibility() == View.VISIBLE
                        && "1".equals(((TextView) health.findViewById(R.id.tv_rank)).getText().toString());
            }
        });
    }
}
