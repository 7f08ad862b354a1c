package callara.client.android.petstar.ui.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.AmapUtils;

/**
 * Shows the "location" argument on an AMap with a marker and its address.
 */
public class ShowLocationAMapFragment extends PetstarFragment {

    private LocationBean mLocationBean;
    private MapView mMapView;

    public static ShowLocationAMapFragment newInstance() {
        return new ShowLocationAMapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_location_amap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLocationBean = (LocationBean) getArguments().getSerializable("location");
        ((TextView) view.findViewById(R.id.address)).setText(mLocationBean.address);

        AmapUtils amapUtils = new AmapUtils(getActivity(), savedInstanceState, R.id.location_mapview);
        mMapView = amapUtils.getMapView();
        amapUtils.addMarker(mLocationBean.address, mLocationBean.lat, mLocationBean.lng,
                BitmapDescriptorFactory.defaultMarker());
        amapUtils.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(mLocationBean.lat, mLocationBean.lng), 16));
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
