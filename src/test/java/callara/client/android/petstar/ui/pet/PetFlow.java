/*
 * Provides helpers shared by the pet screen tests, all acting on the account that AppFlow signed
 * up. addPet adds a pet through PetController and returns it from the account's pet list.
 * openSpace walks the me tab to a pet's space and waits for its detail; list and info then reach
 * into the space's RecyclerView by position. start and closed are used as a pair when a test needs
 * a screen's ActivityController to recreate or destroy that screen. takePet and seeBreedTag check
 * what the user actually sees: where the picker lies on screen, and the breed tag's drawn pixels.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.widget.RoundLetterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pets of the signed-up user and the way to their spaces, for the pet screens' tests. */
public class PetFlow {

    /** A pet of the logged-in user (as the add-pet screen makes it: upload, then add). */
    public static PetBean addPet(String name, long breedId) throws Exception {
        // get waits for the callback's answer, so the account's pet list is already updated when
        // it is read below.
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(AccountManager.getInstance().getLoginAccount(), name, "http://img/" + name + ".jpg", 1,
                breedId, "2020-1-2", null, added);
        assertTrue(added.get());
        List<PetBean> pets = AccountManager.getInstance().getLoginAccount().getPets();
        // The new pet is taken as the last of the account's pets, which holds while adding a pet
        // appends to that list. An empty list would throw here.
        return pets.get(pets.size() - 1);
    }

