package callara.client.android.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.UUID;

/**
 * Base of the app's Application: holds the static app instance, the server hosts, the clock
 * difference to the server and the login session time; sets up Fresco and Universal Image Loader;
 * tracks whether any activity is in the foreground; and enters and leaves the logged-in state.
 */
public abstract class BaseApplication extends Application {

    /**
     * The one setting that points every server host at another machine: "host:port" (or a base
     * URL such as http://127.0.0.1:18080). Unset, the app's own host names stand.
     */
    public static final String HOST_PROPERTY = "petstar.host";

    /** The hosts of the app's servers; set again at each start, so they follow the host setting. */
    public static String HOST_BIZ;
    public static String HOST_UPLOAD;
    public static String HOST_STATICMAP;
    public static String HOST_WEB;
    public static String HOST_STORE;
    public static String HOST_SHOP;
    public static String HOST_DEVICE;
    public static String HOST_NEWS;
    public static String HOST_MOMENTS;

    static {
        initHosts();
    }

    private static void initHosts() {
        HOST_BIZ = overrideHost("http://biz.prod.example");
        HOST_UPLOAD = overrideHost("http://upload.prod.example");
        HOST_STATICMAP = overrideHost("http://staticmap.prod.example");
        HOST_WEB = overrideHost("http://web.prod.example");
        HOST_STORE = overrideHost("http://store.prod.example");
        HOST_SHOP = overrideHost("http://shop.prod.example");
        HOST_DEVICE = overrideHost("http://device.prod.example");
        HOST_NEWS = overrideHost("http://news.prod.example");
        HOST_MOMENTS = overrideHost("http://moments.prod.example");
        WebUrlConfig.initHosts();
    }

    /** Whether finishing a registration opens the recommended users. */
    public static final boolean REGISTER_OPEN_RECOMMEND_USER = true;

    public static BaseApplication app;

    /** Server time minus local time, in milliseconds. */
    public static long sysTimeDifference;

    /** The session time stamp the chat server gave at the last socket login. */
    public static long sLastLoginSessionTime;

    public static boolean sIsInitFresco;

    private HttpProxyCacheServer mVideoCacheProxy;

    private int mStartedActivityCount;

    /**
     * The configured base URL in place of the given URL, or the URL itself when no host is set.
     */
    public static String overrideHost(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return host.contains("://") ? host : "http://" + host;
    }

    /**
     * The configured machine in place of the host of a "host:port" socket address; the port stays.
     */
    public static String overrideSocketHost(String hostAndPort) {
        String host = System.getProperty(HOST_PROPERTY);
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(hostAndPort) || hostAndPort.lastIndexOf(':') < 0) {
            return hostAndPort;
        }
        return URI.create(overrideHost(null)).getHost() + hostAndPort.substring(hostAndPort.lastIndexOf(':'));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        initHosts();
        Fresco.initialize(this);
        sIsInitFresco = true;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        if (StringUtils.equals(AndroidUtils.getCurProcessName(this), getPackageName())) {
            onPostCreateMainProcess();
        }
    }

    /**
     * Called once the Application is set up, in the main process only.
     */
    protected void onPostCreateMainProcess() {
    }

    /** True when no activity of the app is started. */
    public boolean isBackground() {
        return mStartedActivityCount <= 0;
    }

    /**
     * The channel the package was built for, from the manifest meta-data "PACKAGE_CHANNEL_ID";
     * 0 when it is absent.
     */
    public int getPackageChannelId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("PACKAGE_CHANNEL_ID", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A random id made at the first call after installation and kept from then on.
     */
    public synchronized String getInstallationId() {
        SharedPreferences preferences = getSharedPreferences("Installation", Context.MODE_PRIVATE);
        String id = preferences.getString("installation-id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installation-id", id).commit();
        }
        return id;
    }

    /** The video cache that the players stream through, made on first use. */
    public synchronized HttpProxyCacheServer getVideoCacheProxy() {
        if (mVideoCacheProxy == null) {
            mVideoCacheProxy = new HttpProxyCacheServer(this);
        }
        return mVideoCacheProxy;
    }

    /** Where downloaded face (sticker) packs are kept. */
    public File getFaceDownloadDir() {
        File dir = new File(getFilesDir(), "face");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Enters the logged-in state with the stored login account: its user name becomes the last
     * login name offered at the next login.
     */
    public void login() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor() && !TextUtils.isEmpty(account.getUserName())) {
            AccountManager.getInstance().saveLastLoginAccountUserName(account.getUserName());
        }
    }

    /**
     * Leaves the logged-in state: the stored login account is cleared, so the app goes on as a
     * visitor. tip is the reason shown to the user, or null.
     */
    public void logout(String tip) {
        AccountManager.getInstance().clearLoginAccount();
        sLastLoginSessionTime = 0;
    }
}
