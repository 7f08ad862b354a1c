/*
 * Shows one location, passed in by another screen, inside one of two map fragments. A caller uses
 * launch to put a LocationBean into the intent. onCreate reads it back and closes the screen if it
 * is absent. Otherwise it builds an arguments bundle and hands it to whichever fragment the map
 * check picks for the last stored device position, or for 0.0, 0.0 when none is stored.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.location.utils.BaseMapUtils;
import callara.client.android.petstar.ui.location.utils.MapType;

public class ShowLocationActivity extends PetstarActivity {

    private Bundle mBundle;
    private Fragment mFragment;

    /**
     * These stay at 0.0 when the location store holds no last position, so the map check then runs
     * with 0.0, 0.0.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    private LocationBean mLocationBean;

    private ShowLocationAMapFragment mAmapFragment;
    private ShowLocationGMapFragment mGmapFragment;

    /**
     * Does nothing when activity is null; the bean travels as a Serializable extra under
     * "location", the key onCreate reads.
     */
    public static void launch(Activity activity, LocationBean location) {
        if (activity != null) {
            activity.startActivity(new Intent(activity,ShowLocationActivity.class)
                    .putExtra("location", location));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationBean = (LocationBean) getIntent().getSerializableExtra("location");
        // The else branch keeps the module, layout and fragments from being set up without a
        // location.
        if(mLocationBean == null){
            finish();
        }else {
            registerModule(LocationModule.class);

            setContentView(R.layout.activity_show_location);

            init();
        }
    }

    private void init() {

        mBundle = new Bundle();
        // The fragments receive the bean under the same "location" key the intent used.
        mBundle.putSerializable("location", mLocationBean);

        initFragment();
    }

    private void initFragment() {

        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null) {
            latitude = clientLatLng.latitude;
            longitude = clientLatLng.longitude;
        }

        // 判断地图是否可用
        boolean mapAvailable = BaseMapUtils.getInstance().getAvailableMap(getContext(), latitude,
                longitude) == MapType.MAP_AMAP;

        // Only a MAP_AMAP result selects the AMap fragment; every other result falls to the GMap
        // fragment.
        if (mapAvailable) {
            mAmapFragment = ShowLocationAMapFragment.newInstance();
            mAmapFragment.setArguments(mBundle);

            mFragment = mAmapFragment;
            // commitAllowingStateLoss lets the replace run even after state was saved, though the
            // transaction may then be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mAmapFragment)
                    .commitAllowingStateLoss();

        } else {
            mGmapFragment = ShowLocationGMapFragment.newInstance();
            mGmapFragment.setArguments(mBundle);

            mFragment = mGmapFragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.content_view, mGmapFragment)
                    .commitAllowingStateLoss();
        }

    }
}