    /** As AppFlow.next, with the screen's controller, to destroy it once it has finished (as Android does). */
    public static <T extends Activity> ActivityController<T> start(Class<T> clazz) throws Exception {
        // The one-element array lets the polling callback hand the intent back out.
        final Intent[] intent = new Intent[1];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the recorded intent, so the poll that sees one
                // keeps it in intent[0] and stops.
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        assertEquals(clazz.getName(), intent[0].getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent that was
        // actually started, so its extras are the ones the app sent.
        return Robolectric.buildActivity(clazz, intent[0]).setup();
    }

    /** Waits for the screen to finish, then destroys it. */
    public static void closed(final ActivityController<?> screen) throws Exception {
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.get().isFinishing();
            }
        });
        // The rest of the lifecycle runs only once the screen has finished itself.
        screen.pause().stop().destroy();
    }

    /**
     * A screen's pet picker, opened by a tap on its pet icon: it slides down to lie in sight just under the screen's
     * title bar, all the pets in one row; a finger then takes the pet at this place.
     */
    public static void takePet(Activity screen, int icon, int place) throws Exception {
        // The tap starts the picker's slide. Its position changes over time, so it is polled.
        MediaDevices.tap(screen.findViewById(icon));
        final View title = screen.findViewById(R.id.titleBar);
        final GridView pets = (GridView) screen.findViewById(R.id.pets_recycler_view);
        final int[] under = new int[2], at = new int[2];
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                title.getLocationInWindow(under);
                pets.getLocationInWindow(at);
                // The wait ends only when the picker is shown and its top sits exactly at the
                // title bar's bottom in window coordinates. For example, a title at y 60 with a
                // height of 120 needs the picker at y 180.
                return pets.isShown() && at[1] == under[1] + title.getHeight();
            }
        });
        // count is the adapter's pet count. Every pet must have a child view, the last one in the
        // same row as the first and within the grid's width, and the grid's bottom must lie within
        // the screen.
        int count = pets.getAdapter().getCount();
        View first = pets.getChildAt(0), last = pets.getChildAt(count - 1);
        assertTrue(pets.getChildCount() + " of " + count + " pets shown, the last at " + last.getTop() + " x " + last.getLeft(),
                pets.getChildCount() == count && last.getTop() == first.getTop() && last.getRight() <= pets.getWidth()
                        && at[1] + pets.getHeight() <= pets.getRootView().getHeight());
        // place indexes the grid's children, which line up with adapter positions because every
        // pet is laid out.
        MediaDevices.touch(pets.getChildAt(place));
    }

    /**
     * A breed tag as a person sees it (NATIVE graphics): it has a size, its title fits its height, and inside its
     * outline the title's letters show in the breed's colour on the row's own background, not one block of colour.
     */
    public static void seeBreedTag(RoundLetterView tag, int colour) {
        assertTrue("tag " + tag.getWidth() + " x " + tag.getHeight(), tag.getWidth() > 0 && tag.getHeight() > 0);
        TextPaint title = new TextPaint();
        title.setTextSize(tag.getTitleSize());
        // The title text's height, from ascent to descent at the tag's title size, must fit within
        // the tag's height.
        assertTrue("title " + tag.getTitleSize() + " px in " + tag.getHeight(), title.descent() - title.ascent() <= tag.getHeight());
        int[] at = new int[2];
        tag.getLocationInWindow(at);
        // The tag is hidden for one drawing, so the pixel at its centre is what lies behind it:
        // the row's own background.
        tag.setVisibility(View.INVISIBLE);
        // The tag's window position is used directly as coordinates on the bitmap of the root
        // view.
        int background = drawn(tag).getPixel(at[0] + tag.getWidth() / 2, at[1] + tag.getHeight() / 2);
        tag.setVisibility(View.VISIBLE);
        Bitmap screen = drawn(tag);
        int inside = 0, letters = 0, row = 0;
        // Pixels within 3 of the outline are left out, so the edge's antialiasing is not counted.
        // A 40 by 20 tag leaves 34 by 14, or 476 pixels; more than 158 of them must match the
        // background and at least one the breed's colour.
        for (int x = at[0] + 3; x < at[0] + tag.getWidth() - 3; x++) {
            for (int y = at[1] + 3; y < at[1] + tag.getHeight() - 3; y++) {
                inside++;
                letters += near(screen.getPixel(x, y), colour) ? 1 : 0;
                row += near(screen.getPixel(x, y), background) ? 1 : 0;
            }
        }
        // The background count rejects a tag drawn as one block of the breed's colour, which would
        // leave few background pixels.
        assertTrue(letters + " of " + inside + " in the breed's colour, " + row + " in the row's", letters > 0 && row > inside / 3);
    }

    /**
     * Draws the whole window, starting from the view's root, into a fresh bitmap of the same size,
     * so a pixel there is what the screen shows.
     */
    private static Bitmap drawn(View view) {
        View screen = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Two colours are near when their red, green and blue differences add up to less than 48;
     * alpha is ignored. For example, 255,0,0 and 240,10,5 differ by 15 plus 10 plus 5, which is
     * 30, so they are near.
     */
    private static boolean near(int pixel, int colour) {
        return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 48;
    }

    /** Me tab, my pets, the pet's row: its space. */
    public static PetSpaceActivity openSpace(MainActivity main, int row) throws Exception {
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        // The me tab's pets row is tapped only after a pause from the previous tap.
        Thread.sleep(700);
        me.findViewById(R.id.me_pets).performClick();
        MyPetListActivity list = AppFlow.next(MyPetListActivity.class);
        // row is the pet's adapter position in the my pets list.
        MediaDevices.tap(MediaDevices.cell((RecyclerView) list.findViewById(R.id.pets_recycler_view), row));
        final PetSpaceActivity space = AppFlow.next(PetSpaceActivity.class);
        AppFlow.await(new Callable<Boolean>() { // the pet's detail loaded: its name in the head
            @Override
            public Boolean call() {
                TextView name = (TextView) space.findViewById(R.id.nickname);
                return name != null && name.getText().length() > 0;
            }
        });
        return space;
    }

    /** The space's list: 0 the head, 1 the tabs, then the records (or the info row). */
    public static RecyclerView list(PetSpaceActivity space) {
        // The space's pull-to-zoom view wraps the RecyclerView that holds the head, the tabs and
        // the rows.
        return ((PullToZoomRecyclerViewEx) space.findViewById(R.id.other_petinfo_pull_zoom_view)).getPullRootView();
    }

    /** The info tab of the space, then its info row. */
    public static View info(final PetSpaceActivity space) throws Exception {
        // Cell 1 is the tab row. After the tap, the info row takes position 2 in place of the
        // records, and it is recognised by its breed field.
        MediaDevices.tap(MediaDevices.cell(list(space), 1).findViewById(R.id.tab_info_layout));
        AppFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return MediaDevices.cell(list(space), 2).findViewById(R.id.breed) != null;
            }
        });
        return MediaDevices.cell(list(space), 2);
    }
}
