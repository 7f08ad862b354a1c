/*
 * Shows the collar home screen: onCreate wires the title bar and the four entries, and the pet
 * lists are filled by loadPets, run from onCheckData and again after a bind succeeds. Each answer
 * splits the server's pets into mAllPets and mBoundPets, then showPets shows or hides the entries
 * and puts a new track fragment with the bound pets in place, or removes the old one. Entries hand
 * over copies of the lists, and every activity result is also passed on to the track fragment.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The smart collar (贝贝) home: the tracks of the pets wearing a collar (HardwareTrackAMapFragment)
 * with the entries to their locations, the walk, their health and binding a collar. Without any
 * bound pet only the binding entry is shown. Its title bar leads to the collar's notice settings.
 */
public class HardwareMainActivity extends PetstarActivity {
    /**
     * Every result is also handed to the track fragment, so this code must stay apart from the
     * request codes that fragment uses through this activity.
     */
    private static final int REQUEST_BIND = 8213;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareMainActivity.class));
        }
    }

    /**
     * Every pet the server lists, offered when binding a collar.
     */
    private final List<PetBean> mAllPets = new ArrayList<>();
    /**
     * The pets whose collar is not in status 3; these drive the entries and the track fragment.
     */
    private final List<PetBean> mBoundPets = new ArrayList<>();
    private Controller mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_main);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.me_hardware));
        titleBar.setRightView(R.drawable.selector_ic_setting);
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                HardwareSettingActivity.launch(getActivity());
            }
        });
        findViewById(R.id.location_entry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A copy is passed, so a later reload does not change the list the opened screen
                // got.
                HardwareLocationActivity.launch(getActivity(), new ArrayList<>(mBoundPets));
            }
        });
        findViewById(R.id.walk_entry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                HardwareWalkActivity.launch(getActivity(), new ArrayList<>(mBoundPets));
            }
        });
        findViewById(R.id.health_entry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PetHealthActivity.launch(getActivity(), new ArrayList<>(mBoundPets));
            }
        });
        findViewById(R.id.bind_entry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                PetListBean petListBean = new PetListBean();
                // All pets are offered, bound or not; the answer comes back under REQUEST_BIND.
                petListBean.pets = new ArrayList<>(mAllPets);
                HardwareChoosePetListActivity.launch(getActivity(), petListBean, REQUEST_BIND);
            }
        });
    }

    @Override
    protected void onCheckData() {
        super.onCheckData();
        // The lists are reloaded each time the base activity calls onCheckData.
        loadPets();
    }

    private void loadPets() {
        // A request still running is cancelled first, so only the latest answer fills the lists.
        cancelController(mController);
        mController = HardwareController.getInstance().getDevicePetList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(getString(R.string.data_requesting), true);
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                getDialogModule().dismissDialog();
                // Both lists are rebuilt from scratch, so pets gone from the answer disappear too.
                mAllPets.clear();
                mBoundPets.clear();
                for (PetBean pet : result.pets) {
                    mAllPets.add(pet);
                    // Status 3 is a collar that has been unbound.
                    if (pet.deviceInfo != null && pet.deviceInfo.onlineStatus != 3) {
                        mBoundPets.add(pet);
                    }
                }
                showPets();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void showPets() {
        // The three pet entries share one visibility: hidden while no pet is bound.
        int visibility = mBoundPets.isEmpty() ? View.GONE : View.VISIBLE;
        findViewById(R.id.location_entry).setVisibility(visibility);
        findViewById(R.id.walk_entry).setVisibility(visibility);
        findViewById(R.id.health_entry).setVisibility(visibility);
        if (!mBoundPets.isEmpty()) {
            // A fresh fragment per answer so it starts with the current pets;
            // commitAllowingStateLoss lets the swap go through even when the answer arrives after
            // the activity saved its state.
            HardwareTrackAMapFragment fragment = HardwareTrackAMapFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("pets", (Serializable) new ArrayList<>(mBoundPets));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.track_content, fragment).commitAllowingStateLoss();
        } else {
            // With no bound pet any earlier track fragment is taken away.
            Fragment track = getSupportFragmentManager().findFragmentById(R.id.track_content);
            if (track != null) {
                getSupportFragmentManager().beginTransaction().remove(track).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pets are reloaded only when the bind screen reports RESULT_OK.
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            loadPets();
        }
        // The track fragment starts the calendar through this activity: the picked day goes on to it.
        Fragment track = getSupportFragmentManager().findFragmentById(R.id.track_content);
        // Results are forwarded whatever their request code, REQUEST_BIND included.
        if (track != null) {
            track.onActivityResult(requestCode, resultCode, data);
        }
    }
}
