/*
 * A lazily created singleton caches the last position and the last address. It reads both from one
 * preferences file the first time any public method runs, and writes each one through on save. All
 * public methods are synchronized on the one instance, so threads that read and save see a single
 * state.
 */
package callara.client.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import callara.client.android.library.BaseApplication;

/**
 * Keeps the last position and the last resolved address of this device, in memory and in
 * preferences, so screens can fall back to them when a new fix fails.
 */
public class ClientLocationStore {

    private static final String PREF_NAME = "client_location";
    private static final String KEY_LAT_LNG = "last_lat_lng";
    private static final String KEY_LOCATION = "last_location";

    private ClientLatLng mLastClientLatLng;
    private ClientLocation mLastClientLocation;
    /**
     * Set before the preferences are read, so load runs only once even when nothing was stored and
     * both fields stay null.
     */
    private boolean mLoaded;

    private ClientLocationStore() {
    }

    public static ClientLocationStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ClientLocationStore INSTANCE = new ClientLocationStore();
    }

    public synchronized ClientLatLng getLastClientLatLng() {
        load();
        return mLastClientLatLng;
    }

    public synchronized ClientLocation getLastClientLocation() {
        load();
        return mLastClientLocation;
    }

    public synchronized void saveClientLatLng(ClientLatLng clientLatLng) {
        load();
        mLastClientLatLng = clientLatLng;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        getPreferences().edit().putString(KEY_LAT_LNG, new Gson().toJson(clientLatLng)).apply();
    }

    public synchronized void saveClientLocation(ClientLocation clientLocation) {
        load();
        mLastClientLocation = clientLocation;
        getPreferences().edit().putString(KEY_LOCATION, new Gson().toJson(clientLocation)).apply();
        // Saving an address also saves its bare position, so getLastClientLatLng stays in step;
        // the nested call re-enters the same lock this thread already holds.
        saveClientLatLng(new ClientLatLng(clientLocation.latitude, clientLocation.longitude));
    }

    private void load() {
        if (!mLoaded) {
            mLoaded = true;
            SharedPreferences sp = getPreferences();
            Gson gson = new Gson();
            // A missing key gives null from getString, and Gson turns a null string into a null
            // object.
            mLastClientLatLng = gson.fromJson(sp.getString(KEY_LAT_LNG, null), ClientLatLng.class);
            mLastClientLocation = gson.fromJson(sp.getString(KEY_LOCATION, null), ClientLocation.class);
        }
    }

    private SharedPreferences getPreferences() {
        return BaseApplication.app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
