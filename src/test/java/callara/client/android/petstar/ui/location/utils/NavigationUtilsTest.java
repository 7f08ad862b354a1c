/*
 * Checks the route hand-off to a map app. With one map package registered on Robolectric's package
 * manager, asking for the way from a location to a shop shows a chooser dialog. Picking the
 * chooser's first item must start an intent bound to that package, whose data is a route URI
 * ending at the shop.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.controller.SocialTestSupport;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person asks for the way to a shop and picks the AMap app from the chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SocialTestSupport.App.class)
public class NavigationUtilsTest {

    @Test
    public void pickingAMapOpensItsRouteToTheShop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering the package is what makes the chooser offer this app; the package assertion
        // below expects its first item to launch it.
        shadowOf(activity.getPackageManager()).installPackage(amap);

        ClientLocation here = new ClientLocation();
        here.latitude = 31.2;
        here.longitude = 121.5;
        here.addr = "Home";
        BusinessInfoBean shop = new BusinessInfoBean();
        shop.lat = 31230000;
        shop.lng = 121470000;
        shop.address = "Pet shop";

        NavigationUtils.navigation(activity, here, shop);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's item callback for row 0 with that row's text, as a tap on the first
        // row would.
        chooser.onItemSelected(chooser, new View(activity), 0, chooser.getItems().get(0), false);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("androidamap://route?"));
        // The shop's latitude is stored scaled as 31230000 and must reach the route as 31.23, a
        // millionth of it.
        assertTrue(intent.getDataString().contains("dlat=31.23"));
    }
}
