/*
 * Drives the sticker-pack screens end to end against a stub server. Packs and their zips are
 * registered first. Ben and Ann sign up, and Ann redeems Ben's invite code to get coins. The test
 * then taps through the pack list, a pack's own page, the sorting of my stickers and the bought
 * list. zip and addPack build the server's data, row and awaitText find views once the screens
 * have filled in, and confirm answers the buy dialog that a paid download raises. The order
 * matters: the server and its data exist before sign-up, and the downloader is started before any
 * pack is downloaded.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.title.TitleBar;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PetServicesEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;
import stubserver.WebEndpoints;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.SocialEndpoints.o;

/**
 * Sticker packs, from the me tab: a pack is bought with coins (the server refuses one beyond the
 * balance), downloaded and unpacked, and listed in my stickers, whose order is kept on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class StickerPacksTest {

    /** A pack's zip: its folder named by the pack id, with two pictures. */
    private static byte[] zip(long id) throws Exception {
        // Closing the ZipOutputStream at the end of the try block writes the archive's central
        // directory, so toByteArray only sees a complete zip after the block.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int picture = 1; picture <= 2; picture++) {
                zip.putNextEntry(new ZipEntry(id + "/" + picture + ".png"));
                // Each entry's content ends in its picture number, so the two pictures' bytes
                // differ.
                zip.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) picture});
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Registers a pack whose icon and two stickers point at files under the stub host, priced at
     * gold coins. The returned id is the server's, and the zip served at the pack's downloadUrl is
     * built from it.
     */
    private static long addPack(String name, int gold) throws Exception {
        JsonArray stickers = new JsonArray();
        for (int picture = 1; picture <= 2; picture++) {
            String url = StubServer.host() + "/upload/files/" + name + picture + ".png";
            stickers.add(o("icon", url, "image", url));
        }
        JsonObject pack = o("name", name, "icon", StubServer.host() + "/upload/files/" + name + ".png", "gold", gold,
                "content", name + " stickers", "maps", stickers);
        // The zip's folder needs the id, so the zip is made and its url set only after the pack
        // has been added.
        long id = SocialEndpoints.get().addFacePack(pack);
        pack.addProperty("downloadUrl", WebEndpoints.get().addFile(name + ".zip", zip(id)));
        return id;
    }

    /** The list's row of this pack, scrolled into sight. */
    private static View row(final RecyclerView list, final String name) throws Exception {
        // A one-slot array carries the found row out of the anonymous Callable, which can only
        // capture final locals.
        final View[] row = new View[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each position is scrolled to and the main looper idled so the RecyclerView binds
                // it. findViewHolderForAdapterPosition gives null for rows not laid out, and those
                // are passed over. The check returns false while no bound row shows the name, for
                // example while the list is still loading.
                for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                    list.scrollToPosition(position);
                    shadowOf(Looper.getMainLooper()).idle();
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                    TextView face = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.face_name);
                    if (face != null && name.equals(face.getText().toString())) {
                        row[0] = holder.itemView;
                        return true;
                    }
                }
                return false;
            }
        });
        return row[0];
    }

    private static void awaitText(final Activity screen, final int id, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = (TextView) screen.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    /**
     * Taps the positive button of the newest dialog, which must be a MaterialDialog; any other
     * kind fails the cast.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Positions include the list's head row at 0 (see the count check in the test), so the first
     * pack is at 1.
     */
    private static String nameAt(ListView list, int position) {
        return ((FaceBean) list.getItemAtPosition(position)).name;
    }

    @Test
    public void packsAreBoughtWithCoinsDownloadedAndOrdered() throws Exception {
        StubServer.start();
        // The invite task's 100 gives Ann the 100 coins the test counts down from. Dogs at 30
        // leaves 70, which is short of Birds at 500, while Cats at 0 needs no coins.
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        addPack("Cats", 0);
        addPack("Dogs", 30);
        addPack("Birds", 500);
        AppFlow.signUp("Ben");
        // Ben's uid is read before his login is cleared. From then on getLoginAccount returns Ann,
        // who looks up Ben's invite code by that uid and redeems it.
        long ben = AccountManager.getInstance().getLoginAccount().getUid();
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Ann");
        // Robolectric starts no services: FileDownloader's own (in-process) one is started here.
        AppFlow.startDownloader();
        Account ann = AccountManager.getInstance().getLoginAccount();
        SocialTestSupport.Result<UserInfoBean> info = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserInfo(ann, false, ben, info);
        SocialTestSupport.Result<Boolean> used = new SocialTestSupport.Result<>();
        ShopController.getInstance().useInviteCode(ann, info.get().code, used);
        // The redemption's result is taken before any tap, so the coins are in place when prices
        // are checked.
        used.get();

        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_stickers).performClick();
        final FaceCenterActivity center = next(FaceCenterActivity.class);
        final RecyclerView packs = (RecyclerView) center.findViewById(R.id.face_list);

        // Dogs, for 30 of Ann's 100 coins, from its page.
        row(packs, "Dogs").performClick();
        FaceDetailActivity dogs = next(FaceDetailActivity.class);
        awaitText(dogs, R.id.face_name, "Dogs");
        assertEquals("pet_text_1349 30", ((TextView) dogs.findViewById(R.id.costs)).getText().toString());
        dogs.findViewById(R.id.download_button).performClick();
        // A paid download asks for confirmation first. The button then reads pet_text_946 once the
        // download is done.
        confirm();
        awaitText(dogs, R.id.download_button, dogs.getString(R.string.pet_text_946));

        // Birds cost more than the 70 coins left: the server refuses.
        Thread.sleep(700);
        // This time Birds is bought straight from its list row. Its 500 exceeds the 70 coins left
        // after Dogs, so the server's refusal text comes back as a toast.
        row(packs, "Birds").findViewById(R.id.download_button).performClick();
        confirm();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "not enough coins".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Cats are free.
        Thread.sleep(700);
        // Cats costs 0, so no dialog is confirmed. The row is found again on every check rather
        // than kept.
        row(packs, "Cats").findViewById(R.id.download_button).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return center.getString(R.string.pet_text_946).equals(
                        ((TextView) row(packs, "Cats").findViewById(R.id.download_button)).getText().toString());
            }
        });

        // My stickers, newest first; Dogs moved to the top is the order the server keeps.
        ((TitleBar) center.findViewById(R.id.titleBar)).getRightView().performClick();
        final FaceManageActivity manage = next(FaceManageActivity.class);
        final ListView mine = (ListView) manage.findViewById(R.id.face_sort_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.getCount() == 4; // head, two packs, foot
            }
        });
        assertEquals("Cats", nameAt(mine, 1));
        assertEquals("Dogs", nameAt(mine, 2));
        TextView sort = ((TitleBar) manage.findViewById(R.id.titleBar)).getRightView();
        sort.performClick();
        // drop(0, 1) is made between two taps on the title's right view. Afterwards the bought
        // list must read Dogs then Cats, the reverse of the order checked just above.
        manage.drop(0, 1);
        sort.performClick();

        Thread.sleep(700);
        // The last child is the list's foot, whose tap opens the bought list.
        mine.getChildAt(mine.getChildCount() - 1).performClick();
        FaceBuyListActivity bought = next(FaceBuyListActivity.class);
        RecyclerView boughtList = (RecyclerView) bought.findViewById(R.id.face_list);
        // row is used only to wait until Dogs is bound. The checks after it read positions 0 and 1
        // directly, which assumes both rows are laid out.
        row(boughtList, "Dogs");
        assertEquals("Dogs", ((TextView) boughtList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.face_name)).getText().toString());
        assertEquals("Cats", ((TextView) boughtList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.face_name)).getText().toString());
    }
}
