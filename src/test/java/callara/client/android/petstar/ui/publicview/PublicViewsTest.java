/*
 * Robolectric tests for four custom widgets. MobileTextWatcher regroups a phone number with spaces
 * as it is typed, set or edited. LongToShortView shrinks its first, long child so that its second,
 * short child keeps its room. LevelView shows its level as text, and GradientCircleView asks to be
 * redrawn when its percent changes.
 */
package callara.client.android.petstar.ui.publicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublicViewsTest {

    @Test
    public void mobileNumberIsGroupedWhileTypedAndCallersCanStripIt() {
        // The activity is built but never created; it only serves as the Context the EditText
        // needs.
        EditText edit = new EditText(Robolectric.buildActivity(Activity.class).get());
        edit.addTextChangedListener(new MobileTextWatcher(edit));
        // Appending one character at a time fires the watcher after each keystroke, as typing
        // would. The 11 digits end up grouped 3-4-4, so "13800138000" becomes "138 0013 8000".
        for (char c : "13800138000".toCharArray()) {
            edit.getText().append(c);
        }
        assertEquals("138 0013 8000", edit.getText().toString());
        // The cursor must stay at the end even after the watcher inserts spaces ahead of it.
        assertEquals(edit.length(), edit.getSelectionEnd());
        // A number restored with setText is grouped too; deleting a digit regroups the rest.
        edit.setText("1380013");
        assertEquals("138 0013", edit.getText().toString());
        // Removing the leading "1" leaves the digits "380013", which regroup as "380 013".
        edit.getText().delete(0, 1);
        assertEquals("380 013", edit.getText().toString());
        assertEquals("380013", edit.getText().toString().replaceAll(" ", ""));
    }

    @Test
    public void longViewGivesWayToTheShortViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LongToShortView row = new LongToShortView(activity);
        TextView name = new TextView(activity);
        name.setSingleLine(true);
        name.setText("a very very very very very long nickname that cannot fit");
        LevelView level = new LevelView(activity);
        level.setLevel(12);
        row.addView(name);
        row.addView(level);
        // The short child is given at least 80 px, even if it measures narrower.
        row.setShortViewMinWidth(80);
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The room kept for the short child is the larger of 80 and its measured width. If the
        // level measures 50 px, 80 is kept and the name may take at most 220 of the 300.
        int shortWidth = Math.max(80, level.getMeasuredWidth());
        assertTrue(name.getMeasuredWidth() <= 300 - shortWidth);
        assertTrue(level.getMeasuredWidth() > 0);
        assertEquals("Lv.12", level.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortViewKeepsItsWidthBesideALongName() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LongToShortView row = new LongToShortView(activity);
        TextView name = new TextView(activity);
        name.setSingleLine(true);
        name.setText("a very very very very very long nickname that cannot fit");
        TextView tag = new TextView(activity);
        tag.setText("special care");
        row.addView(name);
        row.addView(tag);
        // A spec of 0 is UNSPECIFIED with size 0, so the tag measures to its natural text width.
        tag.measure(0, 0);
        int tagWidth = tag.getMeasuredWidth();
        // The height spec of 0 is likewise UNSPECIFIED.
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        assertTrue(tagWidth > 0);
        assertEquals(tagWidth, tag.getMeasuredWidth());
        // With no minimum set, the name gets exactly what the tag leaves of the 300 px.
        assertEquals(300 - tagWidth, name.getMeasuredWidth());
    }

    @Test
    public void ringAsksToBeRedrawnWhenItsPercentChanges() {
        // setupActivity runs the lifecycle up to resumed, so the ring is attached to a window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        GradientCircleView ring = new GradientCircleView(activity, null);
        activity.setContentView(ring, new ViewGroup.LayoutParams(100, 100));
        // Idling the looper lets the pending layout pass run, so the root view has a size to draw
        // at.
        ShadowLooper.idleMainLooper();
        View root = ring.getRootView();
        // A full draw clears the ring's dirty state; without it isDirty would already be true and
        // the last assertion would prove nothing.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertFalse(ring.isDirty());
        ring.setPercent(30);
        assertTrue(ring.isDirty());
    }
}
