/*
 * Builds and hands out Retrofit-style service proxies for the app's backend hosts, all sharing one
 * OkHttp client, one error handler and one User-Agent interceptor. A Host value is turned into a
 * base URL through mHttpHostMap, which refreshHostCache fills at construction and can rebuild
 * later. getProtocol builds a protobuf-converting proxy for that URL and caches it per host, while
 * the newJsonConverterProtocol overloads build uncached Gson-converting proxies. getClientInfo
 * assembles an FYPB.CLIENT_INFO record from session, sequence, version, channel and platform
 * fields.
 */
package callara.client.android.library.http;

import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.ErrorHandler;
import callara.client.android.retrofit.RequestInterceptor;
import callara.client.android.retrofit.RestAdapter;
import callara.client.android.retrofit.RetrofitError;
import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.GsonConverter;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import yourpet.client.android.corelibrary.GsonUtils;

public class HttpProtocolFactory {

    public static final String HOST_TEST_SERVER_BACKUP = "http://203.0.113.10:8080";
    public static final String HOST_RELEASE_SERVER_BACKUP = "http://login.prod.example";

    public static final String HOST_LOGIN_TEST_SERVER = "http://login.test.example";
    public static final String HOST_LOGIN_RELEASE_SERVER = "http://login.prod.example";

    public static final String HOST_SINA_API = "https://api.weibo.com";

    public static final String HOST_STATISTICS_TEST_SERVER = "http://www.test.example:8087";

    public static final String HOST_STATISTICS_RELEASE_SERVER = "http://stats.prod.example";

    /**
     * Proxies built by getProtocol, kept per host as a list because several interface types can
     * share one host. Only getProtocol writes here, and it does so under its lock.
     */
    private final static Map<Host, List<Object>> mHttpProtocolCacheMap = new ConcurrentHashMap<>();

    /**
     * Maps each Host to its base URL. refreshHostCache replaces the entries, and no shown code
     * removes them.
     */
    private final static Map<Host, HostHolder> mHttpHostMap = new ConcurrentHashMap<>();

    /**
     * The URL passes through BaseApplication.overrideHost once, when the holder is created, so a
     * change to the override only takes effect after refreshHostCache builds new holders.
     */
    private static class HostHolder {
        public String host;
        public String ipHost;

        public HostHolder(String host) {
            this.host = BaseApplication.overrideHost(host);
        }

        public HostHolder(String host, String ipHost) {
            this.host = BaseApplication.overrideHost(host);
            this.ipHost = ipHost;
        }
    }

    /**
     * Initialization-on-demand holder: the factory, and with it the client and host table, is
     * created on the first getInstance call, and class initialization keeps that thread-safe.
     */
    private static class SingletonHolder {
        public final static HttpProtocolFactory INSTANCE = new HttpProtocolFactory();
    }

