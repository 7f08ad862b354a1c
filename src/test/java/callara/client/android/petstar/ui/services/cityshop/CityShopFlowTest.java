/*
 * Robolectric tests drive the city shop screens from the me tab against the stub server: kinds of
 * shop in the phone's city, a kind's shops nearest first, a shop's page, its map and route, and
 * the search by name. The catalogue is set up once for the class, with one shop in a second city
 * to prove the city filter. Steps tap views and take the started screen with next(), so they
 * follow the app's own order; the kinds page stays open under the others and the search starts
 * from it.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.publicview.LoadingView;
import callara.client.android.petstar.ui.services.ServicesFlow;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PetServicesEndpoints;
import stubserver.StubServer;

import static callara.client.android.petstar.AppFlow.await;
import static callara.client.android.petstar.AppFlow.next;
import static callara.client.android.petstar.AppFlow.signUp;
import static callara.client.android.petstar.AppFlow.type;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitTexts;
import static callara.client.android.petstar.ui.services.ServicesFlow.awaitThat;
import static callara.client.android.petstar.ui.services.ServicesFlow.fix;
import static callara.client.android.petstar.ui.services.ServicesFlow.meRow;
import static callara.client.android.petstar.ui.services.ServicesFlow.place;
import static callara.client.android.petstar.ui.services.ServicesFlow.row;
import static callara.client.android.petstar.ui.services.ServicesFlow.rows;
import static callara.client.android.petstar.ui.services.ServicesFlow.tap;
import static callara.client.android.petstar.ui.services.ServicesFlow.texts;
import static callara.client.android.petstar.ui.services.ServicesFlow.titleRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city's shops from the me tab: the kinds of shop in the phone's city, a kind's shops nearest
 * first, a shop's page (collected, its place on the map and the way there in a map app) and the
 * search by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PetstarApplication.class, shadows = ServicesFlow.PlaceGeocoder.class)
public class CityShopFlowTest {

    /**
     * Shop coordinates are millionths of a degree: the route later carries 31.231 for a shop
     * stored at 31231000. Kinds 51 and 52 have shops in the city of the phone's fix; kind 53's
     * only shop is elsewhere.
     */
    @BeforeClass
    public static void catalogue() throws Exception {
        StubServer.start();
        PetServicesEndpoints shops = PetServicesEndpoints.get();
        shops.addShopCategory(51, "Pet hospitals");
        shops.addShopCategory(52, "Groomers");
        shops.addShopCategory(53, "Pet hotels");
        shops.addShop(61, 51, 301, "Far Vet", "上海 Road 9", "021-5555", 31300000, 121600000);
        shops.addShop(62, 51, 301, "Happy Paws Clinic", "上海 Road 5", "021-1234", 31231000, 121471000);
        shops.addShop(63, 52, 301, "Clean Dog", "上海 Road 7", "021-7777", 31240000, 121480000);
        // Another city's hotel: its kind does not show in Shanghai.
        shops.addShop(64, 53, 101, "Paws Hotel", "北京 Road 1", "010-1111", 39900000, 116400000);
    }

    @Test
    public void aKindsShopsNearestFirstAShopsPageAndTheSearch() throws Exception {
        place("上海");
        MainActivity main = signUp("Jo");
        meRow(main, R.id.me_city_shop);
        ShopMainActivity kinds = next(ShopMainActivity.class);
        // The fix puts the phone in Shanghai; accepting the dialog switches the kinds page to that
        // city before it is read.
        fix(31.23, 121.47);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        final RecyclerView grid = (RecyclerView) kinds.findViewById(R.id.gridview);
        // The grid is laid out again on each try, so rows loaded after a try are seen on the next.
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = texts(grid);
                ServicesFlow.layout(grid);
                return shown.contains("Pet hospitals") && shown.contains("Groomers") && !shown.contains("Pet hotels");
            }
        });

        tap(row(grid, "Pet hospitals"));
        ShopListActivity list = next(ShopListActivity.class);
        final RecyclerView shops = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Waiting for the far shop first makes sure both shops are in the list before they are
        // counted.
        row(shops, "Far Vet");
        List<List<String>> shown = rows(shops);
        // Happy Paws Clinic, at 31.231, 121.471, is nearer the fix at 31.23, 121.47 than Far Vet
        // at 31.3, 121.6, so it comes first.
        assertTrue(shown.toString(), shown.size() == 2 && shown.get(0).contains("Happy Paws Clinic"));

        // The kind's shops go to the map (which draws nothing here: AMap's markers need its native engine).
        titleRight(list);
        // The map screen gets the kind's two shops as a serialized list extra named "shops".
        Intent onMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopLocationActivity.class.getName(), onMap.getComponent().getClassName());
        assertEquals(2, ((List<?>) onMap.getSerializableExtra("shops")).size());

        tap(row(shops, "Happy Paws Clinic"));
        final ShopDetailActivity shop = next(ShopDetailActivity.class);
        awaitTexts(shop.findViewById(android.R.id.content), "Happy Paws Clinic", "上海 Road 5", "021-1234", shop.getString(R.string.pet_text_1350));
        // Collecting shows a toast and changes the button's text.
        tap(shop.findViewById(R.id.collect));
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shop.getString(R.string.pet_text_1422).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(shop.getString(R.string.pet_text_262), ((TextView) shop.findViewById(R.id.collect)).getText().toString());

        // Its place, and the way there in the map app on the phone.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        tap(shop.findViewById(R.id.address_layout));
        ShopDetailLocationActivity map = next(ShopDetailLocationActivity.class);
        titleRight(map);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        chooser.onItemSelected(chooser, new View(map), 0, chooser.getItems().get(0), false);
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().contains("dlat=31.231"));

        // The search by name, from the kinds' page.
        tap(kinds.findViewById(R.id.search_view));
        SearchShopActivity search = next(SearchShopActivity.class);
        // Before anything is typed the button shows its first text.
        assertEquals(search.getString(R.string.pet_text_802), ((TextView) search.findViewById(R.id.search_or_cancle_view)).getText().toString());
        // "paws" matches Happy Paws Clinic; Paws Hotel has the word too but is in another city, so
        // it must not show.
        type(search, R.id.search_edit, "paws");
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.search_result_listview);
        row(found, "Happy Paws Clinic");
        assertTrue(!rows(found).toString().contains("Paws Hotel"));
        tap(row(found, "Happy Paws Clinic"));
        // A new detail screen, so its collected text comes from the server.
        ShopDetailActivity again = next(ShopDetailActivity.class);
        // Collected on the server.
        awaitTexts(again.findViewById(android.R.id.content), "Happy Paws Clinic", again.getString(R.string.pet_text_262));

        // A name no shop has: the earlier rows go and the search says so.
        type(search, R.id.search_edit, "zebra");
        // The search's loading view reports when a search finds nothing.
        final LoadingView result = (LoadingView) search.findViewById(R.id.loadingView);
        awaitThat(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(found).isEmpty() && result.isNoData();
            }
        });
    }
}
