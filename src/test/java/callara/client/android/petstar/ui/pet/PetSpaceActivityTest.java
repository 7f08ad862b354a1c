package callara.client.android.petstar.ui.pet;

import android.view.View;
import android.view.ViewGroup;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.shares.TextPublishActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.PetServicesEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My pet's space: its floating add button opens the four add buttons around it, and the last one
 * leads to the text publish screen for that pet. The screens that start the space are not in the
 * build yet, so it is started with the intent of its own launch() from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class PetSpaceActivityTest {

    private static <T extends View> List<T> children(ViewGroup parent, Class<T> clazz) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (clazz.isInstance(parent.getChildAt(i))) {
                out.add(clazz.cast(parent.getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void floatingButtonOpensItsFourButtonsAndTheLastLeadsToTextPublish() throws Exception {
        MainActivity main = AppFlow.signUp("Owner");
        PetServicesEndpoints.get().addBreed(11, PetBreedBean.RACE_ID_DOG, "Collie");
        Account me = AccountManager.getInstance().getLoginAccount();
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(me, "Rex", "http://img/p.jpg", 1, 11, "2020-1-2", null, added);
        assertTrue(added.get());
        PetBean pet = AccountManager.getInstance().getLoginAccount().getLastPet();

        PetSpaceActivity.launch(main, pet.id, me.getUid(), me.makeUserBean());
        PetSpaceActivity space = AppFlow.next(PetSpaceActivity.class);
        ViewGroup content = (ViewGroup) space.findViewById(android.R.id.content);
        List<FloatingActionButton> buttons = children(content, FloatingActionButton.class);
        assertEquals(1, buttons.size());
        assertEquals(0, children(content, SubActionButton.class).size());

        buttons.get(0).performClick();
        List<SubActionButton> subs = children(content, SubActionButton.class);
        assertEquals(4, subs.size());
        // on a quarter circle from the left of the button to above it
        FloatingActionButton button = buttons.get(0);
        assertTrue(subs.get(0).getLeft() + subs.get(0).getWidth() / 2 < button.getLeft());
        assertTrue(subs.get(3).getTop() + subs.get(3).getHeight() / 2 < button.getTop());

        subs.get(3).performClick();
        assertEquals(pet.id, AppFlow.next(TextPublishActivity.class).getIntent().getLongExtra("petId", 0));
        assertFalse(children(content, SubActionButton.class).size() > 0);
    }
}