    public static HttpProtocolFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every Retrofit failure is replaced by the same default exception from HttpExceptionFilter,
     * and the RetrofitError itself is discarded.
     */
    private ErrorHandler mErrorHandler = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError cause) {
            return HttpExceptionFilter.getInstance().getDefaultHttpException();
        }
    };

    /**
     * Sets User-Agent to Client-Android-3.1.0-<model>-<name>; for model "ModelX" and device name
     * "Dev1" this gives "Client-Android-3.1.0-ModelX-Dev1".
     */
    private RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            StringBuilder sb = new StringBuilder();
            sb.append("Client-Android-").append("3.1.0").append("-");
            sb.append(DeviceUtils.getDeviceModel()).append("-").append(DeviceUtils.getDeviceName());
            request.addHeader("User-Agent", sb.toString());
        }
    };

    private final OkHttpClient mOkHttpClient;
    private final Ok3Client mOkClient;
    private final GsonConverter mGsonConverter;
    private final ProtoConverter mProtoConverter;

    /**
     * Connect timeout is 6 s, and read and write are 10 s each. The single client and both
     * converters made here are reused by every proxy the factory builds.
     */
    private HttpProtocolFactory() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        okHttpClientBuilder.connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS).writeTimeout(10000, TimeUnit.MILLISECONDS);
        mOkHttpClient = okHttpClientBuilder.build();
        mOkClient = new Ok3Client(mOkHttpClient);
        mGsonConverter = new GsonConverter(GsonUtils.getInstance().getGson());
        mProtoConverter = new ProtoConverter();

        refreshHostCache();
    }

    /**
     * Rebuilds every Host entry from the current constants and reapplies overrideHost. Proxies
     * already cached by getProtocol keep the endpoint they were built with, so only later builds
     * see new URLs.
     */
    public void refreshHostCache() {
        mHttpHostMap.put(Host.Weibo, new HostHolder(HOST_SINA_API));
        mHttpHostMap.put(Host.Statistics, new HostHolder(HOST_STATISTICS_RELEASE_SERVER));
        mHttpHostMap.put(Host.Login, new HostHolder(HOST_LOGIN_RELEASE_SERVER));
        mHttpHostMap.put(Host.Biz, new HostHolder(BaseApplication.HOST_BIZ));
        mHttpHostMap.put(Host.Upload, new HostHolder(BaseApplication.HOST_UPLOAD));
        mHttpHostMap.put(Host.StaticMap, new HostHolder(BaseApplication.HOST_STATICMAP));
        mHttpHostMap.put(Host.Web, new HostHolder(BaseApplication.HOST_WEB));
        mHttpHostMap.put(Host.Store, new HostHolder(BaseApplication.HOST_STORE));
        mHttpHostMap.put(Host.Shop, new HostHolder(BaseApplication.HOST_SHOP));
        mHttpHostMap.put(Host.Device, new HostHolder(BaseApplication.HOST_DEVICE));
        mHttpHostMap.put(Host.News, new HostHolder(BaseApplication.HOST_NEWS));
        mHttpHostMap.put(Host.Moments, new HostHolder(BaseApplication.HOST_MOMENTS));
    }

    /**
     * Exposes the shared client so other code can reuse its connection pool and timeouts.
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Takes a literal URL instead of a Host and applies overrideHost on every call. Each call
     * creates a new proxy, and nothing is cached.
     */
    public <T> T newJsonConverterProtocol(String host, Class<T> clazz) {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(BaseApplication.overrideHost(host)).setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(clazz);
    }

    /**
     * Returns the first cached proxy for this host that is an instance of clazz. Otherwise it
     * builds a protobuf proxy against the host's URL and appends it to the cache. Being
     * synchronized stops two threads from both building and caching a proxy for the same host and
     * class.
     */
    public synchronized <T> T getProtocol(HttpProtocolFactory.Host host, Class<T> clazz) {
        if(mHttpProtocolCacheMap.containsKey(host)) {
            List<Object> httpProtocolCaches = mHttpProtocolCacheMap.get(host);
            for(Object obj : httpProtocolCaches) {
                if(clazz.isInstance(obj)) {
                    @SuppressWarnings("unchecked")
                    T t = (T) obj;
                    return t;
                }
            }
        } else {
            // Creates the empty list up front so the add after the build always finds one.
            mHttpProtocolCacheMap.put(host, new ArrayList<Object>());
        }

        HostHolder hostHolder;
        if(mHttpHostMap.containsKey(host)) {
            hostHolder = mHttpHostMap.get(host);
        } else {
            // Hosts missing from the table fall back to the Biz URL.
            hostHolder = mHttpHostMap.get(Host.Biz);
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mProtoConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        T t = restAdapter.create(clazz);
        mHttpProtocolCacheMap.get(host).add(t);
        return t;
    }

    /**
     * Uses the same host lookup and Biz fallback as getProtocol, but with the Gson converter and
     * no caching.
     */
    public <T> T newJsonConverterProtocol(Host host, Class<T> clazz) {
        HostHolder hostHolder;
        if(mHttpHostMap.containsKey(host)) {
            hostHolder = mHttpHostMap.get(host);
        } else {
            hostHolder = mHttpHostMap.get(Host.Biz);
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(hostHolder.host)
                .setClient(mOkClient)
                .setExecutors(AsyncExecutor.getInstance(), MainThreadExecutor.getInstance())
                .setErrorHandler(mErrorHandler)
                .setConverter(mGsonConverter)
                .setRequestInterceptor(mRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        return restAdapter.create(clazz);
    }

    /**
     * Cancels through Ok3Client, matching requests by tag.
     */
    public void cancelRequest(String tag) {
        mOkClient.cancel(tag);
    }

    /**
     *
     * 获取通用数据结构
     * 会话号为空时使用当前时间戳
     **/
    public FYPB.CLIENT_INFO getClientInfo(String sessionId) {
        // Fixes the sequence number at 0; all other fields come from the two-argument overload.
        return getClientInfo(0, sessionId);
    }

    public FYPB.CLIENT_INFO getClientInfo(int seq, String sessionId) {
        FYPB.CLIENT_INFO.Builder baseBuilder = FYPB.CLIENT_INFO.newBuilder();
        // A null or empty sessionId is replaced by the decimal string of
        // System.currentTimeMillis(), so every record carries some session id.
        baseBuilder.setSessionId(TextUtils.isEmpty(sessionId) ? String.valueOf(System.currentTimeMillis()) : sessionId);
        baseBuilder.setSeq(seq);
        baseBuilder.setAppVer(310);
        // The package code comes from the running application, while appVer and plat are fixed.
        baseBuilder.setPackageCode(BaseApplication.app.getPackageChannelId());
        baseBuilder.setPlat(1);
        return baseBuilder.build();
    }

    /**
     * refreshHostCache puts an entry for every constant, so a new constant without a matching put
     * there would silently resolve to the Biz URL.
     */
    public static enum Host {
        Weibo,
        Statistics,
        Login,
        Biz,
        Upload,
        StaticMap,
        Web,
        Store,
        Shop,
        Device,
        News,
        Moments,
    }

    public static enum Converter {
        ProtoBuf,
        Json,
    }

    public static enum FYPBType {
        Common,Login,Register,GetSms,CheckSms
    }
}
