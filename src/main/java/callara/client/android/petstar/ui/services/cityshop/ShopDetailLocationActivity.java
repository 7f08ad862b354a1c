/*
 * Shows one business's position on an AMap map and lets the user jump to their own position or
 * start navigation to the business. A BusinessInfoBean must arrive in the intent extras; without
 * it the activity finishes before inflating its layout. onCreate builds the title bar and map,
 * onPostCreate adds the shop marker and asks the location module for the client location, and the
 * location callbacks place or move a single user marker. mMoveToCurrentLocationing is set by the
 * locate button and consumed by the next camera-finish callback to pick that button's icon. The
 * MapView's lifecycle calls are forwarded from the activity's own lifecycle methods.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.petstar.ui.publicview.LocationMarkerView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

public class ShopDetailLocationActivity extends PetstarActivity {
    /**
     * Extra key shared by launch and onCreate; if the two disagree, onCreate reads null and
     * finishes at once.
     */
    private final static String BUSINESSINFO = "businessInfoBean";

    private BusinessInfoBean mBusinessInfoBean;

    private TitleBar mTitleBar;
    private MapView mAMapView;
    private AMap mAMap;
    /**
     * The user's position marker: created on the first location callback and moved on later ones,
     * so at most one exists.
     */
    private Marker mMarker;

    /**
     * Set just before the camera animates to the user's stored position; onCameraChangeFinish
     * reads and clears it, so only the move that follows a locate tap shows the "requested" icon.
     */
    private boolean mMoveToCurrentLocationing = false;

    private ImageView mRequestLocaltion;

    /**
     * A null activity makes this a no-op. The bean travels as a Serializable extra, which onCreate
     * reads back with getSerializableExtra.
     */
    public static void launch(Activity activity, BusinessInfoBean businessInfoBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopDetailLocationActivity.class);
            intent.putExtra(BUSINESSINFO, businessInfoBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBusinessInfoBean = (BusinessInfoBean) getIntent().getSerializableExtra(BUSINESSINFO);
        // A missing extra, or one of another type, leaves the bean null, and the map and marker
        // setup below dereference it, so the activity ends before any of that runs.
        if (mBusinessInfoBean == null) {
            finish();
        } else {
            // Registered here, ahead of the location request made in onPostCreate and the
            // callbacks that follow it.
            registerModule(LocationModule.class);
            setContentView(R.layout.activity_shop_location);
            initTitleBar();
            initView(savedInstanceState);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        // 标题栏返回按钮
        mTitleBar.setLeftViewIsBack();

        // 设置标题
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_215));

        // 返回按钮监听器
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1030));

        // 导航按钮监听器
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Navigation needs a stored client location; without one, navigation() prompts for
                // GPS or shows a toast instead.
                navigation();
                ServicesStatistics.addStatisticEvent(10069);
            }
        });
    }

    private void initView(Bundle savedInstanceState) {
        mAMapView = (MapView) findViewById(R.id.mapview);
        // MapView needs onCreate with the saved state before getMap and before the lifecycle calls
        // forwarded further down.
        mAMapView.onCreate(savedInstanceState);
        mAMap = mAMapView.getMap();
        // The built-in locate, zoom and compass controls are turned off; the layout's
        // request_location image acts as the locate control instead.
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setCompassEnabled(false);
        mAMap.setMyLocationType(1);
        mAMap.setOnCameraChangeListener(mOnCameraChangeListener);

        mRequestLocaltion = (ImageView) findViewById(R.id.request_location);
        mRequestLocaltion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Uses the last stored location rather than requesting a fresh fix; with none
                // stored, the user is asked to turn on GPS, or shown a toast if GPS is already on.
                ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                if (clientLatLng != null) {
                    // Flag is raised before the 300 ms animation starts, so it is already set when
                    // onCameraChangeFinish fires for this move.
                    mMoveToCurrentLocationing = true;
                    mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(clientLatLng.latitude, clientLatLng.longitude)), 300, null);
                } else {
                    if (!DeviceUtils.isOpenGPS(getContext())) {
                        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802), false,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent GPSIntent = IntentUtils.openGPS();
                                        // Starting an intent with no handling activity would
                                        // throw, so when none exists the dialog is closed and a
                                        // toast is shown instead.
                                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                            startActivity(GPSIntent);
                                        } else {
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), 1);
                                        }
                                    }
                                }, null);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
                    }
                }
            }
        });
    }

    private AMap.OnCameraChangeListener mOnCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Copy then clear, so the flag applies to exactly one finished move; any later move,
            // such as a user pan, switches the icon back to the plain request state.
            boolean lastMoveToCurrentLocationing = mMoveToCurrentLocationing;

            mMoveToCurrentLocationing = false;

            if (lastMoveToCurrentLocationing) {
                mRequestLocaltion.setImageResource(R.drawable.location_gps_requested);
            } else {
                mRequestLocaltion.setImageResource(R.drawable.location_gps_request);
            }
        }
    };

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        // The shop marker is added before the location request, so the shop is on the map even
        // when locating fails.
        addShopLocationMark();
        getLocationModule().getClientLocation(false, false, true);

    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // isCache is ignored; cached and fresh fixes both update the same marker.
        addUserLocationMarker(clientLatLng);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // The toast appears only when no location has ever been stored; with one, the locate
        // button and navigation still have a position to use.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    private void addShopLocationMark() {
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng());
        markerOptions.position(latLng);

        // The marker icon is a bitmap rendered from a LocationMarkerView that carries the shop's
        // name and address.
        LocationMarkerView locationMarkerView = new LocationMarkerView(getContext());
        locationMarkerView.setAddress(mBusinessInfoBean.address);
        locationMarkerView.setTitle(mBusinessInfoBean.name);
        Bitmap locationMarkerBitmap = locationMarkerView.getBitmap();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(locationMarkerBitmap));
        mAMap.addMarker(markerOptions);

        // Two-step camera move: pan to the shop at the current zoom, then on finish zoom to level
        // 13 over 1000 ms; if the pan is cancelled, the zoom never runs.
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng())), new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mAMap.animateCamera(CameraUpdateFactory.zoomTo(13.0f), 1000, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addUserLocationMarker(ClientLatLng clientLatLng) {
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
            // Centre anchor places the middle of the icon, not its bottom edge, on the coordinate.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            mMarker = mAMap.addMarker(markerOptions);
        } else {
            mMarker.setPosition(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
        }
    }

    private void navigation() {
        // The stored ClientLocation is the start point handed to NavigationUtils with the bean;
        // the branch without one mirrors the locate button but uses a different toast text when
        // GPS is on.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            NavigationUtils.navigation(getActivity(), clientLocation, mBusinessInfoBean);
        } else {
            if (!DeviceUtils.isOpenGPS(getContext())) {
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802), false,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent GPSIntent = IntentUtils.openGPS();
                                if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    startActivity(GPSIntent);
                                } else {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), 1);
                                }
                            }
                        }, null);
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map view pauses and resumes with the activity.
        mAMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is still null when onCreate finished early for a missing bean, since
        // initView never ran.
        if (mAMapView != null) {
            mAMapView.onDestroy();
        }
    }
}
