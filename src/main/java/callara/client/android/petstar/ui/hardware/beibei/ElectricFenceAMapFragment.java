/*
 * Shows a map for a walk in which the fence follows the phone. Pets and the chosen pet come in
 * through the arguments, and the settings pop-up drives the fence: switching it on calls
 * startFence, switching it off stops the walk and clears the circle. While the walk runs, each
 * phone position is sent as the fence of every listed pet and redrawn, while socket events move a
 * marker for the chosen pet only. The event bus registration made in onViewCreated and the map
 * view's lifecycle calls are paired with onResume, onPause and onDestroyView.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.store.local.sharepre.utils.HardwarePreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.hardware.beibei.view.FenceRadiusSelectLayout;
import callara.client.android.petstar.ui.location.utils.AmapUtils;
import callara.client.android.petstar.ui.publicview.FenceSettingPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import yourpet.client.android.corelibrary.EventBusUtil;

/**
 * The electric-fence walk: a map with the chosen pet's latest position (pushed through the socket)
 * and the fence, a circle of the chosen radius around the phone. Turning the fence on starts the
 * walk in HardwareManager; each new phone position moves the fence of the walked pets on the
 * server, which warns when a pet leaves it (DeviceOverFenceEvent).
 */
public class ElectricFenceAMapFragment extends PetstarFragment {
    private View mFragmentView;
    private AMap mAMap;
    private MapView mMapView;
    /**
     * Made from the first socket position of the chosen pet and moved after that; choosePet
     * removes it so the next pet's position gets a new marker with its own name.
     */
    private Marker mPetMarker;
    /**
     * At most one fence circle is on the map: drawFence always removes the old one first.
     */
    private Circle mFenceCircle;
    private FenceSettingPopWindow mFenceSettingPopWindow;
    /**
     * Filled once from the arguments; startFence sends the fence for all of these pets, not only
     * for mChoosePet.
     */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    private PetBean mChoosePet;
    /**
     * Begins at the first radius FenceRadiusSelectLayout offers and is changed from the pop-up;
     * startFence copies it, drawFence reads it at draw time.
     */
    private int mFenceRadius = FenceRadiusSelectLayout.RADII[0];

