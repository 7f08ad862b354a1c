/*
 * Tests gift sending through the app's screens and through GiftController directly. Each test gets
 * a fresh stub server with its own gifts and an invite task that pays 100 coins. Users earn coins
 * by redeeming another user's invite code, so every sender starts with 100 coins and no diamonds.
 * Helpers look up codes, redeem them, set avatars, add gifts and send them. The UI tests poll with
 * await, since screens fill in from server replies. The last test checks the server's own
 * accounting of prices and refusals.
 */
package callara.client.android.petstar.ui.gift;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.main.ShowFlow;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.SocialEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.SocialEndpoints.o;

/**
 * Gifts: sending one to another user, from his share in the feed, within the sender's coins and
 * diamonds, the charm rank it counts in, and the receiver's own gifts, fans and received gifts
 * from the me tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class GiftsTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitText(final View root, final int id, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    /**
     * Asks for at least count children, so a header or rows that arrive later do not fail the
     * wait.
     */
    private static void awaitChildren(final RecyclerView list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() >= count;
            }
        });
    }

    /** The invite code of this user, which brings the one who uses it the invite task's coins. */
    private static String inviteCode(Account account, long uid) throws Exception {
        // Reads uid's profile as account sees it and takes its code field.
        SocialTestSupport.Result<UserInfoBean> info = new SocialTestSupport.Result<>();
        UserController.getInstance().getUserInfo(account, false, uid, info);
        return info.get().code;
    }

    private static void earnCoins(Account account, String code) throws Exception {
        SocialTestSupport.Result<Boolean> used = new SocialTestSupport.Result<>();
        ShopController.getInstance().useInviteCode(account, code, used);
        used.get();
    }

    private static void setAvatar(Account account, String name) throws Exception {
        SocialTestSupport.Result<Boolean> avatar = new SocialTestSupport.Result<>();
        UserController.getInstance().updateAvatar(account, null, StubServer.host() + "/upload/files/" + name + ".png", avatar);
        avatar.get();
    }

    /**
     * consumeType picks the currency: here 2 is paid in coins and 3 in diamonds, as the refusals
     * in the last test show. consumeCount is the unit price, and charm is what each gift adds to
     * the receiver's charm.
     */
    private static long gift(String name, int consumeType, int consumeCount, int charm) {
        return SocialEndpoints.get().addGift(o("giftName", name, "icon", StubServer.host() + "/upload/files/" + name + ".png",
                "consumeType", consumeType, "consumeCount", consumeCount, "charmValue", charm));
    }

    /**
     * The result is taken before returning, so later steps see the balances after the send.
     */
    private static void send(Account account, long to, long giftId, int count) throws Exception {
        SocialTestSupport.Result<GiftSendBean> sent = new SocialTestSupport.Result<>();
        GiftController.getInstance().sendGift(account, to, count, giftId, sent);
        sent.get();
    }

    /** The list's cell showing this name in the given view (the gift list holds every gift on offer). */
    private static View cell(final RecyclerView list, final int id, final String name) throws Exception {
        // A one-slot array carries the cell out of the Callable. Each position is scrolled to and
        // the looper idled so its holder is bound. Unbound positions give a null holder and are
        // skipped, and id picks which text view is matched.
        final View[] cell = new View[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                    list.scrollToPosition(position);
                    shadowOf(Looper.getMainLooper()).idle();
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                    TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(id);
                    if (text != null && name.equals(text.getText().toString())) {
                        cell[0] = holder.itemView;
                        return true;
                    }
                }
                return false;
            }
        });
        return cell[0];
    }

    /** Taps the gift's cell and returns the send window it opens. */
    private static View openSendWindow(RecyclerView list, String gift) throws Exception {
        // The cell is found first, and 700 ms pass before the tap. The popup read back is the
        // application's latest, so each call returns the window its own tap opened.
        View cell = cell(list, R.id.gift_name, gift);
        Thread.sleep(700);
        cell.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void aGiftIsSentWithinTheSendersBalance() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        // Rose costs 10 coins and adds 5 charm; Ring costs 2 diamonds and adds 50.
        gift("Rose", 2, 10, 5);
        gift("Ring", 3, 2, 50);
        AppFlow.signUp("Ben");
        setAvatar(AccountManager.getInstance().getLoginAccount(), "ben");
        long ben = AccountManager.getInstance().getLoginAccount().getUid();
        // Ben publishes a share so that his row appears in Ann's show feed, where its gift button
        // starts the send screen.
        ShowFlow.publish(AccountManager.getInstance().getLoginAccount(), "Ben's roses");
        AccountManager.getInstance().clearLoginAccount();
        MainActivity main = AppFlow.signUp("Ann");
        Account ann = AccountManager.getInstance().getLoginAccount();
        // Ann redeems Ben's code, leaving her with 100 coins and 0 diamonds, as the screen shows
        // before any send.
        earnCoins(ann, inviteCode(ann, ben));
        setAvatar(ann, "ann");

        // The gift button of Ben's share in the show tab's feed.
        ShowFlow.rowOf(main, ben).findViewById(R.id.gift_text).performClick();
        final GiftSendActivity send = next(GiftSendActivity.class);
        final View screen = send.getWindow().getDecorView();
        awaitText(screen, R.id.gold_value, "100");
        assertEquals("0", text(screen, R.id.diamond_value));
        RecyclerView gifts = (RecyclerView) send.findViewById(R.id.gift_info_list);

        // A ring costs diamonds Ann has not got: the screen offers to buy some and sends nothing.
        View window = openSendWindow(gifts, "Ring");
        Thread.sleep(700);
        // Ann has 0 diamonds against the ring's 2, so the tap raises a dialog instead of sending.
        window.findViewById(R.id.send_gift).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(send.getString(R.string.pet_text_2084), dialog.getTitleView().getText().toString());
        dialog.dismiss();

        // Three roses cost 30 of her 100 coins.
        window = openSendWindow(gifts, "Rose");
        ((TextView) window.findViewById(R.id.gift_num)).setText("3");
        // The count 3 was typed into the window's number field: 3 × 10 = 30 coins, which leaves
        // 70, after which the success toast shows.
        Thread.sleep(700);
        window.findViewById(R.id.send_gift).performClick();
        awaitText(screen, R.id.gold_value, "70");
        assertEquals(send.getString(R.string.pet_text_2100), ShadowToast.getTextOfLatestToast());

        // The rank of charm counts the roses Ben got (among whoever else got gifts this month).
        ((TitleBar) send.findViewById(R.id.titleBar)).getRightView().performClick();
        GiftRankActivity rank = next(GiftRankActivity.class);
        final View charmRank = rank.getSupportFragmentManager().getFragments().get(0).getView();
        final RecyclerView ranks = (RecyclerView) charmRank.findViewById(R.id.recycler_view);
        // Ben's charm is 3 × 5 = 15. He may hold any of the three top places or sit in the list
        // below, depending on who else got gifts this month, so all of them are scanned. The list
        // scan starts at child 1, leaving child 0 out.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int[][] head = {{R.id.first_user_name, R.id.first_value}, {R.id.second_user_name, R.id.second_value},
                        {R.id.third_user_name, R.id.third_value}};
                for (int[] place : head) {
                    if ("Ben".equals(text(charmRank, place[0])) && "15".equals(text(charmRank, place[1]))) {
                        return true;
                    }
                }
                for (int i = 1; i < ranks.getChildCount(); i++) {
                    if ("Ben".equals(text(ranks.getChildAt(i), R.id.name)) && "15".equals(text(ranks.getChildAt(i), R.id.value))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void myGiftsShowWhatOthersSentAndWho() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        // Rose costs 10 coins and gives 5 charm; Bone costs 20 coins and gives 8 charm.
        long rose = gift("Rose", 2, 10, 5);
        long bone = gift("Bone", 2, 20, 8);
        MainActivity main = AppFlow.signUp("Ben");
        Account ben = AccountManager.getInstance().getLoginAccount();
        setAvatar(ben, "ben");
        // This is Ben's own code, which both senders redeem for 100 coins each.
        String code = inviteCode(ben, ben.getUid());

        // two other phones send Ben gifts
        AccountManager.getInstance().clearLoginAccount();
        // Ann and Cat register through the controller only. Ben alone uses the screens, and his
        // login is restored before the me tab is opened.
        Account ann = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        SocialTestSupport.Result<Boolean> named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(ann, "Ann", named);
        named.get();
        setAvatar(ann, "ann");
        earnCoins(ann, code);
        // Ann spends 3 × 10 + 20 = 50 coins, and her charm for Ben comes to 3 × 5 + 8 = 23.
        send(ann, ben.getUid(), rose, 3);
        send(ann, ben.getUid(), bone, 1);
        AccountManager.getInstance().clearLoginAccount();
        Account cat = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        named = new SocialTestSupport.Result<>();
        UserController.getInstance().updateNickName(cat, "Cat", named);
        named.get();
        setAvatar(cat, "cat");
        earnCoins(cat, code);
        // Cat's single rose, 10 coins and 5 charm, is the newest gift Ben gets.
        send(cat, ben.getUid(), rose, 1);
        AccountManager.getInstance().saveLoginAccount(ben);

        AppFlow.tab(main, MainActivity.TAB_ME).getView().findViewById(R.id.me_gifts).performClick();
        MyGiftActivity mine = next(MyGiftActivity.class);
        RecyclerView gifts = (RecyclerView) mine.findViewById(R.id.gift_list);
        awaitChildren(gifts, 3);
        View head = gifts.getChildAt(0);
        // Ben got 3 + 1 roses and 1 bone: 5 gifts, and 4 × 5 + 8 = 28 charm.
        awaitText(head, R.id.gift_count, "pet_text_2071 5");
        assertEquals("pet_text_2121 28", text(head, R.id.charm_value));
        assertEquals("Rose", text(gifts.getChildAt(1), R.id.gift_name));
        // There are 4 roses in all: 3 from Ann and 1 from Cat.
        assertEquals("pet_text_2082 4", text(gifts.getChildAt(1), R.id.gift_num));
        assertEquals("Bone", text(gifts.getChildAt(2), R.id.gift_name));

        head.findViewById(R.id.fans_user_layout).performClick();
        GiftFansActivity fans = next(GiftFansActivity.class);
        RecyclerView fanList = (RecyclerView) fans.findViewById(R.id.gift_fans_rank_list);
        awaitChildren(fanList, 2);
        // Fans are ordered by the charm they gave: Ann's 23 ahead of Cat's 5.
        assertEquals("Ann", text(fanList.getChildAt(0), R.id.name));
        assertEquals("23", text(fanList.getChildAt(0), R.id.value));
        assertEquals("Cat", text(fanList.getChildAt(1), R.id.name));

        ((TitleBar) fans.findViewById(R.id.titleBar)).getRightView().performClick();
        GiftReceiveActivity received = next(GiftReceiveActivity.class);
        RecyclerView receiveList = (RecyclerView) received.findViewById(R.id.gift_receive_list);
        awaitChildren(receiveList, 3);
        // Received gifts run newest first: Cat's rose, then Ann's bone, which she sent after her
        // roses.
        assertEquals("Cat", text(receiveList.getChildAt(0), R.id.user_name));
        assertEquals("Rose", text(receiveList.getChildAt(0), R.id.name));
        assertEquals("Bone", text(receiveList.getChildAt(1), R.id.name));
    }

    @Test
    public void theServerTakesAGiftsPriceAndRefusesOneBeyondTheBalance() throws Exception {
        StubServer.start();
        PetServicesEndpoints.get().addTask(PetServicesEndpoints.TASK_INVITE_CODE, "Invite code", 1, 100);
        // Rose now costs 40 coins. Two of them take 80 of Ann's 100, so a third is beyond the 20
        // left.
        long rose = gift("Rose", 2, 40, 5);
        long ring = gift("Ring", 3, 2, 50);
        AccountManager.getInstance().clearLoginAccount();
        Account ben = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        String code = inviteCode(ben, ben.getUid());
        AccountManager.getInstance().clearLoginAccount();
        Account ann = SocialTestSupport.register(AppFlow.newMobile(), AppFlow.PASSWORD);
        earnCoins(ann, code);

        send(ann, ben.getUid(), rose, 2);
        SocialTestSupport.Result<GiftSendBean> tooDear = new SocialTestSupport.Result<>();
        GiftController.getInstance().sendGift(ann, ben.getUid(), 1, rose, tooDear);
        // await rather than get is used for the calls expected to fail, and the server's refusal
        // text is read from the error's detail.
        assertEquals("not enough coins", tooDear.await().error.getDetail());
        SocialTestSupport.Result<GiftSendBean> noDiamonds = new SocialTestSupport.Result<>();
        // The ring is priced in diamonds, of which Ann has none, so it is refused whatever her
        // coins.
        GiftController.getInstance().sendGift(ann, ben.getUid(), 1, ring, noDiamonds);
        assertEquals("not enough diamonds", noDiamonds.await().error.getDetail());

        SocialTestSupport.Result<UserWalletInfo> wallet = new SocialTestSupport.Result<>();
        UserController.getInstance().getWalletInfo(ann, wallet);
        // The refused sends charged nothing: 100 − 2 × 40 = 20.
        assertEquals(20, wallet.get().coin);
    }
}
