/*
 * Shows shops as map markers and refreshes them around wherever the user moves the map. The
 * launchers pass the shop list as a serializable ArrayList extra together with the category, the
 * city and, optionally, a centre. onCreate draws those markers and, when there is a centre, moves
 * the camera there at zoom 13. Each finished camera move calls loadShopsAround, which cancels the
 * previous request so only the latest reply replaces the markers through showShops. Every marker
 * holds its BusinessBean, which the click listener reads to open the shop.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The shops of a list on a map, one marker each; a tap on a marker opens the shop. When the user
 * moves the map, the first page of the same category's shops around the new centre replaces them.
 */
public class ShopLocationActivity extends PetstarActivity {
    private MapView mMapView;
    private AMap mAMap;
    private long mCategoryId;
    private int mCityId;
    private Controller mLastController;
    private final List<Marker> mMarkers = new ArrayList<>();

    public static void launch(Activity activity, List<BusinessBean> shops, double latitude, double longitude, long categoryId, int cityId) {
        if (activity != null) {
            // The list is copied into an ArrayList so it can travel as a Serializable extra
            // whatever List type the caller holds.
            activity.startActivity(new Intent(activity, ShopLocationActivity.class)
                    .putExtra("shops", shops == null ? null : new ArrayList<>(shops))
                    .putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("hasCenter", true)
                    .putExtra("categoryId", categoryId).putExtra("cityId", cityId));
        }
    }

    /**
     * Without hasCenter, the camera keeps the map's own starting position.
     */
    public static void launch(Activity activity, List<BusinessBean> shops, long categoryId, int cityId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopLocationActivity.class)
                    .putExtra("shops", shops == null ? null : new ArrayList<>(shops))
                    .putExtra("categoryId", categoryId).putExtra("cityId", cityId));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_location);
        // Both values are sent unchanged with every later list request; -1 and 0 are what they get
        // when the extras are absent.
        mCategoryId = getIntent().getLongExtra("categoryId", -1);
        mCityId = getIntent().getIntExtra("cityId", 0);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_215));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.mapview);
        // The map view gets the saved state here, and its onResume, onPause and onDestroy come
        // from the matching activity callbacks below.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                BusinessBean shop = (BusinessBean) marker.getObject();
                ShopDetailActivity.launch(getActivity(), shop.id, shop);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        Serializable shops = getIntent().getSerializableExtra("shops");
        // The extra may be null, which showShops treats as no shops.
        showShops((List<BusinessBean>) shops);
        if (getIntent().getBooleanExtra("hasCenter", false)) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getIntent().getDoubleExtra("latitude", 0),
                    getIntent().getDoubleExtra("longitude", 0)), 13f));
        }
        // The listener is registered after the first moveCamera, and only onCameraChangeFinish
        // reloads, so one move of the map sends one request.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                loadShopsAround(cameraPosition.target);
            }
        });
    }

    /**
     * The old markers are always removed first, so a null or empty list clears the map; mMarkers
     * is the only record of them.
     */
    private void showShops(List<BusinessBean> shops) {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        if (shops != null) {
            for (BusinessBean shop : shops) {
                Marker marker = mAMap.addMarker(new MarkerOptions().position(new LatLng(shop.getLat(), shop.getLng())).title(shop.name));
                marker.setObject(shop);
                mMarkers.add(marker);
            }
        }
    }

    private void loadShopsAround(LatLng center) {
        cancelController(mLastController);
        // The centre is sent as whole millionths of a degree, truncated, so 31.5 becomes 31500000.
        // Asking for page 1 with 20 items limits the map to at most 20 markers.
        mLastController = CityServiceController.getInstance().getBusinessList(getLoginAccount(), mCategoryId, mCityId,
                (long) (center.latitude * 1E6), (long) (center.longitude * 1E6), 1, 20, false, new Listener<BusinessListBean>() {
                    @Override
                    public void onNext(Controller controller, BusinessListBean result) {
                        // A reply without a list leaves the current markers as they are, and an
                        // error only shows a toast.
                        if (result != null && result.businessList != null) {
                            showShops(result.businessList);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancelling first means no pending reply redraws markers after the map view is destroyed.
        cancelController(mLastController);
        mMapView.onDestroy();
    }
}
