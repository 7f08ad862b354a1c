/*
 * Every public method builds cache parameters from its flags and ids, then hands runDataController
 * a runnable that calls HttpServicesStore with the controller's tag, and returns that Controller
 * at once, so the caller can keep or cancel it while the result goes to the Listener.
 * getCategoryList first stores the requested place through CityServicePreferencesStore, so that
 * write happens before the request and stays even if the request fails or is cancelled. The three
 * list methods share one paging rule: only pageNum 1 or lower may use the cache.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.store.local.sharepre.utils.CityServicePreferencesStore;
import callara.client.android.library.store.remote.HttpServicesStore;

/**
 * Singleton for the city shop directory: categories of a city (remembering the place asked for),
 * shops of a category by distance, search by keyword and one shop's details.
 */
public class CityServiceController extends BaseControllers {

    /**
     * Loaded only on the first getInstance call, so the single instance is made lazily, and class
     * initialisation builds it once even with several threads.
     */
    private static class SingletonHolder {
        public static final CityServiceController INSTANCE = new CityServiceController();
    }

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private CityServiceController() {
    }

    public static CityServiceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Looked up on every call from the account passed in, so each request uses that account's HTTP
     * store.
     */
    private static HttpServicesStore store(Account account) {
        return account.getHttpStoreManager().getStore(HttpServicesStore.class);
    }

    /** lat and lng are degrees times one million; the place is kept as the last chosen address. */
    public Controller getCategoryList(final Account account, final int cityId, String cityName, String provinceName, final long lat,
                                      final long lng, boolean needCache, Listener<CityCategoryListBean> listener) {
        ClientLocation location = new ClientLocation();
        location.cityId = cityId;
        location.cityName = cityName;
        location.provinceName = provinceName;
        // Division by 1E6 gives degrees as a double: 120500000 becomes 120.5.
        location.latitude = lat / 1E6;
        location.longitude = lng / 1E6;
        // Saved before the request is run, whatever the request's outcome.
        CityServicePreferencesStore.saveLastChoiceAddress(account, location);
        // Both cache flags follow needCache; only the city id goes with the name, so lat and lng
        // are sent to the server but do not vary these parameters.
        return runDataController(new ControllerCacheParams(needCache, needCache, "CityCategoryList", cityId), account, listener,
                new ControllerRunnable<CityCategoryListBean>() {
                    @Override
                    public CityCategoryListBean run(Controller controller) {
                        return store(account).getCityCategoryList(controller.getTag(), cityId, lat, lng);
                    }
                });
    }

    /** Only the first page is cached. */
    public Controller getBusinessList(final Account account, final long categoryId, final int cityId, final long lat, final long lng,
                                      final int pageNum, final int pageSize, boolean needCache, Listener<BusinessListBean> listener) {
        // pageNum 0 or 1 counts as the first page; with pageNum 2 cache is false whatever
        // needCache says.
        boolean cache = needCache && pageNum <= 1;
        // The category and city ids go with the name; position, pageNum and pageSize do not.
        return runDataController(new ControllerCacheParams(cache, cache, "BusinessList", categoryId, cityId), account, listener,
                new ControllerRunnable<BusinessListBean>() {
                    @Override
                    public BusinessListBean run(Controller controller) {
                        return store(account).getBusinessList(controller.getTag(), categoryId, cityId, lat, lng, pageNum, pageSize);
                    }
                });
    }

    public Controller searchBusiness(final Account account, boolean needCache, final int cityId, final long lat, final long lng,
                                     final int pageNum, final int pageSize, final String keyword, Listener<BusinessListBean> listener) {
        boolean cache = needCache && pageNum <= 1;
        // The keyword goes with the city id, so each keyword gets its own parameters; position and
        // paging are left out.
        return runDataController(new ControllerCacheParams(cache, cache, "SearchBusiness", cityId, keyword), account, listener,
                new ControllerRunnable<BusinessListBean>() {
                    @Override
                    public BusinessListBean run(Controller controller) {
                        return store(account).searchBusiness(controller.getTag(), cityId, lat, lng, pageNum, pageSize, keyword);
                    }
                });
    }

    public Controller getBusinessInfo(final Account account, boolean needCache, final long id, Listener<CityBusinessInfoBean> listener) {
        // Only the shop id goes with the name.
        return runDataController(new ControllerCacheParams(needCache, needCache, "BusinessInfo", id), account, listener,
                new ControllerRunnable<CityBusinessInfoBean>() {
                    @Override
                    public CityBusinessInfoBean run(Controller controller) {
                        return store(account).getBusinessInfo(controller.getTag(), id);
                    }
                });
    }
}
