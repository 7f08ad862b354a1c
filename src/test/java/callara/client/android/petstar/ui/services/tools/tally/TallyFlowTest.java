/*
 * Walks through the tally in the signed-up app and reads each screen as its visible text. texts()
 * flattens a view tree into strings. clickCategory() and the awaits force RecyclerView layout so
 * that rows exist under Robolectric. returnResult() carries a finished screen's result back to the
 * screen that started it. Every expense is added in the same order: open the add screen, fill it
 * in, save, then return its result to the tally screen. The amounts 12.50 and 7.25 produce every
 * total checked: 19.75 for the day and the year, then 12.50 once the 7.25 entry is deleted.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tally as a person keeps it, from the me tab: expenses added through TallyAddActivity (a
 * category made through TallyCategoryActivity, a note through TallyNoteDialog) show in the detail
 * list under their day's total, the year's total sums them and the map tab the month's by category;
 * a deleted one leaves both totals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class TallyFlowTest {

    /** Every text shown under root, in order. */
    private static List<String> texts(View root) {
        // Walks depth-first with children in index order. A hidden TextView adds nothing, but a
        // hidden ViewGroup's visible TextViews are still collected, because only TextViews are
        // checked for visibility.
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    private static void returnResult(Activity caller, final Activity callee) throws Exception {
        // Robolectric does not pass the result back on its own. Waiting for isFinishing first
        // means the result code and intent are final before they are read.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return callee.isFinishing();
            }
        });
        // The callee's own intent is what the caller's shadow matches against its pending
        // start-for-result request.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * fromEnd counts back from the last adapter position: with five cells, 0 clicks position 4 and
     * 1 clicks position 3. Here 0 is the cell that opens TallyCategoryActivity, and once Grooming
     * exists, 1 is Grooming.
     */
    private static void clickCategory(final TallyAddActivity add, final int fromEnd) throws Exception {
        final RecyclerView list = (RecyclerView) add.findViewById(R.id.category_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric never lays views out by itself. Measuring and laying out on each
                // poll binds the holders once the adapter's data has arrived; until then
                // findViewHolderForAdapterPosition returns null.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1000);
                return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1 - fromEnd) != null;
            }
        });
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1 - fromEnd).itemView.performClick();
    }

    private static void save(Activity activity) throws Exception {
        Thread.sleep(700); // past the title button's fast-click guard
        ((TitleBar) activity.findViewById(R.id.titleBar)).getRightView().performClick();
    }

    @Test
    public void addedExpensesShowInTheDetailListWithTheirSum() throws Exception {
        MainActivity main = signUp("Tess");
        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_tally).performClick();
        final TallyMainActivity tally = next(TallyMainActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty-list text is the sign that the tally screen has loaded, so its title
                // button is not pressed before then.
                return texts(tally.findViewById(R.id.Tally_layout_detail)).contains("No expenses yet");
            }
        });

        // The first expense: an empty amount is refused on the screen, then a new category.
        save(tally);
        TallyAddActivity add = next(TallyAddActivity.class);
        // Saving with no amount must only raise the toast and leave the add screen open.
        save(add);
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        clickCategory(add, 0);
        TallyCategoryActivity category = next(TallyCategoryActivity.class);
        type(category, R.id.edit, "Grooming");
        save(category);
        // Without this hand-back the add screen never receives the category screen's result.
        returnResult(add, category);
        type(add, R.id.money_edit, "12.50");
        save(add);
        // The tally list is later awaited for the expense that this returned result brings in.
        returnResult(tally, add);

        // The second, under the same category with a note.
        save(tally);
        add = next(TallyAddActivity.class);
        clickCategory(add, 1);
        add.findViewById(R.id.note_layout).performClick();
        // The note layout's tap opens the note dialog, which is then the latest dialog shown.
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals(note.getContext().getString(R.string.sure), ((TextView) note.findViewById(R.id.ok)).getText().toString());
        ((TextView) note.findViewById(R.id.tally_note_edit)).setText("treats");
        note.findViewById(R.id.ok).performClick();
        type(add, R.id.money_edit, "7.25");
        save(add);
        returnResult(tally, add);

        // The year total's label is built from the current calendar year, which is read the same
        // way here.
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final RecyclerView list = (RecyclerView) tally.findViewById(R.id.tally_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                // A height of 4000 leaves room for the day row and both entries to be bound at
                // once.
                list.layout(0, 0, 1080, 4000);
                List<String> shown = texts(tally.findViewById(R.id.Tally_layout_detail));
                // 12.50 + 7.25 = 19.75, which is the year's total once both saves are in.
                return shown.contains("Grooming  ¥7.25") && shown.contains("Grooming  ¥12.50") && shown.contains(year + " total: ¥19.75");
            }
        });
        List<String> shown = texts(list);
        // Newest first under one day's total row.
        assertTrue(shown.toString(), shown.indexOf("¥19.75") < shown.indexOf("Grooming  ¥7.25"));
        assertTrue(shown.toString(), shown.indexOf("Grooming  ¥7.25") < shown.indexOf("Grooming  ¥12.50"));
        assertTrue(shown.toString(), shown.contains("treats"));

        // The map tab sums the month's expenses by category.
        Thread.sleep(700);
        // The 700 ms wait before this tap spaces it from the last tap, as save() does for the
        // title button.
        tally.findViewById(R.id.Tally_btn_map).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View map = tally.findViewById(R.id.Tally_layout_map);
                // The report list is laid out only once the map's first child is a RecyclerView,
                // so the poll keeps going until it is.
                if (map instanceof ViewGroup && ((ViewGroup) map).getChildAt(0) instanceof RecyclerView) {
                    RecyclerView reports = (RecyclerView) ((ViewGroup) map).getChildAt(0);
                    reports.measure(0, 0);
                    reports.layout(0, 0, 1080, 4000);
                }
                List<String> shown = texts(map);
                // The month's total above the category's sum.
                return shown.contains("Grooming") && java.util.Collections.frequency(shown, "¥ 19.75") == 2;
            }
        });
        Thread.sleep(700);
        tally.findViewById(R.id.Tally_btn_detail).performClick();

        // A long press offers to delete the entry; the day's and the year's totals follow.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Grooming  ¥7.25")) {
                list.getChildAt(i).performLongClick();
            }
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                List<String> shown = texts(tally.findViewById(R.id.Tally_layout_detail));
                // 19.75 - 7.25 = 12.50 for both the day row and the year's total, and the 7.25 row
                // must be gone from the list.
                return !shown.contains("Grooming  ¥7.25") && shown.contains("¥12.50") && shown.contains(year + " total: ¥12.50");
            }
        });
    }
}
