/*
 * Places a marker for each pet from the arguments, which must hold the pet list since it is read
 * without a null check. One history request per pet can place the first marker from the track's
 * last point; socket events then place or move markers. Both paths go through showPet and share
 * mMarkers, so the first position to arrive creates a pet's marker and later ones move it, and the
 * camera pans to whichever pet moved last.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.AmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * Where the pets (the "pets" argument) are: one marker each at its latest position, first the
 * last point of today's track, then each position its collar reports through the socket.
 */
public class HardwareLocationAMapFragment extends PetstarFragment {
    private List<PetBean> mPets;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Pet id to its marker; ids not found in mPets never get one.
     */
    private final Map<Long, Marker> mMarkers = new HashMap<>();

    public static HardwareLocationAMapFragment newInstance() {
        return new HardwareLocationAMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_amap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPets = (List<PetBean>) getArguments().getSerializable(HardwareLocationActivity.PETS);
        mMapView = new AmapUtils(getActivity(), savedInstanceState, R.id.location_mapview).getMapView();
        mAMap = mMapView.getMap();
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        // One request per pet; the answers may come back in any order.
        for (final PetBean pet : mPets) {
            HardwareController.getInstance().getPetLocationList(getLoginAccount(), pet.id, System.currentTimeMillis(),
                    new Listener<LocationsBean>() {
                        @Override
                        public void onNext(Controller controller, LocationsBean result) {
                            List<TrackLocationBean> track = result.getTrackLocationList();
                            // An empty track places nothing, and a marker already made from a
                            // socket position is not pulled back to the older track point.
                            if (!track.isEmpty() && !mMarkers.containsKey(pet.id)) {
                                showPet(pet.id, track.get(track.size() - 1).getLatLng());
                            }
                        }
                    });
        }
    }

    /**
     * Creates the pet's marker with its name or moves the existing one, then pans without changing
     * the zoom; for an id outside mPets no marker is made but the camera still pans.
     */
    private void showPet(long petId, LatLng latLng) {
        if (mAMap == null) {
            return;
        }
        Marker marker = mMarkers.get(petId);
        if (marker == null) {
            for (PetBean pet : mPets) {
                if (pet.id == petId) {
                    mMarkers.put(petId, mAMap.addMarker(new MarkerOptions().position(latLng).title(pet.name)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_bg_blue))));
                }
            }
        } else {
            marker.setPosition(latLng);
        }
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SocketLocationUpdateEvent event) {
        // Every pet's events are taken; showPet decides which pets get a marker.
        showPet(event.petLocationBean.petId, new LatLng(event.petLocationBean.getLat(), event.petLocationBean.getLng()));
    }

    /**
     * Back has nothing of its own to close here.
     */
    public void onBackPressed() {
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
    public void onDestroyView() {
        // Unregistered before the map is destroyed so no socket event reaches it afterwards.
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        mMapView.onDestroy();
        super.onDestroyView();
    }
}