    public static ElectricFenceAMapFragment newInstance() {
        return new ElectricFenceAMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_electric_fence, container, false);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing list leaves mAllPetList empty, and startFence then sends an empty id list.
            List<PetBean> pets = (List<PetBean>) bundle.getSerializable(HardwareWalkActivity.PETS);
            if (pets != null) {
                mAllPetList.addAll(pets);
            }
            mChoosePet = (PetBean) bundle.getSerializable(HardwareWalkActivity.CHOOSE_PET);
        }
        mMapView = new AmapUtils(getActivity(), savedInstanceState, R.id.fence_mapview).getMapView();
        mAMap = mMapView.getMap();
        mFragmentView.findViewById(R.id.fence_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFenceSettingPop();
            }
        });
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        // Goes through choosePet so the argument pet is also stored as the last walk choice.
        if (mChoosePet != null) {
            choosePet(mChoosePet);
        }
    }

    /**
     * Switches the socket marker to pet and saves its id as the account's last walk pet; pet must
     * not be null since its id is read at once.
     */
    public void choosePet(PetBean pet) {
        mChoosePet = pet;
        HardwarePreferencesStore.saveLastChoiceWalkPet(getLoginAccount(), pet.id);
        if (mPetMarker != null) {
            mPetMarker.remove();
            mPetMarker = null;
        }
    }

    private void showFenceSettingPop() {
        // Created on first use and reused; the callback is set again on every show.
        if (mFenceSettingPopWindow == null) {
            mFenceSettingPopWindow = new FenceSettingPopWindow(getActivity());
        }
        mFenceSettingPopWindow.setmCallback(new FenceSettingPopWindow.FenceSettingCallback() {
            @Override
            public void onFenceCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startFence();
                } else {
                    HardwareManager.getInstance().stopWalk();
                    // A null location only removes the circle.
                    drawFence(null);
                }
            }

            @Override
            public void onFenceRadiusSelected(int position, int value) {
                mFenceRadius = value;
                // A new radius restarts a running walk at once; otherwise it just waits for the
                // next start.
                if (HardwareManager.getInstance().isWalkRunning()) {
                    startFence();
                }
            }

            @Override
            public void switchToBlueWalk(View v) {
                // The pop-up is closed and the walk stopped before the activity is told to switch
                // to MODE_BLUE_WALK.
                mFenceSettingPopWindow.dismiss();
                HardwareManager.getInstance().stopWalk();
                ((HardwareWalkActivity) getActivity()).setCurrentMode(HardwareWalkActivity.MODE_BLUE_WALK);
                ((HardwareWalkActivity) getActivity()).switchToFragment();
            }

            @Override
            public void onPopDismiss() {
            }
        });
        // The pop-up opens with its switch matching whether a walk runs and with the radius in
        // use.
        mFenceSettingPopWindow.show(getRootView(), HardwareManager.getInstance().isWalkRunning(), mFenceRadius);
    }

    /** (Re)starts the walk: the fence follows the phone, with the chosen radius, for every pet. */
    private void startFence() {
        // The ids and radius are copied into finals for the walk listener, so a later radius
        // change only takes effect when startFence runs again.
        final List<Long> petIds = new ArrayList<>();
        for (PetBean pet : mAllPetList) {
            petIds.add(pet.id);
        }
        final int radius = mFenceRadius;
        // The running walk is stopped first, so a restart with a new radius begins a fresh walk
        // with a new listener.
        HardwareManager.getInstance().stopWalk();
        HardwareManager.getInstance().startWalk(getContext(), new HardwareManager.OnWalkLocationListener() {
            @Override
            public void onWalkLocation(Location location) {
                // Positions go to the server as whole micro-degrees, cut toward zero: latitude
                // 31.2304567 is sent as 31230456.
                HardwareController.getInstance().setFence(getLoginAccount(), petIds, (long) (location.getLatitude() * 1E6),
                        (long) (location.getLongitude() * 1E6), radius, null);
                drawFence(location);
            }
        });
    }

    private void drawFence(final Location location) {
        // Posted to the UI thread because the walk listener calls this on whatever thread
        // HardwareManager reports on; the circle and camera are changed only there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFenceCircle != null) {
                    mFenceCircle.remove();
                    mFenceCircle = null;
                }
                if (location != null && mAMap != null) {
                    LatLng centre = new LatLng(location.getLatitude(), location.getLongitude());
                    mFenceCircle = mAMap.addCircle(new CircleOptions().center(centre).radius(mFenceRadius)
                            .strokeColor(Color.parseColor("#5788FF")).fillColor(Color.parseColor("#335788FF")));
                    // Each new position recentres the map at zoom 16 around the fence.
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 16f));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SocketLocationUpdateEvent event) {
        // Positions of other pets, and all positions before a pet is chosen, are ignored.
        if (mChoosePet != null && event.petLocationBean.petId == mChoosePet.id && mAMap != null) {
            LatLng latLng = new LatLng(event.petLocationBean.getLat(), event.petLocationBean.getLng());
            if (mPetMarker == null) {
                mPetMarker = mAMap.addMarker(new MarkerOptions().position(latLng).title(mChoosePet.name)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_bg_blue)));
            } else {
                mPetMarker.setPosition(latLng);
            }
        }
    }

    public boolean onBackPressed() {
        // Returns true when back only closed the open pop-up, false when it was not showing.
        if (mFenceSettingPopWindow != null && mFenceSettingPopWindow.isShow()) {
            mFenceSettingPopWindow.dismiss();
            return true;
        }
        return false;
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
        // Unregistered before the map is destroyed so no late socket event reaches a destroyed
        // map; the pop-up is closed with the view.
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        if (mFenceSettingPopWindow != null) {
            mFenceSettingPopWindow.dismiss();
        }
        mMapView.onDestroy();
        super.onDestroyView();
    }
}
