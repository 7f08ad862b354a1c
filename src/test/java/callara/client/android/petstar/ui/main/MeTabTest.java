/*
 * Checks each row of the me tab for a freshly signed-up user: every row is clicked in turn, and it
 * must start its matching screen, which is then finished before the next click. The rows array and
 * the screens array are parallel, so rows[i] must open screens[i]. The hardware and bowl rows, the
 * last two, both expect AddPetActivity, because the new user has no pet yet.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.AppFlow;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.MyFavoriteListActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.person.me.MyPosterListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.app.AppActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;

import static org.junit.Assert.assertFalse;

/** The me tab: its head and each row open their screen, which starts (the devices' rows ask a user with no pet for one first). */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class)
public class MeTabTest {

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        // A new account signs up, so it has no pets, posts or favorites. That is what makes the
        // device rows land on the add-pet screen.
        MainActivity main = AppFlow.signUp("Rex");
        View me = AppFlow.tab(main, MainActivity.TAB_ME).getView();
        // These 21 ids line up with the 21 classes in screens. A row added here needs its screen
        // at the same index. Otherwise the pairs shift, or screens[i] throws
        // ArrayIndexOutOfBoundsException when screens is the shorter array.
        int[] rows = {R.id.me_head_layout, R.id.me_pets, R.id.me_posts, R.id.me_gifts, R.id.me_coins, R.id.me_stickers,
                R.id.me_themes, R.id.me_messages, R.id.me_adopt, R.id.me_mate, R.id.me_help_publish, R.id.me_help, R.id.me_city_shop,
                R.id.me_games, R.id.me_apps, R.id.me_age_convert, R.id.me_tally, R.id.me_settings, R.id.me_favorites, R.id.me_hardware, R.id.me_bowl};
        Class<?>[] screens = {UserSpaceActivity.class, MyPetListActivity.class, MyPosterListActivity.class, MyGiftActivity.class,
                CoinAccountActivity.class, FaceCenterActivity.class, ThemeListActivity.class, MessageChatsActivity.class,
                AdoptPetActivity.class, MatePetActivity.class, ExpertHelpPublishActivity.class, ExpertHelpActivity.class, ShopMainActivity.class,
                GameActivity.class, AppActivity.class, AgeConvertActivity.class, TallyMainActivity.class, SettingActivity.class,
                MyFavoriteListActivity.class, AddPetActivity.class, AddPetActivity.class};
        // Every round clicks one row and expects exactly one new screen of the paired class.
        for (int i = 0; i < rows.length; i++) {
            Thread.sleep(700); // past the rows' fast-click guard
            me.findViewById(rows[i]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = AppFlow.next((Class<Activity>) screens[i]);
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            // The screen is finished here so that the 21 screens started in this loop do not stay
            // open behind one another.
            screen.finish();
        }
    }
}
