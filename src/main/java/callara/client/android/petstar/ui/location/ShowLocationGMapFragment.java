/*
 * Shows one LocationBean on a Google map, with a marker and its address, and opens route
 * navigation to it. onViewCreated reads the "location" argument into mLocationBean, which the
 * address text, the navigation button and the map callback all use. GoogleMapUtils supplies the
 * MapView. This fragment forwards resume, pause, save and destroy to that MapView, because a
 * MapView only works when its host passes those calls on.
 */
package callara.client.android.petstar.ui.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.petstar.ui.location.utils.GoogleMapUtils;

/**
 * Shows the "location" argument, and navigates there with a map app, on a Google map with a marker and its address.
 */
public class ShowLocationGMapFragment extends PetstarFragment {

    /**
     * Holds the address, lat and lng. It is set in onViewCreated before any listener or map
     * callback that reads it can run.
     */
    private LocationBean mLocationBean;
    /**
     * Owned by GoogleMapUtils and only borrowed here. It is null until onViewCreated runs, which
     * is why the save and destroy callbacks check it.
     */
    private MapView mMapView;

    /**
     * The instance has no arguments. The caller must set a Bundle holding a serializable
     * LocationBean under "location" before the view is created, because onViewCreated casts and
     * reads it without checks.
     */
    public static ShowLocationGMapFragment newInstance() {
        return new ShowLocationGMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_location_gmap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing Bundle or key fails here, since the bean's fields are read on the next line.
        mLocationBean = (LocationBean) getArguments().getSerializable("location");
        ((TextView) view.findViewById(R.id.address)).setText(mLocationBean.address);
        // from where the phone last was to the place
        view.findViewById(R.id.navigation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Navigation starts from the last location ClientLocationStore recorded and ends
                // at this fragment's bean.
                NavigationUtils.navigation(getActivity(), ClientLocationStore.getInstance().getLastClientLocation(), mLocationBean);
            }
        });

        // savedInstanceState is passed on so the map view can restore what onSaveInstanceState
        // stored in it.
        final GoogleMapUtils mapUtils = new GoogleMapUtils(getActivity(), savedInstanceState, R.id.location_mapview);
        mMapView = mapUtils.getMapView();
        // Runs after the utils' own callback, so the map is set up when the marker is added.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapUtils.addMarker(mLocationBean.address, mLocationBean.lat, mLocationBean.lng,
                        BitmapDescriptorFactory.defaultMarker());
                // The camera centres on the same point as the marker at zoom 16. moveCamera jumps
                // there without animating, so the map opens already on the place.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mLocationBean.lat, mLocationBean.lng), 16));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            // The map writes into the fragment's own outState, so it comes back as the
            // savedInstanceState handed to GoogleMapUtils after recreation.
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
