package callara.client.android.petstar.ui.pet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.media.MediaDevices;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The pets of the signed-up user and the way to their spaces, for the pet screens' tests. */
public class PetFlow {

    /** A pet of the logged-in user (as the add-pet screen makes it: upload, then add). */
    public static PetBean addPet(String name, long breedId) throws Exception {
        SocialTestSupport.Result<Boolean> added = new SocialTestSupport.Result<>();
        PetController.getInstance().addPet(AccountManager.getInstance().getLoginAccount(), name, "http://img/" + name + ".jpg", 1,
                breedId, "2020-1-2", null, added);
        assertTrue(added.get());
        List<PetBean> pets = AccountManager.getInstance().getLoginAccount().getPets();
        return pets.get(pets.size() - 1);
    }

    /** Me tab, my pets, the pet's row: its space. */
    public static PetSpaceActivity openSpace(MainActivity main, int row) throws Exception {
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        Thread.sleep(700);
        me.findViewById(R.id.me_pets).performClick();
        MyPetListActivity list = AppFlow.next(MyPetListActivity.class);
        MediaDevices.tap(MediaDevices.cell((RecyclerView) list.findViewById(R.id.pets_recycler_view), row));
        return AppFlow.next(PetSpaceActivity.class);
    }
}
