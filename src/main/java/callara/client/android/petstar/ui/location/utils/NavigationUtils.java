/*
 * Opens driving directions in an installed third-party map app. The route runs from the user's
 * ClientLocation to a destination given as a LocationBean, PetLocationBean or BusinessInfoBean.
 * Each overload checks for null inputs, collects a label for each installed app among AMap, Baidu
 * Map and Tencent Map, and shows those labels in a MaterialDialog list. The chosen label is
 * matched back to its app, which receives a route URI built from both coordinates and address
 * names. Missing input, no installed app and a failed launch each end in a toast.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationUtils {
    /**
     * The private constructor stops the class from being instantiated; every member is static.
     */
    private NavigationUtils() {}

    /**
     * Shows the app chooser for a LocationBean destination. The origin name and coordinates come
     * from clientLocation.addr, latitude and longitude.
     */
    public static void navigation(final Activity activity, final ClientLocation clientLocation, final LocationBean locationBean) {
        // If either location is missing, the method stops before any app check and shows the same
        // toast text used for a failed launch.
        if(clientLocation == null || locationBean == null) {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
            return;
        }
        // Labels are added in a fixed order (AMap, Baidu, Tencent), so the dialog lists only the
        // installed apps, in that order. For example, with only Baidu and Tencent installed, the
        // list has two entries.
        List<String> maps = new ArrayList<>();
        if (APKUtils.isInstallAMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_1130));
        }
        if (APKUtils.isInstallBaiduMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_884));
        }
        if (APKUtils.isInstallTencentMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_642));
        }
        // When no supported app is installed, no dialog is shown and a different toast,
        // pet_text_414, is used.
        if (!maps.isEmpty()) {
            new MaterialDialog.Builder(activity)
                    .items(maps.toArray(new String[]{}))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which,
                                                CharSequence text) {
                            // Selection is matched on the label text rather than on which, because
                            // indexes shift with the installed set: in the two-app example Tencent
                            // sits at index 1, not 2. The labels must resolve to distinct strings,
                            // or the first matching branch wins.
                            if (PetStringUtil.getString(R.string.pet_text_1130).equals(text)) {
                                // Any exception from parsing the URI or starting the activity,
                                // such as no app handling it, is caught and shown as the failure
                                // toast.
                                try {
                                    Intent intent = new Intent();
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The AMap route URI carries the start and destination
                                    // latitude, longitude and name. dev, m and t are fixed at 0, 0
                                    // and 2, and addresses are concatenated as-is without
                                    // encoding.
                                    intent.setData(UriUtils.parseUri("androidamap://route?sourceApplication=" + "YourPet" +
                                            "&sname=" + clientLocation.addr +
                                            "&slat=" + clientLocation.latitude +
                                            "&slon=" + clientLocation.longitude +
                                            "&dlat=" + locationBean.getLat() +
                                            "&dlon=" + locationBean.getLng() +
                                            "&dname=" + locationBean.address +
                                            "&dev=" + 0 +
                                            "&m=" + 0 +
                                            "&t=" + 2));
                                    // Restricting the intent to the AMap package keeps the route
                                    // from resolving to another app registered for the same
                                    // scheme.
                                    intent.setPackage("com.autonavi.minimap");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            } else if (PetStringUtil.getString(R.string.pet_text_884).equals(text)) {
                                try {

                                    // Intent.getIntent parses an intent: URI, taking the bdapp
                                    // scheme and the Baidu Map package from the #Intent fragment.
                                    // Origin and destination use the latlng:lat,lng|name:address
                                    // form, and the coordinates are declared as gcj02.
                                    Intent intent = Intent.getIntent("intent://map/direction?" +
                                            "origin=" + "latlng:" + clientLocation.latitude + "," + clientLocation.longitude + "|" + "name:" + clientLocation.addr +
                                            "&destination=" + "latlng:" + locationBean.getLat() + "," + locationBean.getLng() + "|" + "name:" + locationBean.address +
                                            "&mode=driving&" +
                                            "src=" + "YourPet" +
                                            "&coord_type=gcj02" +
                                            "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            } else if (PetStringUtil.getString(R.string.pet_text_642).equals(text)) {
                                try {
                                    // Tencent Map receives a routeplan URI of type drive, with
                                    // each point given as a lat,lng pair after fromcoord and
                                    // tocoord.
                                    Intent intent = new Intent();
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(UriUtils.parseUri("qqmap://map/routeplan?type=drive" +
                                            "&from=" + clientLocation.addr +
                                            "&fromcoord=" + clientLocation.latitude + "," + clientLocation.longitude +
                                            "&to=" + locationBean.address +
                                            "&tocoord=" + locationBean.getLat() + "," + locationBean.getLng()));
                                    // This intent is bound to the Tencent Map package for the same
                                    // reason as the AMap intent.
                                    intent.setPackage("com.tencent.map");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            }
                        }
                    })
                    .show();
        } else {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_414));
        }
    }

    /**
     * Same flow as the LocationBean overload, with the destination coordinates from
     * petLocation.getLat and getLng and its name from petLocation.address.
     */
    public static void navigation(final Activity activity, final ClientLocation clientLocation, final PetLocationBean petLocation) {
        // A null petLocation or clientLocation ends here with the failure toast.
        if(clientLocation == null || petLocation == null) {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
            return;
        }
        // The installed-app checks are repeated on every call, so an app installed or removed
        // since the last call is reflected in the list.
        List<String> maps = new ArrayList<>();
        if (APKUtils.isInstallAMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_1130));
        }
        if (APKUtils.isInstallBaiduMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_884));
        }
        if (APKUtils.isInstallTencentMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_642));
        }
        if (!maps.isEmpty()) {
            new MaterialDialog.Builder(activity)
                    .items(maps.toArray(new String[]{}))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which,
                                                CharSequence text) {
                            if (PetStringUtil.getString(R.string.pet_text_1130).equals(text)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Destination fields come from petLocation, and AMap takes
                                    // latitude and longitude as separate dlat and dlon parameters.
                                    intent.setData(UriUtils.parseUri("androidamap://route?sourceApplication=" + "YourPet" +
                                            "&sname=" + clientLocation.addr +
                                            "&slat=" + clientLocation.latitude +
                                            "&slon=" + clientLocation.longitude +
                                            "&dlat=" + petLocation.getLat() +
                                            "&dlon=" + petLocation.getLng() +
                                            "&dname=" + petLocation.address +
                                            "&dev=" + 0 +
                                            "&m=" + 0 +
                                            "&t=" + 2));
                                    intent.setPackage("com.autonavi.minimap");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            } else if (PetStringUtil.getString(R.string.pet_text_884).equals(text)) {
                                try {

                                    // Here the Baidu URI pairs petLocation's getLat and getLng as
                                    // latlng and its address as name, joined by a pipe.
                                    Intent intent = Intent.getIntent("intent://map/direction?" +
                                            "origin=" + "latlng:" + clientLocation.latitude + "," + clientLocation.longitude + "|" + "name:" + clientLocation.addr +
                                            "&destination=" + "latlng:" + petLocation.getLat() + "," + petLocation.getLng() + "|" + "name:" + petLocation.address +
                                            "&mode=driving&" +
                                            "src=" + "YourPet" +
                                            "&coord_type=gcj02" +
                                            "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            } else if (PetStringUtil.getString(R.string.pet_text_642).equals(text)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The Tencent URI uses petLocation.address as the to name and
                                    // its coordinates for tocoord.
                                    intent.setData(UriUtils.parseUri("qqmap://map/routeplan?type=drive" +
                                            "&from=" + clientLocation.addr +
                                            "&fromcoord=" + clientLocation.latitude + "," + clientLocation.longitude +
                                            "&to=" + petLocation.address +
                                            "&tocoord=" + petLocation.getLat() + "," + petLocation.getLng()));
                                    intent.setPackage("com.tencent.map");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    // A failed Tencent launch gives the same failure toast as the
                                    // other apps.
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            }
                        }
                    })
                    .show();
        } else {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_414));
        }
    }

    /**
     * Same flow for a business destination, read from businessInfoBean's getLat, getLng and
     * address.
     */
    public static void navigation(final Activity activity, final ClientLocation clientLocation, final BusinessInfoBean businessInfoBean) {
        // Null inputs stop here, before any installed-app check.
        if(clientLocation == null || businessInfoBean == null) {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
            return;
        }
        List<String> maps = new ArrayList<>();
        if (APKUtils.isInstallAMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_1130));
        }
        if (APKUtils.isInstallBaiduMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_884));
        }
        if (APKUtils.isInstallTencentMap(activity)) {
            maps.add(PetStringUtil.getString(R.string.pet_text_642));
        }
        // An empty list means none of the three apps is installed, which the else branch handles.
        if (!maps.isEmpty()) {
            new MaterialDialog.Builder(activity)
                    .items(maps.toArray(new String[]{}))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which,
                                                CharSequence text) {
                            // The branch order mirrors the order in which labels were added; a
                            // label that matches none of the three does nothing.
                            if (PetStringUtil.getString(R.string.pet_text_1130).equals(text)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Origin fields are read from clientLocation at tap time: addr
                                    // is the start name, and latitude and longitude are the start
                                    // point.
                                    intent.setData(UriUtils.parseUri("androidamap://route?sourceApplication=" + "YourPet" +
                                            "&sname=" + clientLocation.addr +
                                            "&slat=" + clientLocation.latitude +
                                            "&slon=" + clientLocation.longitude +
                                            "&dlat=" + businessInfoBean.getLat() +
                                            "&dlon=" + businessInfoBean.getLng() +
                                            "&dname=" + businessInfoBean.address +
                                            "&dev=" + 0 +
                                            "&m=" + 0 +
                                            "&t=" + 2));
                                    intent.setPackage("com.autonavi.minimap");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            } else if (PetStringUtil.getString(R.string.pet_text_884).equals(text)) {
                                try {

                                    // Parsing and launching share one try block, so a
                                    // URISyntaxException from getIntent also ends in the failure
                                    // toast.
                                    Intent intent = Intent.getIntent("intent://map/direction?" +
                                            "origin=" + "latlng:" + clientLocation.latitude + "," + clientLocation.longitude + "|" + "name:" + clientLocation.addr +
                                            "&destination=" + "latlng:" + businessInfoBean.getLat() + "," + businessInfoBean.getLng() + "|" + "name:" + businessInfoBean.address +
                                            "&mode=driving&" +
                                            "src=" + "YourPet" +
                                            "&coord_type=gcj02" +
                                            "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            } else if (PetStringUtil.getString(R.string.pet_text_642).equals(text)) {
                                try {
                                    Intent intent = new Intent();
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Tencent route from the current location to the business, by
                                    // coordinates and address name.
                                    intent.setData(UriUtils.parseUri("qqmap://map/routeplan?type=drive" +
                                            "&from=" + clientLocation.addr +
                                            "&fromcoord=" + clientLocation.latitude + "," + clientLocation.longitude +
                                            "&to=" + businessInfoBean.address +
                                            "&tocoord=" + businessInfoBean.getLat() + "," + businessInfoBean.getLng()));
                                    intent.setPackage("com.tencent.map");
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_1086));
                                }
                            }
                        }
                    })
                    .show();
        } else {
            // Shown instead of the dialog when no supported map app is installed.
            ToastUtils.show(activity, PetStringUtil.getString(R.string.pet_text_414));
        }
    }
}
