/*
 * Gets one position fix per getClientLocation call from the platform LocationManager and hands it
 * to the owner's LocationModuleCallback. Without an address, the fix is stored and reported at
 * once. With one, Geocoder runs on a background thread, and then ProvinceController maps the city
 * name to server ids and names before the result is stored and reported. A new request cancels the
 * pending listener and its timeout, and after onActivityRelease results and errors are dropped.
 * onActivityCreate also watches the provider broadcast to report GPS being switched on.
 */
package callara.client.android.petstar.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.List;
import java.util.Locale;

/**
 * Gets this device's position from the platform location service and, when asked, its address
 * (Geocoder names, server ids from ProvinceController). Results go to the owner's
 * LocationModuleCallback and into ClientLocationStore.
 */
public class LocationModule extends BaseModule {

    public interface LocationModuleCallback {
        void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache);

        void onGetClientLocation(ClientLocation clientLocation, boolean isCache);

        void onCheckGpsDisEnable();

        void onCheckGpsEnable();

        void onGetClientLocationError(ClientException clientException);

        void onGPSChangeEnable();
    }

    /**
     * A request that gets no fix within this time fails.
     */
    private static final long LOCATION_TIMEOUT = 15000;

    private ModuleManager mModuleManager;
    private LocationModuleCallback mCallback;
    private LocationListener mLocationListener;
    private Runnable mTimeoutRunnable;
    /**
     * Set by onActivityRelease and cleared by each getClientLocation. While it is set, fixes,
     * errors and the GPS-on report do not reach the callback.
     */
    private boolean mReleased;
    /**
     * Last GPS switch state seen, so the receiver can tell an off-to-on change from a repeated
     * broadcast.
     */
    private boolean mGpsEnabled;
    private BroadcastReceiver mProvidersReceiver;

    public LocationModule(ModuleManager moduleManager, LocationModuleCallback callback) {
        mModuleManager = moduleManager;
        mCallback = callback;
    }

    public void getClientLocation(boolean isCallbackCache, boolean isNeedAddress, boolean isIgnoreGpsCheck) {
        getClientLocation(isCallbackCache, isNeedAddress, isIgnoreGpsCheck, false);
    }

    /**
     * @param isCallbackCache  first hand over the last stored result, marked as cache
     * @param isNeedAddress    answer with a ClientLocation (address resolved) instead of a ClientLatLng
     * @param isIgnoreGpsCheck skip telling the owner whether GPS is switched on
     * @param isHighAccuracy   ask the GPS provider first rather than the network provider
     */
    public void getClientLocation(boolean isCallbackCache, final boolean isNeedAddress, boolean isIgnoreGpsCheck,
                                  boolean isHighAccuracy) {
        // A released module can be used again: a new request reopens the path to the callback.
        mReleased = false;
        final LocationManager lm = getLocationManager();
        // The stored value is reported before the live request, with isCache true; nothing is
        // reported when the store is empty.
        if (isCallbackCache) {
            if (isNeedAddress) {
                ClientLocation last = ClientLocationStore.getInstance().getLastClientLocation();
                if (last != null) {
                    mCallback.onGetClientLocation(last, true);
                }
            } else {
                ClientLatLng last = ClientLocationStore.getInstance().getLastClientLatLng();
                if (last != null) {
                    mCallback.onGetClientLocation(last, true);
                }
            }
        }
        // The GPS check only informs the owner; the request continues either way.
        if (!isIgnoreGpsCheck) {
            if (isGpsEnabled(lm)) {
                mCallback.onCheckGpsEnable();
            } else {
                mCallback.onCheckGpsDisEnable();
            }
        }
        String provider = chooseProvider(lm, isHighAccuracy);
        if (provider == null) {
            // With both providers off, the error is reported at once and no timeout is posted.
            fail();
            return;
        }
        // Removes the previous request's listener and disowns its timeout, so at most one request
        // per module is live.
        cancelRequest();
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancelling first disarms the timeout, so one request never reports both a fix
                // and a failure.
                cancelRequest();
                onFix(location, isNeedAddress);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Only the timeout of the latest request acts. Example: request A starts at 0 s
                // and request B at 5 s; A's runnable fires at 15 s, finds B's runnable in the
                // field and does nothing.
                if (mTimeoutRunnable == this) {
                    cancelRequest();
                    fail();
                }
            }
        };
        try {
            // Listener callbacks arrive on the main looper, so onFix and the timeout run on the
            // same thread and share the fields without locking.
            lm.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
            MainThreadExecutor.getInstance().executeDelayed(mTimeoutRunnable, LOCATION_TIMEOUT);
        } catch (Exception e) { // no location permission or provider gone
            cancelRequest();
            fail();
        }
    }

    private void onFix(Location location, boolean isNeedAddress) {
        // A fix that arrives after release is dropped, neither stored nor reported.
        if (mReleased) {
            return;
        }
        if (!isNeedAddress) {
            ClientLatLng clientLatLng = new ClientLatLng(location.getLatitude(), location.getLongitude());
            // Only the coordinate store is updated here; the address store is written after the
            // ids resolve.
            ClientLocationStore.getInstance().saveClientLatLng(clientLatLng);
            mCallback.onGetClientLocation(clientLatLng, false);
            return;
        }
        final ClientLocation clientLocation = new ClientLocation();
        clientLocation.latitude = location.getLatitude();
        clientLocation.longitude = location.getLongitude();
        // Geocoder lookups can block, so they run on the async executor and the outcome is posted
        // back to the main thread.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> list = new Geocoder(BaseApplication.app, Locale.getDefault())
                            .getFromLocation(clientLocation.latitude, clientLocation.longitude, 1);
                    address = list == null || list.isEmpty() ? null : list.get(0);
                } catch (Exception e) {
                    // no geocoder service
                }
                final Address found = address;
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // No address, or one without a locality, counts as failure, because the
                        // city name is needed for the id lookup.
                        if (found == null || found.getLocality() == null) {
                            fail();
                        } else {
                            resolveIds(clientLocation, found);
                        }
                    }
                });
            }
        });
    }

    private void resolveIds(final ClientLocation clientLocation, Address address) {
        // Names come first from the geocoder, with the locality standing in when there is no admin
        // area; the server lookup below may replace them.
        clientLocation.provinceName = address.getAdminArea() != null ? address.getAdminArea() : address.getLocality();
        clientLocation.cityName = address.getLocality();
        clientLocation.addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        ProvinceController.getInstance().getCityByName(AccountManager.getInstance().getLoginAccount(), clientLocation.cityName,
                new Listener<CityBean>() {
                    @Override
                    public void onNext(Controller controller, CityBean city) {
                        clientLocation.cityId = city.cityID;
                        clientLocation.cityName = city.name;
                        ProvinceBean province = ProvinceController.getInstance().getProvinceByCityIdSync(city.cityID);
                        if (province != null) {
                            clientLocation.provinceId = province.provinceID;
                            clientLocation.provinceName = province.provinceName;
                        }
                        clientLocation.provincePosition = ProvinceController.getInstance().getProvincePositionByNameSync(clientLocation.provinceName);
                        clientLocation.cityPosition = ProvinceController.getInstance().getCityPositionByNameSync(clientLocation.cityName);
                        ClientLocationStore.getInstance().saveClientLocation(clientLocation);
                        // The result is stored even after release, but it is reported only while
                        // the module is live.
                        if (!mReleased) {
                            mCallback.onGetClientLocation(clientLocation, false);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // A failed server lookup for the city reports a location failure, even
                        // though the coordinates were found.
                        fail();
                    }
                });
    }

    private void fail() {
        if (!mReleased) {
            mCallback.onGetClientLocationError(new ClientException(PetStringUtil.getString(R.string.location_fail)));
        }
    }

    private String chooseProvider(LocationManager lm, boolean isHighAccuracy) {
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = isGpsEnabled(lm);
        // Example: GPS and network on without high accuracy gives network; GPS on and network off
        // gives GPS; both off gives null.
        if (gps && (isHighAccuracy || !network)) {
            return LocationManager.GPS_PROVIDER;
        }
        return network ? LocationManager.NETWORK_PROVIDER : null;
    }

    private boolean isGpsEnabled(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) BaseApplication.app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Clearing mTimeoutRunnable is what disarms the posted timeout, since the runnable stays
     * queued and checks this field when it runs.
     */
    private void cancelRequest() {
        mTimeoutRunnable = null;
        if (mLocationListener != null) {
            getLocationManager().removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }

    /**
     * Watches the location switches; GPS going from off to on is reported as onGPSChangeEnable.
     */
    @Override
    public void onActivityCreate() {
        // Registers only once per module, even if create is called again; the baseline state is
        // read first so the first broadcast compares against it.
        if (mProvidersReceiver == null) {
            mGpsEnabled = isGpsEnabled(getLocationManager());
            mProvidersReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean enabled = isGpsEnabled(getLocationManager());
                    // Only an off-to-on change is reported. The state is updated on every
                    // broadcast, including changes to other providers.
                    if (enabled && !mGpsEnabled && !mReleased) {
                        mCallback.onGPSChangeEnable();
                    }
                    mGpsEnabled = enabled;
                }
            };
            BaseApplication.app.registerReceiver(mProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    @Override
    public void onActivityRelease() {
        // Set first so that geocoder or lookup results still in flight are dropped; unregistering
        // clears the field so a later onActivityCreate can register again.
        mReleased = true;
        cancelRequest();
        if (mProvidersReceiver != null) {
            BaseApplication.app.unregisterReceiver(mProvidersReceiver);
            mProvidersReceiver = null;
        }
    }

    @Override
    public void onActivityCreateView(View contentView) {
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityFinish() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getModuleName() {
        return "LocationModule";
    }
}
