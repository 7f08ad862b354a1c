/*
 * Parses the bundled province list on first need and serves it in two ways. Asynchronous
 * controller calls start the controller, do their work on the IO command queue, and end with next
 * plus complete or with an error. Synchronous lookups run on the caller's thread. Every path goes
 * through getProvincesSync, so whichever call comes first pays for reading the asset. Lookups by
 * name resolve through findCityPosition to indexes into the kept list. The results are the kept
 * beans themselves, except in getAllProvinces.
 */
package callara.client.android.library.controller;

import com.google.gson.reflect.TypeToken;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.R;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;

import java.io.InputStream;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Singleton over the bundled province and city list (assets/province.json). The list is read
 * once and kept; positions are indexes in its file order, which is the order the city picker
 * shows.
 */
public class ProvinceController extends BaseControllers {

    /**
     * Holder class: the instance is built when getInstance first touches it, and class
     * initialisation makes that happen once, even across threads.
     */
    private static class SingletonHolder {
        public static final ProvinceController INSTANCE = new ProvinceController();
    }

    /**
     * Null until a parse succeeds; a failed read leaves it null, so the next call tries the asset
     * again.
     */
    private LinkedList<ProvinceBean> mProvinces;

    private ProvinceController() {}

    public static ProvinceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized so that two first callers cannot both parse; later calls only return the kept
     * list, or null when loading failed, which every caller checks.
     */
    private synchronized LinkedList<ProvinceBean> getProvincesSync() {
        if (mProvinces == null) {
            InputStream is = null;
            try {
                is = BaseApplication.app.getAssets().open("province.json");
                mProvinces = GsonUtils.getInstance().parse(new TypeToken<LinkedList<ProvinceBean>>(){}.getType(), IOUtils.toString(is, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs when open threw, with is still null.
                IOUtils.closeQuietly(is);
            }
        }
        return mProvinces;
    }

    /**
     * Reports a copy of the list, so callers may reorder it without moving the kept positions.
     */
    public Controller getAllProvinces(Account account, Listener<LinkedList<ProvinceBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                LinkedList<ProvinceBean> provinces = getProvincesSync();
                if (provinces == null) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.province_load_fail)));
                    return;
                }
                // Only the province fields and the city lists are new; the CityBean objects in
                // them are the same ones the kept list holds, so changing a city's fields is seen
                // by later lookups.
                LinkedList<ProvinceBean> copy = new LinkedList<>();
                for (ProvinceBean province : provinces) {
                    ProvinceBean bean = new ProvinceBean();
                    bean.provinceID = province.provinceID;
                    bean.provinceName = province.provinceName;
                    bean.citys = new LinkedList<>(province.citys);
                    copy.add(bean);
                }
                callNext(controller, copy);
                // The error paths end with callError only; complete is sent just after a result.
                callComplete(controller);
            }
        });
        return controller;
    }

    public Controller getCityById(Account account, final int cityId, Listener<CityBean> listener) {
        return findCity(account, cityId, null, listener);
    }

    /**
     * name may be a city name ("杭州" or "杭州市") or an area text "province city", as the
     * address form writes it; the part after the last space is the city.
     */
    public Controller getCityByName(Account account, String name, Listener<CityBean> listener) {
        return findCity(account, 0, name, listener);
    }

    private Controller findCity(Account account, final int cityId, final String name, Listener<CityBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // A null name selects the id lookup, which is why getCityByName passes 0 and
                // getCityById passes null.
                CityBean city = name == null ? getCityByIdSync(cityId) : getCityByNameSync(name);
                if (city != null) {
                    callNext(controller, city);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.province_city_not_found)));
                }
            }
        });
        return controller;
    }

    /**
     * Finds the owning province first, then scans that province's cities again for the matching
     * id; null when no city has the id or the list failed to load.
     */
    private CityBean getCityByIdSync(int cityId) {
        ProvinceBean province = getProvinceByCityIdSync(cityId);
        if (province != null) {
            for (CityBean city : province.citys) {
                if (city.cityID == cityId) {
                    return city;
                }
            }
        }
        return null;
    }

    private CityBean getCityByNameSync(String name) {
        String cityName = name.trim();
        // lastIndexOf gives -1 when there is no space, so the whole trimmed text is kept; for "浙江
        // 杭州市" the part kept is "杭州市".
        cityName = cityName.substring(cityName.lastIndexOf(' ') + 1);
        int[] position = findCityPosition(cityName);
        // The exact name is tried first; only if it misses and ends in 市 is it tried again without
        // that suffix, so "杭州市" finds a city listed as "杭州".
        if (position == null && cityName.endsWith("市")) {
            position = findCityPosition(cityName.substring(0, cityName.length() - 1));
        }
        // A found position implies the list loaded, so getProvincesSync cannot return null here.
        return position == null ? null : getProvincesSync().get(position[0]).citys.get(position[1]);
    }

    /**
     * Returns {provincePosition, cityPosition} of the first city so named, or null.
     */
    private int[] findCityPosition(String cityName) {
        LinkedList<ProvinceBean> provinces = getProvincesSync();
        if (provinces == null || cityName == null) {
            return null;
        }
        // Cities are scanned in file order, so when two provinces list the same name the first one
        // wins.
        for (int i = 0; i < provinces.size(); i++) {
            LinkedList<CityBean> citys = provinces.get(i).citys;
            for (int j = 0; j < citys.size(); j++) {
                if (cityName.equals(citys.get(j).name)) {
                    return new int[]{i, j};
                }
            }
        }
        return null;
    }

    /**
     * Runs on the caller's thread and may read the asset on its first use.
     */
    public ProvinceBean getProvinceByCityIdSync(int cityId) {
        LinkedList<ProvinceBean> provinces = getProvincesSync();
        if (provinces != null) {
            for (ProvinceBean province : provinces) {
                for (CityBean city : province.citys) {
                    if (city.cityID == cityId) {
                        return province;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Position of the province in the picker, or 0 (the first entry) when the name is unknown.
     */
    public int getProvincePositionByNameSync(String provinceName) {
        LinkedList<ProvinceBean> provinces = getProvincesSync();
        if (provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).provinceName.equals(provinceName)) {
                    return i;
                }
            }
        }
        // Since 0 is also the first real position, a caller cannot tell an unknown name from the
        // first province.
        return 0;
    }

    /**
     * Position of the city within its province's list, or 0 when the name is unknown.
     */
    public int getCityPositionByNameSync(String cityName) {
        // Unlike getCityByName, no trimming, space split or 市 fallback is done here; only an exact
        // name matches.
        int[] position = findCityPosition(cityName);
        return position == null ? 0 : position[1];
    }
}
