/*
 * Wraps a Google Maps MapView found in an activity layout. The constructor looks up the view,
 * passes the saved state to onCreate and requests the map asynchronously. The GoogleMap is stored
 * and configured only in the onMapReady callback, which hides the location button, zoom controls,
 * compass and map toolbar and enables gestures. Until that callback runs, getMap returns null and
 * the add and clear methods do nothing, with addPolyLine and addCircle returning null.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMapUtils {
    private int resId;
    private Activity activity;
    private Bundle savedInstanceState;

    private MapView mGoogleMapView;
    private GoogleMap mGoogleMap;

    /**
     * Call this after the activity's content view is set, because the view is looked up by resId
     * and onCreate runs immediately.
     */
    public GoogleMapUtils(Activity activity, Bundle savedInstanceState, int resId) {
        this.resId = resId;
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
        init();
    }

    private void init() {
        mGoogleMapView = (MapView) activity.findViewById(resId);
        mGoogleMapView.onCreate(savedInstanceState);
        // mGoogleMap is always null here, since init runs only from the constructor, so the map is
        // requested once per instance.
        if (mGoogleMap == null) {
            mGoogleMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // This runs after the constructor has returned, so a getMap call made right
                    // after construction can still see null.
                    mGoogleMap = googleMap;
                    initMap();
                }
            });
        }
    }

    private void initMap() {
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        // Enabling all gestures already covers scroll, tilt and zoom, so the three later calls set
        // the same flags again.
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
    }

    public GoogleMap getMap() {
        return mGoogleMap;
    }

    public MapView getMapView() {
        return mGoogleMapView;
    }

    public void addMarker(String title, double lat, double lng, BitmapDescriptor icon) {
        // Markers added before onMapReady are dropped, not queued.
        if(mGoogleMap != null) {
            MarkerOptions locationMarkerOptions = new MarkerOptions();
            locationMarkerOptions.icon(icon);
            locationMarkerOptions.position(new LatLng(lat, lng));
            locationMarkerOptions.anchor(0.5f, 0.5f);
            locationMarkerOptions.title(title);
            mGoogleMap.addMarker(locationMarkerOptions);
        }
    }

    public Polyline addPolyLine(PolylineOptions polylineOptions, float width, boolean geodesic, int color) {
        // Starts as null, so a call made before the map is ready returns null instead of failing.
        Polyline mPolyline = null;
        if (mGoogleMap != null) {
            mPolyline = mGoogleMap.addPolyline(polylineOptions
                            .width(width)
                            .geodesic(geodesic)
                            .color(color)
            );
            if(mPolyline == null) {
                mPolyline = null;
            }
        }
        return mPolyline;
    }

    public Circle addCircle(double latitude, double longitude, double radius, int strokeColor, int fillColor, float strokeWidth) {
        Circle mCircle = null;
        if (mGoogleMap != null) {
            mCircle = mGoogleMap.addCircle(new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(radius)
                .strokeColor(strokeColor)
                .fillColor(fillColor)
                .strokeWidth(strokeWidth));
            if(mCircle == null){
                mCircle = null;
            }
        }
        return mCircle;
    }

    public void clear() {
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }
}
