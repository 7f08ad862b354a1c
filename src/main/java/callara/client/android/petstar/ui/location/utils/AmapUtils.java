/*
 * Wraps an AMap MapView found in an activity layout. The constructor looks up the view, passes the
 * saved state to its onCreate, fetches the map synchronously, and turns off the location layer,
 * location button, zoom controls and compass. Callers then add markers, polylines and circles
 * through the held AMap, or clear it. The MapView itself is exposed, and no MapView lifecycle call
 * other than onCreate is made here.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AmapUtils {
    private int resId;
    private Activity activity;
    private Bundle savedInstanceState;

    private MapView mAMapView;
    private AMap mAMap;

    /**
     * Construct this only after the activity's content view is set, because the MapView is looked
     * up by resId and onCreate is called on it right away.
     */
    public AmapUtils(Activity activity, Bundle savedInstanceState, int resId) {
        this.resId = resId;
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
        init();
    }

    private void init() {
        mAMapView = (MapView) activity.findViewById(resId);
        mAMapView.onCreate(savedInstanceState);
        // getMap may return null. In that case initMap is skipped and mAMap stays null, so
        // addMarker does nothing, while addPolyLine, addCircle and clear need a non-null map.
        if (mAMap == null) {
            mAMap = mAMapView.getMap();
            if (mAMap != null) {
                initMap();
            }
        }
    }

    private void initMap() {
        mAMap.setMyLocationEnabled(false);
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setCompassEnabled(false);
        mAMap.setMyLocationType(1);
    }

    public AMap getMap() {
        return mAMap;
    }

    public MapView getMapView() {
        return mAMapView;
    }

    public void addMarker(String title, double lat, double lng, BitmapDescriptor icon) {
        if(mAMap != null) {
            MarkerOptions locationMarkerOptions = new MarkerOptions();
            locationMarkerOptions.icon(icon);
            locationMarkerOptions.position(new LatLng(lat, lng));
            // An anchor of 0.5, 0.5 centres the icon image on the coordinate.
            locationMarkerOptions.anchor(0.5f, 0.5f);
            locationMarkerOptions.title(title);
            mAMap.addMarker(locationMarkerOptions);
        }
    }

    /**
     * Width, geodesic flag and colour are applied through the options' chained setters before the
     * line is added, and the Polyline from addPolyline is returned to the caller.
     */
    public Polyline addPolyLine(PolylineOptions polylineOptions, float width, boolean geodesic, int color) {
        Polyline mPolyline = mAMap.addPolyline(polylineOptions
                .width(width)
                .geodesic(geodesic)
                .color(color));
        if(mPolyline == null) {
            mPolyline = null;
        }
        return mPolyline;
    }

    public Circle addCircle(double latitude, double longitude, double radius, int strokeColor, int fillColor, float strokeWidth) {
        Circle mCircle = mAMap.addCircle(new CircleOptions()
            .center(new LatLng(latitude, longitude))
            .radius(radius)
            .strokeColor(strokeColor)
            .fillColor(fillColor)
            .strokeWidth(strokeWidth));
        if(mCircle == null){
            mCircle = null;
        }
        return mCircle;
    }

    public void clear() {
        mAMap.clear();
    }
}
