/*
 * Shows the logged-in account's profile and a set of rows that all share one click listener, which
 * switches on the view id to open the matching screen. onViewCreated binds that listener to every
 * id in ROW_IDS and a separate one to the logout row. onResume refreshes the nickname and avatar
 * from getLoginAccount each time the fragment resumes. Every launch uses getActivity() and, for
 * some rows, the login account, both read at tap time.
 */
package callara.client.android.petstar.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;
import callara.client.android.petstar.ui.hardware.bowl.BowlMainActivity;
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
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.UriUtils;

/**
 * The "me" tab: the logged-in account's avatar and nickname, which lead to its own space, a row
 * for each of its screens and the services, and logging out, which ends the session on the
 * server and then the app's logged-in state (back to the start screen).
 */
public class MeFragment extends PetstarFragment {

    /**
     * Each id here must exist in fragment_main_me, because onViewCreated calls setOnClickListener
     * on findViewById for it with no null check. Each id also needs a case in mRowClickListener,
     * or a tap on it does nothing; adding a row takes both steps.
     */
    private static final int[] ROW_IDS = {R.id.me_head_layout, R.id.me_pets, R.id.me_posts, R.id.me_gifts, R.id.me_coins,
            R.id.me_stickers, R.id.me_themes, R.id.me_messages, R.id.me_adopt, R.id.me_mate, R.id.me_help_publish,
            R.id.me_help, R.id.me_city_shop, R.id.me_games, R.id.me_apps, R.id.me_age_convert, R.id.me_tally, R.id.me_settings,
            R.id.me_favorites, R.id.me_hardware, R.id.me_bowl};

    private SimpleDraweeView mAvatarView;
    private TextView mNickNameView;

    /**
     * Shared by every row in ROW_IDS. The switch on v.getId() picks the screen, and an id without
     * a case falls through and is ignored.
     */
    private final OnClickListener mRowClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.me_head_layout:
                    // Opens the space of the logged-in account's own uid, with null as the last
                    // argument.
                    UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), null);
                    break;
                case R.id.me_pets:
                    MyPetListActivity.launch(getActivity());
                    break;
                case R.id.me_posts:
                    MyPosterListActivity.launch(getActivity());
                    break;
                case R.id.me_gifts:
                    MyGiftActivity.launch(getActivity());
                    break;
                case R.id.me_coins:
                    CoinAccountActivity.launch(getActivity());
                    break;
                case R.id.me_stickers:
                    FaceCenterActivity.launch(getActivity());
                    break;
                case R.id.me_themes:
                    ThemeListActivity.launch(getActivity());
                    break;
                case R.id.me_messages:
                    MessageChatsActivity.launch(getActivity());
                    break;
                case R.id.me_adopt:
                    AdoptPetActivity.launch(getActivity());
                    break;
                case R.id.me_mate:
                    MatePetActivity.launch(getActivity());
                    break;
                case R.id.me_help_publish:
                    ExpertHelpPublishActivity.launch(getActivity());
                    break;
                case R.id.me_help:
                    ExpertHelpActivity.launch(getActivity());
                    break;
                case R.id.me_city_shop:
                    ShopMainActivity.launch(getActivity());
                    break;
                case R.id.me_games:
                    GameActivity.launch(getActivity());
                    break;
                case R.id.me_apps:
                    AppActivity.launch(getActivity());
                    break;
                case R.id.me_age_convert:
                    AgeConvertActivity.launch(getActivity());
                    break;
                case R.id.me_tally:
                    TallyMainActivity.launch(getActivity());
                    break;
                case R.id.me_settings:
                    SettingActivity.launch(getActivity());
                    break;
                case R.id.me_favorites:
                    MyFavoriteListActivity.launch(getActivity());
                    break;
                // The devices serve a pet: without one, adding it comes first and then leads on to them.
                case R.id.me_hardware:
                    // getPets() is read at tap time, so once a pet has been added, the next tap
                    // goes straight to the device screen.
                    if (getLoginAccount().getPets().size() > 0) {
                        HardwareMainActivity.launch(getActivity());
                    } else {
                        AddPetActivity.launchToHardware(getActivity());
                    }
                    break;
                case R.id.me_bowl:
                    // Same rule as the hardware row: with no pet, adding one leads on to the bowl
                    // screen.
                    if (getLoginAccount().getPets().size() > 0) {
                        BowlMainActivity.launch(getActivity());
                    } else {
                        AddPetActivity.launchToBowl(getActivity());
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setRightViewIsGone();
        // As a main tab the bar shows only its title.
        titleBar.setTitleView(PetStringUtil.getString(R.string.main_tab_me));
        mAvatarView = (SimpleDraweeView) view.findViewById(R.id.profile_image);
        mNickNameView = (TextView) view.findViewById(R.id.nickname_text);
        for (int id : ROW_IDS) {
            view.findViewById(id).setOnClickListener(mRowClickListener);
        }
        // Logout is not in ROW_IDS and has its own listener.
        view.findViewById(R.id.logout_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The server logout is sent with a null listener, so its outcome is not waited
                // for. The local logout that follows runs whether or not that request succeeds.
                UserController.getInstance().logout(getLoginAccount(), null);
                BaseApplication.app.logout(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account may have changed its profile on another screen.
        Account account = getLoginAccount();
        // The display name is shown rather than a raw field. The avatar string goes through
        // UriUtils.parseUri before Fresco's setImageURI loads it.
        mNickNameView.setText(account.getDisplayName());
        mAvatarView.setImageURI(UriUtils.parseUri(account.getAvatar()));
    }
}
