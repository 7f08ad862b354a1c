/*
 * Tests two popup pickers by setting their wheel selections directly and pressing done. The month
 * window ignores a month after the current one and reports a past one, one-based. The age window
 * reports a count of months together with its shown text. The pick helper runs the main looper for
 * 200 ms so the popup is up. It then takes the latest popup window, sets the picker's options, and
 * returns the done button for the caller to press.
 */
package callara.client.android.petstar.ui.publicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;

@RunWith(RobolectricTestRunner.class)
@Config(application = PickerWindowsTest.App.class)
public class PickerWindowsTest {

    /**
     * An empty subclass, so these tests run under the library's base application instead of the
     * full app.
     */
    public static class App extends BaseApplication {
    }

    /**
     * The options are indexes per picker column, from the first column on; the done button is
     * returned unpressed.
     */
    private static View pick(int... options) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CharacterPickerView) popup.getContentView().findViewById(R.id.picker)).setSelectOptions(options);
        return popup.getContentView().findViewById(R.id.done);
    }

    @Test
    public void monthWindowRefusesAFutureMonthAndReportsAPastOne() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.getWindow().getDecorView();
        final int[] chosen = new int[2];
        ChoiceMonthWindow window = new ChoiceMonthWindow(activity, "future", 2100, 1970, true);
        window.setOnChoiceMonthListener(new ChoiceMonthWindow.OnChoiceMonthListener() {
            @Override
            public void onChoice(ChoiceMonthWindow w, int year, int month) {
                chosen[0] = year;
                chosen[1] = month;
            }
        });
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        window.show(anchor, thisYear, 1);
        // The year column counts from 1970, so this index is next year; the listener is not called
        // and chosen[0] stays 0.
        pick(thisYear + 1 - 1970, 0).performClick();
        assertEquals(0, chosen[0]);

        // The done button takes one tap per 666 ms of real time.
        Thread.sleep(700);
        // Index 30 is year 2000, and month index 4 comes back as 5, so months are reported from 1.
        pick(2000 - 1970, 4).performClick();
        assertEquals(2000, chosen[0]);
        assertEquals(5, chosen[1]);
    }

    @Test
    public void ageWindowReportsMonthsAndTheShownText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] chosen = new Object[2];
        ChoicePetAgeWindow window = new ChoicePetAgeWindow(activity);
        window.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
            @Override
            public void onChoice(ChoicePetAgeWindow pannel, int month, String choiceAge) {
                chosen[0] = month;
                chosen[1] = choiceAge;
            }
        });
        // Nothing is reported before the window is shown and done is pressed.
        assertNull(chosen[0]);
        window.show(activity.getWindow().getDecorView(), 0);
        // Row 12 is "2 years": 24 months.
        pick(12).performClick();
        assertEquals(24, chosen[0]);
        // The shown text is the year count followed by the unit string resource.
        assertEquals("2" + activity.getString(R.string.pet_text_1189), chosen[1]);
    }
}
