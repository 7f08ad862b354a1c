/*
 * Builds an emoji panel by hand in a bare activity and routes its clicks into an EditText through
 * EmojiconsPageView's static input and backspace helpers. It then checks that one pick followed by
 * one backspace leaves the text as it was.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.petstar.R;

import static org.junit.Assert.assertEquals;

/** A person types a message, picks an emoji from the panel, then deletes it with the panel's backspace key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class EmojiconsPageViewTest {

    @Test
    public void pickedEmojiGoesToTheCursorAndBackspaceTakesItAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText editText = new EditText(activity);
        editText.setText("hi");
        // The cursor at 2, the end of "hi", is where the picked emoji goes.
        editText.setSelection(2);
        EmojiconsPageView panel = new EmojiconsPageView(activity, 700, 300);
        panel.setOnEmojiconListener(new EmojiconsPageView.OnEmojiconListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                EmojiconsPageView.input(editText, emojicon);
            }

            @Override
            public void onEmojiconBackspaceClicked() {
                EmojiconsPageView.backspace(editText);
            }
        });
        activity.setContentView(panel);
        // The panel is measured and laid out by hand so the pager creates its pages. The first
        // page is then laid out on its own, so it has children to tap.
        panel.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 700, 300);
        ViewPager pager = (ViewPager) panel.findViewById(R.id.face_pager);
        RecyclerView firstPage = (RecyclerView) pager.getChildAt(0);
        firstPage.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY));
        firstPage.layout(0, 0, 700, 280);

        firstPage.getChildAt(0).performClick();
        // Character.toChars turns 0x1F600 into a surrogate pair, so the text grows from 2 chars to
        // 4. A single backspace must therefore remove both.
        assertEquals("hi" + new String(Character.toChars(0x1F600)), editText.getText().toString());

        // The page's last child is the backspace key, and its tap must leave "hi" again.
        firstPage.getChildAt(firstPage.getChildCount() - 1).performClick();
        assertEquals("hi", editText.getText().toString());
    }
}
