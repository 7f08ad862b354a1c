/*
 * Drives the age converter through the signed-up app with Robolectric, reading only what the
 * screens and toasts show. pick() and result() depend on a fixed order of steps. A row's tap opens
 * a popup picker, whose wheel is set and confirmed before the screen's done button is pressed.
 * result() then takes the result page that started, reads it and finishes it, so the converter is
 * on top again for the next pet. Each done tap made while a value is missing is checked against
 * its toast before that value is filled in.
 */
package callara.client.android.petstar.ui.services.tools;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.picker.CharacterPickerView;

import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet age converter from the me tab: a dog's weight and age, then a cat's age, each turned
 * into a person's age on the result page; what is missing is asked for first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class AgeConvertFlowTest {

    /** Opens the picker of the row, turns its wheel to the entry and takes it. */
    private static void pick(AgeConvertActivity screen, int row, int entry) throws Exception {
        // The tap on the row is what opens the popup, so the latest popup window the application
        // recorded is this row's picker.
        tap(screen.findViewById(row));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = picker.getContentView();
        ((CharacterPickerView) content.findViewById(R.id.picker)).setSelectOptions(entry);
        tap(content.findViewById(R.id.done));
    }

    private static String result(AgeConvertActivity screen) throws Exception {
        // next() hands back the activity that the done tap started; finishing it after the read
        // brings the converter back to the front for the cat's turn.
        AgeConvertResultActivity result = next(AgeConvertResultActivity.class);
        String shown = ((TextView) result.findViewById(R.id.months)).getText().toString();
        result.finish();
        return shown;
    }

    @Test
    public void aDogsAndACatsAgeInHumanYears() throws Exception {
        MainActivity main = signUp("Max");
        meRow(main, R.id.me_age_convert);
        AgeConvertActivity screen = next(AgeConvertActivity.class);

        // A dog: weight, then age, are asked for.
        tap(screen.findViewById(R.id.done));
        assertEquals(screen.getString(R.string.pet_text_976), ShadowToast.getTextOfLatestToast());
        // Entry 29 is shown as 30kg on the next line, and that is the weight the dog's result is
        // checked against.
        pick(screen, R.id.dog_weight_layout, 29);
        assertEquals("30kg", ((TextView) screen.findViewById(R.id.dog_weight_txt)).getText().toString());
        tap(screen.findViewById(R.id.done));
        assertEquals(screen.getString(R.string.pet_text_63), ShadowToast.getTextOfLatestToast());
        // The wheel's entries: 1 to 11 months, then 1, 2, 3 ... years.
        pick(screen, R.id.dog_age_layout, 13);
        String threeYears = "3" + screen.getString(R.string.pet_text_1189);
        assertEquals(threeYears, ((TextView) screen.findViewById(R.id.dog_age_txt)).getText().toString());
        tap(screen.findViewById(R.id.done));
        // 15 years for the first, 9 for the second and 6 for the third of a 30 kg dog.
        String dog = result(screen);
        // The expected page repeats the chosen weight and age and ends in 15 + 9 + 6 = 30 human
        // years.
        assertEquals(String.format(screen.getString(R.string.pet_text_1311), "30kg", threeYears,
                String.format(screen.getString(R.string.pet_text_812), 30)), dog);

        // A cat of one year: 15 years.
        tap(screen.findViewById(R.id.cat));
        // Choosing the cat hides the dog's weight and age, so the next done tap asks only for the
        // cat's age.
        assertEquals(View.GONE, screen.findViewById(R.id.dog_content).getVisibility());
        tap(screen.findViewById(R.id.done));
        assertEquals(screen.getString(R.string.pet_text_484), ShadowToast.getTextOfLatestToast());
        // Entry 11 is the first entry past the eleven months, which is one year.
        pick(screen, R.id.cat_age_layout, 11);
        tap(screen.findViewById(R.id.done));
        String cat = result(screen);
        // Only the start and the end of the cat's text are fixed here; what lies between them is
        // not checked.
        assertTrue(cat, cat.startsWith(String.format(screen.getString(R.string.pet_text_1001), "1" + screen.getString(R.string.pet_text_1189), "")));
        assertTrue(cat, cat.endsWith(String.format(screen.getString(R.string.pet_text_812), 15)));
    }
}
