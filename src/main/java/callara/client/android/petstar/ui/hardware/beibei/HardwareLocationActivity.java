/*
 * Opens a screen that shows the given pets through a map fragment. Both launch methods put the pet
 * list into the intent. onCreate copies it into mAllPetList, or finishes if it is null or empty.
 * init then wraps that list in a Bundle that becomes the fragment's arguments, and the fragment
 * replaces content_view. Back presses go to the fragment first and are then handled normally.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HardwareLocationActivity extends PetstarActivity {

    private Bundle mBundle;

    public static final String PETS = "pets";

    private final List<PetBean> mAllPetList = new ArrayList<PetBean>();

    private HardwareLocationAMapFragment mAmapFragment;

    /**
     * A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added in that
     * case.
     */
    public static void launch(Context context, List<PetBean> pets) {
        if (context != null) {
            Intent intent = new Intent(context, HardwareLocationActivity.class);
            // The cast needs the list's actual class to be Serializable, as ArrayList is.
            intent.putExtra(PETS, (Serializable) pets);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void launch(Activity activity, List<PetBean> pets) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareLocationActivity.class).putExtra(PETS, (Serializable) pets));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_location_pet);
        List<PetBean> petList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
        if (petList == null || petList.isEmpty()) {
            finish();
        } else {
            mAllPetList.addAll(petList);
            init();
        }
    }

    private void init() {
        mBundle = new Bundle();
        // The bundle holds the same mAllPetList instance the activity filled from the intent.
        mBundle.putSerializable(PETS, (Serializable) mAllPetList);
        initFragment();
    }

    private void initFragment() {
        mAmapFragment = HardwareLocationAMapFragment.newInstance();
        mAmapFragment.setArguments(mBundle);
        // commitAllowingStateLoss lets the fragment be added even after state was saved, at the
        // risk of that transaction being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mAmapFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (mAmapFragment != null) {
            // The fragment's handling cannot stop the back press; super always runs afterwards and
            // closes the activity.
            mAmapFragment.onBackPressed();
        }
        super.onBackPressed();
    }

}
