/*
 * A process-wide singleton holding the application context and the loaded plugin's Resources,
 * package name and file path. init must run before any lookup, since the getters and the
 * preferences use mContext. changeSkin loads on AsyncExecutor and reports on MainThreadExecutor.
 * loadPlugin and clearPlugin are synchronized and set the three plugin fields together. The saved
 * choice lives in preferences under keys suffixed with the logged-in uid.
 */
package callara.client.android.petstar.ui.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;

/**
 * Skins are plugin APKs holding resources named like the app's own "skin_*" resources. While a
 * skin is loaded, lookups by name are answered from the plugin first and from the app otherwise.
 * The chosen skin is saved per account, so logging in again brings it back.
 */
public class SkinManager {

    private static final String PREF_NAME = "skin_plugin";
    /**
     * Key prefixes joined with the account uid: uid 42 stores "path_42" and "package_42".
     */
    private static final String KEY_PATH = "path_";
    private static final String KEY_PACKAGE = "package_";

    private Context mContext;
    private Resources mPluginResources;
    private String mPluginPackageName;
    /**
     * Set to "" rather than null when no skin is loaded, so getCurPluginPath never returns null.
     */
    private String mCurPluginPath = "";

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance, and JVM class initialisation
         * creates exactly one instance even across threads.
         */
        public static final SkinManager INSTANCE = new SkinManager();
    }

    /**
     * Loads the skin the logged-in account chose last; without one the app's own look stays.
     */
    public void init(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        mContext = context.getApplicationContext();
        SharedPreferences sp = getPreferences();
        String path = sp.getString(KEY_PATH + uid(), "");
        String packageName = sp.getString(KEY_PACKAGE + uid(), "");
        // Cleared first so the previous account's skin does not stay when this account has saved
        // none.
        clearPlugin();
        if (!TextUtils.isEmpty(path)) {
            try {
                loadPlugin(path, packageName);
            } catch (Exception e) {
                // A saved skin that no longer loads, for example because its file is gone, is
                // forgotten so later inits do not retry it; the plugin fields stay cleared because
                // loadPlugin assigns them only after every check passes.
                sp.edit().remove(KEY_PATH + uid()).remove(KEY_PACKAGE + uid()).apply();
            }
        }
    }

    /**
     * Loads the skin file off the main thread; on success it becomes the account's saved skin.
     */
    public void changeSkin(final String skinPath, final String packageName, int lessVersion, String themeName,
                           final ISkinChangingCallback callback) {
        // A null callback is swapped for one that does nothing, so the code below never checks for
        // null.
        final ISkinChangingCallback cb = callback != null ? callback : new ISkinChangingCallback() {
            public void onStart() {
            }

            public void onError(Exception e) {
            }

            public void onComplete() {
            }
        };
        // onStart runs on the caller's thread before the work is queued.
        cb.onStart();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    // On failure the previous skin stays loaded and the saved choice stays
                    // unchanged.
                    loadPlugin(skinPath, packageName);
                    // The resolved mPluginPackageName is saved, not the argument, so an empty
                    // packageName is stored as the archive's own name.
                    getPreferences().edit().putString(KEY_PATH + uid(), skinPath)
                            .putString(KEY_PACKAGE + uid(), mPluginPackageName).apply();
                } catch (Exception e) {
                    error = e;
                }
                // A final copy lets the main-thread Runnable read the outcome.
                final Exception result = error;
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            cb.onComplete();
                        } else {
                            cb.onError(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Back to the app's own look; the account's saved choice is cleared too.
     */
    public void removeAnySkin() {
        clearPlugin();
        // Before init there is no context, so only the in-memory skin is cleared.
        if (mContext != null) {
            getPreferences().edit().remove(KEY_PATH + uid()).remove(KEY_PACKAGE + uid()).apply();
        }
    }

    /**
     * Back to the app's own look, keeping the account's saved choice (used at log-out).
     */
    public void restoreToDefaultSkin() {
        clearPlugin();
    }

    /**
     * Path of the loaded skin file, or "" when the app's own look is used.
     */
    public String getCurPluginPath() {
        return mCurPluginPath;
    }

    public boolean isCurrTheme(ThemeBean themeBean) {
        if (themeBean == null) {
            return false;
        }
        // The default theme is current exactly when no plugin is loaded.
        if (themeBean.isDefault == 1) {
            return mPluginResources == null;
        }
        // Other themes count as current when their package name matches the loaded plugin's,
        // whatever their file path.
        return mPluginResources != null && TextUtils.equals(themeBean.packageName, mPluginPackageName);
    }

    public int getColor(String resName, int defaultResId) {
        int id = pluginId(resName, "color");
        // An id of 0 means there is no plugin or the plugin has no such name; in either case the
        // app's color defaultResId is used, not a lookup by name.
        if (id != 0) {
            try {
                return mPluginResources.getColor(id);
            } catch (Resources.NotFoundException e) {
            }
        }
        return mContext.getResources().getColor(defaultResId);
    }

    public Drawable getDrawableByName(String resName) {
        int id = pluginId(resName, "drawable");
        if (id != 0) {
            try {
                return mPluginResources.getDrawable(id);
            } catch (Resources.NotFoundException e) {
            }
        }
        // Unlike getColor, the fallback looks the same name up in the app's own package, and gives
        // null when neither the plugin nor the app has it.
        id = appId(resName, "drawable");
        return id == 0 ? null : mContext.getResources().getDrawable(id);
    }

    public ColorStateList getColorStateList(String resName) {
        int id = pluginId(resName, "color");
        if (id != 0) {
            try {
                return mPluginResources.getColorStateList(id);
            } catch (Resources.NotFoundException e) {
            }
        }
        id = appId(resName, "color");
        return id == 0 ? null : mContext.getResources().getColorStateList(id);
    }

    private int pluginId(String resName, String type) {
        // Read once into a local, so the null check and getIdentifier use the same Resources
        // object.
        Resources resources = mPluginResources;
        return resources == null ? 0 : resources.getIdentifier(resName, type, mPluginPackageName);
    }

    private int appId(String resName, String type) {
        return mContext.getResources().getIdentifier(resName, type, mContext.getPackageName());
    }

    private synchronized void loadPlugin(String path, String packageName) throws Exception {
        // Rejects an empty path or a path that is not an existing file before asking
        // PackageManager.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new IllegalArgumentException("skin file missing: " + path);
        }
        PackageManager pm = mContext.getPackageManager();
        // Reads the manifest of an archive that is not installed; flags 0 asks for no extra data.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            throw new IllegalArgumentException("not a skin package: " + path);
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Pointing both source dirs at the archive makes getResourcesForApplication open the
        // resources inside that file.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        Resources resources = pm.getResourcesForApplication(appInfo);
        // A non-empty packageName argument wins; otherwise the archive's own package name is used
        // for the identifier lookups.
        mPluginPackageName = TextUtils.isEmpty(packageName) ? info.packageName : packageName;
        // The fields are assigned only after every step that can throw, so a failed load leaves
        // the previous skin intact.
        mPluginResources = resources;
        mCurPluginPath = path;
    }

    private synchronized void clearPlugin() {
        mPluginResources = null;
        mPluginPackageName = null;
        mCurPluginPath = "";
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private long uid() {
        // Needs a logged-in account; each uid reads and writes its own pair of keys.
        return AccountManager.getInstance().getLoginAccount().getUid();
    }
}
