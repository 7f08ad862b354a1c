/*
 * Uses the ProvinceController singleton under Robolectric to check city lookups on the bundled
 * list. A city must be found both from area text in the form province, space, city and from a name
 * ending in 市. Its province and its two index positions must agree with the list getAllProvinces
 * delivers. A caller's edits to a delivered list must not show up in the next delivery. Answers
 * arrive through listener callbacks, so every call gets its own Result and the test runs
 * main-looper tasks until one lands.
 */
package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.BaseApplication;

import java.util.LinkedList;

/**
 * The bundled city list: finding a city from the address form's area text or a geocoder name,
 * its province and picker positions, and that callers may reorder what they get.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProvinceControllerTest.App.class)
public class ProvinceControllerTest {

    public static class App extends BaseApplication {
    }

    /**
     * Keeps only the last value from whichever callback fires. A null passed to onNext looks the
     * same as no answer at all.
     */
    static class Result<T> extends Listener<T> {
        T next;
        ClientException error;

        @Override
        public void onNext(Controller controller, T result) {
            next = result;
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            error = e;
        }

        /**
         * Each round runs queued main-looper tasks, then sleeps 10 ms, for up to 120000 ms in all.
         * On timeout it returns with both fields still null, so the caller's assertions fail
         * rather than the test hanging.
         */
        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 120000;
            while (next == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void areaTextAndGeocoderNameFindTheCityAndItsPositions() throws Exception {
        ProvinceController controller = ProvinceController.getInstance();
        Result<CityBean> byArea = new Result<>();
        // Both lookups must end on the same cityID: "浙江 杭州" gives province then city, while "杭州市"
        // is the form a geocoder returns.
        controller.getCityByName(null, "浙江 杭州", byArea);
        CityBean city = byArea.await().next;
        assertNotNull(city);
        assertEquals("杭州", city.name);

        Result<CityBean> byGeocoder = new Result<>();
        controller.getCityByName(null, "杭州市", byGeocoder);
        assertEquals(city.cityID, byGeocoder.await().next.cityID);

        ProvinceBean province = controller.getProvinceByCityIdSync(city.cityID);
        assertEquals("浙江", province.provinceName);
        Result<LinkedList<ProvinceBean>> all = new Result<>();
        controller.getAllProvinces(null, all);
        // The two sync position lookups run before the async list is awaited. The city position
        // indexes into that province's own citys list, not into a flat list of all cities.
        int provincePosition = controller.getProvincePositionByNameSync("浙江");
        int cityPosition = controller.getCityPositionByNameSync("杭州");
        assertEquals("杭州", all.await().next.get(provincePosition).citys.get(cityPosition).name);

        Result<CityBean> byId = new Result<>();
        controller.getCityById(null, city.cityID, byId);
        assertEquals("杭州", byId.await().next.name);
    }

    @Test
    public void unknownCityIsAnErrorAndReorderingAListKeepsThePositions() throws Exception {
        ProvinceController controller = ProvinceController.getInstance();
        Result<CityBean> unknown = new Result<>();
        controller.getCityByName(null, "Atlantis", unknown);
        // An unknown name comes back through onError, so next stays null.
        assertNull(unknown.await().next);
        assertNotNull(unknown.error);

        Result<LinkedList<ProvinceBean>> first = new Result<>();
        controller.getAllProvinces(null, first);
        LinkedList<ProvinceBean> list = first.await().next;
        int position = controller.getProvincePositionByNameSync("浙江");
        // Moves 浙江 to the front of the caller's list and empties its cities. The second request
        // must still show 浙江 at the old position with 杭州 first, so no delivery may share its list
        // or citys lists with the controller's data.
        list.addFirst(list.remove(position));
        list.getFirst().citys.clear();

        Result<LinkedList<ProvinceBean>> second = new Result<>();
        controller.getAllProvinces(null, second);
        assertEquals("浙江", second.await().next.get(position).provinceName);
        assertEquals(position, controller.getProvincePositionByNameSync("浙江"));
        assertEquals("杭州", second.next.get(position).citys.getFirst().name);
    }
}
